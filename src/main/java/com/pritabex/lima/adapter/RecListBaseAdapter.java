/*
 * Turns a buffer of recorder files into a flat list of day headers and record rows for an Android
 * list view, and tracks which files are checked. Subclasses fill the buffer through addItem or
 * clearList; notifyDataSetChanged(true) then rebuilds the shared static itemList by walking
 * bufferedFiles in order, inserting a header whenever the GMT day changes, and reports emptiness
 * through onRefreshList. getView draws each itemList entry, links rows that share a timestamp, and
 * shows a checkbox in edit mode or a menu button otherwise. requestRefresh and showError post work
 * to messageHandler, so it runs on the thread that built the adapter.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * <p>Record File List Adapter Class.</p>
 * <p>This class supports making and displaying list headers.</p>
 * <p>It makes and draws all records categorized by date.</p>
 * Use
 * <pre><code>
 *      notifyDataSetChanged(true)
 * </code></pre>
 * to refresh RecordList.
 */
public abstract class RecListBaseAdapter extends BaseAdapter {

    protected static final String TAG = "RecListAdapter";
    /** File List Handler state */
    private static final int MESSAGE_REFRESH = 1;
    private static final int MESSAGE_NOTIFY = 2;
    private static final int MESSAGE_ERROR = 3;

    /**
     * Gates the verbose log written by the row checkbox click listener.
     */
    static final boolean DEBUG_ENABLED = true;
    static final int ORDER_ASCENDING = 1;
    static final int ORDER_DESCENDING = -1;

    /**
     * Record List Item Type
     */
    public enum ItemType {
        /** Title type */
        GROUP_HEADER,
        /** Item Type */
        RECORD_ITEM
    }

    /**
     * The context
     */
    protected Context mContext = null;
    /**
     * The Typeface
     */
    protected Typeface mTypeface = null;

    /**
     * Static, so every adapter instance shares and rebuilds this one list, and getItemList can
     * return it without an instance. It holds GROUP_HEADER and RECORD_ITEM entries in display
     * order, is rebuilt only by notifyDataSetChanged(true) and is emptied by clearList.
     */
    private static ArrayList<ListItem> itemList = new ArrayList<ListItem>();

    /**
     * Running count of checked rows: checkbox clicks and toggleItemCheck add or subtract one, and
     * setAllCheckList overwrites it.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater = null;
    /**
     * CheckBox CheckType flag
     */
    private boolean editMode = false;
    /**
     * click block flag
     */
    private boolean checkClickBlocked = false;
    /**
     * Record List Listener instance
     */
    private ItemListener itemListener = null;

    /**
     * Source files in the order they were added. notifyDataSetChanged groups them in exactly this
     * order, so sorting with sortList first keeps each day in a single run. isAllSelect and
     * getBufferedItem read this buffer directly rather than itemList.
     */
    private ArrayList<AmbaFile> bufferedFiles = new ArrayList<AmbaFile>();

    /**
     * Orders by timestamp descending, then Front before Rear when timestamps are equal, then by
     * path. A Front and a Rear file recorded at the same moment therefore sit next to each other,
     * with Front first.
     */
    private Comparator<AmbaFile> newestFirstComparator = new Comparator<AmbaFile>() {
        @Override
        public int compare(AmbaFile a, AmbaFile b) {
            if (a.timeInMillis > b.timeInMillis) {
                return -1;
            } else if (a.timeInMillis < b.timeInMillis) {
                return 1;
            }
            if (a.channel == AmbaFile.Channel.Front && b.channel == AmbaFile.Channel.Rear) {
                return -1;
            } else if (a.channel == AmbaFile.Channel.Rear && b.channel == AmbaFile.Channel.Front) {
                return 1;
            }
            return a.path.compareTo(b.path);
        }
    };

    /**
     * Uses the same tie-breaks as newestFirstComparator but ascends by timestamp. The
     * Front-before-Rear rule is not reversed, so a Front file still comes before a Rear file with
     * the same time.
     */
    private Comparator<AmbaFile> oldestFirstComparator = new Comparator<AmbaFile>() {
        @Override
        public int compare(AmbaFile a, AmbaFile b) {
            if (a.timeInMillis < b.timeInMillis) {
                return -1;
            } else if (a.timeInMillis > b.timeInMillis) {
                return 1;
            }
            if (a.channel == AmbaFile.Channel.Front && b.channel == AmbaFile.Channel.Rear) {
                return -1;
            } else if (a.channel == AmbaFile.Channel.Rear && b.channel == AmbaFile.Channel.Front) {
                return 1;
            }
            return a.path.compareTo(b.path);
        }
    };

    /**
     * Display-time format built in the constructor from a string resource and set to GMT.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Constructor
     * @param context the context
     */
    public RecListBaseAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern comes from resources, and the zone resolves to GMT, which is the same zone
        // that notifyDataSetChanged uses for day keys.
        timeFormat = new SimpleDateFormat(context.getResources().getString(R.string.format_reclist_display_time));
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT0000"));
    }

    /**
     * Created as a field initializer, so it binds to the Looper of the thread that constructs the
     * adapter. Anything posted here, such as list rebuilds and error dialogs, runs on that thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // NOTIFY regroups itemList and redraws. REFRESH only re-reports emptiness and redraws
            // with the current grouping. ERROR shows a dialog for the code carried in arg1.
            switch (msg.what) {
                case MESSAGE_NOTIFY:
                    notifyDataSetChanged(true);
                    break;
                case MESSAGE_REFRESH:
                    dispatchRefreshList();
                    notifyDataSetChanged();
                    break;
                case MESSAGE_ERROR:
                    Util.showErrorDialog(mContext, msg.arg1);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    /**
     * On event refresh List.
     * Abstract function
     * @param isEmpty true if the List is empty
     */
    public abstract void onRefreshList(boolean isEmpty);

    /**
     * Check if there is no content on the List
     */
    private void dispatchRefreshList() {
        // A null or empty itemList counts as empty. A list holding only headers cannot arise,
        // because a header is only added together with at least one file.
        onRefreshList((itemList == null || itemList.isEmpty()));
    }

    /**
     * Returns array list of record file list
     * @return list
     */
    public static ArrayList<ListItem> getItemList() {
        // Returns the live shared list, so callers see later rebuilds and clears.
        return itemList;
    }

    protected void addItem(AmbaFile file) {
        // Only buffers the file; nothing appears until notifyDataSetChanged(true) regroups.
        bufferedFiles.add(file);
    }

    protected void addItem(List<AmbaFile> fileList) {
        bufferedFiles.addAll(fileList);
    }

    protected void clearList() {
        // Empties both the buffer and the shared display list. The view stays stale until a notify
        // call redraws it.
        bufferedFiles.clear();
        itemList.clear();
    }

    /**
     * Return AmbaFile object which matches the time and channel
     * @param timeInMillis
     * @param channel
     * @return
     */
    protected AmbaFile getBufferedItem(long timeInMillis, AmbaFile.Channel channel) {
        // Linear scan that returns the first file matching both the exact timestamp and the
        // channel, or null when none matches.
        for (AmbaFile file : bufferedFiles) {
            if (file.timeInMillis == timeInMillis && file.channel == channel) {
                return file;
            }
        }
        return null;
    }

    /**
     * Return checked ambafile list. Must call after refresh list.
     * @return ArrayList<AmbaFile>
     */
    public ArrayList<AmbaFile> getCheckedList() {
        // Reads itemList rather than bufferedFiles, so files added since the last regroup are not
        // included; hence the need to refresh first.
        ArrayList<AmbaFile> checkedList = new ArrayList<AmbaFile>();
        synchronized (itemList) {
            for (ListItem item : itemList) {
                if (item.mType == ItemType.RECORD_ITEM) {
                    if (item.mItem.selected) {
                        checkedList.add(item.mItem);
                    }
                }
            }
        }
        return checkedList;
    }

    public ArrayList<ListItem> getCheckedListItem() {
        // Same filter as getCheckedList, but returns the ListItem wrappers so callers keep the row
        // objects.
        ArrayList<ListItem> checkedList = new ArrayList<ListItem>();
        synchronized (itemList) {
            for (ListItem item : itemList) {
                if (item.mType == ItemType.RECORD_ITEM) {
                    if (item.mItem.selected) {
                        checkedList.add(item);
                    }
                }
            }
        }
        return checkedList;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
    @Override
    public int getCount() {
        // The count includes header rows as well as record rows.
        return itemList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ListItem getItem(int position) {
        // Out-of-range positions return null. getView relies on this when it probes position + 1
        // past the last row.
        if (position < 0 || position >= itemList.size()) {
            return null;
        }

        return itemList.get(position);
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    protected int getTextColorForItem(AmbaFile ambaFile) {
        // Downloaded files get one colour resource and all others get a second one. Subclasses can
        // override this.
        return (ambaFile.downloaded) ? R.color.color_3898d3 : R.color.color_d2d2d2;
    }

    /**
     * One inflated layout contains both a header part and a record part, and getView shows exactly
     * one of them per row.
     */
    private class RecListViewHolder {
        public RelativeLayout headerLayout;
        public RelativeLayout recordLayout;
        public TextView headerTitle;
        public TextView timeText;
        public TextView lengthText;
        public FrameLayout thumbLayout;
        public LinearLayout thumbTopLine;
        public LinearLayout thumbBottomLine;
        public View divideLine;
        public CheckBox checkBox;
        public Button menuButton;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecListViewHolder holder;
        // Listeners are attached only when a view is first inflated. Because the view is later
        // reused for other positions, the click handler reads its row from the checkbox tag at
        // click time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_record, parent, false);

            holder = new RecListViewHolder();
            holder.headerLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_item_header);
            holder.recordLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_item_record);
            holder.headerTitle = (TextView) convertView
                    .findViewById(R.id.item_header_title);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_item_time);
            holder.lengthText = (TextView) convertView
                    .findViewById(R.id.tv_item_length);
            holder.thumbLayout = (FrameLayout) convertView.findViewById(R.id.vg_item_thumb_layout);
            holder.thumbTopLine = (LinearLayout) convertView.findViewById(R.id.vg_item_thumb_top_line_layout);
            holder.thumbBottomLine = (LinearLayout) convertView.findViewById(R.id.vg_item_thumb_bottom_line_layout);
            holder.divideLine = convertView.findViewById(R.id.item_divide_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);

            holder.menuButton = (Button) convertView.findViewById(R.id.btn_item_menu);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.updateUIEvent();
                    if (checkClickBlocked) {
                        return;
                    }

                    // The tag is set only when the row is drawn in edit mode, so clicks on a
                    // checkbox that was never bound are ignored.
                    if (v.getTag() == null) {
                        return;
                    }

                    ListItem item = (ListItem) v.getTag();

                    // Copies the new checkbox state into the file's selected flag and moves
                    // selectedCount by one in the matching direction.
                    item.mItem.selected = ((CheckBox) v).isChecked();
                    if (((CheckBox) v).isChecked()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    if (DEBUG_ENABLED) {
                        Logger.v(TAG, "getView(), CheckBox: mCheckModeSelectedCount=" + selectedCount);
                    }

                    if (itemListener != null) {
                        // isAllSelect counts over bufferedFiles, so the flag reflects every
                        // buffered file and not only the visible rows.
                        itemListener.onItemCheckChanged(item.mItem, isAllSelect());
                    }
                }
            });

            holder.menuButton.setOnClickListener(menuClickListener);

            // The typeface is applied only at inflation, so views inflated before setTypeface keep
            // their earlier font.
            if (mTypeface != null) {
                Util.applyTypefaceRecursive((ViewGroup) convertView, mTypeface);
            }

            convertView.setTag(holder);
        } else {
            holder = (RecListViewHolder) convertView.getTag();
        }

        ListItem item = getItem(position);
        if (item == null) {
            return convertView;
        }

        // Both connector lines are reset first because a recycled view may still show them from
        // another row.
        holder.thumbTopLine.setVisibility(View.GONE);
        holder.thumbBottomLine.setVisibility(View.GONE);
        if (item.mType == ItemType.GROUP_HEADER) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.recordLayout.setVisibility(View.GONE);
            holder.headerTitle.setText(item.mHeaderString);
            convertView.setFocusable(true);
        } else if (item.mType == ItemType.RECORD_ITEM) {
            convertView.setFocusable(false);
            holder.headerLayout.setVisibility(View.GONE);
            holder.recordLayout.setVisibility(View.VISIBLE);
            holder.timeText.setSelected(true);

            if (item.mItem.channel == AmbaFile.Channel.Front) {
                holder.thumbLayout.setBackgroundResource(R.drawable.icon_front);
                mContext.getString(R.string.front_f);
            } else if (item.mItem.channel == AmbaFile.Channel.Rear) {
                holder.thumbLayout.setBackgroundResource(R.drawable.icon_rear);
                mContext.getString(R.string.rear_r);
            }

            String fileName = item.mItem.file;
            // Shows the part of the file name between the first "_" and the last ".". For example,
            // "a_b.c" shows "b". The name must contain a "." for this to work.
            String timeString = fileName.substring(fileName.indexOf("_") + 1, fileName.lastIndexOf("."));
            holder.timeText.setText(timeString);

            //textColor
            int textColorId = getTextColorForItem(item.mItem);
            holder.timeText.setTextColor(mContext.getResources().getColor(textColorId));

            /*same recording time as the previous item*/
            if (position > 0) {
                ListItem beforeItem = getItem(position - 1);

                if (beforeItem != null && beforeItem.mType == ItemType.RECORD_ITEM) {
                    if (item.mItem.timeInMillis == beforeItem.mItem.timeInMillis) {
                        holder.thumbTopLine.setVisibility(View.VISIBLE);
                    }
                }
            }

            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) holder.divideLine.getLayoutParams();
            // The margin is reset because the layout params belong to a recycled view and may
            // still carry the indent from an earlier row.
            lineParams.leftMargin = 0;

            // At the last position this returns null, so the last row keeps a visible divider.
            ListItem nextItem = getItem(position + 1);
            if (nextItem != null) {
                if (nextItem.mType == ItemType.RECORD_ITEM) {
                    if (item.mItem.timeInMillis == nextItem.mItem.timeInMillis) {
                        lineParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x168);
                        holder.thumbBottomLine.setVisibility(View.VISIBLE);
                    }
                    holder.divideLine.setVisibility(View.VISIBLE);
                    holder.divideLine.setLayoutParams(lineParams);
                } else if (nextItem.mType == ItemType.GROUP_HEADER) {
                    // The divider is hidden when a day header follows, since the header starts a
                    // new section.
                    holder.divideLine.setVisibility(View.GONE);
                }
            } else {
                holder.divideLine.setVisibility(View.VISIBLE);
            }
            /*initialize check box*/
            if (editMode) {
                // The checkbox is tagged with the row for the click handler. Its checked state is
                // set explicitly because a recycled checkbox keeps the previous row's state.
                holder.checkBox.setTag(item);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.GONE);

                if (item.mItem.selected) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.VISIBLE);
                // The menu button is tagged only outside edit mode, and menuClickListener reads
                // that tag.
                holder.menuButton.setTag(item);
            }
        }

        return convertView;
    }

    /**
     * Whether every buffered file is selected
     * @return true if at least one file exists and all are selected
     */
    public boolean isAllSelect() {
        // Example: with 3 of 3 files selected the result is true, with 2 of 3 it is false, and
        // with an empty buffer it is false because selectCount stays 0.
        int selectCount = 0;

        for (int k = 0; k < bufferedFiles.size(); k++) {
            if (bufferedFiles.get(k).selected) {
                selectCount++;
            }
        }
        return (selectCount > 0 && selectCount == bufferedFiles.size());
    }

    public boolean isEditMode() {
        return editMode;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
    public void notifyDataSetChanged(boolean reArrangeList) {
        // Example: buffered files on days A, A, B give header A, item, item, header B, item, which
        // is 5 entries. An unsorted order A, B, A gives three headers.
        if (reArrangeList) {
            Resources res = mContext.getResources();
            // sdf produces a per-day key used only to compare days. hsdf produces the visible
            // header text in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat hsdf = new SimpleDateFormat(
                    res.getString(R.string.format_record_list_header),
                    res.getConfiguration().locale);

            sdf.setTimeZone(TimeZone.getTimeZone("GMT0000"));
            hsdf.setTimeZone(TimeZone.getTimeZone("GMT0000"));

            synchronized (this) {
                itemList.clear();
                if (bufferedFiles.size() > 0) {
                    // The first header comes from the first file. The loop then starts at index 0,
                    // so that file matches its own key and no duplicate header is added.
                    Date date = new Date(bufferedFiles.get(0).timeInMillis);
                    String key = sdf.format(date);
                    itemList.add(ListItem.newHeader(hsdf.format(date)));
                    for (int i = 0; i < bufferedFiles.size(); i++) {
                        AmbaFile file = bufferedFiles.get(i);
                        Date itemDate = new Date(file.timeInMillis);
                        String itemKey = sdf.format(itemDate);
                        if (!itemKey.equals(key)) {
                            itemList.add(ListItem.newHeader(hsdf
                                    .format(itemDate)));
                            key = itemKey;
                        }
                        itemList.add(ListItem.newItem(file));
                    }
                }

                // Emptiness is reported before the redraw in super.notifyDataSetChanged below.
                dispatchRefreshList();
            }
        }

        // Redraws in every case, even when no regroup was requested.
        super.notifyDataSetChanged();
    }

    /**
     * Sends a message to the message processing thread
     * @param reorderList
     */
    public void requestRefresh(boolean reorderList) {
        // true posts NOTIFY, which regroups and redraws; false posts REFRESH, which only reports
        // emptiness and redraws. Either way the work runs later on the handler's thread.
        Message.obtain(messageHandler, reorderList ? MESSAGE_NOTIFY : MESSAGE_REFRESH).sendToTarget();
    }

    /**
     * Set check all or uncheck all
     * @param checked
     */
    public void setAllCheckList(boolean checked) {
        // Only records currently in itemList are marked. selectedCount is then set to the buffer
        // size or to zero, and the list redraws without regrouping.
        synchronized (itemList) {
            for (ListItem item : itemList) {
                if (item.mType == ItemType.RECORD_ITEM) {
                    item.mItem.selected = checked;
                }
            }
            if (checked) {
                selectedCount = bufferedFiles.size();
            } else {
                selectedCount = 0;
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Nothing is redrawn here; the new mode shows on the next getView after a notify.
        this.editMode = editMode;
    }

    public void setItemMenuClickedListener(ItemListener listener) {
        itemListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    protected void showError(int errorCode) {
        // The error code travels in arg1 and the dialog opens on the handler's thread.
        Message.obtain(messageHandler, MESSAGE_ERROR, errorCode, 0).sendToTarget();
    }

    /**
     * Put the ArrayList to sort
     * @param recList
     * @return ArrayList<AmbaFile> order of newest first
     */
    public ArrayList<AmbaFile> sortList(ArrayList<AmbaFile> recList) {
        return sortList(recList, true);
    }

    /**
     * Put the ArrayList to sort
     * @param recList
     * @param newestFirst
     * @return ArrayList<AmbaFile>
     */
    public ArrayList<AmbaFile> sortList(ArrayList<AmbaFile> recList, boolean newestFirst) {
        // Sorts the given list in place and returns that same list. Collections.sort is stable,
        // and the comparators treat two files as equal only when their time, channel and path all
        // match.
        Collections.sort(recList, newestFirst ? newestFirstComparator : oldestFirstComparator);
        return recList;
    }

    /**
     * Check or uncheck an item from a list.
     * @param item
     */
    public void toggleItemCheck(ListItem item) {
        synchronized (itemList) {
            // Flips the flag and moves selectedCount by one to match, then redraws without
            // regrouping.
            item.mItem.selected = !item.mItem.selected;
            if (item.mItem.selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }

            int listSize = bufferedFiles.size();
            Logger.v(TAG, "Selected=" + selectedCount + " Count=" + listSize);
        }

        notifyDataSetChanged();
    }

    /**
     * Button tags are set only outside edit mode. Only record rows reach onItemMenuClicked, and
     * every other case, including a missing listener, ends in a warning log.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.updateUIEvent();
            Object tag = view.getTag();
            String errMsg = null;
            if (tag == null || !(tag instanceof ListItem)) {
                errMsg = "Data is null or not instance of ListItem : " + tag;
            } else {
                ListItem item = (ListItem) tag;
                if (itemListener != null) {
                    if (item.mType == ItemType.RECORD_ITEM) {
                        itemListener.onItemMenuClicked(item.mItem);
                        return;
                    } else {
                        errMsg = "Clicked item is not RECORD_ITEM";
                    }
                } else {
                    errMsg = "Listener is not registered";
                }
            }
            Logger.w(TAG, errMsg);
        }
    };

    /*========================================================
     * interface
     *========================================================*/
    /**
     * Listener interface for clicking history
     */
    public interface ItemListener {
        /**
         * \~ko 기록된 아이템의 메뉴버튼이 클릭되었을때 호출됩니다
         */
        void onItemMenuClicked(AmbaFile item);

        /**
         * \~ko 기록된 아이템의 체크박스 체크상태가 바뀌었을때 호출됩니다
         */
        void onItemCheckChanged(AmbaFile item, boolean isAllSelected);
    }
}
