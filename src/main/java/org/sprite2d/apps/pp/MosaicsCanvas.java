/*
 * Each stroke's paint is a shader over a pixelated copy of the picture, so the finger reveals
 * mosaic cells wherever it passes. StrokeCanvas handles touch and drawing. MosaicsThread holds the
 * picture, the stroke lists and the lazily built pixelated bitmap. The shown count lives in the
 * static strokeCount, which every instance shares. The pixelated copy is built at the start of a
 * stroke whenever the picture or the cell size has changed.
 */
package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Mosaic canvas of the screenshot editor: the finger paints a pixelated copy of the picture
 * (cells of setCellSize() pixels) with a brush of the preset size. {@link #strokeCount} is the
 * number of strokes shown: the panel's undo lowers it, a new stroke drops the undone ones.
 */
public class MosaicsCanvas extends StrokeCanvas {
    /** Strokes shown (undo depth). */
    public static int strokeCount;

    private final MosaicsThread thread = new MosaicsThread();
    private float presetSize = 30f;

    public MosaicsCanvas(Context context) {
        this(context, null);
    }

    public MosaicsCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default cell is 6 dp, measured in picture pixels; at density 3 that is 18.
        thread.cellSize = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    /** Clears the undo depth. */
    public static void resetStrokeCount() {
        strokeCount = 0;
    }

    public MosaicsThread getThread() {
        return thread;
    }

    @Override
    Strokes strokes() {
        return thread;
    }

    public void setPresetSize(float size) {
        presetSize = size;
    }

    @Override
    Paint createPaint() {
        // The copy is built before the shader below reads it. With no picture, mosaic stays null
        // and the paint gets no shader.
        thread.prepareMosaic();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(presetSize);
        if (thread.mosaic != null) {
            // Strokes are drawn in picture coordinates, and the shader maps the mosaic at those
            // same coordinates, so each stroke shows the cells lying under it. Each Paint keeps
            // its own shader, so later cell-size changes leave earlier strokes as they were.
            paint.setShader(new BitmapShader(thread.mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    @Override
    void onStrokeAdded() {
        // Unlike PainterCanvas, a mosaic stroke does not mark the picture unsaved.
        if (getContext() instanceof RevertStateListener) {
            ((RevertStateListener) getContext()).setMosaicsRevertEnabled(true);
        }
    }

    /**
     * The picture, its pixelated copy and the mosaic strokes.
     */
    public static class MosaicsThread extends Strokes {
        private Bitmap mosaic;
        private int cellSize;

        @Override
        int shown() {
            // Because the count is class-wide, a change to strokeCount made elsewhere is picked up
            // by StrokeCanvas's redraw poll.
            return strokeCount;
        }

        @Override
        void setShown(int count) {
            strokeCount = count;
        }

        /** Starts over with bitmap; keepStrokes false drops all strokes. */
        public void setPicture(Bitmap bitmap, boolean keepStrokes) {
            // Clearing the copy makes prepareMosaic rebuild it from the new picture before the
            // next stroke.
            mosaic = null;
            restart(bitmap, keepStrokes);
        }

        /** Prepares the pixelated copy when the panel shows. */
        public void prepareMosaic() {
            if (picture != null && mosaic == null) {
                mosaic = pixelate(picture, cellSize);
            }
        }

        /** Cell size in pixels for the next strokes. */
        public void setCellSize(int size) {
            // Zero, negative and unchanged sizes are ignored; a real change only drops the copy,
            // so the next stroke rebuilds it.
            if (size > 0 && size != cellSize) {
                cellSize = size;
                mosaic = null;
            }
        }

        /** Drops the strokes when an edit ends. */
        public void clearStrokes() {
            clear();
        }

        /** The picture with the shown strokes. */
        public Bitmap getBitmap() {
            return render();
        }

        /** Each cell takes the colour of its centre pixel. */
        private static Bitmap pixelate(Bitmap source, int cell) {
            int width = source.getWidth();
            int height = source.getHeight();
            int[] pixels = new int[width * height];
            // Two int arrays of width*height are held; a 1080x1920 picture takes 2,073,600 ints,
            // about 8.3 MB, for each.
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] out = new int[width * height];
            // Walks the picture block by block, samples one pixel near each block's centre and
            // fills the block with it. Edge blocks are cut to the picture, and the sample is
            // clamped to the last row and column. Example: width 10 and cell 4 give blocks at x 0,
            // 4 and 8; the last block samples x min(9, 10) = 9 and fills x 8 and 9.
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
            // The result is a new ARGB_8888 bitmap; the source is only read.
            return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
