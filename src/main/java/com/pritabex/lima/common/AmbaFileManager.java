/*
 * Builds option dialogs for recorded videos and turns a saved text listing of camera recordings
 * into a sorted list of RecListItem objects. A FileListLoader thread reads filelist.txt from the
 * app's files directory and keeps only lines naming EVT or REC MP4 files. From each of those it
 * derives a timestamp, a camera position and a mount path, then sorts the result with
 * timeComparator and hands it to the registered FileListListener. The dialog builders go through
 * createListDialog, which builds a cancel-only ListDialog titled with a formatted time.
 */
package com.pritabex.lima.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.ListDialog;
import com.pritabex.lima.data.RecListItem;
import com.pritabex.lima.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmbaFileManager {
    private static final String TAG = AmbaFileManager.class.getSimpleName();

    private static AmbaFileManager instance;

    private Context context;
    private String filePath;

    /**
     * Orders items by mTimestamp ascending; on equal timestamps a FRONT item sorts ahead, so the
     * front and rear clips sharing a timestamp sit next to each other with front first.
     */
    private Comparator<RecListItem> timeComparator = new Comparator<RecListItem>() {
        @Override
        public int compare(RecListItem e1, RecListItem e2) {
            if (e1.mTimestamp > e2.mTimestamp) return 1;
            // Equal timestamps with the same position compare as equal.
            if (e1.mTimestamp == e2.mTimestamp) {
                if (e1.mPosition == e2.mPosition)
                    return 0;
                // Only e1's position is checked here: with e1 FRONT and e2 REAR the result is -1,
                // and with e1 REAR and e2 FRONT it is 1.
                if (e1.mPosition == RecListItem.Position.FRONT)
                    return -1;
                else
                    return 1;
            }
            return -1;
        }
    };

    private FileListLoader loader;
    private FileListListener fileListListener;

    public interface FileListListener {
        void onFileListResponse(ArrayList<RecListItem> list);
    }

    /**
     * The list file path is resolved once from this context's files directory and is not changed
     * afterwards.
     */
    public AmbaFileManager(Context context) {
        this.context = context;
        initFilePath();
    }

    private void initFilePath() {
        filePath = this.context.getFilesDir().getAbsolutePath() + "/filelist.txt";
    }

    /**
     * The title is timeInMillis formatted with the format_display_time resource pattern in the
     * default locale, followed by download, video info and delete items; the listener given to the
     * dialog ignores both callbacks.
     */
    public void makeRecordListOptionDialog(Context context, long timeInMillis) {
        String time = context.getString(R.string.format_display_time);
        SimpleDateFormat sdfNow = new SimpleDateFormat(time);
        String timeStr = sdfNow.format(new Date(timeInMillis));
        String download = context.getString(R.string.common_download);
        String video_info = context.getString(R.string.common_video_info);
        String delete = context.getString(R.string.common_delete);

        createListDialog(context, timeStr, new ListDialog.ListDialogListener() {
            @Override
            public void onItemClicked(String str, Dialog dialog) {

            }

            @Override
            public void onSubmit(String... str) {

            }
        }, new PopupListAdapter.PopupListItem(download), new PopupListAdapter.PopupListItem(video_info), new PopupListAdapter.PopupListItem(delete));
    }

    /**
     * Unlike the record-list dialog this uses the player time pattern, offers only download and
     * delete, and returns the dialog with the caller's listener so the caller decides when to show
     * it and how to react.
     */
    public ListDialog makeVideoOptionDialog(Context context, AmbaFile file, ListDialog.ListDialogListener listener) {
        String time = context.getString(R.string.format_player_display_time);
        SimpleDateFormat sdfNow = new SimpleDateFormat(time);
        String timeStr = sdfNow.format(new Date(file.timeInMillis));
        String download = context.getString(R.string.common_download);
        String delete = context.getString(R.string.common_delete);
        return createListDialog(context, timeStr, listener,
                new PopupListAdapter.PopupListItem(download),
                new PopupListAdapter.PopupListItem(delete));
    }

    /**
     * Items are added in the order passed, the first button is hidden, the second reads cancel and
     * no check marks are shown; the dialog is returned without being shown.
     */
    private ListDialog createListDialog(Context context, String title, ListDialog.ListDialogListener listener, PopupListAdapter.PopupListItem... items) {
        ListDialog d = new ListDialog(context);
        d.setCheckType(PopupListAdapter.CheckType.NONE);

        d.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        d.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_cancel);

        for (PopupListAdapter.PopupListItem item : items) {
            d.addListItem(item);
        }
        d.setListener(listener);
        d.setTitle(title);
        return d;
    }

    public void request() {
    }

    /**
     * The listener is called from the FileListLoader thread rather than the UI thread, so it has
     * to switch threads before touching views.
     */
    public void setFileListResponseListener(FileListListener listener) {
        this.fileListListener = listener;
    }

    private class FileListLoader extends Thread {
        @Override
        public void run() {
            BufferedReader reader = null;
            ArrayList<RecListItem> recList = new ArrayList<>();

            try {
                // Group 1 is EVT or REC, groups 2 to 7 are year, month, day, hour, minute and
                // second, and group 8 is the F or R camera letter; find() lets the name sit
                // anywhere in the line, such as after a drive and folder prefix.
                Pattern pattern = Pattern.compile("(EVT|REC)_([0-9]{4})_([0-9]{2})_([0-9]{2})_([0-9]{2})_([0-9]{2})_([0-9]{2})_([FR]).MP4");
                reader = new BufferedReader(new FileReader(filePath));
                String line;
                int id = 0;

                while ((line = reader.readLine()) != null) {
                    Matcher m = pattern.matcher(line);

                    // if line doesn't match, skip this line
                    if (!m.find()) continue;

                    // The pattern only lets digits into these groups, and the month is shifted
                    // down by one below because GregorianCalendar months start at zero, so 03
                    // becomes calendar month 2.
                    int year = Util.parseInt(m.group(2), 0);
                    int month = Util.parseInt(m.group(3), 0);
                    int date = Util.parseInt(m.group(4), 0);
                    int hour = Util.parseInt(m.group(5), 0);
                    int min = Util.parseInt(m.group(6), 0);
                    int sec = Util.parseInt(m.group(7), 0);
                    String timestamp = m.group(8);
                    // The calendar uses the device's default time zone, so the resulting
                    // millisecond timestamp depends on it.
                    Calendar calendar = new GregorianCalendar(year, month - 1, date, hour, min, sec);
                    RecListItem.Position position;
                    String filePath;

                    if ("R".equals(timestamp)) {
                        position = RecListItem.Position.REAR;
                    } else {
                        position = RecListItem.Position.FRONT;
                    }

                    // Only a D: or G: drive prefix, in either case, is stripped and mapped to its
                    // fuse mount directory, kept apart from the remaining relative path; a line
                    // with any other start keeps its full text and gets an empty base path.
                    if (line.startsWith("D:") || line.startsWith("d:")) {
                        // should replace "\" -> "/"
                        line = line.substring(2).replace("\\", "/");
                        filePath = "/tmp/fuse_d";
                    } else if (line.startsWith("G:") || line.startsWith("g:")) {
                        line = line.substring(2).replace("\\", "/");
                        filePath = "/tmp/fuse_g";
                    } else {
                        filePath = "";
                    }

                    // Ids count only matching lines, from 0 in file order, so they reflect read
                    // order rather than the sorted order.
                    RecListItem item = new RecListItem(id++, filePath, line, calendar.getTimeInMillis(), position, false);
                    recList.add(item);
                }

                sortRecords(recList);
                fileListListener.onFileListResponse(recList);
            } catch (IOException e) {
                Logger.w(TAG, e.getLocalizedMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.w(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    private void sortRecords(ArrayList<RecListItem> list) {
        if (list == null || list.isEmpty()) return;

        Collections.sort(list, timeComparator);
    }

    /**
     * The first call fixes the instance and its context; contexts passed on later calls are
     * ignored.
     */
    public static AmbaFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new AmbaFileManager(context);
        }

        return instance;
    }
}
