/*
 * Holds the format values of one video track as public fields. The constructor fills most of them,
 * and callers read and assign them directly afterwards.
 */
package com.ts.lib.common.model;

/**
 * 视频轨道的格式信息，由 MediaFormat 读出
 */
public class VideoInfo {
    public String mime;
    public int width;
    public int height;
    public int maxInputSize;
    /**
     * Duration in microseconds.
     */
    public long duration;
    public int bitRate;
    public int frameRate;
    public int rotation;
    public int profile;
    public int level;
    /**
     * -1 when the format has no frame count.
     */
    public int frameCount;
    /**
     * Sample (pixel) aspect ratio.
     */
    public float sar;

    /**
     * Takes ten of the twelve values. frameCount and sar are not parameters and start at 0 and
     * 0.0f, so the -1 and ratio values their field comments describe come only from later
     * assignments.
     */
    public VideoInfo(String mime, int width, int height, int maxInputSize, long duration, int bitRate,
                     int frameRate, int rotation, int profile, int level) {
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.maxInputSize = maxInputSize;
        this.duration = duration;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.rotation = rotation;
        this.profile = profile;
        this.level = level;
    }
}
