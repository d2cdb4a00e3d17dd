package b.e.b;

import java.util.LinkedHashSet;

/** Stand-in for the camera library's camera selector; here there is one camera. */
public class o1 {

    public o1(LinkedHashSet<n1> filters) {
    }
}
