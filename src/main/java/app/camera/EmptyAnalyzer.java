package app.camera;

import b.e.b.h2;
import b.e.b.v1;

/**
 * No-op analyzer used when none is given; every image is ignored.
 */
public class EmptyAnalyzer implements v1.a_2 {
    @Override
    public void a(h2 image) {
    }
}
