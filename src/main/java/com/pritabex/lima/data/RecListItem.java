/*
 * Serializable record-list entry for one recording: index, path prefix and full path, timestamp,
 * front or rear position, plus check and downloaded flags. The constructor sets every field except
 * mSource and mbCheck, which keep their defaults of Wifi and false.
 */
package com.pritabex.lima.data;

import java.io.Serializable;

public class RecListItem implements Serializable {
    private static final long serialVersionUID = 161394426777310307L;

    public enum SourceType {
        Wifi,
        @Deprecated
        SDCard,
    }

    public enum Position {
        FRONT,
        REAR,
    }

    public SourceType mSource = SourceType.Wifi;
    /**
     * The -1 and empty-string defaults are always replaced, since the only constructor assigns
     * both fields.
     */
    public int mIndex = -1;
    public String mPathPrefix = "";
    public String mFullPath;
    public long mTimestamp;
    public Position mPosition;

    public boolean mbCheck = false;
    public boolean mbDownloaded = false;

    public RecListItem(int index, String pathPrefix, String fullPath,
                       long timestamp, Position position, boolean bDownloaded) {
        this.mIndex = index;
        this.mPathPrefix = pathPrefix;
        this.mFullPath = fullPath;
        this.mTimestamp = timestamp;
        this.mPosition = position;
        this.mbDownloaded = bDownloaded;
    }
}
