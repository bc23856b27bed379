/*
 * Runs the MjServerApiImpl singleton against a local StandInServer that is started before each
 * test and stopped after it, and checks the answers that the mjserver handlers build. Each test
 * covers one group of calls: registration, version and push checks, suggestions, location, CDN
 * site, WML page and picture download; the weibo binding; skin download; and the counting
 * endpoints. ServiceHandler keeps its suggestions in a static list, so they outlive each server.
 */
package com.dradenix.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dradenix.mjweather.olympic.parser.XmlParser;
import com.dradenix.mjweather.olympic.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mjserver.ServiceHandler;
import mjserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MjServerApiImplTest
{
    private StandInServer mServer;
    /**
     * One shared instance serves every test, while the server is new for each one.
     */
    private final IMjServerApi mApi = MjServerApiImpl.getInstance();

    @Before
    public void startServer() throws Exception
    {
        mServer = StandInServer.startForApp();
    }

    @After
    public void stopServer()
    {
        mServer.stop();
    }

    @Test
    public void registrationVersionSuggestionLocationAndSites() throws Exception
    {
        String register = "/weather/Register?" + UrlUtil.getCommonPart();
        // ServiceHandler builds each code from a counter that rises on every call, so two calls
        // differ, for example MJ100001 and then MJ100002.
        assertNotEquals(mApi.doRegister(register), mApi.doRegister(register));

        Map<String, String> update = XmlParser.getInstance().parseNewVersionOrPushInfo(mApi.checkVersion());
        assertEquals("1.2", update.get("ver"));
        // PushHandler adds 1 for a newer version and 2 for an ad, so 3 expects both.
        assertEquals("3", XmlParser.getInstance().parserPushInfo(mApi.checkVerAd(UrlUtil.getCheckPushUrl())).mStatusCode + "");

        mApi.sendSuggestion("插件 & 字大些", "a@b.example");
        // The suggestions list is static and keeps entries from earlier runs, so the last entry is
        // this call's.
        String[] kept = ServiceHandler.suggestions().get(ServiceHandler.suggestions().size() - 1);
        assertEquals("插件 & 字大些", kept[0]);
        assertEquals("a@b.example", kept[1]);

        assertTrue(mApi.updateWebLocation("/albs/Locate?Lat=34.3&Lon=108.9").mEntity.contains("city=\"西安\""));
        // ServiceHandler picks the site as CityID / 100 % 3 + 1: 1301 / 100 = 13, 13 % 3 = 1, plus
        // 1 gives cdn2.
        assertTrue(mApi.cdnSite(1301).mEntity.contains("host=\"cdn2.mjweather.example\""));
        String href = XmlParser.getInstance().parseWapWml(mApi.updateDefaultWeb("/weather/DefaultWeb?CityID=1301"));
        // The city name is URL-encoded in the href, so only the fixed prefix is compared.
        assertTrue(href, href.startsWith("http://m.mjweather.example/weather?CityID=1301&City="));
        // The first four bytes of the PNG signature, read back as characters.
        assertTrue(mApi.download("img.example", "/img/sun.png", 0L).mEntity.startsWith("\u0089PNG"));
    }

    @Test
    public void bindingSendsThePasswordInTheRequestBody() throws Exception
    {
        // The weibo stand-in reads the password from the POST body only, never from the URL.
        assertEquals("{\"code\":0}", mApi.shareWeibo(null, "203", "weather_fan", "sunny123", ""));
    }

    @Test
    public void aSkinComesBackByteForByteAndUnzips() throws Exception
    {
        String zip = mApi.downSkin("c.skinhost.example", "/skin/SkinDownload?SkinID=201", 0L).mEntity;
        // ISO-8859-1 turns each character back into the one byte it stands for, so the zip only
        // parses if every byte came through.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBytes("ISO-8859-1")));
        boolean setting = false;
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
        {
            // The |= keeps the flag true once any setting.xml entry holding markup has been seen.
            setting |= e.getName().endsWith("setting.xml") && new String(in.readAllBytes(), "UTF-8").contains("<");
        }
        assertTrue(setting);
    }

    @Test
    public void countsRatingsAndStatistics() throws Exception
    {
        mApi.updateDownloadCount("/skin/DownloadCount?SkinID=7");
        mApi.downloadRating("/skin/Rating?SkinID=7&Rating=4");
        mApi.downloadRating("/skin/Rating?SkinID=7&Rating=2");
        mApi.sendAttention("/skin/Attention?SkinID=7");
        // CountHandler's TreeMap orders the names, so uppercase names come before "rating"; the
        // mean is (4 + 2) / 2 = 3.0, and this Favourite call counts itself.
        assertEquals("<count id=\"7\" Attention=\"1\" DownloadCount=\"1\" Favourite=\"1\" Rating=\"2\" rating=\"3.0\"/>",
                mApi.sendFavourite("/skin/Favourite?SkinID=7"));
        mApi.uploadStats("/ad/Stats?ADID=9&Action=show");
        // Action replaces the last part of the path as the count name, so show and click are
        // counted apart under ADID 9.
        assertEquals("<count id=\"9\" click=\"1\" show=\"1\"/>", mApi.uploadStats("/ad/Stats?ADID=9&Action=click").mEntity);
        assertEquals("<count id=\"1301\" PVUV=\"1\"/>", mApi.uploadPVUVStats("/stat/PVUV?CityID=1301").mEntity);
    }
}
