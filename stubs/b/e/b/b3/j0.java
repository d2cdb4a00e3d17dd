package b.e.b.b3;

/** Stand-in for the camera library's deferrable surface; a() lets it go. */
public class j0 {
    public void a() {
    }
}
