/*
 * Drives VideoStreamer directly, with a SocketClientApi that records its sends and counts its
 * disposes. The tests cover how encoded output is grouped before it is sent, how peer frames pass
 * from onData through the decoder to the given surface, and how a connection error leads to a
 * toast and then, after timeoutMs, a dispose.
 */
package app.stream;

import static app.MainActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import app.MainActivity;
import app.MainActivityTest;
import app.socket.DataSink;
import app.socket.SocketClientApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoStreamerTest {

    final List<byte[]> sent = new ArrayList<>();
    /**
     * Counts dispose calls, so the timeout test can tell when the streamer dropped the connection.
     */
    int disposed;

    /** A connection that records what the streamer asks of it. */
    final SocketClientApi recorder = new SocketClientApi() {
        @Override
        public void send(byte[] data) {
            sent.add(data);
        }

        @Override
        public void dispose() {
            disposed++;
        }

        @Override
        public void shutdown() {
        }

        @Override
        public void setListener(DataSink listener) {
        }
    };

    @Test
    public void parameterSetsAreKeptAndSentBeforeEachIdr() {
        VideoStreamer streamer = new VideoStreamer(ConnectionMode.Client, RuntimeEnvironment.getApplication());
        streamer.configureEncoder(new Size(720, 1080));
        streamer.connection = recorder;
        // After each start code, the next byte's bits 1 to 6 give the HEVC unit type: (0x40 >> 1)
        // & 0x3f = 32, a VPS; 0x26 gives 19, an IDR; 0x02 gives 1, a plain frame.
        byte[] vps = {0, 0, 0, 1, 0x40, 1, 9};
        byte[] idr = {0, 0, 1, 0x26, 1, 5};
        byte[] other = {0, 0, 0, 1, 2, 1, 3};
        byte[] vpsAndIdr = {0, 0, 0, 1, 0x40, 1, 9, 0, 0, 1, 0x26, 1, 5};
        // The codec answers its first output call with a format change: vps comes out on the next.
        for (byte[] frame : new byte[][] {vps, idr, other, idr}) {
            streamer.encodeFrame(frame);
        }
        // Four outputs give three sends. The VPS is kept instead of being sent alone, and its 7
        // bytes precede the 6 bytes of each IDR, 13 in all.
        assertEquals(3, sent.size());
        assertArrayEquals(vpsAndIdr, sent.get(0));
        assertArrayEquals(other, sent.get(1));
        assertArrayEquals(vpsAndIdr, sent.get(2));
    }

    @Test
    public void peerFramesGoThroughTheDecoderToTheSurface() throws Exception {
        List<byte[]> decoded = MainActivityTest.recordingDecoder();
        VideoStreamer streamer = new VideoStreamer(ConnectionMode.Server, RuntimeEnvironment.getApplication());
        Surface surface = new Surface(new SurfaceTexture(false));
        // The decoder must be started on the surface before frames arrive through onData.
        streamer.startDecoder(surface);
        streamer.onData(new byte[] {1});
        streamer.onData(new byte[] {2, 3});
        await(() -> decoded.size() == 2);
        // Each onData call reaches the codec as its own input, so the second input is exactly {2,
        // 3}.
        assertArrayEquals(new byte[] {2, 3}, decoded.get(1));
        assertSame(surface, MainActivityTest.decoderSurface);
    }

    @Test
    public void connectionErrorToastsThenDisposesAfterTimeout() throws Exception {
        // Holding this port open makes the server's bind fail, which raises the connection error.
        try (ServerSocket taken = new ServerSocket(0)) {
            MainActivity server = MainActivityTest.launch("Server", taken.getLocalPort());
            await(() -> "连接错误".equals(ShadowToast.getTextOfLatestToast()));
            // The recorder is swapped in only after the error, so the dispose that follows is
            // counted here.
            server.streamer.connection = recorder;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(server.streamer.timeoutMs / 2));
            // At half of timeoutMs nothing has been disposed yet.
            assertEquals(0, disposed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(server.streamer.timeoutMs / 2));
            assertEquals("重连中", ShadowToast.getTextOfLatestToast());
            // Once the full timeout has passed, the reconnect toast shows and the connection is
            // disposed exactly once.
            assertEquals(1, disposed);
        }
    }
}
