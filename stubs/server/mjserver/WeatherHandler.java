package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the weather server: /weather/GetWeather?CityID=N answers the weather of city N,
 * computed for today from the city's data file data/weather/N.properties (name, lat, lon, alt in
 * metres, tz): a seasonal temperature from latitude and altitude with a day-to-day swing drawn
 * from the city and the date, the sky and wind drawn the same way, sunrise and sunset from the
 * position, festivals from data/festivals.properties. A city without a data file gets
 * 404 and <error>message</error>.
 *
 * The answer:
 * <weather cityid city tz spec>
 *   <current date="yyyy/MM/dd" time="HH:mm" lunar temp desc id high low wind windspeed humidity uv daylight beforedawn/>
 *   <day date week high low dayid nightid desc wind windspeed sunrise sunset kind festival/>  today and the next 4 days
 *   <yesterday date high low dayid nightid/>
 *   <alert icon desc detail time end url/>  0 or more; icon = type * 10 + level (1 blue .. 4 red),
 *                                           types: 2 rain, 7 high temperature
 *   <pm cityid city aqi pm25 pm10 time/>  pm25, pm10 in mg/m3
 * </weather>
 * Weather ids: 0 晴, 1 多云, 2 阴, 7 小雨, 8 中雨, 9 大雨, 14 小雪, 15 中雪. week: Calendar.DAY_OF_WEEK.
 */
public class WeatherHandler implements HttpHandler
{
    private static final int[] SKY_IDS = { 0, 0, 1, 1, 2, 7, 8, 9 };
    private static final String[] SKY_NAMES = { "晴", "晴", "多云", "多云", "阴", "小雨", "中雨", "大雨" };
    private static final String[] WINDS = { "北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风" };

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String id = StandInServer.query(exchange).get("CityID");
        Properties city = city(id);
        if (city == null)
        {
            StandInServer.send(exchange, 404, "<error>没有该城市的天气数据</error>");
            return;
        }
        StandInServer.send(exchange, 200, weather(Integer.parseInt(id), city));
    }

    /** The data file of city id (name, lat, lon, alt, tz); null when it has none. */
    static Properties city(String id) throws IOException
    {
        File file = new File(StandInServer.DATA, "weather/" + id + ".properties");
        return id == null || !id.matches("\\d+") || !file.exists() ? null : StandInServer.properties(file);
    }

    private static String weather(int id, Properties city) throws IOException
    {
        double lat = Double.parseDouble(city.getProperty("lat"));
        double lon = Double.parseDouble(city.getProperty("lon"));
        double alt = Double.parseDouble(city.getProperty("alt", "0"));
        int tz = Integer.parseInt(city.getProperty("tz", "8"));
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(tz));
        LocalDate today = now.toLocalDate();
        String name = city.getProperty("name");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append(String.format("<weather cityid=\"%d\" city=\"%s\" tz=\"%d\" spec=\"0\">\n", id, name, tz));

        Day d0 = new Day(id, today, lat, lon, alt, tz);
        double hour = now.getHour() + now.getMinute() / 60.0;
        int temp = (int) Math.round(d0.low + (d0.high - d0.low) * (1 + Math.cos(2 * Math.PI * (hour - 15) / 24)) / 2);
        int humidity = d0.sky >= 5 ? 80 + d0.random.nextInt(16) : 30 + d0.random.nextInt(31);
        String uv = d0.sky <= 1 && d0.high >= 20 ? "强" : d0.sky <= 3 ? "中等" : "弱";
        double minutes = now.getHour() * 60 + now.getMinute();
        xml.append(String.format("<current date=\"%s\" time=\"%02d:00\" lunar=\"\" temp=\"%d\" desc=\"%s\" id=\"%d\" high=\"%d\" low=\"%d\""
                + " wind=\"%s\" windspeed=\"%d\" humidity=\"%d\" uv=\"%s\" daylight=\"%d\" beforedawn=\"%d\"/>\n",
                slash(today), now.getHour(), temp, d0.desc, d0.id, d0.high, d0.low, d0.wind, d0.windSpeed, humidity, uv,
                minutes >= d0.sunrise && minutes < d0.sunset ? 1 : 0, minutes < d0.sunrise ? 1 : 0));

        Properties festivals = StandInServer.properties(new File(StandInServer.DATA, "festivals.properties"));
        for (int i = 0; i < 5; i++)
        {
            Day d = i == 0 ? d0 : new Day(id, today.plusDays(i), lat, lon, alt, tz);
            xml.append(String.format("<day date=\"%s\" week=\"%d\" high=\"%d\" low=\"%d\" dayid=\"%d\" nightid=\"%d\" desc=\"%s\""
                    + " wind=\"%s\" windspeed=\"%d\" sunrise=\"%s\" sunset=\"%s\" kind=\"%s\" festival=\"%s\"/>\n",
                    slash(d.date), d.date.getDayOfWeek().getValue() % 7 + 1, d.high, d.low, d.id, d.nightId, d.desc,
                    d.wind, d.windSpeed, hhmm(d.sunrise), hhmm(d.sunset), kind(d), festival(d.date, festivals)));
        }
        Day y = new Day(id, today.minusDays(1), lat, lon, alt, tz);
        xml.append(String.format("<yesterday date=\"%s\" high=\"%d\" low=\"%d\" dayid=\"%d\" nightid=\"%d\"/>\n",
                slash(y.date), y.high, y.low, y.id, y.nightId));

        String published = slash(today) + String.format(" %02d:00", Math.min(now.getHour(), 8));
        if (d0.high >= 35)
        {
            int level = d0.high >= 40 ? 4 : d0.high >= 37 ? 3 : 2;
            xml.append(String.format("<alert icon=\"7%d\" desc=\"高温预警\" detail=\"%s今天最高气温将达%d℃，注意防暑降温。\" time=\"%s\" end=\"\" url=\"\"/>\n",
                    level, name, d0.high, published));
        }
        if (d0.id == 9)
        {
            xml.append(String.format("<alert icon=\"21\" desc=\"暴雨预警\" detail=\"%s今天有大雨，注意防范。\" time=\"%s\" end=\"\" url=\"\"/>\n",
                    name, published));
        }
        int aqi = 20 + d0.random.nextInt(d0.sky >= 5 ? 60 : 260);
        xml.append(String.format("<pm cityid=\"%d\" city=\"%s\" aqi=\"%d\" pm25=\"%.3f\" pm10=\"%.3f\" time=\"%s %02d:00:00\"/>\n",
                id, name, aqi, aqi * 0.0007, aqi * 0.0011, today, now.getHour()));
        return xml.append("</weather>\n").toString();
    }

    private static String slash(LocalDate date)
    {
        return date.toString().replace('-', '/');
    }

    private static String hhmm(double minutes)
    {
        return String.format("%02d:%02d", (int) minutes / 60, (int) minutes % 60);
    }

    private static String kind(Day d)
    {
        if (d.id >= 7)
        {
            return "有雨雪，出门记得带伞。";
        }
        if (d.high >= 30)
        {
            return "天气炎热，注意防暑。";
        }
        return d.low <= 0 ? "天气寒冷，注意保暖。" : "天气不错，适宜出行。";
    }

    /** "1|name" on a festival, "1|name;N" when the next one is N days away (within 30), else "". */
    private static String festival(LocalDate date, Properties festivals)
    {
        for (int n = 0; n <= 30; n++)
        {
            String name = festivals.getProperty(date.plusDays(n).toString().substring(5));
            if (name != null)
            {
                return n == 0 ? "1|" + name : "1|" + name + ";" + n;
            }
        }
        return "";
    }

    /** One day of one city, drawn from the city id and the date. */
    private static class Day
    {
        final LocalDate date;
        final Random random;
        final int sky; // index into SKY_IDS; 5 and up: rain or snow
        final int high;
        final int low;
        final int id;
        final int nightId;
        final String desc;
        final String wind;
        final int windSpeed;
        final double sunrise; // minutes of the day, local time
        final double sunset;

        Day(int cityId, LocalDate date, double lat, double lon, double alt, int tz)
        {
            this.date = date;
            random = new Random(cityId * 100003L + date.toEpochDay());
            int doy = date.getDayOfYear();
            double mean = 28 - 0.7 * (lat - 18) - 0.003 * alt;
            double amplitude = 4 + 0.6 * (lat - 18);
            double t = mean - amplitude * Math.cos(2 * Math.PI * (doy - 15) / 365.0) + random.nextInt(7) - 3;
            high = (int) Math.round(t + 4 + random.nextInt(3));
            low = (int) Math.round(t - 4 - random.nextInt(3));
            int sky = random.nextInt(SKY_IDS.length);
            boolean snow = sky >= 5 && high <= 4;
            id = snow ? (sky == 5 ? 14 : 15) : SKY_IDS[sky];
            desc = snow ? (sky == 5 ? "小雪" : "中雪") : SKY_NAMES[sky];
            nightId = sky <= 3 ? Math.min(id, 1) : id;
            wind = WINDS[random.nextInt(WINDS.length)];
            windSpeed = 1 + random.nextInt(5);
            double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.0));
            double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) * 4;
            double noon = 720 + (tz * 15 - lon) * 4;
            sunrise = noon - halfDay;
            sunset = noon + halfDay;
            this.sky = sky;
        }
    }
}
