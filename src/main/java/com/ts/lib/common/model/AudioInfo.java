/*
 * Holds the format values of one audio track as public fields that callers read and assign
 * directly.
 */
package com.ts.lib.common.model;

/**
 * 音频轨道的格式信息，由 MediaFormat 读出
 */
public class AudioInfo {
    public String mime;
    public int sampleRate;
    public int channelCount;
    public int maxInputSize;
    /**
     * Duration in microseconds.
     */
    public long duration;
    public int pcmEncoding;
    public int bitRate;
    public int profile;

    /**
     * Sets six of the eight fields. bitRate and profile are not parameters, so they stay at Java's
     * default of 0 until a caller assigns them.
     */
    public AudioInfo(String mime, int sampleRate, int channelCount, int maxInputSize, long duration, int pcmEncoding) {
        this.mime = mime;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.maxInputSize = maxInputSize;
        this.duration = duration;
        this.pcmEncoding = pcmEncoding;
    }
}
