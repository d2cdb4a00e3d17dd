package b.e.b.b3;

/** Stand-in for the camera library's image capture option keys. */
public interface o0 {
    /** Capture mode. */
    Object w = new Object();
    /** Capture processor. */
    Object z = new Object();
    /** Buffer format. */
    Object A = new Object();
}
