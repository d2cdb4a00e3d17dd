package b.e.b;

import java.util.concurrent.Executor;

/**
 * Stand-in for the camera library's wrapper around an image analysis: once opened by g(), each
 * image reaches the analyzer a_5 on the executor c.
 */
public class w1 {
    public final Object d = new Object();
    public v1.a_2 a_5;
    public Executor c;
    boolean open;

    public void g() {
        open = true;
    }

    public void analyze(h2 image) {
        synchronized (d) {
            if (open && a_5 != null) {
                v1.a_2 analyzer = a_5;
                c.execute(() -> analyzer.a(image));
            }
        }
    }
}
