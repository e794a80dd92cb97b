/*
 * Ties a camera and a decode thread to the life of the surface. surfaceCreated opens the first
 * back-facing camera and starts a HandlerThread, surfaceChanged restarts the preview, and
 * surfaceDestroyed releases both. Frames are pulled one at a time with setOneShotPreviewCallback.
 * onPreviewFrame posts a frame to the decode thread, and the main thread then reports the result
 * and asks for the next frame, so at most one frame is in flight. The scanning and decoding flags
 * are volatile because the main and decode threads both touch them.
 */
package com.minonia.mct.sdk.controls;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that looks for a QR code in the frames it shows. Each preview frame is decoded
 * (ZXing) on a background thread, one at a time; the text of every code found is handed to the
 * Callback on the main thread while scanning is on.
 */
public class QRSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Receives the text of a recognized QR code, on the main thread.
     */
    public interface Callback {
        void onQrCodeRecognized(String qrData);
    }

    /**
     * The result and the next requestFrame are posted here, so the Callback and the camera calls
     * stay on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is reused for every frame. Only the decode thread calls it, and decode resets it
     * after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile Callback callback;
    /**
     * Starts true, so scanning begins with the first preview without any call to resumeScanning.
     */
    private volatile boolean scanning = true;
    /**
     * True from the moment a frame is handed to the decode thread until decode returns.
     * requestFrame arms no new frame while it is set.
     */
    private volatile boolean decoding = false;

    public QRSurfaceView(Context context) {
        super(context);
        init();
    }

    public QRSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ZXing looks only for QR codes, and TRY_HARDER trades decode time per frame for accuracy.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        getHolder().addCallback(this);
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Frames are no longer decoded until resumeScanning; the preview stays on.
     */
    public final void pauseScanning() {
        scanning = false;
    }

    public final void resumeScanning() {
        scanning = true;
        // Pausing breaks the chain of one-shot requests, so without this call no new frame would
        // arrive. If a decode is still running, its main-thread post re-arms the chain instead.
        requestFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new decode thread is created for each surface and quit in surfaceDestroyed.
        decodeThread = new HandlerThread("QRSurfaceView");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        try {
            // Camera.open returns null when there is no back-facing camera. The null check then
            // leaves the view blank with no preview.
            camera = Camera.open();
            if (camera != null) {
                // Only the displayed preview is rotated. The frame bytes passed to decode keep the
                // sensor orientation.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException | RuntimeException e) {
            // no usable camera: the view stays blank and nothing is scanned
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            camera.startPreview();
            // Arms the first frame after a (re)start. It does nothing while a decode is in flight,
            // whose completion re-arms it instead.
            requestFrame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
        if (decodeThread != null) {
            // Nulling decodeHandler makes onPreviewFrame drop any frame that arrives after the
            // thread has been quit.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    private void releaseCamera() {
        Camera current = camera;
        // camera is cleared before release, so requestFrame and surfaceChanged stop using it
        // immediately.
        camera = null;
        if (current != null) {
            // The one-shot callback is cleared before stopPreview, so no further frame is
            // delivered to this view.
            current.setOneShotPreviewCallback(null);
            current.stopPreview();
            current.release();
        }
    }

    /**
     * Asks the camera for the next preview frame.
     */
    private void requestFrame() {
        Camera current = camera;
        // A frame is requested only with an open camera, scanning on and no decode pending, which
        // keeps the pipeline to one frame at a time.
        if (current != null && scanning && !decoding) {
            current.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        Handler handler = decodeHandler;
        // A dropped frame issues no new request, so the chain stops here until resumeScanning or
        // surfaceChanged calls requestFrame again.
        if (!scanning || data == null || handler == null || cam == null) {
            return;
        }
        // The size is read for each frame, so decode always matches the current preview size.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set on the main thread before posting, so no requestFrame in between can arm a second
        // frame.
        decoding = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared on the decode thread before the main-thread post, so the requestFrame
                // there sees it as false.
                decoding = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callback current = callback;
                        // scanning is checked again because pauseScanning may have been called
                        // while this frame was being decoded.
                        if (text != null && scanning && current != null) {
                            current.onQrCodeRecognized(text);
                        }
                        // Runs with or without a result, which keeps frames coming. When paused or
                        // without a camera it does nothing.
                        requestFrame();
                    }
                });
            }
        });
    }

    /**
     * @return the text of the QR code in the frame (NV21, luminance first), or null when there is
     *         none
     */
    private String decode(byte[] yuv, int width, int height) {
        // The crop is the whole frame. ZXing reads only the first width times height bytes, which
        // form the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A frame with no code, or with one that fails its checksum or format checks, raises a
            // ReaderException and yields null.
            Result result = reader.decode(bitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after both success and failure, so no state from one frame carries into the
            // next.
            reader.reset();
        }
    }
}
