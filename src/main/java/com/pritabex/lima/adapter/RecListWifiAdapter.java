/*
 * Feeds the base record list from a plain list of files and forwards each rebuild's emptiness
 * report to an optional EmptyListListener. setFiles replaces the buffer, resets the selection
 * count and regroups in one call.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.os.Environment;

import com.pritabex.lima.amba.core.AmbaFile;

import java.util.ArrayList;

public class RecListWifiAdapter extends RecListBaseAdapter {

    public interface EmptyListListener {
        /**
         * Empty list checking callback method.
         * @param isEmpty true if list is empty, false if not.
         */
        void onRefreshList(boolean isEmpty);
    }

    private String fileListPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filelist.txt";
    private EmptyListListener refreshListener = null;
    private String filePrefix = "";

    /**
     * Constructor
     * @param context the context
     */
    public RecListWifiAdapter(Context context) {
        super(context);
        // Replaces the external-storage default with a path in the app's own files directory.
        fileListPath = mContext.getFilesDir().getAbsolutePath() + "/filelist.txt";
    }

    @Override
    public void onRefreshList(boolean isEmpty) {
        if (refreshListener != null) {
            refreshListener.onRefreshList(isEmpty);
        }
    }

    public void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    public void setFiles(ArrayList<AmbaFile> files) {
        clearList();
        // Files are buffered in the given order, so day grouping follows the caller's ordering.
        if (files != null && !files.isEmpty()) {
            addItem(files);
        }

        // Runs while itemList is still empty after clearList, so this only resets selectedCount to
        // zero; the files' own selected flags are left as they were.
        setAllCheckList(false);
        notifyDataSetChanged(true);
    }

    public void setOnRefreshList(EmptyListListener listener) {
        refreshListener = listener;
    }
}
