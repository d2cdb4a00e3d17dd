/*
 * Sets up a camera session for a PreviewView. startCamera moves the preview view to the bottom of
 * its parent, then fetches the camera provider asynchronously and, on the main thread, binds
 * preview, capture and analysis use cases to the context. bindCameraUseCases needs cameraProvider
 * set and the view attached to a display, which is why it runs only from the provider callback.
 * Analysis frames go to imageAnalyzer on the single-thread executor, which callers also use to
 * queue work behind pending frames. flash needs container, which only reattachPreviewView assigns.
 */
package app.camera;

import a.a.a.b.j_2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;

import b.b.k.i_2;
import b.e.b.b3.c1;
import b.e.b.b3.f1;
import b.e.b.b3.h0;
import b.e.b.b3.j0;
import b.e.b.b3.o0;
import b.e.b.b3.r0;
import b.e.b.b3.s1.e.e_2;
import b.e.b.b3.t0;
import b.e.b.b3.x0;
import b.e.b.n1;
import b.e.b.n2;
import b.e.b.o1;
import b.e.b.v1;
import b.e.b.w1;
import b.e.b.z1;
import b.e.c.c_2;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraController {


    /**
     * Assigned in the provider callback of loadCameraProvider and null until then.
     */
    public c_2 cameraProvider;

    public z1 imageCapture;

    public n2 preview;

    public v1 imageAnalysis;

    /**
     * Read once per bind by bindCameraUseCases, so it must be set before the camera starts;
     * reassigning it later has no effect until the next bind.
     */
    public v1.a_2 imageAnalyzer;

    /**
     * Passed to the camera selector; loadCameraProvider overwrites it with LENS_FACING_BACK just
     * before each bind.
     */
    public int lensFacing;

    public Context context;

    /**
     * A single thread, so analyzer callbacks run one at a time in submission order.
     */
    public ExecutorService executor;

    public z1.m analyzer;

    public PreviewView previewView;

    public ViewGroup container;


    /**
     * Reference ratios compared with the display's long-to-short side ratio to pick
     * targetAspectRatio.
     */
    public double ratio4To3 = 4.0 / 3;
    public double ratio16To9 = 16.0 / 9;


    public final Long shortDelayMs = 100L;
    /**
     * How long flash keeps the white overlay, in milliseconds.
     */
    public final Long flashDelayMs = 50L;


    public CameraController(PreviewView previewView, Context context) {
        this.previewView = previewView;
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Runs on the main thread from the provider callback with cameraProvider already set; it
     * unbinds everything first, so a repeated call replaces the previous session instead of adding
     * to it.
     */
    public final void bindCameraUseCases() {
        h0.c_2 priority = h0.c_2.OPTIONAL;

        //返回显示宽高的结构
        DisplayMetrics metrics = new DisplayMetrics();
        previewView.getDisplay().getRealMetrics(metrics);
        // Worked example: a 2400x1080 display gives 2.22, which is 0.44 from 16:9 and 0.89 from
        // 4:3, so targetAspectRatio becomes 1; a 1280x960 display gives exactly 4:3 and so 0.
        double displayRatio = (double) Math.max(metrics.widthPixels, metrics.heightPixels) / Math.min(metrics.widthPixels, metrics.heightPixels);  //长边与短边之比
        //更接近4:3取0，否则取1
        int targetAspectRatio = Math.abs(displayRatio - ratio4To3) <= Math.abs(displayRatio - ratio16To9) ? 0 : 1;
        // The same ratio and rotation are written into all three configs under the same t0 keys.
        int rotation = previewView.getDisplay().getRotation();


        //设置摄像头 选择使用后置摄像头还是前置摄像头
        LinkedHashSet<n1> linkedHashSet = new LinkedHashSet<>();
        linkedHashSet.add(new x0(this.lensFacing));
        o1 cameraSelector = new o1(linkedHashSet);


        //预览界面相关配置
        n2.c_2 previewBuilder = new n2.c_2(c1.B());
        // Every option in this method is written with the OPTIONAL priority chosen above.
        previewBuilder.a.D(t0.e, priority, targetAspectRatio);
        previewBuilder.a.D(t0.f, priority, rotation);
        // This method writes only t0.e, so the throw is reached only if t0.g is already non-null
        // in the store.
        if (previewBuilder.a.d(t0.e, null) != null && previewBuilder.a.d(t0.g, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
        if (previewBuilder.a.d(f1.x, null) != null) {
            previewBuilder.a.D(r0.a, priority, ImageFormat.YUV_420_888);
        } else {
            previewBuilder.a.D(r0.a, priority, ImageFormat.PRIVATE);
        }
        preview = new n2(previewBuilder.b());


        //数据捕获的相关用例
        z1.e_2 captureBuilder = new z1.e_2(c1.B());
        captureBuilder.a.D(o0.w, priority, 1);
        captureBuilder.a.D(t0.e, priority, targetAspectRatio);
        captureBuilder.a.D(t0.f, priority, rotation);
        if (captureBuilder.a.d(t0.e, null) != null && captureBuilder.a.d(t0.g, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
        // Capture format is chosen in order: a value under o0.A wins, but only alongside an empty
        // o0.z, checked through j_2.j with the message shown; a value under o0.z alone selects
        // YUV_420_888; with neither, JPEG.
        Integer bufferFormat = captureBuilder.a.d(o0.A, null);

        if (bufferFormat != null) {
            j_2.j(captureBuilder.a.d(o0.z, null) == null, "Cannot set buffer format with CaptureProcessor defined.");
            captureBuilder.a.D(r0.a, priority, bufferFormat);
        } else if (captureBuilder.a.d(o0.z, null) != null) {
            captureBuilder.a.D(r0.a, priority, ImageFormat.YUV_420_888);
        } else {
            captureBuilder.a.D(r0.a, priority, ImageFormat.JPEG);
        }


        imageCapture = new z1(captureBuilder.b());


        //图像分析的相关用例
        v1.c_2 analysisBuilder = new v1.c_2(c1.B());
        analysisBuilder.a.D(t0.e, priority, targetAspectRatio);
        analysisBuilder.a.D(t0.f, priority, rotation);
        if (analysisBuilder.a.d(t0.e, null) != null && analysisBuilder.a.d(t0.g, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
        imageAnalysis = new v1(analysisBuilder.b());


        // Keeps the frame callback non-null when no analyzer was set; VideoStreamer sets
        // FrameSource before the camera starts.
        if (imageAnalyzer == null) {
            imageAnalyzer = new EmptyAnalyzer();
        }

        //设置摄像头采集数据的回调及执行线程
        v1 analysis = imageAnalysis;
        v1.a_2 currentAnalyzer = imageAnalyzer;
        synchronized (analysis.j) {
            analysis.i.g();
            w1 analyzerWrapper = analysis.i;
            // Each frame is routed through analysis.x with the captured analyzer, and the wrapper
            // runs it on executor.
            v1.a_2 wrappedAnalyzer = image -> analysis.x(currentAnalyzer, image);
            synchronized (analyzerWrapper.d) {
                analyzerWrapper.a_5 = wrappedAnalyzer;
                analyzerWrapper.c = executor;
            }
            // analysis.j() is called only while k is still null, so only the first analyzer set on
            // this use case triggers it; k is set afterwards.
            if (analysis.k == null) {
                analysis.j();
            }
            analysis.k = currentAnalyzer;
        }


        //开启摄像头采集数据
        cameraProvider.c();  //先解绑之前绑定的用例
        // context is cast to i_2, so it must be an instance of that type or this throws
        // ClassCastException; all three use cases share the one selector.
        cameraProvider.a((i_2) context, cameraSelector, preview, imageCapture, imageAnalysis);


        j_2.l();
        previewView.removeAllViews();  //清除之前的所有子视图

        // Hands each surface request from preview to the PreviewView.
        n2.e_2 previewSurfaceProvider = request -> previewView.f(request);

        j_2.l();
        //设置预览界面的回调
        preview.k = previewSurfaceProvider;
        preview.l = n2.q;
        preview.j();
        CallbackToFutureAdapter.Completer pendingCompleter = preview.m;
        // A completer left waiting in preview.m receives the new provider pair and is then
        // cleared, so it is not completed again on a later bind.
        if (pendingCompleter != null) {
            pendingCompleter.set(new Pair<>(preview.k, preview.l));
            preview.m = null;
        } else if (preview.n != null) {
            preview.b_4 = preview.u(preview.e(), ((f1) preview.f), preview.n).e();
        }

        j0 pendingSurface = preview.o;
        if (pendingSurface != null) {
            pendingSurface.a();
        }

        preview.l();
    }


    /**
     * container is assigned only in reattachPreviewView, so flash works only after startCamera;
     * the white foreground is cleared flashDelayMs (50 ms) later through the container's message
     * queue.
     */
    public void flash() {
        container.setForeground(new ColorDrawable(Color.WHITE));
        container.postDelayed(() -> container.setForeground(null), flashDelayMs);
    }

    /**
     * Must run once previewView is attached, since the steps below read its display and parent;
     * VideoStreamer posts it to the view for that reason.
     */
    public void startCamera() {
        previewView.getDisplay().getDisplayId();
        reattachPreviewView();
        loadCameraProvider();
    }

    public void reattachPreviewView() {
        // The parent must be a ViewGroup; re-adding at index 0 makes the preview the first child,
        // drawn beneath its siblings.
        container = (ViewGroup) previewView.getParent();
        container.removeView(previewView);
        container.addView(previewView, 0);
    }

    public final void loadCameraProvider() {
        // The provider lookup completes asynchronously; the listener below does the binding once
        // the future is done.
        ListenableFuture<c_2> providerFuture = c_2.b(context);
        Runnable onProviderReady = () -> {
            try {

                this.cameraProvider = providerFuture.get();
                // The back camera is forced before each bind, overriding any earlier lensFacing
                // value.
                this.lensFacing = CameraCharacteristics.LENS_FACING_BACK;
                this.bindCameraUseCases();
            } catch (ExecutionException ee) {
                // On failure the error is only printed, cameraProvider keeps its previous value
                // and nothing is bound.
                ee.printStackTrace();
            }
            catch (InterruptedException ei){
                ei.printStackTrace();
            }
        };

        Executor mainExecutor = ContextCompat.getMainExecutor(context);
        // The cast requires c_2.b to return an e_2; the listener is added to its a_5 member and
        // runs on the main thread through mainExecutor.
        e_2 futureImpl = (e_2) providerFuture;
        futureImpl.a_5.addListener(onProviderReady, mainExecutor);
    }
}
