/*
 * Holds the settings used to configure a MediaCodec, plus the codec itself and the per-stream
 * state that encoding uses: the last parameter-set bytes, the frame counter for timestamps and the
 * dequeue timeout. Builder starts from a 720x1080 encoder format, callers overwrite its fields,
 * and the constructor copies only the configuration fields.
 */
package app.stream;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public class CodecConfig {
    public static final String H264_MIME = "video/avc";
    public static final String HEVC_MIME = "video/hevc";

    public String mimeType;
    public MediaFormat format;
    public Surface surface;
    public MediaCrypto crypto;
    public int flags;
    public StreamCallback callback;
    public MediaCodec codec;
    /**
     * Set when a parameter-set buffer arrives and prepended to later IDR frames; null until the
     * first one.
     */
    public byte[] spsPps;
    public int frameCount;
    /**
     * Microseconds passed to each dequeue call, so 10000 waits at most 10 ms.
     */
    public long timeoutUs = 10000;

    public CodecConfig(Builder builder) {
        this.mimeType = builder.mimeType;
        this.format = builder.format;
        this.surface = builder.surface;
        this.crypto = builder.crypto;
        this.flags = builder.flags;
        this.callback = builder.callback;
    }

    public static class Builder {
        public String mimeType = CodecConfig.H264_MIME;
        public MediaFormat format;
        public Surface surface;
        public MediaCrypto crypto;
        public int flags;
        public StreamCallback callback;

        public Builder() {
            format = MediaFormat.createVideoFormat(CodecConfig.HEVC_MIME, 720, 1080);
            // Bit rate is the default width times height: 720 * 1080 = 777600 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 720 * 1080);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            surface = null;
            crypto = null;
            flags = MediaCodec.CONFIGURE_FLAG_ENCODE;
        }
    }
}
