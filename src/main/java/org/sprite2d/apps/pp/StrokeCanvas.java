/*
 * Base view for the editor's two drawing canvases. It maps touches from view to picture
 * coordinates and builds the stroke in progress as a Path. When the finger lifts, it hands the
 * path and its paint to a Strokes object, which keeps parallel lists plus a shown count stored by
 * the subclass. Drawing scales the canvas so picture pixels fill the view, then draws the picture,
 * the first shown strokes and the live stroke. While the view is attached, a check every 50 ms
 * compares the last drawn count with the current one.
 */
package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What the editor's painter and mosaic canvases share: the picture scaled to the view, strokes
 * the finger draws over it, and a count of shown strokes (each subclass's static strokeCount)
 * that undo lowers; the view redraws when that count changes.
 */
public abstract class StrokeCanvas extends View {
    private static final long REDRAW_INTERVAL = 50L;

    private Path currentPath;
    private Paint currentPaint;
    /**
     * Starts at -1, which no count equals, so the first check after attach redraws.
     */
    private int drawnCount = -1;

    final Runnable redrawCheck = new Runnable() {
        @Override
        public void run() {
            if (drawnCount != strokes().shown()) {
                invalidate();
            }
            // Re-posts itself, so it keeps running until removeCallbacks; onDetachedFromWindow and
            // PainterCanvas.release stop it.
            postDelayed(this, REDRAW_INTERVAL);
        }
    };

    StrokeCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract Strokes strokes();

    /** The paint of a stroke that starts now. */
    abstract Paint createPaint();

    /** Tells the editor that a stroke was added. */
    abstract void onStrokeAdded();

    public void setBitmap(Bitmap bitmap) {
        strokes().picture = bitmap;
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
        // Recorded before the early return, so a canvas without a picture does not redraw on every
        // check.
        drawnCount = strokes().shown();
        Bitmap picture = strokes().picture;
        if (picture == null || picture.isRecycled() || getWidth() == 0) {
            return;
        }
        canvas.save();
        // x and y are scaled separately, so the picture is stretched to the view's shape. A
        // 1080x1920 picture in a 540x800 view scales by 0.5 and about 0.417.
        canvas.scale(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        strokes().drawTo(canvas);
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap picture = strokes().picture;
        // Returning false lets the touch pass to other views when there is nothing to paint on.
        if (picture == null || getWidth() == 0) {
            return false;
        }
        // This is the inverse of the drawing scale: with the 1080x1920 picture in a 540x800 view,
        // a touch at (270, 400) maps to (540, 960).
        float x = event.getX() * picture.getWidth() / getWidth();
        float y = event.getY() * picture.getHeight() / getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is made once per stroke, so preset changes apply only to later
                // strokes.
                currentPaint = createPaint();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // A second point at the same place gives a tap a zero-length segment, which round
                // or square caps draw as a dot.
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The null check ignores a MOVE or UP that had no DOWN before it.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    strokes().addStroke(currentPath, currentPaint);
                    currentPath = null;
                    // Called after the stroke is stored and counted, so the subclass reports undo
                    // with the new stroke already in place.
                    onStrokeAdded();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The picture and its strokes; the first shown() strokes are drawn over it.
     */
    abstract static class Strokes {
        Bitmap picture;
        /**
         * paths and paints are parallel: index i of one belongs with index i of the other, and
         * addStroke and clear keep their sizes equal.
         */
        final List<Path> paths = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        /**
         * The count may differ from the list size, so readers clamp it with Math.min. Strokes past
         * it are undone, and raising the count again shows them.
         */
        abstract int shown();

        abstract void setShown(int count);

        /** Starts over with bitmap; keepStrokes false drops all strokes. */
        void restart(Bitmap bitmap, boolean keepStrokes) {
            picture = bitmap;
            if (!keepStrokes) {
                clear();
            }
        }

        void clear() {
            paths.clear();
            paints.clear();
        }

        Bitmap render() {
            if (picture == null) {
                return null;
            }
            // Drawn at the picture's own size, not the view's, so the result keeps full
            // resolution.
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            drawTo(new Canvas(bitmap));
            return bitmap;
        }

        /** A new stroke drops the undone ones. */
        void addStroke(Path path, Paint paint) {
            // Example: 5 strokes with 3 shown; the last 2 are removed, the new stroke becomes the
            // fourth and the count becomes 4.
            int shown = Math.min(shown(), paths.size());
            while (paths.size() > shown) {
                paths.remove(paths.size() - 1);
                paints.remove(paints.size() - 1);
            }
            paths.add(path);
            paints.add(paint);
            setShown(paths.size());
        }

        void drawTo(Canvas canvas) {
            // The picture must not be null; onDraw and render check it first.
            canvas.drawBitmap(picture, 0, 0, null);
            int shown = Math.min(shown(), paths.size());
            canvas.save();
            // The clip keeps strokes that run past the picture edge, such as wide brushes at a
            // border, off the output.
            canvas.clipRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()));
            for (int i = 0; i < shown; i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.restore();
        }
    }
}
