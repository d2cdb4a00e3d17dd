package b.b.k;

import android.app.Activity;

/** Stand-in for the support library's activity base class. */
public class i_2 extends Activity {
}
