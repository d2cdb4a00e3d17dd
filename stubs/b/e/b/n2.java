package b.e.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import b.e.b.b3.c1;
import b.e.b.b3.f1;
import b.e.b.b3.j0;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Stand-in for the camera library's preview use case. Bound without a surface provider, it waits
 * on the completer m; completed with (provider, executor), it hands the provider a surface request
 * on that executor.
 */
public class n2 {
    /** The main-thread executor. */
    public static final Executor q = command -> new Handler(Looper.getMainLooper()).post(command);

    public final c1 f;
    public e_2 k;
    public Executor l;
    public CallbackToFutureAdapter.Completer<Pair<e_2, Executor>> m;
    public Size n;
    public j0 o;
    public Object b_4;

    public n2(f1 config) {
        f = config;
    }

    public void j() {
    }

    public void l() {
    }

    public String e() {
        return "0";
    }

    public n2 u(String cameraId, f1 config, Size resolution) {
        return this;
    }

    /** Called when bound: the camera asks for a surface. */
    public void waitForSurfaceProvider() {
        if (k == null) {
            ListenableFuture<Pair<e_2, Executor>> provided = CallbackToFutureAdapter.getFuture(completer -> m = completer);
            provided.addListener(() -> {
                try {
                    Pair<e_2, Executor> p = provided.get();
                    p.second.execute(() -> p.first.a(new d_2()));
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
            }, Runnable::run);
        }
    }

    /** A request for a surface to show the camera picture on. */
    public static class d_2 {
    }

    public interface e_2 {
        void a(d_2 request);
    }

    public static class c_2 {
        public final c1 a;

        public c_2(c1 options) {
            a = options;
        }

        public f1 b() {
            return new f1(a);
        }
    }
}
