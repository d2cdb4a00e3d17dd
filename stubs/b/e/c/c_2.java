package b.e.c;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import b.b.k.i_2;
import b.e.b.b3.s1.e.e_2;
import b.e.b.h2;
import b.e.b.n2;
import b.e.b.o1;
import b.e.b.v1;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera library's camera provider, and for the camera device, which is not
 * here: capture(image) hands an image to every bound image analysis.
 */
public class c_2 {
    static final c_2 provider = new c_2();
    final List<Object> bound = new CopyOnWriteArrayList<>();

    public static ListenableFuture<c_2> b(Context context) {
        return new e_2<>(CallbackToFutureAdapter.getFuture(completer -> completer.set(provider)));
    }

    public void a(i_2 owner, o1 selector, Object... useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof n2) {
                ((n2) useCase).waitForSurfaceProvider();
            }
            bound.add(useCase);
        }
    }

    public void c() {
        bound.clear();
    }

    /** The camera takes an image; for tests and tries. */
    public void capture(h2 image) {
        for (Object useCase : bound) {
            if (useCase instanceof v1) {
                ((v1) useCase).i.analyze(image);
            }
        }
    }
}
