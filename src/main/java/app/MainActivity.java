/*
 * Builds a VideoStreamer from the launch extras and stacks a camera preview and a drawing surface
 * in one FrameLayout. Mode defaults to Server and port to DEFAULT_PORT. The encoder is sized from
 * CodecConfig.Builder's default format before any surface exists. Streaming waits for
 * surfaceCreated, which hands the surface to the decoder and then starts the streamer with the
 * preview. Going back only calls stopStreaming; super.onBackPressed is never called.
 */
package app;

import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;

import app.stream.CodecConfig;
import app.stream.ConnectionMode;
import app.stream.VideoStreamer;

import b.b.k.i_2;

import java.net.URI;

/**
 * The one screen: the camera picture with the peer's decoded frames above it. Launch extras: mode
 * (Server or Client), port (server), uri (the server's ws:// address, client).
 */
public class MainActivity extends i_2 implements SurfaceHolder.Callback {

    public static final int DEFAULT_PORT = 8887;

    public VideoStreamer streamer;
    public PreviewView previewView;
    public SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra("mode");
        // A missing mode means Server, while a name that is not a ConnectionMode constant makes
        // valueOf throw IllegalArgumentException.
        streamer = new VideoStreamer(mode == null ? ConnectionMode.Server : ConnectionMode.valueOf(mode), this);
        streamer.port = getIntent().getIntExtra("port", DEFAULT_PORT);
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            streamer.uri = URI.create(uri);
        }
        MediaFormat defaults = new CodecConfig.Builder().format;
        streamer.configureEncoder(new Size(defaults.getInteger(MediaFormat.KEY_WIDTH),
                defaults.getInteger(MediaFormat.KEY_HEIGHT)));

        FrameLayout container = new FrameLayout(this);
        previewView = new PreviewView(this);
        surfaceView = new SurfaceView(this);
        container.addView(previewView);
        // Because it is added after the preview, the surface view is drawn on top of it.
        container.addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        setContentView(container);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        streamer.startDecoder(holder.getSurface());
        streamer.start(previewView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onBackPressed() {
        streamer.stopStreaming();
    }
}
