/*
 * Stand-in for the BASS audio library (not the real library): no decoder and no sound. It keeps
 * a table of open streams with their position, state and attributes, moves the position of a
 * playing stream along with the clock, and fetches a URL stream's file in the background to
 * report download progress (a stream whose file cannot be fetched refuses to play). Without a
 * decoder a stream's length is unknown. Only the members the SDK calls exist.
 */
package com.un4seen.bass;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a table of stream handles with a clock-driven byte position and stored attributes, but
 * decodes and outputs nothing, unlike BASS, which plays the audio. Every stream is taken as 44100
 * Hz 16-bit stereo, so byte and second conversions ignore the file's real format. The position
 * keeps growing past the file's end, because the length is never known. BASS_Init ignores its
 * device, rate and flags, and the volume settings change no sound. A URL whose file cannot be
 * fetched still gets a handle here, and the failure shows only when BASS_ChannelPlay returns
 * false.
 */
public class BASS {

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_ILLTYPE = 19;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_NOTAVAIL = 37;

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_ATTRIB_FREQ = 1;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_FILEPOS_DOWNLOAD = 1;
    public static final int BASS_FILEPOS_END = 2;

    /** Receives the data of a URL stream as it is fetched; a null buffer marks the end. */
    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    /** Out-parameter of BASS_ChannelGetAttribute. */
    public static class FloatValue {
        public float value;
    }

    private static final int SAMPLE_RATE = 44100;
    /** Decoded streams are 16-bit stereo: 4 bytes per sample frame. */
    private static final int FRAME_BYTES = 4;

    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 3;

    private static final class Stream {
        int state = STOPPED;
        float frequency = SAMPLE_RATE;
        float volume = 1f;
        /** Position in bytes at the moment in 'since'. */
        long position;
        long since;
        volatile long downloaded;
        volatile long end = -1;
        /** The file could not be fetched. */
        volatile boolean failed;

        long currentPosition() {
            if (state != PLAYING) {
                return position;
            }
            double seconds = (System.nanoTime() - since) / 1e9;
            long advanced = (long) (seconds * frequency) * FRAME_BYTES;
            return position + advanced;
        }

        /** Fixes the running position so a state or rate change starts from it. */
        void settle() {
            position = currentPosition();
            since = System.nanoTime();
        }
    }

    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final ThreadLocal<Integer> errorCode = ThreadLocal.withInitial(() -> BASS_OK);
    private static int nextHandle = 0x10000;
    private static boolean initialized;
    private static float outputVolume = 1f;

    private static boolean fail(int code) {
        errorCode.set(code);
        return false;
    }

    private static boolean ok() {
        errorCode.set(BASS_OK);
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return errorCode.get();
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return fail(BASS_ERROR_ALREADY);
        }
        initialized = true;
        return ok();
    }

    private static synchronized int register(Stream stream) {
        int handle = nextHandle++;
        streams.put(handle, stream);
        ok();
        return handle;
    }

    /** Opens a local file; 0 when it does not exist. */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        File f = new File(file);
        if (!f.isFile()) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        Stream stream = new Stream();
        stream.end = f.length();
        stream.downloaded = f.length();
        return register(stream);
    }

    /** Opens a URL stream; its file is fetched on a background thread. 0 for a malformed URL. */
    public static int BASS_StreamCreateURL(final String url, int offset, int flags,
                                           final DOWNLOADPROC proc, final Object user) {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        final URL address;
        try {
            address = new URL(url);
        } catch (Exception e) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        final Stream stream = new Stream();
        int handle = register(stream);
        Thread download = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) address.openConnection();
                stream.end = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        stream.downloaded += read;
                        if (proc != null) {
                            proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, read), read, user);
                        }
                    }
                }
                stream.end = stream.downloaded;
                if (proc != null) {
                    proc.DOWNLOADPROC(null, 0, user);
                }
            } catch (Exception e) {
                stream.failed = true;
            }
        }, "BASS download " + handle);
        download.setDaemon(true);
        download.start();
        return handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        return streams.remove(handle) != null ? ok() : fail(BASS_ERROR_HANDLE);
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (stream.failed) {
            return fail(BASS_ERROR_FILEOPEN);
        }
        stream.settle();
        if (restart) {
            stream.position = 0;
        }
        stream.state = PLAYING;
        return ok();
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (stream.state != PLAYING) {
            return fail(BASS_ERROR_NOPLAY);
        }
        stream.settle();
        stream.state = PAUSED;
        return ok();
    }

    public static boolean BASS_ChannelStop(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        stream.settle();
        stream.state = STOPPED;
        return ok();
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            fail(BASS_ERROR_HANDLE);
            return -1;
        }
        if (mode != BASS_POS_BYTE) {
            fail(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return stream.currentPosition();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (mode != BASS_POS_BYTE || pos < 0) {
            return fail(BASS_ERROR_POSITION);
        }
        stream.position = pos - pos % FRAME_BYTES;
        stream.since = System.nanoTime();
        return ok();
    }

    /** Without a decoder a stream's length is never known. */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        fail(streams.containsKey(handle) ? BASS_ERROR_NOTAVAIL : BASS_ERROR_HANDLE);
        return -1;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        if (!streams.containsKey(handle)) {
            fail(BASS_ERROR_HANDLE);
            return -1;
        }
        ok();
        return pos / (double) (SAMPLE_RATE * FRAME_BYTES);
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        if (!streams.containsKey(handle)) {
            fail(BASS_ERROR_HANDLE);
            return -1;
        }
        ok();
        return (long) (pos * SAMPLE_RATE) * FRAME_BYTES;
    }

    /** A frequency of 0 means the stream's own rate. */
    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (value < 0) {
            return fail(BASS_ERROR_ILLPARAM);
        }
        if (attrib == BASS_ATTRIB_FREQ) {
            stream.settle();
            stream.frequency = value == 0 ? SAMPLE_RATE : value;
        } else if (attrib == BASS_ATTRIB_VOL) {
            stream.volume = value;
        } else {
            return fail(BASS_ERROR_ILLTYPE);
        }
        return ok();
    }

    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (attrib == BASS_ATTRIB_FREQ) {
            value.value = stream.frequency;
        } else if (attrib == BASS_ATTRIB_VOL) {
            value.value = stream.volume;
        } else {
            return fail(BASS_ERROR_ILLTYPE);
        }
        return ok();
    }

    /** Bytes of the file fetched so far, or the file's size; -1 while the size is unknown. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            fail(BASS_ERROR_HANDLE);
            return -1;
        }
        if (mode == BASS_FILEPOS_DOWNLOAD) {
            ok();
            return stream.downloaded;
        }
        if (mode == BASS_FILEPOS_END) {
            ok();
            return stream.end;
        }
        fail(BASS_ERROR_ILLTYPE);
        return -1;
    }

    public static synchronized boolean BASS_SetVolume(float volume) {
        if (!initialized) {
            return fail(BASS_ERROR_INIT);
        }
        if (volume < 0 || volume > 1) {
            return fail(BASS_ERROR_ILLPARAM);
        }
        outputVolume = volume;
        return ok();
    }

    public static synchronized float BASS_GetVolume() {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return -1;
        }
        ok();
        return outputVolume;
    }
}
