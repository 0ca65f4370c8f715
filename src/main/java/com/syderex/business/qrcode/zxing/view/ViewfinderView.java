package com.syderex.business.qrcode.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.syderex.browser.R;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.business.qrcode.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

// This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
// transparency outside it, as well as the laser scanner animation.
public final class ViewfinderView extends View {
	
	private static final int[] SCANNER_ALPHAS = { 0, 64, 128, 192, 255, 192, 128, 64 };
	/**
	 * Redraw is requested 1 ms after each frame, so the laser advances about once per displayed
	 * frame.
	 */
	private static final long ANIMATION_DELAY = 1L;
	private static final int MAX_ALPHA = 255;// 不透明度(0-255)

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private int scannerLineY;
	private int pointCursor;
	private int scannerLineSpeed;
	private volatile Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.base);
		laserColor = resources.getColor(R.color.base);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		pointCursor = 0;
		// Capacity 5 is only an initial size; the set grows as points arrive.
		possibleResultPoints = new HashSet<>(5);
		// Laser step per frame in pixels, e.g. 6 px at 3x density.
		scannerLineSpeed = DensityUtils.dip2px(getContext(), 2.0F);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Without a camera manager or a framing rect, nothing is drawn.
		Rect frame = null;
		if (CameraManager.getInstance() != null) {
			frame = CameraManager.getInstance().getFramingRect();
		}
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four mask bands meet the frame edges with the +1 offsets, so columns left..right and
		// rows top..bottom stay uncovered.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		// While a result bitmap is shown, no redraw is scheduled, so the laser animation stops.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(MAX_ALPHA);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// Draw the corner marks around the framing rect
			paint.setColor(frameColor);
			// Corner marks sit 15 px outside the frame, 50 px long and 10 px thick. These are raw
			// pixels, not dp.
			int borderMargin = 15;
			int cornorLength = 50;
			int cornorWidth = 10;
			
			// 四个角尺寸
			canvas.drawRect(frame.left - borderMargin, frame.top - borderMargin, frame.left -borderMargin + cornorWidth,
					frame.top - borderMargin + cornorLength, paint);// 左上角竖
			canvas.drawRect(frame.left - borderMargin, frame.top - borderMargin, frame.left -borderMargin + cornorLength,
					frame.top - borderMargin + cornorWidth, paint);// 左上角横
			canvas.drawRect(frame.right + borderMargin - cornorWidth, frame.top - borderMargin, frame.right+borderMargin + 1,
					frame.top - borderMargin + cornorLength, paint);// 右上角竖
			canvas.drawRect(frame.right + borderMargin - cornorLength, frame.top - borderMargin, frame.right+borderMargin,
					frame.top - borderMargin + cornorWidth, paint);// 右上角横
			canvas.drawRect(frame.left - borderMargin, frame.bottom + borderMargin - cornorLength + 1, 
					frame.left - borderMargin + cornorWidth,frame.bottom + borderMargin + 1, paint);// 左下角竖
			canvas.drawRect(frame.left - borderMargin, frame.bottom + borderMargin - cornorWidth,
					frame.left - borderMargin + cornorLength, frame.bottom + borderMargin + 1, paint);// 左下角横
			canvas.drawRect(frame.right + borderMargin - cornorWidth, frame.bottom + borderMargin - cornorLength + 1,
					frame.right + borderMargin + 1, frame.bottom + borderMargin + 1, paint);// 右下角竖
			canvas.drawRect(frame.right + borderMargin - cornorLength, frame.bottom + borderMargin - cornorWidth ,
					frame.right + borderMargin, frame.bottom + borderMargin + 1, paint);// 右下角横

			// 扫描线
			paint.setColor(laserColor);
			// Move the "scanner line" down the rect, restarting once it passes the bottom.
			if (scannerLineY == 0)
				scannerLineY = frame.top;
			scannerLineY += scannerLineSpeed;
			if (scannerLineY >= frame.bottom) {
				scannerLineY = 0;
			}
			// The line is 3 px tall and inset from the frame's left and right edges.
			canvas.drawRect(frame.left + 2, scannerLineY - 1, frame.right - 1, scannerLineY + 2, paint);

			// Candidate points reported since the last frame are drawn solid, the frame before's faded.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setColor(resultPointColor);
				paint.setAlpha(MAX_ALPHA);
				synchronized (currentPossible) {
					for (ResultPoint point : currentPossible) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
					}
				}
			}
			if (currentLast != null) {
				paint.setColor(resultPointColor);
				paint.setAlpha(MAX_ALPHA / 2);
				synchronized (currentLast) {
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
					}
				}
			}

			// Only the frame area is invalidated, which keeps the animation loop running.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);

		}
	}

	// Called on the decode thread while onDraw reads the set on the main thread.
	public void addPossibleResultPoint(ResultPoint point) {
		Collection<ResultPoint> points = possibleResultPoints;
		synchronized (points) {
			points.add(point);
		}
	}

	/**
	 * Returns to the mask colour, corner marks and laser on the next draw.
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

}
