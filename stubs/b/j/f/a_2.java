package b.j.f;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

/** Stand-in for the support library's context helpers: f(context) is the main-thread executor. */
public final class a_2 {

    public static Executor f(Context context) {
        return command -> new Handler(context.getMainLooper()).post(command);
    }
}
