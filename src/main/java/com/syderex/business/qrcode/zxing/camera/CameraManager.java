/*
 * Supplies the scanner's preview frames. openDriver turns an image file, or a uniform square
 * bitmap, into one YUV buffer. Each requestPreviewFrame call then posts that same buffer to the
 * given handler after a delay, but only while previewing. The required order is init, openDriver,
 * startPreview, then repeated requestPreviewFrame calls. closeDriver drops the buffer, so the next
 * startPreview needs another openDriver. getFramingRect computes the viewfinder square once and
 * caches it.
 */
package com.syderex.business.qrcode.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;

import com.syderex.business.qrcode.zxing.codec.QrCodeHelper;

/**
 * Stand-in for the camera device (the host has none). It keeps the scanner's own code path: the
 * preview is "opened", frames are requested and handed to the decode handler as YUV420SP data,
 * exactly as a camera preview callback would deliver them. The picture the camera sees is an image
 * file named by the system property {@link #FRAME_PROPERTY}; without it every frame is blank.
 */
public final class CameraManager {
    public static final String FRAME_PROPERTY = "qrcode.camera.frame";
    /** One frame about every 100 ms, like a slow preview. */
    private static final long FRAME_INTERVAL = 100L;
    private static final int BLANK_SIZE = 240;

    /**
     * Created by the first init call and never replaced. Later init calls leave it as is.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Rect framingRect;
    private boolean previewing;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /** Opens the device: loads the picture in front of the camera. */
    public void openDriver() {
        Bitmap bitmap = null;
        String path = System.getProperty(FRAME_PROPERTY);
        if (path != null) {
            // An unreadable file ends up the same as no property: decodeStream may return null,
            // and an IOException sets null.
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            // The fallback is a BLANK_SIZE square filled with one color, so frames have no code
            // and decoding keeps missing.
            bitmap = Bitmap.createBitmap(BLANK_SIZE, BLANK_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff808080);
        }
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        frame = QrCodeHelper.bitmapToYuv(bitmap);
    }

    public void closeDriver() {
        stopPreview();
        // With no frame, startPreview leaves previewing false until openDriver runs again.
        frame = null;
    }

    public void startPreview() {
        previewing = frame != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * Delivers the next frame to handler as message what (arg1 = width, arg2 = height, obj = data).
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing && handler != null) {
            // One message is sent per call, always with the same shared array. The loop only
            // continues if the receiver calls again.
            handler.sendMessageDelayed(handler.obtainMessage(what, frameWidth, frameHeight, frame), FRAME_INTERVAL);
        }
    }

    /** The square in the middle of the screen that the viewfinder draws; 5/8 of the shorter side. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // On a 1080 × 1920 screen, size = 1080 × 5 / 8 = 675, left = (1080 - 675) / 2 = 202
            // and top = (1920 - 675) / 3 = 415. The square sits a third of the way down, not at
            // the true center.
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            // The rectangle is cached from the first call's display metrics and is not recomputed
            // later.
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
