package b.e.b.b3;

import b.e.b.n1;

/** Stand-in for the camera library's filter that keeps the cameras of one lens facing. */
public class x0 implements n1 {

    public x0(int lensFacing) {
    }
}
