package b.e.b.b3;

/** Stand-in for the camera library's preview config: the options its builder gathered. */
public class f1 extends c1 {
    /** Option key: the preview's capture processor. */
    public static final Object x = new Object();

    public f1(c1 options) {
        values.putAll(options.values);
    }
}
