package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Mosaic canvas of the screenshot editor: the finger paints a pixelated copy of the picture
 * (cells of j() pixels) with a brush of the preset size. {@link #f} is the number of strokes
 * shown: the panel's undo lowers it, a new stroke drops the undone ones.
 */
public class MosaicsCanvas extends View {
    /** Strokes shown (undo depth). */
    public static int f;
    private static final long REDRAW_INTERVAL = 50L;

    private final MosaicsThread thread = new MosaicsThread();
    private float presetSize = 30f;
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

    public MosaicsCanvas(Context context) {
        this(context, null);
    }

    public MosaicsCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        thread.cellSize = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    /** Clears the undo depth. */
    public static void b() {
        f = 0;
    }

    public MosaicsThread getThread() {
        return thread;
    }

    public void setPresetSize(float size) {
        presetSize = size;
    }

    public void setBitmap(Bitmap bitmap) {
        thread.picture = bitmap;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
                currentPaint = thread.createPaint(presetSize);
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
                        ((com.edmodo.cropper.a.a_2) getContext()).s(true);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The picture, its pixelated copy and the mosaic strokes.
     */
    public static class MosaicsThread {
        private Bitmap picture;
        private Bitmap mosaic;
        private int cellSize;
        private final List<Path> strokes = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();

        /** Starts over with bitmap; keepStrokes false drops all strokes. */
        public void E(Bitmap bitmap, boolean keepStrokes) {
            picture = bitmap;
            mosaic = null;
            if (!keepStrokes) {
                strokes.clear();
                paints.clear();
            }
        }

        /** Prepares the pixelated copy when the panel shows. */
        public void H() {
            if (picture != null && mosaic == null) {
                mosaic = pixelate(picture, cellSize);
            }
        }

        /** Cell size in pixels for the next strokes. */
        public void j(int size) {
            if (size > 0 && size != cellSize) {
                cellSize = size;
                mosaic = null;
            }
        }

        /** Drops the strokes when an edit ends. */
        public void C() {
            strokes.clear();
            paints.clear();
        }

        /** The picture with the shown strokes. */
        public Bitmap t() {
            if (picture == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            drawTo(new Canvas(bitmap));
            return bitmap;
        }

        Paint createPaint(float size) {
            H();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size);
            if (mosaic != null) {
                paint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            return paint;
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
            for (int i = 0; i < shown; i++) {
                canvas.drawPath(strokes.get(i), paints.get(i));
            }
        }

        /** Each cell takes the colour of its centre pixel. */
        private static Bitmap pixelate(Bitmap source, int cell) {
            int width = source.getWidth();
            int height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] out = new int[width * height];
            for (int top = 0; top < height; top += cell) {
                for (int left = 0; left < width; left += cell) {
                    int color = pixels[Math.min(height - 1, top + cell / 2) * width + Math.min(width - 1, left + cell / 2)];
                    for (int y = top; y < Math.min(height, top + cell); y++) {
                        for (int x = left; x < Math.min(width, left + cell); x++) {
                            out[y * width + x] = color;
                        }
                    }
                }
            }
            return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
