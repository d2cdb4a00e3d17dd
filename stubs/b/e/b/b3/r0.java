package b.e.b.b3;

/** Stand-in for the camera library's image input option keys. */
public interface r0 {
    /** Input format. */
    Object a = new Object();
}
