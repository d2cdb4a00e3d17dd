package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import b.e.b.n2;

/** Stand-in for the camera library's preview view: the camera picture is one plain child view. */
public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public void f(n2.d_2 request) {
        View picture = new View(getContext());
        picture.setBackgroundColor(Color.DKGRAY);
        addView(picture);
    }
}
