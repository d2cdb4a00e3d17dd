package b.e.b.b3.s1.e;

import d.f.b.e.a.c_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/** Stand-in for the camera library's future that chains onto another one, held in a_5. */
public class e_2<V> implements c_2<V> {
    public final c_2<V> a_5;

    public e_2(c_2<V> a_5) {
        this.a_5 = a_5;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return a_5.get();
    }

    @Override
    public void a(Runnable listener, Executor executor) {
        a_5.a(listener, executor);
    }
}
