package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.resources.frames.FrameSource;
import app.socket.SocketClient;
import app.socket.SocketServerClient;

import b.e.b.h2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the screen as a user does, then creates its surface as the system would. */
    static MainActivity launch(String mode, int port) {
        Intent intent = new Intent().putExtra("mode", mode).putExtra("port", port)
                .putExtra("uri", "ws://127.0.0.1:" + port);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void serverBindsCameraAndListens() throws Exception {
        int port = freePort();
        MainActivity server = launch("Server", port);
        assertTrue(server.streamer.cameraController.preview.k instanceof FrameSource);
        assertEquals(1, server.previewView.getChildCount());
        await(() -> {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        server.onBackPressed();
    }

    @Test
    public void clientConnectsAndSendsCameraImages() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.duplicate().get(b);
            decoded.add(b);
            out.put(in);
        }));
        ShadowMediaCodec.addEncoder("video/hevc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        int port = freePort();
        MainActivity server = launch("Server", port);
        MainActivity client = launch("Client", port);
        SocketClient connection = (SocketClient) client.streamer.connection;
        await(connection::isOpen);
        System.out.println("client connected to " + connection.getURI());
        byte[] nal = {0, 0, 0, 1, 2, 1, 7, 7};
        for (int i = 0; i < 3; i++) {
            client.streamer.cameraController.cameraProvider.capture(new h2(4, 1, nal.clone(), new byte[0], new byte[0]));
        }
        await(() -> !decoded.isEmpty());
        System.out.println("server decoded " + decoded.size() + " frames; first " + java.util.Arrays.toString(decoded.get(0)));
        client.onBackPressed();
        await(server::isFinishing);
        assertTrue(client.isFinishing());
    }
}
