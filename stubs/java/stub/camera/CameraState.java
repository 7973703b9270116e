/*
 * Stand-in for the Wi-Fi dash camera (not part of the app): what the camera keeps, all of it in
 * one data folder, so that a run can be looked at and goes on where the last one stopped.
 *
 *   SD0/SETTING/setup.cfg   the binary settings block, laid out as amba/core/AmbaSetting reads it
 *   SD0/<folder>/<file>     recordings (small generated files); /tmp/SD0/... on the camera
 *   SD0/SETTING, SD0/.TWSYS firmware and safe-drive files the app uploads with 1286
 *   FL0/list.txt            the file list of the type last asked for (filelist;N)
 *   FL0/wifi_hotspot.txt    the home-hotspot list, FL0/phone_id.txt the phone-id list
 *   FL0/__tmp_setup.cfg     settings uploaded by the app, applied by cfg_set;
 *   firmware/               firmware applied by fwup (one folder per update) and fwup.log
 *   server_config.json      the server configuration the camera was given (server_config status)
 *   state.properties        uuid, model, Wi-Fi, hotspot index, recording, live-view, GPS, IF unit,
 *                           modem and clock state, and counters of resets and restarts
 *
 * Everything the camera answers is read from here when asked; nothing is a fixed reply.
 */
package stub.camera;

import stub.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class CameraState {

    /** AmbaSetting reads int fields up to offset 516, so the block is 520 bytes. */
    public static final int SETUP_SIZE = 520;
    public static final String DEFAULT_MODEL = "F800PRO";
    public static final String DEFAULT_VERSION = "v1.02.00";

    /** Total card size in KB for the space status. */
    private static final long CARD_KB = 31_116_288L;

    /**
     * Recording kinds: file prefix, type value (AmbaFile.Type.getIntValue: the list request and
     * delfile_index carry it), folder on the card (the folders common/Util.getRecFilePath names).
     */
    private static final String[][] KINDS = {
            {"REC", "0", "cont_rec"},
            {"EVT", "1", "evt_rec"},
            {"MAN", "2", "manual_rec"},
            {"PAK", "3", "parking_rec"},
            {"MOT", "4", "motion_timelapse_rec"},
            {"TIM", "4", "motion_timelapse_rec"},
            {"SOS_REC", "5", "sos_rec"},
            {"DSEVT", "7", "dualsave"},
            {"DRIVINGSHOCK", "9", "Driving_Shock"},
            {"PARKINGSHOCK", "10", "Parking_Shock"},
            {"SOS", "11", "sos_rec"},
            {"OPT", "12", "option_rec"},
    };

    /** PREFIX_yyyy_MM_dd_HH_mm_ss_SUFFIX.ext, as the AmbaFile pattern takes it. */
    private static final Pattern NAME = Pattern.compile(
            "^(\\w+?)_(\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2})_([A-Za-z0-9]+)\\.(\\w+)$");
    private static final String MAGIC = "STAND-IN RECORDING ";

    private final Path dir;
    private final String host;
    private final Properties props = new Properties();

    CameraState(Path dir, String host, String model) throws IOException {
        this.dir = dir.toAbsolutePath();
        this.host = host;
        Files.createDirectories(this.dir);
        Path file = this.dir.resolve("state.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            }
            if (model != null && !model.equals(model())) {
                System.out.println("[camera] this data folder holds a " + model() + "; model " + model + " ignored");
            }
        } else {
            props.setProperty("uuid", UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT));
            props.setProperty("model", model != null ? model : DEFAULT_MODEL);
            setDefaults();
            Files.createDirectories(path("/tmp/SD0/SETTING/"));
            Files.createDirectories(path("/tmp/FL0/"));
            Files.write(setupFile(), defaultSetup(null));
            writeLines("/tmp/FL0/wifi_hotspot.txt", new ArrayList<>());
            writeLines("/tmp/FL0/phone_id.txt", new ArrayList<>());
            generateRecordings();
            Files.write(dir.resolve("server_config.json"), Json.write(defaultServerConfig()).getBytes(StandardCharsets.UTF_8));
            save();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Identity and plain state

    public Path dir() {
        return dir;
    }

    public String model() {
        return props.getProperty("model");
    }

    public String uuid() {
        return props.getProperty("uuid");
    }

    public synchronized String get(String key) {
        return props.getProperty(key, "");
    }

    /** For tests: sets a state.properties value, as the camera's own hardware would change it. */
    public synchronized void put(String key, String value) {
        props.setProperty(key, value);
        save();
    }

    synchronized int count(String key) {
        int n = Integer.parseInt(props.getProperty(key, "0")) + 1;
        props.setProperty(key, String.valueOf(n));
        save();
        return n;
    }

    /** Wi-Fi, recording, live-view, GPS, IF-unit and modem state as a reset camera has it. */
    private void setDefaults() {
        String model = model();
        props.setProperty("wifi.ssid", wifiPrefix(model) + uuid().substring(uuid().length() - 6));
        props.setProperty("wifi.password", "12345678");
        props.setProperty("wifi.mode", "ap");
        props.setProperty("ap.index", "0");
        props.setProperty("rec_status", "recording");
        props.setProperty("voice_rec", "on");
        props.setProperty("rtsp", "on");
        props.setProperty("preview", "preview_front");
        props.setProperty("front_only", "0");
        props.setProperty("channel_num", "2");
        props.setProperty("voltage", "12.4");
        props.setProperty("gps.extgps", "0");
        props.setProperty("gps.conn", "connected");
        props.setProperty("gps.speed", "0");
        props.setProperty("gps.altitude", "35");
        props.setProperty("gps.hdop", "0.9");
        props.setProperty("gps.sens", "strong");
        props.setProperty("gps.reset_at", "0");
        props.setProperty("ifunit.test_mode", "0");
        props.setProperty("ifunit.name", "IF-UNIT");
        props.setProperty("ifunit.version", "1.00.00");
        props.setProperty("ifunit.mode", "0");
        props.setProperty("ifunit.reverse", "0");
        props.setProperty("ifunit.turn", "0");
        props.setProperty("ifunit.odometer", "12345");
        props.setProperty("nfc.status", "4");
        props.setProperty("nfc.delivery_date", "2024-01-01");
        props.setProperty("nfc.expiration_date", "2029-12-31");
        props.setProperty("nfc.chip_id", "04A1B2C3D4E5F6");
        props.setProperty("modem.model", "LTE-M1");
        props.setProperty("modem.external", "0");
        props.setProperty("modem.PLMN", "00101");
        props.setProperty("modem.service", "LTE");
        props.setProperty("modem.EARFCN", "1300");
        props.setProperty("modem.RSRP", "-85");
        props.setProperty("modem.IMEI", "356938035643809");
        props.setProperty("modem.USIM", "ready");
        props.setProperty("modem.ICCID", "8982000000000000001");
        props.setProperty("modem.MDN", "01000000000");
        props.setProperty("modem.IP", "10.0.0.2");
        props.setProperty("modem.SWVER", "1.0.0");
        props.setProperty("clock.offset", "0");
        props.setProperty("clock.zone", "+0000");
    }

    /** The SSID prefix the app expects for the model (Enums.AmbaModel.wifiPrefix, wifi_prefix). */
    private static String wifiPrefix(String model) {
        switch (model) {
            case "DR-SPG4": return "Peugeot_";
            case "DR-SCT4": return "Citroen_";
            case "DR-SDS4": return "DS_";
            case "DVR-F800PRO":
            case "DVR-F200":
            case "DVR-C310":
            case "DVR-C320": return "Alpine_";
            case "EM1": return "EM1_";
            default: return "Dashcam_";
        }
    }

    private void save() {
        try (OutputStream out = Files.newOutputStream(dir.resolve("state.properties"))) {
            props.store(out, "Stand-in for the Wi-Fi dash camera: its state");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Paths

    /** Maps a camera path (/tmp/SD0/..., /tmp/FL0/...) into the data folder; null for others. */
    public Path path(String remote) {
        if (remote == null) return null;
        String p = remote.replace('\\', '/');
        String rest;
        if (p.startsWith("/tmp/SD0/") || p.equals("/tmp/SD0")) {
            rest = "SD0" + p.substring("/tmp/SD0".length());
        } else if (p.startsWith("/tmp/FL0/") || p.equals("/tmp/FL0")) {
            rest = "FL0" + p.substring("/tmp/FL0".length());
        } else {
            return null;
        }
        Path resolved = dir.resolve(rest).normalize();
        return resolved.startsWith(dir) ? resolved : null;
    }

    public Path setupFile() {
        return path("/tmp/SD0/SETTING/setup.cfg");
    }

    // ---------------------------------------------------------------------------------------------
    // Clock: the camera's local time is the host's UTC time plus the offset set_time gave.

    private long now() {
        return System.currentTimeMillis() + Long.parseLong(props.getProperty("clock.offset", "0"));
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    synchronized String clock(String pattern) {
        return utc(pattern).format(new Date(now()));
    }

    /** set_time;yyyy,MM,dd,HH,mm,ss,+hhmm (AmbaConnection.formatSetTimeParam). */
    synchronized boolean setTime(String value) {
        String[] parts = value.split(",");
        if (parts.length != 7 || !parts[6].matches("[+-]\\d{4}")) return false;
        try {
            Date local = utc("yyyy,MM,dd,HH,mm,ss").parse(String.join(",", Arrays.copyOf(parts, 6)));
            props.setProperty("clock.offset", String.valueOf(local.getTime() - System.currentTimeMillis()));
            props.setProperty("clock.zone", parts[6]);
            save();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // setup.cfg

    public synchronized byte[] setup() throws IOException {
        return Files.readAllBytes(setupFile());
    }

    /**
     * The factory settings. The firmware's own fields (product name, version, local id, driving
     * guide version) are kept from the current block when one is given.
     */
    private byte[] defaultSetup(byte[] current) {
        byte[] d = new byte[SETUP_SIZE];
        writeInt(d, 0, SETUP_SIZE);              // checksum: the byte length, as the app writes it
        writeInt(d, 4, 0x10015);                 // cfg_struct_version
        writeString(d, 8, 16, model());          // product_name
        writeString(d, 24, 16, uuid());          // serial_number
        writeString(d, 40, 10, DEFAULT_VERSION); // version
        writeInt(d, 100, 1);                     // audio_record
        writeInt(d, 104, 2);                     // audio_record_volume
        writeInt(d, 112, 2);                     // audio_ment_volume
        writeInt(d, 116, 1);                     // enable_driving_guide
        writeInt(d, 212, 1);                     // partition_type: the first layout of every model's partition screen
        writeInt(d, 224, 1 << 24);               // driving_guide_version 1.00.00
        writeString(d, 228, 128, "/tmp/SD0/SETTING/");
        writeString(d, 356, 16, "1.00");         // micom_version
        writeInt(d, 372, 0);                     // gmt_offset, minutes
        writeInt(d, 376, 0);                     // daylight_offset, hours
        writeString(d, 380, 32, "UTC");          // tz_key
        writeInt(d, 420, 2);                     // lcd_brightness
        writeInt(d, 460, 1);                     // local_id
        if (current != null && current.length >= SETUP_SIZE) {
            System.arraycopy(current, 8, d, 8, 16);
            System.arraycopy(current, 40, d, 40, 10);
            System.arraycopy(current, 224, d, 224, 4);
            System.arraycopy(current, 460, d, 460, 4);
        }
        return d;
    }

    private static void writeInt(byte[] d, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            d[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void writeString(byte[] d, int offset, int len, String value) {
        byte[] b = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, d, offset, Math.min(b.length, len - 1));
    }

    /** cfg_init: back to the factory settings. */
    synchronized void resetSetup() throws IOException {
        Files.write(setupFile(), defaultSetup(setup()));
    }

    /** cfg_set;: the block the app uploaded to /tmp/FL0/__tmp_setup.cfg becomes setup.cfg. */
    synchronized boolean applyUploadedSetup() throws IOException {
        Path uploaded = path("/tmp/FL0/__tmp_setup.cfg");
        if (!Files.exists(uploaded) || Files.size(uploaded) < SETUP_SIZE) return false;
        Files.move(uploaded, setupFile(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** system_reset: factory settings, Wi-Fi and hotspot lists; recordings stay. */
    synchronized void systemReset() throws IOException {
        resetSetup();
        setDefaults();
        deleteAllHotspots();
        count("count.system_reset");
    }

    // ---------------------------------------------------------------------------------------------
    // Recordings

    private static String folderOf(String prefix) {
        for (String[] k : KINDS) if (k[0].equals(prefix)) return k[2];
        return null;
    }

    private static int typeOf(String prefix) {
        for (String[] k : KINDS) if (k[0].equals(prefix)) return Integer.parseInt(k[1]);
        return -1;
    }

    /**
     * A front and a rear file of each kind, two of continuous recording, each just over 1 MiB: the
     * app writes a download to a file only above 1 MiB (AmbaConnection.requestFileDownload).
     */
    private void generateRecordings() throws IOException {
        long t = now() - 60 * 60 * 1000L;
        SimpleDateFormat f = utc("yyyy_MM_dd_HH_mm_ss");
        int n = 0;
        for (String[] k : KINDS) {
            int pairs = k[0].equals("REC") ? 2 : 1;
            for (int p = 0; p < pairs; p++) {
                String stamp = f.format(new Date(t + n * 90_000L));
                int duration = k[0].equals("REC") ? 60 : 20;
                for (String side : new String[] {"F", "R"}) {
                    String name = k[0] + "_" + stamp + "_" + side + ".MP4";
                    int size = (1 << 20) + 12_288 + 1024 * n;
                    writeRecording(dir.resolve("SD0").resolve(k[2]).resolve(name), name, duration,
                            side.equals("F") ? "1920x1080" : "1280x720", size);
                }
                n++;
            }
        }
    }

    private static void writeRecording(Path file, String name, int duration, String resolution, int size) throws IOException {
        Files.createDirectories(file.getParent());
        byte[] head = (MAGIC + name + "\nduration=" + duration + "\nresolution=" + resolution + "\n")
                .getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[Math.max(size, head.length)];
        int seed = name.hashCode();
        for (int i = 0; i < data.length; i++) data[i] = (byte) (seed + i * 31 + (i >> 8));
        System.arraycopy(head, 0, data, 0, head.length);
        Files.write(file, data);
    }

    /** All recordings on the card of one type value, in list order (by folder, then name). */
    synchronized List<Path> recordings(int type) throws IOException {
        List<Path> result = new ArrayList<>();
        Path sd = dir.resolve("SD0");
        if (!Files.isDirectory(sd)) return result;
        List<Path> folders = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(sd)) {
            for (Path p : ds) if (Files.isDirectory(p)) folders.add(p);
        }
        Collections.sort(folders);
        for (Path folder : folders) {
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(folder)) {
                for (Path p : ds) {
                    Matcher m = NAME.matcher(p.getFileName().toString());
                    if (Files.isRegularFile(p) && m.matches() && typeOf(m.group(1)) == type) files.add(p);
                }
            }
            Collections.sort(files);
            result.addAll(files);
        }
        return result;
    }

    /** The names of the recordings of one type, in list order: for tests. */
    public synchronized List<String> recordingNames(int type) throws IOException {
        List<String> names = new ArrayList<>();
        for (Path p : recordings(type)) names.add(p.getFileName().toString());
        return names;
    }

    /**
     * filelist;N: the count of the type's files; with the select bit the type's list becomes
     * /tmp/FL0/list.txt, one line per file, drive\folder\file.
     */
    synchronized int selectList(int type, boolean select) throws IOException {
        List<Path> files = recordings(type);
        if (select) {
            StringBuilder sb = new StringBuilder();
            for (Path p : files) {
                sb.append("SD0\\").append(p.getParent().getFileName()).append('\\').append(p.getFileName()).append('\n');
            }
            Files.write(path("/tmp/FL0/list.txt"), sb.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return files.size();
    }

    /**
     * delfile_index;K: K = type << 12 | index, the index 1-based in the type's list. Deleting a
     * front file deletes the rear file of the same recording with it (the app sends front files
     * only).
     */
    synchronized boolean deleteByIndex(int key) throws IOException {
        int type = key >> 12;
        int index = key & 0xfff;
        List<Path> files = recordings(type);
        if (index < 1 || index > files.size()) return false;
        Path file = files.get(index - 1);
        Files.delete(file);
        Matcher m = NAME.matcher(file.getFileName().toString());
        if (m.matches() && m.group(3).contains("F")) {
            String rear = m.group(1) + "_" + m.group(2) + "_" + m.group(3).replace('F', 'R') + "." + m.group(4);
            Files.deleteIfExists(file.resolveSibling(rear));
        }
        return true;
    }

    /** 1026: date, filename, type, size, duration, resolution of a recording; null if none. */
    synchronized Map<String, Object> fileInfo(String remote) throws IOException {
        Path file = path(remote);
        if (file == null || !Files.isRegularFile(file)) return null;
        String name = file.getFileName().toString();
        Matcher m = NAME.matcher(name);
        String date = "";
        if (m.matches()) {
            try {
                date = utc("yyyy/MM/dd HH:mm:ss").format(utc("yyyy_MM_dd_HH_mm_ss").parse(m.group(2)));
            } catch (ParseException ignored) {
            }
        }
        long duration = 0;
        String resolution = "";
        byte[] head = new byte[256];
        int n;
        try (InputStream in = Files.newInputStream(file)) {
            n = Math.max(0, in.readNBytes(head, 0, head.length));
        }
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (text.startsWith(MAGIC)) {
            for (String line : text.split("\n")) {
                if (line.startsWith("duration=")) duration = Long.parseLong(line.substring(9));
                if (line.startsWith("resolution=")) resolution = line.substring(11);
            }
        }
        return Json.object("date", date, "filename", name, "type", "video",
                "size", Files.size(file), "duration", duration, "resolution", resolution);
    }

    /** ds_copy: every dual-save recording is copied to the card's event folder as an event file. */
    synchronized int copyDualSaves() throws IOException {
        int copied = 0;
        for (Path p : recordings(7)) {
            String name = "EVT" + p.getFileName().toString().substring("DSEVT".length());
            Path target = dir.resolve("SD0").resolve(folderOf("EVT")).resolve(name);
            Files.createDirectories(target.getParent());
            if (!Files.exists(target)) {
                Files.copy(p, target);
                copied++;
            }
        }
        return copied;
    }

    /** ds_del: the dual-save recordings are deleted. */
    synchronized int deleteDualSaves() throws IOException {
        List<Path> files = recordings(7);
        for (Path p : files) Files.delete(p);
        return files.size();
    }

    /** format: every recording folder on the card is emptied; SETTING and .TWSYS stay. */
    synchronized void format() throws IOException {
        Path sd = dir.resolve("SD0");
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(sd)) {
            for (Path folder : ds) {
                String name = folder.getFileName().toString();
                if (!Files.isDirectory(folder) || name.equals("SETTING") || name.equals(".TWSYS")) continue;
                deleteTree(folder);
            }
        }
        count("count.format");
    }

    private static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            List<Path> all = new ArrayList<>();
            s.forEach(all::add);
            Collections.reverse(all);
            for (Path q : all) Files.delete(q);
        }
    }

    private long usedBytes() throws IOException {
        Path sd = dir.resolve("SD0");
        long[] total = {0};
        try (Stream<Path> s = Files.walk(sd)) {
            s.filter(Files::isRegularFile).forEach(p -> {
                try {
                    total[0] += Files.size(p);
                } catch (IOException ignored) {
                }
            });
        }
        return total[0];
    }

    // ---------------------------------------------------------------------------------------------
    // Hotspot and phone-id lists (FL0/wifi_hotspot.txt, FL0/phone_id.txt), one entry a line

    private List<String> lines(String remote) throws IOException {
        Path p = path(remote);
        List<String> lines = new ArrayList<>();
        if (Files.exists(p)) {
            for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    /** An empty list is one newline: the app reads a list file of no bytes as null and fails. */
    private void writeLines(String remote, List<String> lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(line).append('\n');
        if (lines.isEmpty()) sb.append('\n');
        Files.write(path(remote), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized List<String> hotspots() throws IOException {
        return lines("/tmp/FL0/wifi_hotspot.txt");
    }

    public synchronized List<String> phoneIds() throws IOException {
        return lines("/tmp/FL0/phone_id.txt");
    }

    synchronized boolean addHotspot(String ssid, String password) throws IOException {
        List<String> list = hotspots();
        String line = "ESSID=" + ssid + ",PASSWORD=" + password;
        if (!list.contains(line)) list.add(line);
        writeLines("/tmp/FL0/wifi_hotspot.txt", list);
        // The phone-id list has a line for each hotspot, at its index: phone_id_set fills it in.
        List<String> ids = phoneIds();
        if (ids.size() < list.size()) {
            ids.add(line + ",PHONE_ID=");
            writeLines("/tmp/FL0/phone_id.txt", ids);
        }
        return true;
    }

    synchronized boolean deleteHotspot(String ssid, String password) throws IOException {
        List<String> list = hotspots();
        int i = list.indexOf("ESSID=" + ssid + ",PASSWORD=" + password);
        if (i < 0) return false;
        list.remove(i);
        writeLines("/tmp/FL0/wifi_hotspot.txt", list);
        List<String> ids = phoneIds();
        if (i < ids.size()) {
            ids.remove(i);
            writeLines("/tmp/FL0/phone_id.txt", ids);
        }
        int selected = Integer.parseInt(get("ap.index"));
        if (selected == i + 1) props.setProperty("ap.index", "0");
        else if (selected > i + 1) props.setProperty("ap.index", String.valueOf(selected - 1));
        save();
        return true;
    }

    synchronized boolean renameHotspot(int index, String ssid, String password) throws IOException {
        List<String> list = hotspots();
        if (index < 1 || index > list.size()) return false;
        list.set(index - 1, "ESSID=" + ssid + ",PASSWORD=" + password);
        writeLines("/tmp/FL0/wifi_hotspot.txt", list);
        return true;
    }

    synchronized void deleteAllHotspots() throws IOException {
        writeLines("/tmp/FL0/wifi_hotspot.txt", new ArrayList<>());
        writeLines("/tmp/FL0/phone_id.txt", new ArrayList<>());
        props.setProperty("ap.index", "0");
        save();
    }

    /** hotspot_index;n: the camera joins hotspot n as a station. */
    synchronized boolean selectHotspot(int index) throws IOException {
        if (index < 1 || index > hotspots().size()) return false;
        props.setProperty("ap.index", String.valueOf(index));
        props.setProperty("wifi.mode", "sta");
        save();
        return true;
    }

    /** phone_id_set;idx,ssid,pw,phoneid: line idx of the phone-id list. */
    synchronized boolean setPhoneId(int index, String ssid, String password, String phoneId) throws IOException {
        List<String> ids = phoneIds();
        if (index < 1 || index > ids.size() + 1) return false;
        String line = "ESSID=" + ssid + ",PASSWORD=" + password + ",PHONE_ID=" + phoneId;
        if (index <= ids.size()) ids.set(index - 1, line);
        else ids.add(line);
        writeLines("/tmp/FL0/phone_id.txt", ids);
        return true;
    }

    private static String field(String line, String key) {
        for (String part : line.split(",")) {
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1);
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------------
    // Statuses (2050), read from the state when asked

    /** The status param for a name, or null when the camera has no such status. */
    synchronized Object status(String name) throws IOException {
        switch (name) {
            case "device":
                return Json.object("liveview_url", "rtsp://" + host + "/live",
                        "micom_ver", 100,
                        "channel_num", Integer.parseInt(get("channel_num")),
                        "preview_ch", get("preview"));
            case "space": {
                long free = Math.max(0, CARD_KB - usedBytes() / 1024);
                return Json.object("free", free, "total", CARD_KB);
            }
            case "system":
                return Json.object("power", "normal",
                        "rec_status", get("rec_status"),
                        "sdcard", "inserted",
                        "rtsp", get("rtsp"),
                        "lang", Arrays.asList("en", "fr", "de", "es", "it"));
            case "gps":
                return Json.object("extgps", Integer.parseInt(get("gps.extgps")),
                        "conn", gpsConnection(),
                        "time", clock("yyyy/MM/dd HH:mm:ss"),
                        "speed", get("gps.speed"),
                        "altitude", get("gps.altitude"),
                        "hdop", get("gps.hdop"),
                        "sens", get("gps.sens"));
            case "wifi_info":
                return Json.object("ssid", get("wifi.ssid"), "password", get("wifi.password"));
            case "ap_info": {
                int index = Integer.parseInt(get("ap.index"));
                List<String> list = hotspots();
                String line = index >= 1 && index <= list.size() ? list.get(index - 1) : "";
                String ssid = field(line, "ESSID");
                String phoneId = "";
                for (String id : phoneIds()) {
                    if (!ssid.isEmpty() && field(id, "ESSID").equals(ssid)) phoneId = field(id, "PHONE_ID");
                }
                return Json.object("ssid", ssid, "password", field(line, "PASSWORD"),
                        "index", String.valueOf(index), "phone_id", phoneId);
            }
            case "modem_info": {
                Map<String, Object> m = Json.object();
                for (String key : new String[] {"model", "external", "PLMN", "service", "EARFCN", "RSRP",
                        "IMEI", "USIM", "ICCID", "MDN", "IP", "SWVER"}) {
                    m.put(key, get("modem." + key));
                }
                return m;
            }
            case "modem_info.service":
                return get("modem.service");
            case "modem_info.RSRP":
                return get("modem.RSRP");
            case "modem_info.USIM":
                return get("modem.USIM");
            case "liveview":
                return Json.object("mic", get("voice_rec"),
                        "rec_status", get("rec_status"),
                        "gps", gpsConnection(),
                        "speed", get("gps.speed"),
                        "voltage", get("voltage"),
                        "date_time", clock("yyyy/MM/dd HH:mm:ss"));
            case "ifunit_info":
                return Json.object("name", get("ifunit.name"), "version", get("ifunit.version"));
            case "ifunit_vehicle_info":
                return Json.object("mode", Integer.parseInt(get("ifunit.mode")),
                        "reverse", Integer.parseInt(get("ifunit.reverse")),
                        "turn", Integer.parseInt(get("ifunit.turn")),
                        "odometer", Integer.parseInt(get("ifunit.odometer")));
            case "ifunit_nfc_info":
                return Json.object("status", Integer.parseInt(get("nfc.status")),
                        "delivery_date", get("nfc.delivery_date"),
                        "expiration_date", get("nfc.expiration_date"),
                        "chip_id", get("nfc.chip_id"));
            case "hotspot_info":
                return Json.object("list_cnt", hotspots().size());
            case "server_config": {
                Path p = dir.resolve("server_config.json");
                return Files.exists(p) ? Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)) : null;
            }
            case "phone_id_info":
                return Json.object("list_cnt", phoneIds().size());
            default:
                return null;
        }
    }

    /**
     * The server configuration as the server hands it to the camera: its version, server_config
     * (keys as the app's server_config* strings name them) and server_instruction.
     */
    private static Map<String, Object> defaultServerConfig() {
        Map<String, Object> config = Json.object(
                "apn", "internet", "auth_guide", "on", "auth_repeat", "off", "auth_timeout", "30",
                "authstatus_retry", "2", "authstatus_wait", "10",
                "authstring", Json.object("accesskeyid", "AKSTANDIN", "secretaccesskey", "standin-secret", "region", "eu-west-1"),
                "face_auth_retry", "3", "facepicdir", "/tmp/SD0/FACE", "fcws", Json.object("sensitivity", "mid"),
                "fota_url", "http://cloud.example:19190/fota", "hostname", "cloud.example", "ifbox", "off",
                "impact", Json.object("alg_sel", "ssol",
                        "ssol_level1", Json.object("acc_zero", "0.3", "speed_coefficient", "0.005", "speed_exponent", "1"),
                        "ssol_level2", Json.object("acc_zero", "0.5", "speed_coefficient", "0.005", "speed_exponent", "1")),
                "in_service", "yes", "l2video_upload", "on",
                "ldws", Json.object("sensitivity", Arrays.asList("mid", "high"), "speed", "60"),
                "manual_rec", "enable", "mp4dir", "/tmp/SD0/UPLOAD", "periodic_sec", "30",
                "server_url", "http://cloud.example:19190", "sos_rec", "enable", "super_night_vision", "on",
                "ufcws", Json.object("sensitivity", "low"), "user_auth", "smartphone", "voice_rec", "on");
        return Json.object("version", "1.0.3", "server_config", config,
                "server_instruction", Json.object("fwupdate", "no", "memory_card_format", "no"));
    }

    /** After gps_reset the receiver searches for three seconds. */
    private String gpsConnection() {
        long resetAt = Long.parseLong(get("gps.reset_at"));
        return System.currentTimeMillis() - resetAt < 3000 ? "connecting" : get("gps.conn");
    }

    synchronized void resetGps() {
        props.setProperty("gps.reset_at", String.valueOf(System.currentTimeMillis()));
        count("count.gps_reset");
    }

    // ---------------------------------------------------------------------------------------------
    // Firmware

    /** Files uploaded for an update: everything in SD0/SETTING but setup.cfg, and SD0/.TWSYS. */
    public synchronized List<Path> firmwareFiles() throws IOException {
        List<Path> files = new ArrayList<>();
        for (String folder : new String[] {"/tmp/SD0/SETTING/", "/tmp/SD0/.TWSYS/"}) {
            Path d = path(folder);
            if (!Files.isDirectory(d)) continue;
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) {
                for (Path p : ds) {
                    if (Files.isRegularFile(p) && !p.getFileName().toString().equals("setup.cfg")) files.add(p);
                }
            }
        }
        Collections.sort(files);
        return files;
    }

    /**
     * fwup: the uploaded files are burnt, i.e. moved to firmware/<n>/ and logged in
     * firmware/fwup.log. With the extension keys (filecnt and name: "size|md5") each named file
     * must be there with its size. The versions the burnt files carry become setup.cfg's
     * (takeVersion). Returns false when there is nothing to burn.
     */
    synchronized boolean burnFirmware(Map<String, Object> request) throws IOException {
        List<Path> files = firmwareFiles();
        if (files.isEmpty()) return false;
        Object filecnt = request.get("filecnt");
        if (filecnt != null) {
            int expected = Integer.parseInt(filecnt.toString());
            int found = 0;
            for (Map.Entry<String, Object> e : request.entrySet()) {
                String v = String.valueOf(e.getValue());
                if (!v.contains("|")) continue;
                long size = Long.parseLong(v.substring(0, v.indexOf('|')));
                boolean present = false;
                for (Path p : files) {
                    if (p.getFileName().toString().equals(e.getKey()) && Files.size(p) == size) present = true;
                }
                if (!present) return false;
                found++;
            }
            if (found != expected) return false;
        }
        int n = count("count.fwup");
        Path target = dir.resolve("firmware").resolve(String.valueOf(n));
        Files.createDirectories(target);
        StringBuilder log = new StringBuilder(clock("yyyy/MM/dd HH:mm:ss") + " fwup " + n + ":");
        byte[] setup = setup();
        for (Path p : files) {
            log.append(' ').append(p.getFileName()).append(" (").append(Files.size(p)).append(" bytes)");
            Path burnt = target.resolve(p.getFileName());
            Files.move(p, burnt, StandardCopyOption.REPLACE_EXISTING);
            takeVersion(setup, burnt);
        }
        Files.write(setupFile(), setup);
        Path logFile = dir.resolve("firmware").resolve("fwup.log");
        Files.write(logFile, (log + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        return true;
    }

    /**
     * A burnt file that carries a version makes it the camera's, in setup.cfg: version.txt (the
     * vendor's "<model> <local id> <version>") gives the firmware version, its last word with a
     * "v" before it; a .dx2 safe-drive file ("DX2", the local id, then the version's three parts
     * in bytes 4-6) gives driving_guide_version, one part a byte from the top.
     */
    private static void takeVersion(byte[] setup, Path burnt) throws IOException {
        String name = burnt.getFileName().toString();
        if (name.equals("version.txt")) {
            String[] words = new String(Files.readAllBytes(burnt), StandardCharsets.US_ASCII).trim().split("\\s+");
            String version = words[words.length - 1];
            if (!version.matches("\\d+\\.\\d+\\.\\d+")) return;
            Arrays.fill(setup, 40, 50, (byte) 0);
            writeString(setup, 40, 10, "v" + version);
        } else if (name.endsWith(".dx2")) {
            byte[] b = Files.readAllBytes(burnt);
            if (b.length < 7 || !new String(b, 0, 3, StandardCharsets.US_ASCII).equals("DX2")) return;
            writeInt(setup, 224, (b[4] & 0xff) << 24 | (b[5] & 0xff) << 16 | (b[6] & 0xff) << 8);
        }
    }
}
