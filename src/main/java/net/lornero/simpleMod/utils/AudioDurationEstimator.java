/*
 * Estimates a clip's playing time in seconds from raw bytes, returning -1.0 when the format is not
 * recognized, the data is malformed, or parsing throws. estimateSeconds picks a parser from the
 * extension reported by ServerSoundManager.detectExtensionFromMagic. WAV data is walked chunk by
 * chunk to find the byte rate and the data size. MP3 data is read frame by frame through a
 * javazoom Bitstream, and the frame durations are added up.
 */
package net.lornero.simpleMod.utils;

import java.io.ByteArrayInputStream;

import net.lornero.simpleMod.AlarmsMod;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * Estimates clip duration from raw WAV/MP3 bytes.
 */
public final class AudioDurationEstimator {
    public static final double MAX_DURATION_SECONDS = 10.0;

    private AudioDurationEstimator() {}

    public static double estimateSeconds(byte[] data) {
        if (data == null || data.length < 4) return -1.0;
        String ext = ServerSoundManager.detectExtensionFromMagic(data);
        if (ext == null) return -1.0;
        try {
            switch (ext) {
                case ".wav": return estimateWavSeconds(data);
                case ".mp3": return estimateMp3Seconds(data);
                default: return -1.0;
            }
        } catch (Exception e) {
            AlarmsMod.LOGGER.debug("Failed to estimate audio duration", e);
            return -1.0;
        }
    }

    private static double estimateWavSeconds(byte[] data) {
        if (data.length < 20) return -1.0;
        if (data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F'
                || data[8] != 'W' || data[9] != 'A' || data[10] != 'V' || data[11] != 'E') {
            return -1.0;
        }

        int offset = 12;
        long dataSize = 0;
        long byteRate = 0;
        // The declared RIFF size must fit inside the buffer.
        long declaredEnd = 8L + Integer.toUnsignedLong(readIntLE(data, 4));
        if (declaredEnd > data.length) return -1.0;

        // Loops while a full 8-byte chunk header still fits before the declared end.
        while (offset + 8 <= declaredEnd) {
            int id = offset;
            long size = Integer.toUnsignedLong(readIntLE(data, offset + 4));
            long payload = id + 8;
            long payloadEnd = payload + size;
            if (payloadEnd > declaredEnd) return -1.0;

            if (data[id] == 'f' && data[id + 1] == 'm' && data[id + 2] == 't' && data[id + 3] == ' ') {
                if (size < 16) return -1.0;
                // The byte rate sits 8 bytes into the fmt payload, after the format tag, channel
                // count and sample rate.
                byteRate = Integer.toUnsignedLong(readIntLE(data, (int) payload + 8));
            } else if (data[id] == 'd' && data[id + 1] == 'a' && data[id + 2] == 't' && data[id + 3] == 'a') {
                dataSize = size;
            }

            // Returns as soon as both values are known, whichever chunk comes first; for example,
            // 176400 data bytes at 88200 bytes per second give 2.0 seconds.
            if (byteRate > 0 && dataSize > 0) {
                return (double) dataSize / byteRate;
            }

            // Per RIFF/WAVE, chunks are word-aligned: odd-sized chunks have a
            // single pad byte that is *not* counted in the chunk size field.
            long pad = size & 1L;
            long next = payloadEnd + pad;
            if (next >= declaredEnd) break; // no room for another sub-chunk header
            offset = (int) next;
        }
        return -1.0;
    }

    /**
     * Bytes 10 00 00 00 read as 16; a high top byte yields a negative int, which callers widen
     * with toUnsignedLong.
     */
    private static int readIntLE(byte[] data, int off) {
        return (data[off] & 0xFF)
                | ((data[off + 1] & 0xFF) << 8)
                | ((data[off + 2] & 0xFF) << 16)
                | ((data[off + 3] & 0xFF) << 24);
    }

    private static double estimateMp3Seconds(byte[] data) throws Exception {
        try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            Bitstream bitstream = new Bitstream(in);
            double totalMs = 0.0;
            Header header;
            // readFrame returns null at the end of the stream, and closeFrame is called after each
            // frame before the next read.
            while ((header = bitstream.readFrame()) != null) {
                totalMs += header.ms_per_frame();
                bitstream.closeFrame();
            }
            return totalMs / 1000.0;
        }
    }
}
