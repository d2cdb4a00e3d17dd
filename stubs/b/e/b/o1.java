package b.e.b;

import java.util.LinkedHashSet;

/** Stand-in for the camera library's camera selector: its camera filters. */
public class o1 {
    public final LinkedHashSet<n1> filters;

    public o1(LinkedHashSet<n1> filters) {
        this.filters = filters;
    }
}
