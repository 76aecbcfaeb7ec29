/* Stand-in for the WiFi dashcam at 192.168.1.254 (HTTP commands), reached through the local proxy (see StandIns).
 * It answers GET /?custom=1&cmd=N[&par=int|&str=text] with the XML the app's Xmlparser reads
 * (<Function><Cmd>N</Cmd><Status>S</Status>[<Value>V</Value>]</Function>; 3014 as a Cmd/Status list of the current
 * settings plus 2016 = recording; 3015 as <LIST><ALLFile><File>..</File></ALLFile>..</LIST>), Status 0 = done,
 * 1 = refused. It keeps the device state the commands set and read back: recording flag and start time, capture
 * mode (3001), the settings (reset by 3011), date and time (3005/3006), SSID and password (3003/3004), the SD card
 * (32 GiB; free space = total less the files; 3010 empties it) and its files, which it serves at their path with
 * Content-Length (a JPEG thumbnail with ?custom=1&cmd=4001), deletes (4003) and adds to (1001 takes a photo).
 * File paths are given as "A:/CARDV/MOVIE/NAME": the local proxy (the JDK's HttpServer) refuses a request line with a
 * raw backslash, which the app would send for 4003, so the card's paths use '/' (the app maps both forms). */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DashcamServer implements Service {

    public static final String HOST = "192.168.1.254";

    public static final int OK = 0;
    public static final int REFUSED = 1;

    /** Bytes of the card. */
    public static final long CARD_SIZE = 32L * 1024 * 1024 * 1024;

    private static final String MOVIE_DIR = "A:/CARDV/MOVIE/";
    private static final String PHOTO_DIR = "A:/CARDV/PHOTO/";

    /** A file on the card. */
    public static class CardFile {
        public final String name;
        public final String fpath;
        public final String time;
        public final long timecode;
        public final byte[] content;

        CardFile(String name, String fpath, String time, long timecode, byte[] content) {
            this.name = name;
            this.fpath = fpath;
            this.time = time;
            this.timecode = timecode;
            this.content = content;
        }

        /** The path part of the file's URL ("/CARDV/MOVIE/NAME"). */
        String urlPath() {
            return fpath.substring(2);
        }
    }

    /** Setting cmd -> highest par it takes (the lowest is 0). */
    private static final Map<Integer, Integer> RANGES = new LinkedHashMap<Integer, Integer>();
    /** Setting cmd -> value after a reset (3011). */
    private static final Map<Integer, Integer> DEFAULTS = new LinkedHashMap<Integer, Integer>();

    static {
        setting(1002, 7, 3);   // photo size 12M..1M, 5M
        setting(2002, 3, 0);   // video size 1080P..VGA, 1080P
        setting(2003, 3, 1);   // loop length off/1/3/5 min, 1 min
        setting(2004, 1, 0);   // HDR
        setting(2005, 12, 6);  // EV +2.0..-2.0, 0
        setting(2006, 1, 0);   // motion detection
        setting(2007, 1, 1);   // record audio
        setting(2008, 1, 1);   // date stamp
        setting(2010, 2, 0);   // live view 1080p/720p/WVGA
        setting(2011, 3, 2);   // G-sensor off/low/mid/high
        setting(3009, 1, 0);   // TV mode NTSC/PAL
        setting(3037, 1, 0);   // light frequency 50/60 Hz
        setting(3038, 3, 0);   // parking monitor off/low/mid/high
    }

    private static void setting(int cmd, int max, int def) {
        RANGES.put(cmd, max);
        DEFAULTS.put(cmd, def);
    }

    private final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>(DEFAULTS);
    private final List<CardFile> files = new ArrayList<CardFile>();
    private boolean recording;
    private long recordStart;
    /** 3001: 0 = photo, 1 = movie. */
    private int mode = 1;
    private String date;
    private String time;
    private String ssid = "CARDV-0001";
    private String password = "12345678";
    private int photoCount;

    /** A card with three clips and two photos. */
    public DashcamServer() {
        addVideo("2026_0301_081500_001.MOV", "2026/03/01 08:15:00", 300 * 1024);
        addVideo("2026_0301_081600_002.MOV", "2026/03/01 08:16:00", 260 * 1024);
        addVideo("2026_0302_174000_003.MOV", "2026/03/02 17:40:00", 200 * 1024);
        addPhoto("2026_0301_082000_001.JPG", "2026/03/01 08:20:00");
        addPhoto("2026_0302_175000_002.JPG", "2026/03/02 17:50:00");
    }

    // ---- state, for tests to seed and read ----

    public synchronized CardFile addVideo(String name, String time, int size) {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 31 + name.hashCode());
        }
        return add(new CardFile(name, MOVIE_DIR + name, time, timecode(time), content));
    }

    public synchronized CardFile addPhoto(String name, String time) {
        return add(new CardFile(name, PHOTO_DIR + name, time, timecode(time), jpeg(640, 480, name)));
    }

    private CardFile add(CardFile f) {
        files.add(f);
        return f;
    }

    public synchronized List<CardFile> files() {
        return new ArrayList<CardFile>(files);
    }

    public synchronized CardFile file(String name) {
        for (CardFile f : files) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** Starts or stops recording as 2001 does; a start counts from now less the given seconds. */
    public synchronized void setRecording(boolean on, int elapsedSeconds) {
        recording = on;
        recordStart = System.currentTimeMillis() - elapsedSeconds * 1000L;
    }

    public synchronized Integer setting(int cmd) {
        return settings.get(cmd);
    }

    public synchronized void setSetting(int cmd, int value) {
        settings.put(cmd, value);
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String password() {
        return password;
    }

    public synchronized String date() {
        return date;
    }

    public synchronized String time() {
        return time;
    }

    public synchronized long freeBytes() {
        long used = 0;
        for (CardFile f : files) {
            used += f.content.length;
        }
        return CARD_SIZE - used;
    }

    // ---- HTTP ----

    @Override
    public synchronized Reply handle(Request r) throws Exception {
        if (!"GET".equals(r.method)) {
            return null;
        }
        if ("/".equals(r.path) || "".equals(r.path)) {
            String cmd = r.param("cmd");
            if (!"1".equals(r.param("custom")) || cmd == null) {
                return null;
            }
            return command(Integer.parseInt(cmd), r.param("par"), r.param("str"));
        }
        for (CardFile f : files) {
            if (f.urlPath().equals(r.path)) {
                if ("4001".equals(r.param("cmd"))) {
                    return Reply.bytes("image/jpeg", jpeg(160, 120, f.name));
                }
                return Reply.bytes(f.name.endsWith(".JPG") ? "image/jpeg" : "video/quicktime", f.content);
            }
        }
        return null;
    }

    private Reply command(int cmd, String par, String str) {
        if (RANGES.containsKey(cmd)) {
            int value = par == null ? -1 : Integer.parseInt(par);
            if (value < 0 || value > RANGES.get(cmd)) {
                return status(cmd, REFUSED);
            }
            settings.put(cmd, value);
            return status(cmd, OK);
        }
        switch (cmd) {
            case 1001: // take a photo (in photo mode)
                if (mode != 0) {
                    return status(cmd, REFUSED);
                }
                Date now = new Date();
                String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(now)
                        + String.format("_%03d.JPG", 100 + ++photoCount);
                addPhoto(name, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now));
                return status(cmd, OK);
            case 1003: // photos that still fit on the card
                return value(cmd, OK, String.valueOf(freeBytes() / photoBytes()));
            case 2001: // record on / off
                if (!"0".equals(par) && !"1".equals(par)) {
                    return status(cmd, REFUSED);
                }
                boolean on = "1".equals(par);
                if (on != recording) {
                    setRecording(on, 0);
                }
                return status(cmd, OK);
            case 2009: // seconds of video that still fit on the card
                return value(cmd, OK, String.valueOf(freeBytes() / videoBytesPerSecond()));
            case 2016: // seconds recorded so far
                long seconds = recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0;
                return value(cmd, OK, String.valueOf(seconds));
            case 3001: // mode: 0 photo, 1 movie
                if (!"0".equals(par) && !"1".equals(par)) {
                    return status(cmd, REFUSED);
                }
                mode = Integer.parseInt(par);
                return status(cmd, OK);
            case 3003: // SSID
                if (str == null || str.isEmpty() || str.length() > 32) {
                    return status(cmd, REFUSED);
                }
                ssid = str;
                return status(cmd, OK);
            case 3004: // WPA2 passphrase
                if (str == null || str.length() < 8 || str.length() > 63) {
                    return status(cmd, REFUSED);
                }
                password = str;
                return status(cmd, OK);
            case 3005:
                if (!parses("yyyy-MM-dd", str)) {
                    return status(cmd, REFUSED);
                }
                date = str;
                return status(cmd, OK);
            case 3006:
                if (!parses("HH:mm:ss", str)) {
                    return status(cmd, REFUSED);
                }
                time = str;
                return status(cmd, OK);
            case 3010: // format the card
                if (!"1".equals(par)) {
                    return status(cmd, REFUSED);
                }
                files.clear();
                return status(cmd, OK);
            case 3011: // factory settings
                settings.clear();
                settings.putAll(DEFAULTS);
                return status(cmd, OK);
            case 3014:
                return settingsList();
            case 3015:
                return fileList();
            case 3016: // heartbeat
            case 3018: // restart WiFi with the new name / password
            case 3023:
                return status(cmd, OK);
            case 3039:
                return value(cmd, OK, "0");
            case 3017:
                return value(cmd, OK, String.valueOf(freeBytes()));
            case 3028:
                return value(cmd, OK, String.valueOf(CARD_SIZE));
            case 4003: // delete a file by its FPATH
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).fpath.equals(str)) {
                        files.remove(i);
                        return status(cmd, OK);
                    }
                }
                return status(cmd, REFUSED);
            default:
                return status(cmd, REFUSED);
        }
    }

    private long photoBytes() {
        long[] mb = {12, 10, 8, 5, 3, 2, 1, 1};
        return mb[settings.get(1002)] * 1024 * 1024;
    }

    private long videoBytesPerSecond() {
        long[] kb = {1450, 800, 400, 400};
        return kb[settings.get(2002)] * 1024;
    }

    private static boolean parses(String pattern, String text) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static long timecode(String time) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    private static Reply xml(String body) {
        return Reply.text("text/xml", HEAD + body);
    }

    private static Reply status(int cmd, int status) {
        return xml("<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n");
    }

    private static Reply value(int cmd, int status, String value) {
        return xml("<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n<Value>" + value
                + "</Value>\n</Function>\n");
    }

    private Reply settingsList() {
        StringBuilder sb = new StringBuilder("<Function>\n");
        for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        sb.append("<Cmd>2016</Cmd>\n<Status>").append(recording ? 1 : 0).append("</Status>\n</Function>\n");
        return xml(sb.toString());
    }

    private Reply fileList() {
        StringBuilder sb = new StringBuilder("<LIST>\n");
        for (CardFile f : files) {
            sb.append("<ALLFile><File>\n<NAME>").append(f.name).append("</NAME>\n<FPATH>").append(f.fpath)
                    .append("</FPATH>\n<SIZE>").append(f.content.length).append("</SIZE>\n<TIMECODE>")
                    .append(f.timecode).append("</TIMECODE>\n<TIME>").append(f.time).append("</TIME>\n<ATTR>32</ATTR>\n")
                    .append("</File>\n</ALLFile>\n");
        }
        sb.append("</LIST>\n");
        return xml(sb.toString());
    }

    /** A JPEG of the given size, coloured from the text. */
    private static byte[] jpeg(int width, int height, String text) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(text.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
