package b.e.b;

import b.e.b.b3.c1;

/** Stand-in for the camera library's image capture use case. */
public class z1 {
    public final c1 f;

    public z1(c1 config) {
        f = config;
    }

    /** The callback for a captured image. */
    public interface m {
    }

    public static class e_2 {
        public final c1 a;

        public e_2(c1 options) {
            a = options;
        }

        public c1 b() {
            return a;
        }
    }
}
