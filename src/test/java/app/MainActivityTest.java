/*
 * Drives whole screens under Robolectric. launch starts MainActivity with its extras and fires
 * surfaceCreated with a holder whose surface is real. connectedPair starts a server on a free
 * port, waits until it accepts sockets, then starts a client and waits until it is open.
 * recordingDecoder registers a shadow HEVC decoder that keeps every input it is fed. The tests
 * then push images through the stub camera provider and check what the peer decodes and how
 * shutdown spreads.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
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
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the screen as a user does, then creates its surface as the system would. */
    public static MainActivity launch(String mode, int port) {
        Intent intent = new Intent().putExtra("mode", mode).putExtra("port", port)
                .putExtra("uri", "ws://127.0.0.1:" + port);
        // setup() takes the activity through create, start and resume, so onCreate has built the
        // streamer and the views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Surface surface = new Surface(new SurfaceTexture(false));
        // Returns a real Surface, so startDecoder gets one that the decoder can be configured
        // with.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // These callbacks are the ones registered on the surface view's fake holder, including
        // MainActivity itself, so this runs its surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs work posted to the main looper, such as the preview stub's surface request.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed on return, so the screen
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries 25 ms apart, about 5 s in all. The main looper is idled on each try so
        // that main-thread posts also run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Surface decoderSurface;

    /** The phone's HEVC decoder, recording its surface and each frame that it is fed. */
    public static List<byte[]> recordingDecoder() {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // The codec copies input through a duplicate, so in keeps its position and out.put(in)
        // still copies all of it.
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] frame = new byte[in.remaining()];
                in.duplicate().get(frame);
                decoded.add(frame);
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                decoderSurface = surface;
            }
        }));
        return decoded;
    }

    public static boolean listening(int port) {
        // A successful connect proves the port is listening; try-with-resources closes the probe
        // at once.
        try (Socket peer = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static MainActivity[] connectedPair() throws Exception {
        int port = freePort();
        MainActivity server = launch("Server", port);
        await(() -> listening(port));
        MainActivity client = launch("Client", port);
        await(((SocketClient) client.streamer.connection)::isOpen);
        System.out.println("client connected to ws://127.0.0.1:" + port);
        return new MainActivity[] {server, client};
    }

    @Test
    public void serverBindsCameraAndListens() throws Exception {
        int port = freePort();
        MainActivity server = launch("Server", port);
        assertTrue(server.streamer.cameraController.imageAnalysis.k instanceof FrameSource);
        assertEquals(1, server.previewView.getChildCount());
        await(() -> listening(port));
        assertFalse(server.isFinishing());
        server.onBackPressed();
    }

    @Test
    public void clientConnectsAndSendsCameraImages() throws Exception {
        List<byte[]> decoded = recordingDecoder();
        MainActivity[] pair = connectedPair();
        // FrameSource joins the planes {0,0,0,1}, {2} and {1} into {0,0,0,1,2,1}, which the
        // server's decoder is expected to receive unchanged.
        h2 image = new h2(4, 1, new byte[] {0, 0, 0, 1}, new byte[] {2}, new byte[] {1});
        pair[1].streamer.cameraController.cameraProvider.capture(image);
        // The codec answers its first output call with a format change: the next image flushes it.
        pair[1].streamer.cameraController.cameraProvider.capture(new h2(1, 1, new byte[] {0, 0, 1, 2}));
        await(() -> !decoded.isEmpty());
        System.out.println("the server decoded the client's camera image " + Arrays.toString(decoded.get(0)));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 2, 1}, decoded.get(0));
        // FrameSource closes each image after handing its bytes to the listener.
        assertTrue(image.closed);
        pair[1].onBackPressed();
    }

    @Test
    public void peerClosingOrGoingBackEndsBothScreens() throws Exception {
        MainActivity[] pair = connectedPair();
        pair[1].onBackPressed();
        await(pair[0]::isFinishing);
        System.out.println("the user went back on the client; both screens finished");
        for (MainActivity side : pair) {
            assertTrue(side.isFinishing());
            assertTrue(side.streamer.cameraController.executor.isShutdown());
            assertFalse(side.streamer.decodeThread.running);
            // Waits up to 2 s for the decode thread to end before checking that it is dead.
            side.streamer.decodeThread.join(2000);
            assertFalse(side.streamer.decodeThread.isAlive());
        }
        assertTrue(((SocketClient) pair[1].streamer.connection).isClosed());
        // The server drops the connection on its own thread, so this is awaited rather than
        // checked once.
        await(() -> ((SocketServerClient) pair[0].streamer.connection).getConnections().isEmpty());
        h2 image = new h2(1, 1, new byte[1]);
        pair[1].streamer.cameraController.cameraProvider.capture(image);
        // Once streaming has stopped, a captured image no longer reaches FrameSource, so nothing
        // closes it.
        assertFalse(image.closed);
    }
}
