package app.resources.frames;

import b.e.b.h2;
import b.e.b.v1;

import java.nio.ByteBuffer;

/**
 * Camera analyzer: copies each image's planes, in order, into one frame for the listener, then
 * closes the image.
 */
public class FrameSource implements v1.a_2 {

    public Listener listener;

    @Override
    public void a(h2 image) {
        int size = 0;
        for (ByteBuffer plane : image.planes) {
            size += plane.remaining();
        }
        ByteBuffer frame = ByteBuffer.allocate(size);
        for (ByteBuffer plane : image.planes) {
            frame.put(plane);
        }
        listener.encodeFrame(frame.array());
        image.close();
    }

    public interface Listener {
        void encodeFrame(byte[] frame);
    }
}
