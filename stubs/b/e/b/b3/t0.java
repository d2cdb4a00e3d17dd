package b.e.b.b3;

/** Stand-in for the camera library's image output option keys. */
public interface t0 {
    /** Target aspect ratio. */
    Object e = new Object();
    /** Target rotation. */
    Object f = new Object();
    /** Target resolution. */
    Object g = new Object();
}
