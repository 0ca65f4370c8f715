/*
 * Hosts the mosaic editing screen. It inflates the layout, routes every button to onClick, and
 * passes brush size, cell size and the source bitmap on to the MosaicsCanvas and its thread.
 * show() makes it visible and asks the canvas thread to prepare the mosaic. confirmEdit() or
 * cancelEdit() hides it, notifies the MosaicsEditListener and clears the strokes. The width panel,
 * its arrow and both masks are shown and hidden as one group, and undo state is kept in the static
 * MosaicsCanvas.strokeCount, which every instance shares.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

import org.sprite2d.apps.pp.MosaicsCanvas;

public class MosaicsView extends RelativeLayout implements View.OnClickListener{

    /**
     * May be null. Both edit endings still hide the view, reset the counter and clear strokes
     * without it.
     */
    private MosaicsEditListener listener;

    private MosaicsBrushPoint brushPoint;
    private MosaicsCanvas canvas;

    private View widthLayout;
    private View arrow;
    private View mask;
    private View toolbarMask;
    /**
     * Read once in findViews(). handleProgress() multiplies the seek bar value by it.
     */
    private float density;

    private SeekBar widthSeekBar;
    private ImageView minSizeButton;
    private ImageView midSizeButton;
    private ImageView maxSizeButton;

    private View revertButton;

    public MosaicsView(Context context) {
        this(context, null);
    }

    public MosaicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Does the same teardown as confirmEdit() but reads no bitmap. The listener is called after
     * the view is gone and before the strokes are cleared.
     */
    public void cancelEdit() {
        hideWidthPanel();
        MosaicsCanvas.resetStrokeCount();
        setVisibility(GONE);
        MosaicsEditListener listener = this.listener;
        if (listener != null) {
            listener.onEditCancel();
        }
        setRevertEnabled(false);
        canvas.getThread().clearStrokes();
    }

    public void confirmEdit() {
        hideWidthPanel();
        // The result bitmap is read from the canvas thread before resetStrokeCount() and
        // clearStrokes() run.
        Bitmap bitmap = canvas.getThread().getBitmap();
        MosaicsCanvas.resetStrokeCount();
        setVisibility(GONE);
        MosaicsEditListener listener = this.listener;
        if (listener != null) {
            listener.onEditComplete(bitmap);
        }
        // Revert is switched off because the stroke counter was just reset to zero.
        setRevertEnabled(false);
        canvas.getThread().clearStrokes();
    }

    /**
     * Returns true when it handles the press. If the width panel is open, only the panel closes,
     * so a second press is needed to cancel the edit. It returns false when the view is not shown,
     * leaving back handling to the caller.
     */
    public boolean handleBackPressed() {
        if (mask.isShown()) {
            hideWidthPanel();
            return true;
        } else if (isShown()) {
            cancelEdit();
            return true;
        }
        return false;
    }

    /**
     * One handler for all bound children, chosen by view id. Ids with no case fall to default and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mosaics_width:
                showWidthPanel();
                break;

            case R.id.mosaics_cancel:
                cancelEdit();
                break;

            case R.id.mosaics_toolbar_mask:
            case R.id.mosaics_mask:
                hideWidthPanel();
                break;

            case R.id.mosaics_ok:
                confirmEdit();
                // Set only after confirmEdit() has already handed the bitmap to the listener.
                CropEditActivity.saved = false;
                break;

            case R.id.size_min:
                selectSize(MosaicsBrushPoint.TYPE_MIN);
                break;
            case R.id.size_mid:
                selectSize(MosaicsBrushPoint.TYPE_MID);
                break;
            case R.id.size_max:
                selectSize(MosaicsBrushPoint.TYPE_MAX);
                break;

            case R.id.btn_mosaics_revert:
                revert();
                break;
            default:
                break;
        }
    }

    public void setListener(MosaicsEditListener listener) {
        this.listener = listener;
    }

    /**
     * The same LayoutParams object is also given to the mask, so the mask covers exactly the
     * canvas area. The cast requires the canvas to have RelativeLayout params.
     */
    public void setCanvasLayout(int width, int height, int topMargin) {
        LayoutParams layoutParams = (LayoutParams) canvas.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        canvas.setLayoutParams(layoutParams);
        mask.setLayoutParams(layoutParams);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Posted, so prepareMosaic() runs on a later pass of the UI message queue, after the
        // visibility change.
        canvas.post(new Runnable() {
            @Override
            public void run() {
                canvas.getThread().prepareMosaic();
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        // The same bitmap goes to both the drawing thread and the canvas view.
        canvas.getThread().setPicture(bitmap, false);
        canvas.setBitmap(bitmap);
    }

    /**
     * Opens the brush width panel along with its arrow and both masks, then logs a statistics
     * event. Tapping either mask calls hideWidthPanel().
     */
    private void showWidthPanel() {
        widthLayout.setVisibility(VISIBLE);
        arrow.setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
        toolbarMask.setVisibility(VISIBLE);
        StatisticsHelper.onEvent("a19");
    }

    /**
     * Sets the button highlight, the preview pattern and the cell size passed to setCellSize(),
     * which is 4, 6 or 9 dp in pixels. An unknown type changes nothing and logs no event.
     */
    private void selectSize(int sizeType) {
        String mosaicsType = null;
        if (sizeType == MosaicsBrushPoint.TYPE_MIN) {
            minSizeButton.setBackgroundResource(R.drawable.icon_mosaics_selected);
            midSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            maxSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            brushPoint.setType(sizeType);
            canvas.getThread().setCellSize(DensityUtils.dip2px(getContext(), 4f));
            mosaicsType = "mosaics_type1";
        } else if (sizeType == MosaicsBrushPoint.TYPE_MID) {
            midSizeButton.setBackgroundResource(R.drawable.icon_mosaics_selected);
            minSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            maxSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            brushPoint.setType(sizeType);
            canvas.getThread().setCellSize(DensityUtils.dip2px(getContext(), 6f));
            mosaicsType = "mosaics_type2";
        } else if (sizeType == MosaicsBrushPoint.TYPE_MAX) {
            maxSizeButton.setBackgroundResource(R.drawable.icon_mosaics_selected);
            midSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            minSizeButton.setBackgroundResource(R.drawable.icon_mosaics_un_select);
            brushPoint.setType(sizeType);
            canvas.getThread().setCellSize(DensityUtils.dip2px(getContext(), 9f));
            mosaicsType = "mosaics_type3";
        }

        if (mosaicsType != null) {
            Map<String, String> values = new HashMap<>();
            values.put("mosaics_type", mosaicsType);
            StatisticsHelper.onEventWithParams("a18", values);
        }
    }

    public void setRevertEnabled(boolean enabled) {
        revertButton.setEnabled(enabled);
    }

    /**
     * Decrements MosaicsCanvas.strokeCount, never below 0. Revert is disabled when it reaches 0,
     * and the event is logged only when a decrement happened.
     */
    private void revert() {
        // The counter is static, so a revert here changes the count that every MosaicsView
        // instance sees.
        if (MosaicsCanvas.strokeCount > 0) {
            MosaicsCanvas.strokeCount--;
            if (MosaicsCanvas.strokeCount == 0) {
                setRevertEnabled(false);
            }
            StatisticsHelper.onEvent("a20");
        }
    }

    /**
     * Counterpart of showWidthPanel(). It also runs at the start of both edit endings, so the
     * panel is closed when the editor is next shown.
     */
    private void hideWidthPanel() {
        widthLayout.setVisibility(GONE);
        arrow.setVisibility(GONE);
        mask.setVisibility(GONE);
        toolbarMask.setVisibility(GONE);
    }

    /**
     * Order matters. findViews() fills the fields that bindClickListeners() and
     * setBrushLayoutSize() dereference, so running it later would throw NullPointerException.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_mosaiics, this);
        findViews();
        bindClickListeners();
        setBrushLayoutSize();
        initSeekBar();
    }

    private void initSeekBar() {
        widthSeekBar = findViewById(R.id.seekbar_mosaics_width);
        // onProgressChanged applies a new size only for user changes above 3. onStopTrackingTouch
        // applies the final position again, with fromUser forced to true.
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handleProgress(seekBar, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handleProgress(seekBar, true);
            }
        });
    }

    /**
     * Progress of 3 or less snaps the bar back to 3 and sets the minimum size of 6, even when the
     * change was not made by the user. Above 3, size = 0.9 × progress / 3 × density, with a floor
     * of 6. For example, progress 30 at density 2 gives 18, and progress 4 at density 1 gives 1.2,
     * which becomes 6.
     */
    private void handleProgress(SeekBar seekBar, boolean fromUser) {
        if (seekBar.getProgress() > 3) {
            if (fromUser) {
                float size = 0.9f * seekBar.getProgress() / 3 * density;
                if (size < 6f) size = 6f;
                canvas.setPresetSize(size);
                brushPoint.setSize(size);
                // Needed because setSize() on the preview stores the value without redrawing.
                brushPoint.postInvalidate();
            }
        } else {
            // If this changes the value, the listener fires again with 3 and comes back to this
            // branch, which sets the same values.
            seekBar.setProgress(3);
            float size = 6f;
            brushPoint.setSize(size);
            brushPoint.postInvalidate();
            canvas.setPresetSize(size);
        }
    }

    /**
     * Every control is routed to onClick(). brushPoint carries the btn_mosaics_width id, so
     * tapping the brush preview opens the width panel.
     */
    private void bindClickListeners() {
        findViewById(R.id.mosaics_cancel).setOnClickListener(this);
        findViewById(R.id.mosaics_ok).setOnClickListener(this);
        brushPoint.setOnClickListener(this);
        revertButton.setOnClickListener(this);

        mask.setOnClickListener(this);
        toolbarMask.setOnClickListener(this);
        minSizeButton.setOnClickListener(this);
        midSizeButton.setOnClickListener(this);
        maxSizeButton.setOnClickListener(this);
    }

    /**
     * Makes the preview view 34 dp square, the same box MosaicsBrushPoint uses as mSize, so its
     * centred circle fits inside the view.
     */
    private void setBrushLayoutSize() {
        ViewGroup.LayoutParams layoutParams = brushPoint.getLayoutParams();
        layoutParams.width = DensityUtils.dip2px(ForEverApp.getInstance(), 34f);
        layoutParams.height = layoutParams.width;
        brushPoint.setLayoutParams(layoutParams);
    }

    private void findViews() {
        canvas = findViewById(R.id.mosaics_canvas);
        brushPoint = findViewById(R.id.btn_mosaics_width);
        revertButton = findViewById(R.id.btn_mosaics_revert);
        widthLayout = findViewById(R.id.rl_mosaics_width);
        arrow = findViewById(R.id.mosaics_arrow);
        mask = findViewById(R.id.mosaics_mask);
        toolbarMask = findViewById(R.id.mosaics_toolbar_mask);
        minSizeButton = findViewById(R.id.size_min);
        midSizeButton = findViewById(R.id.size_mid);
        maxSizeButton = findViewById(R.id.size_max);
        density = getResources().getDisplayMetrics().density;
        // A starting canvas size of 30 matches MosaicsBrushPoint's default size, so the preview
        // and the brush agree before the seek bar is moved. Revert starts disabled.
        canvas.setPresetSize(30f);
        setRevertEnabled(false);
    }
}
