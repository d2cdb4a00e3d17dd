package b.p;

/** Stand-in for the support library's live data, as LiveDataRegistry hands it out. */
public class m<T> {
}
