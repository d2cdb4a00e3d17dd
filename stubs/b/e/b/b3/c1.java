package b.e.b.b3;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the camera library's options bundle: one value per option key. */
public class c1 {
    final Map<Object, Object> values = new HashMap<>();

    public static c1 B() {
        return new c1();
    }

    public void D(Object option, h0.c_2 priority, Object value) {
        values.put(option, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T d(Object option, T valueIfMissing) {
        return values.containsKey(option) ? (T) values.get(option) : valueIfMissing;
    }
}
