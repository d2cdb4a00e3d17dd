/*
 * Tests the CameraController that a launched server screen builds. The tests cover the white flash
 * and its timed removal, the use case options derived from the display's size and rotation, the
 * empty analyzer used when none is set, and LiveDataRegistry's single instance and its one entry
 * per key.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Surface;

import app.MainActivity;
import app.MainActivityTest;

import b.e.b.b3.c1;
import b.e.b.b3.o0;
import b.e.b.b3.r0;
import b.e.b.b3.t0;
import b.e.b.h2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    /**
     * Reads target aspect ratio (t0.e) and target rotation (t0.f) from each config. A missing
     * option yields null, and unboxing it fails the test with a NullPointerException.
     */
    static void assertOutput(int aspectRatio, int rotation, c1... configs) {
        for (c1 config : configs) {
            assertEquals(aspectRatio, (int) config.d(t0.e, null));
            assertEquals(rotation, (int) config.d(t0.f, null));
        }
    }

    @Test
    public void flashShowsWhiteForFlashDelay() throws Exception {
        CameraController controller = MainActivityTest.launch("Server", MainActivityTest.freePort()).streamer.cameraController;
        controller.flash();
        assertEquals(Color.WHITE, ((ColorDrawable) controller.container.getForeground()).getColor());
        // Advancing the main looper by flashDelayMs runs the posted step that clears the
        // foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(controller.flashDelayMs));
        assertNull(controller.container.getForeground());
    }

    @Test
    public void useCasesFollowTheDisplayAndInputFormats() throws Exception {
        CameraController controller = MainActivityTest.launch("Server", MainActivityTest.freePort()).streamer.cameraController;
        // 470 x 320 is nearer 4:3 than 16:9.
        assertOutput(0, 0, controller.preview.f, controller.imageCapture.f, controller.imageAnalysis.f);
        // Preview input must be PRIVATE, capture must produce JPEG, and the capture mode option
        // must be 1.
        assertEquals(ImageFormat.PRIVATE, (int) controller.preview.f.d(r0.a, null));
        assertEquals(ImageFormat.JPEG, (int) controller.imageCapture.f.d(r0.a, null));
        assertEquals(1, (int) controller.imageCapture.f.d(o0.w, null));

        // A 1080 x 1920 display gives 1920 / 1080 ≈ 1.78, which is 16:9, so rebinding is expected
        // to set aspect ratio 1 and pass rotation 90 through.
        shadowOf(controller.previewView.getDisplay()).setRealWidth(1080);
        shadowOf(controller.previewView.getDisplay()).setRealHeight(1920);
        shadowOf(controller.previewView.getDisplay()).setRotation(Surface.ROTATION_90);
        controller.bindCameraUseCases();
        assertOutput(1, Surface.ROTATION_90, controller.preview.f, controller.imageCapture.f, controller.imageAnalysis.f);
    }

    @Test
    public void emptyAnalyzerStandsInWithoutAnalyzer() throws Exception {
        MainActivity activity = MainActivityTest.launch("Server", MainActivityTest.freePort());
        // A fresh controller has no analyzer set, but it shares the screen's provider, so captures
        // reach its bound analysis.
        CameraController controller = new CameraController(activity.previewView, activity);
        controller.cameraProvider = activity.streamer.cameraController.cameraProvider;
        controller.bindCameraUseCases();
        assertTrue(controller.imageAnalyzer instanceof EmptyAnalyzer);
        h2 image = new h2(1, 1, new byte[1]);
        controller.cameraProvider.capture(image);
        // Shutting down and awaiting termination lets any queued analysis finish before the image
        // is checked.
        controller.executor.shutdown();
        assertTrue(controller.executor.awaitTermination(5, TimeUnit.SECONDS));
        assertFalse(image.closed);
    }

    @Test
    public void liveDataRegistryHandsOutOneEntryPerKey() {
        LiveDataRegistry registry = LiveDataRegistry.getInstance();
        // Every call returns the same registry instance.
        assertSame(registry, LiveDataRegistry.getInstance());
        assertSame(registry.getLiveData("frame"), registry.getLiveData("frame"));
        // Different keys get different entries.
        assertFalse(registry.getLiveData("frame") == registry.getLiveData("state"));
    }
}
