/*
 * Forwards each future call unchanged to the wrapped future a_5, so its results and listeners are
 * those of a_5.
 */
package b.e.b.b3.s1.e;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Stand-in for the camera library's future that chains onto another one, held in a_5. */
public class e_2<V> implements ListenableFuture<V> {
    public final ListenableFuture<V> a_5;

    public e_2(ListenableFuture<V> a_5) {
        this.a_5 = a_5;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        a_5.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return a_5.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return a_5.isCancelled();
    }

    @Override
    public boolean isDone() {
        return a_5.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return a_5.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return a_5.get(timeout, unit);
    }
}
