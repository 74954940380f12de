package com.ts.lib.common.model;

/**
 * 媒体文件的元数据，由 MediaMetadataRetriever 读出
 */
public class MediaMetadata {
    public int width;
    public int height;
    public int trackCount;
    /**
     * Duration in milliseconds.
     */
    public long duration;
    /**
     * Creation date as "yyyy-MM-dd HH:mm:ss", or the retriever's text when it could not be parsed.
     */
    public String createDate;
    public String mime;
    public long bitRate;
    public int rotation;
    /**
     * Capture frame rate, with the fraction dropped.
     */
    public int frameRate;

    /**
     * mime, bitRate, rotation and frameRate are not set here and keep null or 0 until the caller
     * fills them in.
     */
    public MediaMetadata(int width, int height, int trackCount, long duration, String createDate) {
        this.width = width;
        this.height = height;
        this.trackCount = trackCount;
        this.duration = duration;
        this.createDate = createDate;
    }
}
