/*
 * Runs a two-way HEVC video link. encodeFrame takes raw frames, encodes them and sends each
 * encoded buffer over connection, while bytes arriving through onData are queued for DecodeThread
 * to decode onto a surface. start creates the camera controller and the server or client
 * connection; configureEncoder must run before the first encodeFrame, and startDecoder before the
 * first onData, since frameQueue is null until then. Errors go through reconnectHandler on the
 * main thread, and stopStreaming or onDisconnected tear everything down and finish the activity.
 */
package app.stream;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import app.camera.CameraController;
import app.resources.frames.FrameSource;
import app.socket.DataSink;
import app.socket.SocketClient;
import app.socket.SocketClientApi;
import app.socket.SocketServerClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoStreamer implements StreamCallback, FrameSource.Listener, DataSink {

    public SocketClientApi connection;
    public FrameSource frameSource;
    public MediaFormat format;
    public CameraController cameraController;
    public ConnectionMode mode;
    public Context context;
    public CodecConfig codecConfig;
    public BlockingQueue<byte[]> frameQueue;
    public DecodeThread decodeThread;
    public URI uri;
    public int port;
    /**
     * Delay in milliseconds between an error message and the reconnect message it schedules.
     */
    public long timeoutMs = 5000;

    // 100: reconnect now, 101: connection error, schedule a reconnect
    public Handler reconnectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so errors reported from other threads still show their
            // toasts there; with the default timeoutMs, message 100 disposes the connection 5000
            // ms after an error.
            switch (msg.what) {
                case 100:
                    Toast.makeText(VideoStreamer.this.context, "重连中", Toast.LENGTH_SHORT).show();
                    VideoStreamer.this.connection.dispose();
                    break;
                case 101:
                    Toast.makeText(VideoStreamer.this.context, "连接错误", Toast.LENGTH_SHORT).show();
                    // Each 101 schedules its own 100 and none are removed, so several errors in a
                    // row each lead to a dispose call.
                    Message reconnect = Message.obtain(reconnectHandler, 100);
                    reconnectHandler.sendMessageDelayed(reconnect, timeoutMs);
                    break;
            }
        }
    };

    public VideoStreamer(ConnectionMode mode, Context context) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Builds an HEVC encoder format for the given size and starts the encoder; this replaces the
     * Builder's default format, and on IOException codecConfig.codec stays null.
     */
    public void configureEncoder(Size resolution) {
        format = MediaFormat.createVideoFormat(CodecConfig.HEVC_MIME, resolution.getWidth(), resolution.getHeight());
        // Bit rate stays 720 * 1080 = 777600 bits per second whatever the resolution.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 720 * 1080);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

        CodecConfig.Builder builder = new CodecConfig.Builder();
        builder.format = format;
        builder.mimeType = CodecConfig.HEVC_MIME;
        builder.flags = MediaCodec.CONFIGURE_FLAG_ENCODE;
        builder.callback = this;
        codecConfig = new CodecConfig(builder);
        try {
            codecConfig.codec = MediaCodec.createEncoderByType(codecConfig.mimeType);
            codecConfig.codec.configure(codecConfig.format, codecConfig.surface,
                    codecConfig.crypto, codecConfig.flags);
            codecConfig.codec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the camera, releases the encoder after the frames already handed to the executor,
     * stops the executor, closes the connection and ends the decode loop, which releases the
     * decoder. It then finishes the screen, so context must be an Activity.
     */
    public void stopStreaming() {
        cameraController.cameraProvider.c();
        // execute on a shut-down executor throws RejectedExecutionException, hence the check.
        if (!cameraController.executor.isShutdown()) {
            cameraController.executor.execute(codecConfig.codec::release);
        }
        cameraController.executor.shutdown();
        connection.shutdown();
        // The interrupt wakes the decode loop from take(), so it ends without another frame.
        decodeThread.running = false;
        decodeThread.interrupt();
        ((Activity)context).finish();
    }

    @Override
    public void encodeFrame(byte[] frame) {
        // Waits up to timeoutUs (10 ms) for an input buffer; if none is free the frame is not
        // queued and frameCount does not advance, but output is still drained below.
        int inputBufferId = codecConfig.codec.dequeueInputBuffer(codecConfig.timeoutUs);
        if (inputBufferId >= 0) {
            ByteBuffer inputBuffer = codecConfig.codec.getInputBuffer(inputBufferId);
            ((Buffer) inputBuffer).clear();
            // put throws BufferOverflowException if the frame is larger than the input buffer.
            inputBuffer.put(frame);

            // Timestamps step by 1000000 / 15 µs from a base of 132: frame 0 gets 132, frame 3
            // gets 132 + 3000000 / 15 = 200132.
            long pts = 132 + codecConfig.frameCount * 1000000L / 15;
            codecConfig.codec.queueInputBuffer(inputBufferId, 0, frame.length, pts, 0);
            codecConfig.frameCount++;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferId = codecConfig.codec.dequeueOutputBuffer(bufferInfo, codecConfig.timeoutUs);
        while (outputBufferId >= 0) {
            ByteBuffer outputBuffer = codecConfig.codec.getOutputBuffer(outputBufferId);
            byte[] nal;
            int offset;

            // Skip the 3- or 4-byte start code before the NAL header
            if (outputBuffer.get(2) == 1) {
                offset = 3;
            } else {
                offset = 4;
            }
            // HEVC carries the NAL type in bits 1 to 6 of the first header byte: a header byte
            // 0x40 gives (0x40 & 0x7e) >> 1 = 32, and 0x26 gives 19.
            int nalType = (outputBuffer.get(offset) & 0x7e) >> 1;

            // Parameter-set buffers are not sent on their own; they reach the peer only in front
            // of the next IDR.
            if (nalType == 32) {
                // Parameter sets (VPS/SPS/PPS), kept for the next IDR frame
                nal = new byte[bufferInfo.size];
                outputBuffer.get(nal);
                codecConfig.spsPps = nal;
            } else if (nalType == 19) {
                // This is the IDR NAL unit
                nal = new byte[bufferInfo.size];
                outputBuffer.get(nal);

                // Prepend the stored parameter sets to the IDR NAL unit
                byte[] combinedNal = new byte[codecConfig.spsPps.length + nal.length];
                System.arraycopy(codecConfig.spsPps, 0, combinedNal, 0, codecConfig.spsPps.length);
                System.arraycopy(nal, 0, combinedNal, codecConfig.spsPps.length, nal.length);

                ((VideoStreamer) codecConfig.callback).connection.send(combinedNal);
            } else {
                // This is a non-IDR NAL unit
                nal = new byte[bufferInfo.size];
                outputBuffer.get(nal);

                ((VideoStreamer) codecConfig.callback).connection.send(nal);
            }
            // false returns the buffer without rendering; the next dequeue waits up to 10 ms, and
            // the loop ends at the first negative status.
            codecConfig.codec.releaseOutputBuffer(outputBufferId, false);
            outputBufferId = codecConfig.codec.dequeueOutputBuffer(bufferInfo, codecConfig.timeoutUs);
        }
    }

    /**
     * Same teardown as stopStreaming, run when the connection closes; code, reason and
     * isFromRemote are not used.
     */
    @Override
    public void onDisconnected(int code, String reason, boolean isFromRemote) {

        cameraController.cameraProvider.c();
        if (!cameraController.executor.isShutdown()) {
            cameraController.executor.execute(codecConfig.codec::release);
        }
        cameraController.executor.shutdown();
        connection.shutdown();
        decodeThread.running = false;
        decodeThread.interrupt();
        ((Activity)context).finish();
    }

    @Override
    public void start(PreviewView previewView) {
        // frameSource gets this object as listener and becomes the camera's analyzer, so camera
        // frames reach FrameSource.
        frameSource = new FrameSource();
        frameSource.listener = this;
        cameraController = new CameraController(previewView, context);
        cameraController.imageAnalyzer = frameSource;
        // post runs startCamera on the UI thread through the view's queue once the view is
        // attached, as startCamera needs the display and parent.
        cameraController.previewView.post(cameraController::startCamera);

        // Server mode needs port set before this call; client mode needs uri.
        // The listener is set before the connection starts, so no early error or close is lost.
        if (mode == ConnectionMode.Server) {
            connection = new SocketServerClient(new InetSocketAddress(port));
            connection.setListener(this);
            ((SocketServerClient) connection).reconnect();
        } else {
            connection = new SocketClient(uri);
            connection.setListener(this);
            ((SocketClient) connection).startReadThread();
        }
    }

    @Override
    public void onData(byte[] frame) {
        // LinkedBlockingQueue is unbounded, so add never blocks or rejects, and DecodeThread takes
        // frames in arrival order.
        frameQueue.add(frame);
    }

    @Override
    public void onError(Exception e) {
        // Only signals the main-thread handler, which shows the toast and schedules the delayed
        // dispose.
        reconnectHandler.sendEmptyMessage(101);
    }

    /**
     * Must run before the first onData call, because frameQueue is created here; the codec is
     * started before the thread so run finds it ready.
     */
    public void startDecoder(Surface surface) {
        frameQueue = new LinkedBlockingQueue<>();
        decodeThread = new DecodeThread(surface, frameQueue);
        try {
            decodeThread.codec = MediaCodec.createDecoderByType(CodecConfig.HEVC_MIME);
            // The decoder is set for 1080x1920 at 1080 * 1920 = 2073600 bits per second, with
            // flags 0 for decoding and output rendered to the given surface.
            decodeThread.format = MediaFormat.createVideoFormat(CodecConfig.HEVC_MIME, 1080, 1920);
            decodeThread.format.setInteger(MediaFormat.KEY_BIT_RATE, 1080 * 1920);
            decodeThread.format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
            decodeThread.format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            decodeThread.codec.configure(decodeThread.format, decodeThread.surface, null, 0);
            decodeThread.codec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        decodeThread.start();
    }
}
