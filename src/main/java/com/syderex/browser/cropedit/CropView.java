/*
 * Wraps a CropImageView with confirm and cancel buttons and reports the outcome to a single
 * CropResultListener set by the host. Confirming passes the cropped image to onResult and always
 * clears CropEditActivity.saved, even when no callback is set; cancelling only calls onCancel.
 * Fast repeat taps are ignored.
 */
package com.syderex.browser.cropedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.syderex.browser.R;
import com.syderex.browser.utils.ClickUtils;

public class CropView extends RelativeLayout implements View.OnClickListener {
    private View okButton;
    private View cancelButton;
    private CropImageView cropImageView;
    private CropResultListener callback;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_crop, this);
        bindViews();
    }

    private void bindViews() {
        cropImageView = findViewById(R.id.cropview);
        okButton = findViewById(R.id.iv_ok);
        cancelButton = findViewById(R.id.iv_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A later call replaces the earlier listener; with null, confirm and cancel report nothing.
     */
    public void setCallback(CropResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_ok:
                if (callback != null) {
                    callback.onResult(cropImageView.getCroppedImage());
                }
                CropEditActivity.saved = false;
                break;
            case R.id.iv_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
        }
    }

    /**
     * The host passes the canvas bitmap here before showing this view.
     */
    public void setImageBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
    }
}
