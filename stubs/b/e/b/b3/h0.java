package b.e.b.b3;

/** Stand-in for the camera library's config; c_2 is an option's priority. */
public interface h0 {
    enum c_2 { OPTIONAL }
}
