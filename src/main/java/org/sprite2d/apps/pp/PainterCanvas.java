package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Painting canvas of the screenshot editor. The finger draws strokes over the picture with the
 * preset brush (type 2 pen, 3 marker, 4 dashed pen), colour and size. {@link #f} is the number of
 * strokes shown: the editor's undo lowers it, a new stroke drops the undone ones.
 */
public class PainterCanvas extends View {
    /** Strokes shown (undo depth). */
    public static int f;
    private static final long REDRAW_INTERVAL = 50L;

    /** Save finished. */
    public interface e {
        void complete();
    }

    private final PainterThread thread = new PainterThread();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int presetType = 2;
    private int presetColor = 0xffff0000;
    private float presetSize = 14.5f;
    private Path currentPath;
    private Paint currentPaint;
    private int drawnCount = -1;

    private final Runnable redrawCheck = new Runnable() {
        @Override
        public void run() {
            if (drawnCount != f) {
                invalidate();
            }
            postDelayed(this, REDRAW_INTERVAL);
        }
    };

    public PainterCanvas(Context context) {
        this(context, null);
    }

    public PainterCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the undo depth; the next picture starts without strokes. */
    public static void b() {
        f = 0;
    }

    public PainterThread getThread() {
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

    public void setBitmap(Bitmap bitmap) {
        thread.picture = bitmap;
        invalidate();
    }

    /**
     * Writes the current picture as PNG to path (called off the main thread); complete() runs on
     * the main thread once the file is written.
     */
    public void g(String path, final e listener) throws Exception {
        Bitmap bitmap = thread.r();
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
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
    public void e() {
        removeCallbacks(redrawCheck);
        thread.strokes.clear();
        thread.picture = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (thread.picture == null && getContext() instanceof org.sprite2d.apps.pp.e) {
            Bitmap bitmap = ((org.sprite2d.apps.pp.e) getContext()).q();
            if (bitmap != null && !bitmap.isRecycled()) {
                thread.B(bitmap, false);
            }
        }
        post(redrawCheck);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(redrawCheck);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawnCount = f;
        Bitmap picture = thread.picture;
        if (picture == null || picture.isRecycled() || getWidth() == 0) {
            return;
        }
        canvas.save();
        canvas.scale(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        thread.drawTo(canvas);
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap picture = thread.picture;
        if (picture == null || getWidth() == 0) {
            return false;
        }
        float x = event.getX() * picture.getWidth() / getWidth();
        float y = event.getY() * picture.getHeight() / getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPaint = createPaint();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    thread.addStroke(currentPath, currentPaint);
                    currentPath = null;
                    if (getContext() instanceof com.edmodo.cropper.a.a_2) {
                        ((com.edmodo.cropper.a.a_2) getContext()).m(true);
                    }
                    if (getContext() instanceof org.sprite2d.apps.pp.e) {
                        ((org.sprite2d.apps.pp.e) getContext()).p(false);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private Paint createPaint() {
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
            paint.setPathEffect(new DashPathEffect(new float[]{presetSize * 2, presetSize * 1.5f}, 0));
        }
        return paint;
    }

    /**
     * The picture and its strokes; r() renders the first f strokes over the picture.
     */
    public static class PainterThread {
        private Bitmap picture;
        private final List<Path> strokes = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();

        /** Starts over with bitmap; keepStrokes false drops all strokes. */
        public void B(Bitmap bitmap, boolean keepStrokes) {
            picture = bitmap;
            if (!keepStrokes) {
                strokes.clear();
                paints.clear();
            }
        }

        public Bitmap r() {
            if (picture == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            drawTo(new Canvas(bitmap));
            return bitmap;
        }

        void addStroke(Path path, Paint paint) {
            int shown = Math.min(f, strokes.size());
            while (strokes.size() > shown) {
                strokes.remove(strokes.size() - 1);
                paints.remove(paints.size() - 1);
            }
            strokes.add(path);
            paints.add(paint);
            f = strokes.size();
        }

        void drawTo(Canvas canvas) {
            canvas.drawBitmap(picture, 0, 0, null);
            int shown = Math.min(f, strokes.size());
            canvas.save();
            canvas.clipRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()));
            for (int i = 0; i < shown; i++) {
                canvas.drawPath(strokes.get(i), paints.get(i));
            }
            canvas.restore();
        }
    }
}
