/*
 * Feeds MediaUtils through Robolectric's shadow metadata retriever and shadow extractor, keyed by
 * path or uri. It checks the JSON info, durations, metadata and per-track format objects that
 * MediaUtils builds. Formats for getVideoInfo and getAudioInfo come from MediaFormat factories, so
 * optional keys show their defaults unless a test sets them.
 */
package com.ts.lib.common.util;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.ts.lib.common.model.AudioInfo;
import com.ts.lib.common.model.MediaMetadata;
import com.ts.lib.common.model.VideoInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers only duration, width, height and rotation for the path; all other keys stay unset.
     */
    private static void video(String path, String duration) {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "90");
    }

    @Test
    public void videoFileInfoAndDuration() throws Exception {
        video("/sdcard/a.mp4", "125000");
        JSONObject info = MediaUtils.getVideoInfo("/sdcard/a.mp4");
        // The JSON keeps the order duration, width, height, rotation and stores numbers, not
        // strings.
        assertEquals("{\"duration\":125000,\"width\":1920,\"height\":1080,\"rotation\":90}", info.toString());
        assertEquals(125000, MediaUtils.getVideoDuration("/sdcard/a.mp4"));

        // A path whose data source throws gives a duration of -1, and an empty path gives null
        // info.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp4"), new IllegalArgumentException());
        assertEquals(-1, MediaUtils.getVideoDuration("/sdcard/bad.mp4"));
        assertNull(MediaUtils.getVideoInfo(""));
    }

    @Test
    public void checkMediaFileDurationFindsAFileNoLongerThanMin() {
        video("/sdcard/short.mp4", "5000");
        video("/sdcard/long.mp4", "9000");
        // short.mp4 lasts exactly the minimum of 5000 and counts. With a minimum of 4999 neither
        // file qualifies, and an empty list gives false.
        assertTrue(MediaUtils.checkMediaFileDuration(Arrays.asList("", "/sdcard/long.mp4", "/sdcard/short.mp4"), 5000, 0));
        assertFalse(MediaUtils.checkMediaFileDuration(Arrays.asList("/sdcard/long.mp4", "/sdcard/short.mp4"), 4999, 0));
        assertFalse(MediaUtils.checkMediaFileDuration(Collections.emptyList(), 5000, 0));
    }

    @Test
    public void metadataParsesTheDateAndKeepsOtherDates() {
        video("/sdcard/m.mp4", "3000");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/m.mp4", METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/m.mp4", METADATA_KEY_NUM_TRACKS, "2");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/m.mp4", METADATA_KEY_DATE, "20220311T101010.000Z");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/m.mp4", METADATA_KEY_BITRATE, "4000000");
        // 29.97 is expected to come out as 29, with the fraction dropped.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/m.mp4", METADATA_KEY_CAPTURE_FRAMERATE, "29.97");
        MediaMetadata m = MediaUtils.getMetadata("/sdcard/m.mp4");
        assertEquals("2022-03-11 10:10:10", m.createDate);
        assertEquals("video/mp4 1920x1080 2 3000 4000000 90 29",
                m.mime + " " + m.width + "x" + m.height + " " + m.trackCount + " " + m.duration + " " + m.bitRate + " " + m.rotation + " " + m.frameRate);

        // A date of "0" and a non-compact date are kept as raw text, and a path with no date gives
        // null. Unset numeric keys read as 0.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/zero.mp4", METADATA_KEY_DATE, "0");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/odd.mp4", METADATA_KEY_DATE, "2022-03-11");
        MediaMetadata zero = MediaUtils.getMetadata("/sdcard/zero.mp4");
        assertEquals("0", zero.createDate);
        assertEquals(0, zero.width + zero.height + zero.trackCount + zero.duration + zero.bitRate + zero.rotation + zero.frameRate);
        assertEquals("2022-03-11", MediaUtils.getMetadata("/sdcard/odd.mp4").createDate);
        assertNull(MediaUtils.getMetadata("/sdcard/none.mp4").createDate);
    }

    private static MediaFormat avc() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // Two seconds in microseconds, carried unchanged into VideoInfo.duration.
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        return format;
    }

    @Test
    public void tracksOfAnExtractor() throws Exception {
        Uri uri = Uri.parse("content://media/clip");
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        byte[] sample = {1};
        // All three tracks share one uri. With two video tracks, the checks show that the first
        // one, avc at index 1, is the one reported.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), aac, sample);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), avc(), sample);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), MediaFormat.createVideoFormat("video/hevc", 1, 1), sample);

        VideoInfo size = MediaUtils.extractorVideoSize(app, uri);
        assertEquals("video/avc 1280x720 2000000", size.mime + " " + size.width + "x" + size.height + " " + size.duration);
        // A null uri returns null rather than throwing.
        assertNull(MediaUtils.extractorVideoSize(app, null));

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(app, uri, null);
        // Matches "video" against the track MIME types and returns index 1. With no text track,
        // the result is -1.
        assertEquals(1, MediaUtils.getTrack(extractor, "video"));
        assertEquals(-1, MediaUtils.getTrack(extractor, "text"));
        // The map keeps only the first track of each kind, so hevc at index 2 is absent.
        assertEquals(Map.of("audio", 0, "video", 1), MediaUtils.getTracksMap(extractor));
        // After selecting audio, samples come from track 0.
        MediaUtils.selectTrack(extractor, "audio");
        assertEquals(0, extractor.getSampleTrackIndex());
    }

    @Test
    public void formatInfoReadsOptionalKeysOrDefaults() {
        MediaFormat format = avc();
        // sar comes out as 4/3. display-width 960 replaces the 1280 width, while the height stays
        // 720.
        format.setInteger("sar-width", 4);
        format.setInteger("sar-height", 3);
        format.setInteger("display-width", 960);
        format.setInteger(MediaFormat.KEY_ROTATION, 180);
        format.setInteger("frame-count", 48);
        VideoInfo v = MediaUtils.getVideoInfo(format);
        assertEquals(4 / 3f, v.sar, 0.0001f);
        assertEquals("960x720 180 48", v.width + "x" + v.height + " " + v.rotation + " " + v.frameCount);
        VideoInfo plain = MediaUtils.getVideoInfo(avc());
        // Without those keys, sar is 1.0, frameCount is -1 and the other optional ints are 0.
        assertEquals("1.0 1280 0 0 0 0 0 -1", plain.sar + " " + plain.width + " " + plain.maxInputSize + " " + plain.frameRate
                + " " + plain.bitRate + " " + plain.profile + " " + plain.rotation + " " + plain.frameCount);

        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        AudioInfo a = MediaUtils.getAudioInfo(aac);
        // Unset audio keys read as 0, while pcmEncoding defaults to 16-bit PCM and profile to AAC
        // LC.
        assertEquals("48000 2 0 0 0", a.sampleRate + " " + a.channelCount + " " + a.maxInputSize + " " + a.duration + " " + a.bitRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, a.pcmEncoding);
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, a.profile);
        // When both keys are present, "aac-profile" takes precedence over "profile", and an
        // explicit PCM encoding is kept.
        aac.setInteger("profile", 5);
        aac.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        aac.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT);
        a = MediaUtils.getAudioInfo(aac);
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectHE, a.profile);
        assertEquals(AudioFormat.ENCODING_PCM_FLOAT, a.pcmEncoding);
    }
}
