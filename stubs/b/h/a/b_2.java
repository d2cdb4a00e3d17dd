package b.h.a;

import java.util.function.Consumer;

/** Stand-in for the completer of a callback future: a(value) completes it with the value. */
public class b_2<T> {
    final Consumer<T> onValue;

    public b_2(Consumer<T> onValue) {
        this.onValue = onValue;
    }

    public void a(T value) {
        onValue.accept(value);
    }
}
