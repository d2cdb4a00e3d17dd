package app.stream;

import androidx.camera.view.PreviewView;

/**
 * Starts streaming once the screen has its preview view.
 */
public interface StreamCallback {
    void start(PreviewView previewView);
}
