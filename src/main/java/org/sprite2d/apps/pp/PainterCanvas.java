/*
 * Lets the finger draw coloured strokes over the picture, renders the picture with its shown
 * strokes into a new bitmap, and writes that bitmap to a PNG file. StrokeCanvas handles touch,
 * scaling and redraw. PainterThread owns the picture and the stroke lists. The shown count sits in
 * the static strokeCount, shared by every instance and by any code that undoes by lowering it. On
 * attach the canvas takes the host's cached picture if it has none, and after each stroke it tells
 * the host that undo is possible and the picture is unsaved.
 */
package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.FileOutputStream;

/**
 * Painting canvas of the screenshot editor. The finger draws strokes over the picture with the
 * preset brush (type 2 pen, 3 marker, 4 dashed pen), colour and size. {@link #strokeCount} is the
 * number of strokes shown: the editor's undo lowers it, a new stroke drops the undone ones.
 */
public class PainterCanvas extends StrokeCanvas {
    /** Strokes shown (undo depth). */
    public static int strokeCount;

    /** Save finished. */
    public interface SaveListener {
        void complete();
    }

    private final PainterThread thread = new PainterThread();
    /**
     * A main-looper handler lets save run on any thread and still report completion on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only types 3 and 4 change the paint, so 2 and any other value give the plain round pen.
     */
    private int presetType = 2;
    private int presetColor = Color.RED;
    private float presetSize = 14.5f;

    public PainterCanvas(Context context) {
        this(context, null);
    }

    public PainterCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the undo depth; the next picture starts without strokes. */
    public static void resetStrokeCount() {
        strokeCount = 0;
    }

    public PainterThread getThread() {
        return thread;
    }

    @Override
    Strokes strokes() {
        return thread;
    }

    public void setPresetType(int type) {
        presetType = type;
    }

    public void setPresetColor(int color) {
        presetColor = color;
    }

    public void setPresetSize(float size) {
        presetSize = size;
    }

    /**
     * Writes the current picture as PNG to path (called off the main thread); complete() runs on
     * the main thread once the file is written.
     */
    public void save(String path, final SaveListener listener) throws Exception {
        // Renders a new picture-sized bitmap from the picture and the first strokeCount strokes.
        // With no picture, render returns null and compress throws NullPointerException after the
        // file has been opened.
        Bitmap bitmap = thread.getBitmap();
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws; the exception then
            // propagates and the listener is not called.
            out.close();
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.complete();
                }
            });
        }
    }

    /** Releases the picture and the strokes. */
    public void release() {
        // Stops the redraw poll before dropping the data. strokeCount is left alone;
        // resetStrokeCount clears it.
        removeCallbacks(redrawCheck);
        thread.clear();
        thread.picture = null;
    }

    @Override
    protected void onAttachedToWindow() {
        // Only an empty canvas is filled, so a picture set earlier survives re-attachment. A
        // recycled cached bitmap is skipped.
        if (thread.picture == null && getContext() instanceof EditorHost) {
            Bitmap bitmap = ((EditorHost) getContext()).getCachedBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // This clears the lists but not strokeCount. drawTo and addStroke cap the count at
                // the list size: with a count of 5 and no paths, 0 are drawn, and the next stroke
                // sets the count to 1.
                thread.setPicture(bitmap, false);
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    void onStrokeAdded() {
        if (getContext() instanceof RevertStateListener) {
            ((RevertStateListener) getContext()).setPaintRevertEnabled(true);
        }
        if (getContext() instanceof EditorHost) {
            ((EditorHost) getContext()).setSaved(false);
        }
    }

    @Override
    Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(presetColor);
        paint.setStrokeWidth(presetSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (presetType == 3) {
            // marker: half transparent, twice as wide, square ends
            paint.setAlpha(0x80);
            paint.setStrokeWidth(presetSize * 2);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else if (presetType == 4) {
            // Dashes are twice the size long with gaps of 1.5 times the size: at 14.5, that is 29
            // on and 21.75 off, in picture pixels. Round caps add half the width to each dash end,
            // so the visible gap is about 21.75 - 14.5 = 7.25.
            paint.setPathEffect(new DashPathEffect(new float[]{presetSize * 2, presetSize * 1.5f}, 0));
        }
        return paint;
    }

    /**
     * The picture and its strokes; getBitmap() renders the first strokeCount strokes over the picture.
     */
    public static class PainterThread extends Strokes {
        @Override
        int shown() {
            return strokeCount;
        }

        @Override
        void setShown(int count) {
            strokeCount = count;
        }

        /** Starts over with bitmap; keepStrokes false drops all strokes. */
        public void setPicture(Bitmap bitmap, boolean keepStrokes) {
            restart(bitmap, keepStrokes);
        }

        public Bitmap getBitmap() {
            return render();
        }
    }
}
