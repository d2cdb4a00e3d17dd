package b.e.b;

import java.nio.ByteBuffer;

/** Stand-in for the camera library's image: YUV 4:2:0 planes in order, width and height. */
public class h2 {
    public final int width;
    public final int height;
    public final ByteBuffer[] planes;
    public boolean closed;

    public h2(int width, int height, byte[]... planes) {
        this.width = width;
        this.height = height;
        this.planes = new ByteBuffer[planes.length];
        for (int i = 0; i < planes.length; i++) {
            this.planes[i] = ByteBuffer.wrap(planes[i]);
        }
    }

    public void close() {
        closed = true;
    }
}
