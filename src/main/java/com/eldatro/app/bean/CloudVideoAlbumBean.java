/*
 * Describes one video entry with name, time text, timecode, szie and paths, plus selection,
 * download-status and progress state that callers update. Download state is kept as the int
 * ordinal of the nested DownLoadStatus enum, starting at UNDOWNLOAD.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class CloudVideoAlbumBean implements Serializable {
    private String name;
    private String time;
    private long timecode;
    private long szie;
    private String fpath;
    private String originalPath;
    private String localPath;
    private int attr;
    private boolean isSelected = false;
    /**
     * Stores an ordinal, so the starting value is 0 and reordering DownLoadStatus constants
     * changes what saved or serialized values mean.
     */
    private int downloadStatus = DownLoadStatus.UNDOWNLOAD.ordinal();
    private int progress = 0;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Accepts any int with no range check; only 0 to 3 match a constant, e.g. DOWNLOADED.ordinal()
     * is 2.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimecode() {
        return timecode;
    }

    public void setTimecode(long timecode) {
        this.timecode = timecode;
    }

    public long getSzie() {
        return szie;
    }

    public void setSzie(long szie) {
        this.szie = szie;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No bounds are enforced on progress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    /**
     * Declaration order fixes the ordinals 0 to 3 held in downloadStatus; inserting a constant
     * anywhere but the end shifts later ordinals.
     */
    public static enum DownLoadStatus {
        UNDOWNLOAD,
        DOWNLOADING,
        DOWNLOADED,
        WAITINGDOWNLOAD
    }

}
