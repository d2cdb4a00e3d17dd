package a.a.a.b;

import android.os.Looper;

/** Stand-in for the camera library's checks on arguments and on the calling thread. */
public final class j_2 {

    public static void j(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void l() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
