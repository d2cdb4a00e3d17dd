/*
 * Options f and wrapper i carry captured images to the analyzer.
 */
package b.e.b;

import b.e.b.b3.c1;

/** Stand-in for the camera library's image analysis use case. */
public class v1 {
    public final c1 f;
    public final Object j = new Object();
    public final w1 i = new w1();
    public a_2 k;

    public v1(c1 config) {
        f = config;
    }

    public void x(a_2 analyzer, h2 image) {
        analyzer.a(image);
    }

    public void j() {
    }

    public interface a_2 {
        void a(h2 image);
    }

    public static class c_2 {
        public final c1 a;

        public c_2(c1 options) {
            a = options;
        }

        public c1 b() {
            return a;
        }
    }
}
