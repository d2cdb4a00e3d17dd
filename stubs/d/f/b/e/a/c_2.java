package d.f.b.e.a;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Stand-in for the listenable future: get() gives the value, a(listener, executor) runs the
 * listener on the executor once the value is there.
 */
public interface c_2<V> {

    V get() throws InterruptedException, ExecutionException;

    void a(Runnable listener, Executor executor);
}
