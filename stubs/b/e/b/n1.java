package b.e.b;

/** Stand-in for the camera library's camera filter. */
public interface n1 {
}
