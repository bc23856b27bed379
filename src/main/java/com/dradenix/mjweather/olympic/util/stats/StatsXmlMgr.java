/*
 * Saves and restores the per-day counters of StatsUtil.dataMap as XML in the app's private files,
 * through one shared instance. writeXml serialises the days inside a window counted back from
 * today. loadTempFile merges an earlier run's temp file into dataMap once per process, and
 * saveToXml always does that merge before writing, so saved counts include earlier runs. All
 * public methods are synchronized on the instance, because they read and change the shared static
 * dataMap.
 */
package com.dradenix.mjweather.olympic.util.stats;

import android.util.Xml;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The statistics file: the days' counters of StatsUtil.dataMap as XML,
 * <stats><day time="yyyy/MM/dd"><ppv name="ppv_weather" value="3"/>...<fpv .../><switcher .../></day></stats>,
 * kept in the app's private files between runs (the temp file) and sent by StatsUtil.
 */
public class StatsXmlMgr
{
    private static final String TEMP_FILE = "stats_temp.xml";
    private static final String FILE = "stats.xml";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static StatsXmlMgr instance;
    /** Whether this process has taken the temp file's counts (it does so once). */
    private boolean mTempLoaded;

    private StatsXmlMgr()
    {
    }

    public static synchronized StatsXmlMgr getInstance()
    {
        if (instance == null)
        {
            instance = new StatsXmlMgr();
        }
        return instance;
    }

    /**
     * Writes today's and yesterday's counters to the temp file (temp) or the statistics file,
     * with the temp file's earlier counts taken in first.
     */
    public synchronized void saveToXml(boolean temp) throws Exception
    {
        loadTempFile();
        // A window of 2 writes only today's and yesterday's entries, so older days in dataMap drop
        // out of the saved file.
        FileUtil.savePrivateFile(temp ? TEMP_FILE : FILE, writeXml(2));
    }

    /**
     * Adds the temp file's counts (an earlier run's) to the process's own, once per process: after
     * that the temp file holds the sums. A day the process counts keeps its own switchers.
     */
    public synchronized void loadTempFile() throws Exception
    {
        if (mTempLoaded)
        {
            return;
        }
        // Set before the file is read, so a load that throws partway is not retried and the same
        // counts are never merged twice.
        mTempLoaded = true;
        File file = Gl.Ct().getFileStreamPath(TEMP_FILE);
        if (!file.exists())
        {
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try
        {
            parser.setInput(in);
            StatsData day = null;
            boolean counted = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String tag = parser.getName();
                if ("day".equals(tag))
                {
                    String time = parser.getAttributeValue(null, "time");
                    // A day already in dataMap receives the file's values in place; an unknown day
                    // is created and added, and the following tags fill it.
                    day = StatsUtil.dataMap.get(time);
                    // counted marks a day the process already holds, and for such a day the file's
                    // switcher values are skipped below.
                    counted = day != null;
                    if (!counted)
                    {
                        day = new StatsData();
                        day.setTime(time);
                        StatsUtil.dataMap.put(time, day);
                    }
                }
                else if (day != null && !"stats".equals(tag))
                {
                    String name = parser.getAttributeValue(null, "name");
                    // A missing or non-numeric value, or an unknown name in valueOf below, throws
                    // and ends the load with the rest of the file unread.
                    int value = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    if ("ppv".equals(tag))
                    {
                        day.updatePPVValue(StatsConstants.StatsPPV.valueOf(name), value);
                    }
                    else if ("fpv".equals(tag))
                    {
                        day.updateFPVValue(StatsConstants.StatsFPV.valueOf(name), value);
                    }
                    else if ("switcher".equals(tag) && !counted)
                    {
                        day.updateSwitherValue(StatsConstants.StatsSwitcher.valueOf(name), value);
                    }
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    /** The counters of the last days (today included) that StatsUtil.dataMap holds, as XML. */
    public synchronized String writeXml(int days) throws Exception
    {
        // Formatted date strings for today and the days - 1 before it; a day is written only when
        // its time string is in this set.
        Set<String> times = new HashSet<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < days; i++)
        {
            times.add(format.format(calendar.getTime()));
            // Stepping back by DAY_OF_YEAR crosses month and year boundaries, as Calendar rolls
            // the larger fields.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", true);
        xml.startTag(null, "stats");
        // Iterates over an array copy of the values, so the loop does not run over the live map's
        // view.
        for (StatsData day : StatsUtil.dataMap.values().toArray(new StatsData[0]))
        {
            if (!times.contains(day.getTime()))
            {
                continue;
            }
            xml.startTag(null, "day").attribute(null, "time", day.getTime());
            for (StatsConstants.StatsPPV type : StatsConstants.StatsPPV.values())
            {
                // Every enum constant is written for each day, so the file lists all counters,
                // including ones a day never touched.
                item(xml, "ppv", type.name(), day.getStatsPPVdata(type));
            }
            for (StatsConstants.StatsFPV type : StatsConstants.StatsFPV.values())
            {
                item(xml, "fpv", type.name(), day.getStatsFPVdata(type));
            }
            for (StatsConstants.StatsSwitcher type : StatsConstants.StatsSwitcher.values())
            {
                item(xml, "switcher", type.name(), day.getStatsSwitcherdata(type));
            }
            xml.endTag(null, "day");
        }
        xml.endTag(null, "stats");
        xml.endDocument();
        return writer.toString();
    }

    private static void item(XmlSerializer xml, String tag, String name, int value) throws Exception
    {
        // Writes one empty element whose name and value attributes are the ones loadTempFile reads
        // back.
        xml.startTag(null, tag).attribute(null, "name", name).attribute(null, "value", String.valueOf(value)).endTag(null, tag);
    }
}
