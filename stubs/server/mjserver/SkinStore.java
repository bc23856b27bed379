package mjserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The skins the stand-in keeps, one folder each in data/skins/ named by the skin's id: the skin
 * itself (setting.xml in the format the app's SkinLoader reads, and its pictures), skin.properties
 * (name, author, publish date, detail, engine version, the download count it starts from) and
 * comments.txt (one comment a line: user|date|score 1-5|ip|address|content, newest first). The
 * download count grows in memory while the stand-in runs; the rating is the comments' mean.
 */
public class SkinStore
{
    public static class Skin
    {
        public final String id;
        public final File dir;
        public final Properties info;
        public final List<String[]> comments;
        public int downloads;

        Skin(File dir) throws IOException
        {
            this.dir = dir;
            id = dir.getName();
            info = StandInServer.properties(new File(dir, "skin.properties"));
            downloads = Integer.parseInt(info.getProperty("downloads", "0"));
            comments = StandInServer.rows(new File(dir, "comments.txt"), 6);
        }

        /** The mean of the comments' scores, one decimal; 0 without comments. */
        public synchronized String rating()
        {
            double sum = 0;
            for (String[] c : comments)
            {
                sum += Integer.parseInt(c[2]);
            }
            return String.format(Locale.ROOT, "%.1f", comments.isEmpty() ? 0 : sum / comments.size());
        }

        /** The files the app installs: the skin's own, without the store's. */
        public File[] skinFiles()
        {
            File[] files = dir.listFiles((d, name) -> !name.equals("skin.properties") && !name.equals("comments.txt"));
            Arrays.sort(files);
            return files;
        }

        /** The skin zipped, its files at the top of the zip. */
        public byte[] zip() throws IOException
        {
            return StandInServer.zip(skinFiles());
        }
    }

    private static Map<String, Skin> sSkins;

    /** The kept skins by id, read once. */
    public static synchronized Map<String, Skin> skins() throws IOException
    {
        if (sSkins == null)
        {
            Map<String, Skin> skins = new LinkedHashMap<String, Skin>();
            File[] dirs = new File(StandInServer.DATA, "skins").listFiles(File::isDirectory);
            Arrays.sort(dirs);
            for (File dir : dirs)
            {
                skins.put(dir.getName(), new Skin(dir));
            }
            sSkins = skins;
        }
        return sSkins;
    }

    /** The skin with this id; null when none. */
    public static Skin get(String id) throws IOException
    {
        return id == null ? null : skins().get(id);
    }

    /** Type "2": the most downloaded first; else the newest first. */
    public static List<Skin> list(String type) throws IOException
    {
        List<Skin> list = new ArrayList<Skin>(skins().values());
        if ("2".equals(type))
        {
            list.sort(Comparator.comparingInt((Skin s) -> s.downloads).reversed());
        }
        else
        {
            list.sort(Comparator.comparing((Skin s) -> s.info.getProperty("publish")).reversed());
        }
        return list;
    }
}
