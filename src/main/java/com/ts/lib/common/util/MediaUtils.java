/*
 * Reads media properties with the platform media APIs and turns them into plain values: a JSON
 * object, MediaMetadata, VideoInfo or AudioInfo. Path-based methods open a MediaMetadataRetriever,
 * pull the metadata strings they need, release the retriever and only then parse the strings.
 * Track methods scan a MediaExtractor's track formats by MIME prefix. extractorVideoSize joins the
 * two halves: it opens an extractor on a Uri, finds the first video track with getTrack and builds
 * a VideoInfo from that track's MediaFormat. No state is kept between calls.
 */
package com.ts.lib.common.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ts.lib.common.Logger;
import com.ts.lib.common.model.AudioInfo;
import com.ts.lib.common.model.MediaMetadata;
import com.ts.lib.common.model.VideoInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaUtils {
    public static final int UN_SET =-1;

    /**
     * Returns null for a null or empty path and otherwise returns duration in milliseconds, width,
     * height and rotation; an exception from setDataSource reaches the caller after the retriever
     * has been released.
     */
    public static JSONObject getVideoInfo(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
        } catch (RuntimeException e) {
            // A rejected path still releases the retriever before the exception goes on.
            try { retriever.release(); } catch (IOException ignored) { }
            throw e;
        }

        //时长
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = 0;
        // Rotation is read only on API 17 and above; older devices report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        }
        long duration = Long.parseLong(durationStr);

        // Every value the JSON needs has already been parsed at this point, so the retriever can
        // be released before the object is built.
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("duration",duration);
            jObj.put("width",width);
            jObj.put("height",height);
            jObj.put("rotation",rotation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("文件信息-->" + fileName + " " + jObj.toString());
        // formatElapsedTime takes seconds, so 125000 ms becomes 125 s and is shown as 02:05.
        Logger.d("时长:: duration=" + duration + " [" + DateUtils.formatElapsedTime(duration / 1000) + "]");
        return jObj;
    }

    /**
     * Returns true as soon as one file's duration in milliseconds is at or below min, e.g. min
     * 5000 with durations 8000 then 5000 stops at the second file; files whose name is null or
     * empty are skipped.
     */
    public static boolean checkMediaFileDuration(List<String> videoFiles, long min, long max) {
        boolean over = false;
        for (String fileName : videoFiles) {
            JSONObject jsObj = getVideoInfo(fileName);
            if (jsObj == null) {
                continue;
            }
            long duration = jsObj.optLong("duration");
            if (min >= duration) {
                over = true;
                Logger.w(String.format(Locale.getDefault(), "文件:%s %n" + "指定的 startPosition:%d 开始位置大于文件总时长:%d", fileName, min, duration));
                break;
            }
        }
        return over;
    }


    /**
     * Returns the duration in milliseconds, or -1 when setDataSource or parsing throws
     * IllegalArgumentException; a missing duration string makes parseLong throw
     * NumberFormatException, which is a subclass and also yields -1.
     */
    public static long getVideoDuration(String videoPath) {
        long duration = -1L;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            //总播放时长
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);//毫秒
            Logger.i("时长:: duration=" + duration + "[" + DateUtils.formatElapsedTime(duration / 1000) + "]");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the retriever on the success path and on every exception
            // path.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return duration;
    }

    /**
     * Collects every metadata string first and releases the retriever, then parses them, so
     * nothing after the release touches the retriever.
     */
    public static MediaMetadata getMetadata(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            // A rejected path still releases the retriever before the exception goes on.
            try { retriever.release(); } catch (IOException ignored) { }
            throw e;
        }

        String mime;
        String videoWidth;
        String videoHeight;
        String tracks;
        String duration;
        String createDate;
        String bitRate;
        String rotation;
        String captureFrameRate;

        mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        tracks = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        createDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        captureFrameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

        int w, h, trackCount;
        long durationLong;

        // A key the retriever did not report comes back as null and is stored as 0.
        w = videoWidth == null ? 0 : Integer.parseInt(videoWidth);
        h = videoHeight == null ? 0 : Integer.parseInt(videoHeight);
        trackCount = tracks == null ? 0 : Integer.parseInt(tracks);
        durationLong = duration == null ? 0 : Long.parseLong(duration);

        long bitRateLong = 0;
        int rotationInt = 0;
        float captureFrameRateFloat = 0f;

        // Bitrate and rotation are parsed only on API 26 and above; otherwise both stay 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//after api 26
            bitRateLong = bitRate ==  null ?0: Long.parseLong(bitRate);
            rotationInt = rotation == null? 0:Integer.parseInt(rotation);
        }

        // The capture frame rate is parsed only when present and on API 26+; it is truncated when
        // stored, so 29.97 becomes 29.
        if (!TextUtils.isEmpty(captureFrameRate)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){//after api 26
                captureFrameRateFloat = Float.parseFloat(captureFrameRate);
            }
        }


        MediaMetadata metadata = new MediaMetadata(w, h, trackCount, durationLong, createDate);
        // The raw date is replaced by the value parsed with the pattern yyyyMMdd'T'HHmmss.SSS, but
        // only when it is non-empty and not "0".
        if (!TextUtils.isEmpty(createDate) && !createDate.equals("0"))
            metadata.createDate = ToolUtils.parseToDate(createDate, "yyyyMMdd'T'HHmmss.SSS", false);
        metadata.mime = mime;
        metadata.bitRate = bitRateLong;
        metadata.rotation = rotationInt;
        metadata.frameRate = (int) captureFrameRateFloat;
        return metadata;
    }

    /**
     * Returns the index of the first track whose MIME starts with prefix, e.g. "video" matches
     * "video/avc", or -1 when none matches.
     */
    public static int getTrack(MediaExtractor extractor, String prefix) {
        int index = -1;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * @return a map has key trackType--audio/video , value trackIndex
     */
    public static Map<String,Integer> getTracksMap(MediaExtractor extractor) {
        // Keys are literally "audio" and "video"; the first track of each kind wins, later ones of
        // the same kind are logged and skipped, and tracks of any other kind are left out, so the
        // map can be empty.
        Map<String,Integer> trackIndexMap = new HashMap<>();
        String audioMime = "audio",videoMime="video";

        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(audioMime)) {
                if(trackIndexMap.containsKey(audioMime)){
                    Log.w(Logger.TAG,"请注意，有多个同类型的track-->"+audioMime+"["+i+"]");
                    continue;
                }
                trackIndexMap.put(audioMime, i);
            }else if(mime.startsWith(videoMime)){
                if(trackIndexMap.containsKey(videoMime)){
                    Log.w(Logger.TAG,"请注意，有多个同类型的track-->"+videoMime+"["+i+"]");
                    continue;
                }
                trackIndexMap.put(videoMime, i);
            }
        }
        return trackIndexMap;
    }


    /**
     * @param type trackType--audio/video
     */
    public static void selectTrack(MediaExtractor extractor,String type) {
        // The chosen track is the last one whose MIME starts with type.
        int numTracks = extractor.getTrackCount();
        int trackIndex = -1;
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(type)) {
                trackIndex = i;
            }
        }
        // When nothing matches, the extractor's track selection is left unchanged and only an
        // error is logged.
        if (trackIndex != -1) {
            extractor.selectTrack(trackIndex);
        } else {
            Log.e(Logger.TAG,String.format(Locale.getDefault(),"未找到%s对应的track-->%d",type,trackIndex));
        }
    }
    /**
     * get info
     */
    public static VideoInfo getVideoInfo(MediaFormat format) {
        // Mime, width, height and duration are read unconditionally; each optional key falls back
        // to a default: 0 for input size, frame rate, profile, level, bitrate and rotation, -1 for
        // frame count and 1 for the aspect ratio.
        String mime = format.getString(MediaFormat.KEY_MIME);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        float sar = 1;
        if (format.containsKey("sar-width") && format.containsKey("sar-height")) {
            int sarWidth = format.getInteger("sar-width");
            int sarHeight = format.getInteger("sar-height");
            // The sample aspect ratio is the float quotient, e.g. 4 and 3 give about 1.333.
            sar = sarWidth / (float)sarHeight;
        }
        // Display dimensions override the coded ones when present, e.g. coded height 1088 with
        // display-height 1080 gives 1080.
        if (format.containsKey("display-width")) {
            width = format.getInteger("display-width");
        }
        if (format.containsKey("display-height")) {
            height = format.getInteger("display-height");
        }

        int maxInputSize = 0;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }
        long duration = format.getLong(MediaFormat.KEY_DURATION);
        int frameRate = 0;
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        int profile = 0;
        int level = 0;
        if (format.containsKey(MediaFormat.KEY_PROFILE)) {
            profile = format.getInteger(MediaFormat.KEY_PROFILE);
        }
        if (format.containsKey(MediaFormat.KEY_LEVEL)) {
            level = format.getInteger(MediaFormat.KEY_LEVEL);
        }
        int bitRate = 0;
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }

        int rotation = 0;
        // Rotation is read from the format only on API 26 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){// after API 26
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
            }
        }

        int frameCount = -1;
        if (format.containsKey("frame-count")) {
            frameCount = format.getInteger("frame-count");
        }

        VideoInfo videoInfo = new VideoInfo(mime, width, height, maxInputSize, duration, bitRate, frameRate, rotation, profile, level);
        videoInfo.frameCount = frameCount;
        videoInfo.sar = sar;
        return videoInfo;
    }

    public static AudioInfo getAudioInfo(MediaFormat format) {
        // Sample rate and channel count are read unconditionally, duration defaults to 0 and PCM
        // encoding to 16-bit.
        String mime = format.getString(MediaFormat.KEY_MIME);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int maxInputSize = 0;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }
        long duration = 0;
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            duration = format.getLong(MediaFormat.KEY_DURATION);
        }
        int bitRate = 0;
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING))
            pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        // The profile defaults to AAC LC; "aac-profile" is preferred over "profile" when both keys
        // exist.
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        if (format.containsKey("aac-profile")) {
            profile = format.getInteger("aac-profile");
        } else if (format.containsKey("profile")) {
            profile = format.getInteger("profile");
        }

        AudioInfo audioInfo = new AudioInfo(mime, sampleRate, channelCount, maxInputSize, duration, pcmEncoding);
        audioInfo.bitRate = bitRate;
        audioInfo.profile = profile;
        return audioInfo;
    }

    /**
     * Returns null for a null context or Uri, for a source without a video track and after an
     * IOException.
     */
    public static VideoInfo extractorVideoSize(Context context, Uri inputUri){
        if(context==null || inputUri==null) return null;
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, inputUri,null);
            int videoIndex = getTrack(extractor,"video");
            if (videoIndex == -1) return null;
            return getVideoInfo(extractor.getTrackFormat(videoIndex));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after the return inside try, so the extractor is released on every path.
            extractor.release();
        }
        return null;
    }
}
