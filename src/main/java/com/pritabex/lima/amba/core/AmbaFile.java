/*
 * Turns dashcam recording names into AmbaFile objects holding type, channel, UTC timestamp and
 * extension. An object can come from a full or bare path (getAmbaFile), a newline-separated
 * listing (parseList) or a server RecordListEntry (getServerFile). Both regex parsers read the
 * same layout: prefix, six numeric date-time fields, an underscore suffix and an extension. init
 * must run first, because the static save directory it sets is what getLocalFilename and the
 * downloaded check build on. The Type enum maps name prefixes to types and back through two
 * parallel arrays, and its int values feed the command keys built by getDeleteKey and
 * getFileListStatusKey.
 */
package com.pritabex.lima.amba.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.StatFs;

import androidx.annotation.Nullable;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.network.entry.RecordListEntry;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmbaFile {
    private static final String TAG = "AmbaFile";
    /**
     * Groups: 1 is the text before the first slash, 2 runs up to the last slash (later groups
     * cannot hold a slash), 3 is the whole file name, 4 the prefix, 5 the six date-time fields, 13
     * the underscore suffix and 14 the extension; the anchors force the whole string to match.
     */
    public static final String REGEX = "^(.+?)/(.+?)/((\\w+)_(((\\d+)_(\\d+)_(\\d+))_(\\d+)_(\\d+)_(\\d+))(_\\w+)\\.(\\w+))$";
    public static final Pattern PATTERN = Pattern.compile(REGEX);

    /**
     * The same file-name layout without directories, so the group numbers drop by two: 1 name, 2
     * prefix, 3 date-time, 11 suffix, 12 extension.
     */
    public static final String FILE_REGEX = "^((\\w+)_(((\\d+)_(\\d+)_(\\d+))_(\\d+)_(\\d+)_(\\d+))(_\\w+)\\.(\\w+))$";
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile(FILE_REGEX);

    /**
     * Null until init runs; paths built from it before then are not usable.
     */
    private static String localSaveDirectory;

    /**
     * Lowercased first character of the first path segment; stays '\0' for bare names and server
     * entries.
     */
    public char root;
    public String folder;
    public String file;
    public String ext;
    public AmbaFile.Type type;
    /**
     * Each parser overwrites this default.
     */
    public AmbaFile.Channel channel = AmbaFile.Channel.Front;
    /**
     * Milliseconds since the epoch, read as UTC from the name; 0 when the date cannot be parsed.
     */
    public long timeInMillis;

    /**
     * The string that was parsed, or the play URL for server entries.
     */
    public String path;
    public boolean downloaded;
    public boolean selected;
    /**
     * 1-based position among the matched lines, set only by parseList; getDeleteKey packs it into
     * the key.
     */
    public int index;

    /**
     * The record fields are filled only by getServerFile.
     */
    public String recordId;
    public String recordDownUrl;
    public String recordPlayUrl;
    public String recordFileName;
    public String recordStatus;
    public String recordFilePath;

    /**
     * Marks the file downloaded when a file of the same name exists in the local save directory.
     */
    private void checkDownloaded() {
        String path = this.getLocalFilename();
        this.downloaded = new File(path).exists();
    }

    /**
     * Returns null when neither pattern matches. Parts are read from the full path matcher when it
     * matches, else from the bare name matcher, which leaves root and folder unset.
     */
    @Nullable
    public static AmbaFile getAmbaFile(String path) {
        // At most one of the two patterns can match a given string: a name with slashes fails
        // FILE_REGEX because \w excludes '/', and a bare name fails REGEX, which needs two
        // slashes.
        Matcher m = PATTERN.matcher(path);
        boolean found = m.find();
        Matcher nameMatcher = FILE_NAME_PATTERN.matcher(path);
        boolean nameFound = nameMatcher.find();
        if (found || nameFound) {
            AmbaFile item = new AmbaFile();
            item.path = path;
            if (found) item.setParts(m); else item.setUrlParts(nameMatcher);
            return item;
        }
        return null;
    }

    /**
     * Needs recordFileName to match the bare-name pattern or returns null; root, folder and index
     * keep their defaults and the downloaded check is not run.
     */
    public static AmbaFile getServerFile(RecordListEntry entry) {    //url정보에서 수신한 리스트를 파일형태로 변환

        final String recordFileName = entry.getValue("recordFileName");
        final Matcher m = FILE_NAME_PATTERN.matcher(recordFileName);
        boolean found = m.find();
        if( !found ) return null;

        AmbaFile item = new AmbaFile();
        item.setUrlParts(m);
        item.recordId = entry.getValue("recordId");    //레코드 ID
        item.path = entry.getValue("recordPlayUrl");  //PlayUrl
        item.recordDownUrl = entry.getValue("recordDownUrl");    //다운로드 Url
        item.recordPlayUrl = entry.getValue("recordPlayUrl");    //PlayUrl
        item.recordFileName = recordFileName;    //파일명
        item.recordFilePath = entry.getValue("recordFilePath");  //FilePath
        return item;
    }

    /**
     * For "X:/A/B/name", root becomes 'x' and folder becomes "A/B".
     */
    protected void setParts(Matcher m) {
        if (m.group(1).length() > 0) {
            this.root = m.group(1).toLowerCase().charAt(0);
        }
        this.folder = m.group(2);
        this.file = m.group(3);
        this.type = Type.fromPrefixString(m.group(4));
        try {
            // The six fields joined by underscores fit this format exactly; the zone resolves to
            // GMT, so the time does not depend on the device's zone.
            String dateString = m.group(5);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT" + "0000"));
            this.timeInMillis = formatter.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            this.timeInMillis = 0L;
        }
        // Any suffix containing a capital F counts as front, so "_F" gives Front and "_R" gives
        // Rear; setUrlParts instead requires exactly "_F".
        this.channel = m.group(13).contains("F")
                ? AmbaFile.Channel.Front : AmbaFile.Channel.Rear;
        this.ext = m.group(14);
    }

    /**
     * Leaves root and folder unset, because a bare name carries neither.
     */
    protected void setUrlParts(Matcher m) {

        this.file = m.group(1);
        this.type = Type.fromPrefixString(m.group(2));
        try {
            String dateString = m.group(3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT" + "0000"));
            this.timeInMillis = formatter.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            this.timeInMillis = 0L;
        }
        // The suffix group includes its leading underscore.
        this.channel = "_F".equals(m.group(11))
                ? AmbaFile.Channel.Front : AmbaFile.Channel.Rear;
        this.ext = m.group(12);
    }

    /**
     * The directory ends with a slash, so getLocalFilename can append the file name directly.
     */
    public static void init(Context ctx) {
        Resources res = ctx.getResources();
        localSaveDirectory = String.format("%s/%s/",
                ctx.getExternalFilesDir(null).getAbsolutePath(),
                res.getString(R.string.download_folder));
    }

    public String getRemoteFilename() {
        // Uses the folder taken from a full-path parse, under a fixed card root.
        return "/tmp/SD0/" + folder + "/" + file;
    }

    public String getDeleteKey() {
        // The type takes the bits from 12 up and the index the low 12 bits: Event (1) at index 5
        // gives (1<<12)|5 = 4101, so the key is "delfile_index;4101".
        return "delfile_index;"
                + ((this.type.getIntValue() << 12) | this.index);
    }

    public String getLocalFilename() {
        return getLocalSaveDirectory() + file;
    }

    @Override
    public String toString() {
        return "AmbaFile:" + index + "." + file;
    }

    public static ArrayList<AmbaFile> parseList(byte[] bytes) {
        ArrayList<AmbaFile> list = new ArrayList<>();
        // Backslashes become slashes so that backslash-separated listings still match PATTERN.
        // Lines that do not match are skipped without using an index: with three lines where the
        // middle one fails, the two files get indexes 1 and 2.
        String text = new String(bytes, 0, bytes.length);
        String[] files = text.replace('\\', '/').split("\n");

        int i = 0;
        for (String line : files) {
            AmbaFile file = AmbaFile.getAmbaFile(line);
            if (file != null) {
                file.checkDownloaded();
                file.index = ++i;
                list.add(file);
            }
        }

        return list;
    }

    public static String getFileListStatusKey(AmbaFile.Type type, boolean selected) {
        // Bit 5 is always set, bit 0 holds the selected flag and the type sits from bit 8: Park
        // (3) selected gives 0x20|1|0x300 = 0x321, so the key is "filelist;801".
        int val = 0x20;
        val |= (selected ? 1 : 0);
        val |= (type.getIntValue() << 8);
        return "filelist;" + val;
    }

    public static String getLocalSaveDirectory() {
        return localSaveDirectory;
    }

    /**
     * Before API 18 the size is block size times free blocks; each operand is cast to long before
     * multiplying so that large volumes cannot overflow int.
     */
    public static long getAvailableBytes(String devicePath) {
        StatFs stat = new StatFs(devicePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBytes(); // 나머지 바이트 공간
        } else {
            return (long) stat.getBlockSize() *
                    (long) stat.getAvailableBlocks(); // 나머지 바이트 공간
        }
    }

    /**
     * Copies six fields by key from one message.
     */
    public static class FileInfo {
        public String date;
        public String filename;
        public String type;
        public int size;
        public int duration;
        public String resolution;

        public static FileInfo parse(AmbaJsonMessage value) {
            FileInfo fi = new FileInfo();
            fi.date = value.getString("date");
            fi.filename = value.getString("filename");
            fi.type = value.getString("type");
            fi.size = value.getInt("size");
            fi.duration = value.getInt("duration");
            fi.resolution = value.getString("resolution");
            return fi;
        }
    }

    public enum Channel {
        Front,
        Rear
    }

    /**
     * Download and OPT share the value 12.
     */
    public enum Type {
        Contiuous(0),
        Event(1),
        Manual(2),
        Park(3),
        Motion(4),
        SosRec(5),
        Download(12),
        BackUp(6),
        DualSave(7),
        TimeLapse(8),
        DrivingShock(9),
        ParkingShock(10),
        SOS(11),
        OPT(12);

        private final int value;
        Type(int value) {
            this.value = value;
        }
        public int getIntValue() {
            // TimeLapse reports Motion's value, 4, rather than its own 8.
            if (this == TimeLapse) {
                return Motion.value;
            }
            return this.value;
        }

        // file name prefixes, indexed in step with types
        private static final String[] prefixes = {
                "REC",
                "EVT",
                "MAN",
                "PAK",
                "MOT",
                "SOS_REC",
                "DSEVT",
                "",
                "",
                "TIM",
                "DRIVINGSHOCK",
                "PARKINGSHOCK",
                "SOS",
                "OPT",
        };
        /**
         * Indexes prefixes by the type's place in types; a type not in types (Download, BackUp) has
         * no prefix.
         */
        public String getPrefix() {
            // The linear search finds the type's position in types, which matches its prefix's
            // position.
            int i = java.util.Arrays.asList(types).indexOf(this);
            return i < 0 ? "" : prefixes[i];
        }

        /**
         * Has the same length (14) as prefixes; positions 7 and 8 are null, paired with empty
         * prefixes.
         */
        private static final Type[] types = {
                Type.Contiuous, Type.Event, Type.Manual, Type.Park, Type.Motion,Type.SosRec, Type.DualSave, null, null, Type.TimeLapse, Type.DrivingShock, Type.ParkingShock, Type.SOS, Type.OPT,
        };

        /**
         * The first exact, case-sensitive match wins; an unknown prefix returns null, and "" hits
         * position 7, which is also null, so callers must allow a null type.
         */
        public static Type fromPrefixString(String prefix) {
            for (int i = 0; i < prefixes.length; i++) {
                if (prefixes[i].equals(prefix)) {
                    return types[i];
                }
            }
            return null;
        }

        public int getStringResourceId() {
            // SosRec and SOS share a string; default covers Contiuous, Download and BackUp.
            switch (this) {
                case SosRec:
                    return R.string.common_manual_sos;
                case SOS:
                    return R.string.common_manual_sos;
                case Event:
                    return R.string.common_cont_event;
                case Motion:
                    return R.string.common_parking_motion;
                case Park:
                    return R.string.common_parking_event;
                case Manual:
                    return R.string.common_manual_rec;
                case DualSave:
                    return R.string.common_dualsave;
                case TimeLapse:
                    return R.string.time_lapse;
                case DrivingShock:
                    return R.string.str_driving_shock_video;
                case ParkingShock:
                    return R.string.str_parking_shock_video;
                case OPT:
                    return R.string.common_manual_option;
                default:
                    return R.string.common_continuous;
            }
        }
    }

    /**
     * Callback that hands back a count together with a list of parsed files.
     */
    public interface FileResultBlock {
        void onFileResult(int maxFileCount, ArrayList<AmbaFile> result);
    }

    public interface HotspotResuleListener {
        void onHotspotResult(byte[] data);
    }
    public interface FileCountBlock {
        void onFileCount(int fileCount);
    }

    public interface FileInfoBlock {
        void onFileInfo(AmbaFile.FileInfo fileInfo);
    }
}
