package com.ralnenor.malawi;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * The host's AudioTrack as a device has it. Robolectric's takes every write whole and counts it played at
 * once, so ExoPlayer hands it all it has buffered and, with nothing pending, falls back to buffering, often
 * for good. This one plays at the clock's pace while started and takes at most a second ahead of its head.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    /**
     * Bytes per second is the sample rate times the frame size. For example, 44 100 Hz stereo
     * 16-bit gives 4-byte frames and 176 400 bytes/s.
     */
    @RealObject AudioTrack track;
    private long written; // bytes
    private long played; // bytes played before startedAt
    private long startedAt = -1; // uptime of the last start or write while started, else -1

    private int frameSize() {
        return track.getFormat().getFrameSizeInBytes();
    }

    private long byteRate() {
        return (long) track.getSampleRate() * frameSize();
    }

    private long head() {
        // Played since startedAt is elapsed ms × byteRate / 1000, so 250 ms at 176 400 bytes/s is
        // 44 100 bytes. It is capped at what was written.
        long running = startedAt < 0 ? 0 : (SystemClock.uptimeMillis() - startedAt) * byteRate() / 1000;
        return Math.min(written, played + running);
    }

    /** Takes what fits; the head stays where it is while nothing is left to play. */
    private int take(int size) {
        // Folds the time played so far into played and restarts the clock, so that time is not
        // counted twice.
        played = head();
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
        // Room is one second of audio past the head. With byteRate 176 400, played 100 000 and
        // written 250 000, it takes 26 400 bytes. A full buffer takes 0.
        int taken = (int) Math.max(0, Math.min(size, played + byteRate() - written));
        // Only whole frames are taken, so the head stays frame-aligned.
        taken -= taken % frameSize();
        written += taken;
        return taken;
    }

    @Implementation
    @Override
    protected int native_write_native_bytes(ByteBuffer buffer, int position, int size, int format, boolean blocking) {
        return take(size);
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        return take(size);
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) (head() / frameSize());
    }

    @Implementation
    protected void native_start() {
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        played = head();
        // While paused, the head stays where it is.
        startedAt = -1;
    }

    @Implementation
    @Override
    protected void flush() {
        // startedAt is left as it is, so a started track keeps playing from the new zero.
        written = played = 0;
    }
}
