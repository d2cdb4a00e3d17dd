/*
 * Decodes byte frames taken from a shared queue and renders the output to a surface on its own
 * thread. VideoStreamer creates, configures and starts codec before calling start(), feeds the
 * queue from received data, and ends the loop by clearing running and interrupting; the codec is
 * released once the loop exits.
 */
package app.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class DecodeThread extends Thread {

    public Surface surface;
    public MediaCodec codec;
    public BlockingQueue<byte[]> frameQueue;
    public MediaFormat format;
    public volatile boolean running = true;

    public DecodeThread(Surface surface, BlockingQueue<byte[]> frameQueue) {
        this.surface = surface;
        this.frameQueue = frameQueue;
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Blocks until a frame is queued or the thread is interrupted.
                byte[] frame = frameQueue.take();
                // Waits up to 100 ms (100000 µs) for an input buffer; if none frees up, the frame
                // already taken from the queue is dropped.
                int inputBufferId = codec.dequeueInputBuffer(100000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                    ((Buffer) inputBuffer).clear();
                    inputBuffer.put(frame, 0, frame.length);
                    codec.queueInputBuffer(inputBufferId, 0, frame.length, System.currentTimeMillis(), 0);
                }

                // Render every decoded frame to the surface
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // The first output wait is 100 ms and later ones use 0, so the drain stops as soon
                // as nothing is ready; any negative status, such as a format change, also ends
                // this pass.
                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 100000);
                while (outputBufferId >= 0) {
                    codec.releaseOutputBuffer(outputBufferId, true);
                    outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 0);
                }
            } catch (InterruptedException e) {
                // After an interrupt the loop re-checks running, so it exits only if running was
                // cleared before the interrupt.
                e.printStackTrace();
            }
        }
        codec.release();
    }
}
