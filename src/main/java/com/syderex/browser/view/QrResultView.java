/*
 * A panel that shows a scanned text result and passes its three buttons to a TextInputListener
 * delegate: open the text, copy it, or scan again. showResult puts the same string in a visible
 * and an invisible text view. After a delay it compares their heights to choose whether the "more"
 * marker shows. hideResult just sets the panel to GONE.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.TextInputListener;

/**
 * 扫码结果.
 */
public class QrResultView extends RelativeLayout implements View.OnClickListener {
    private String resultString;
    private TextInputListener delegate;
    private TextView resultText;
    private TextView resultTextInvisible;

    public QrResultView(Context context) {
        this(context, null);
    }

    public QrResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * inflate attaches view_qr_result to this layout, so the findViewById lookups that follow must
     * come after it.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_qr_result, this);
        resultText = findViewById(R.id.result_text);
        resultTextInvisible = findViewById(R.id.result_text_invisible);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
    }

    public void hideResult() {
        setVisibility(GONE);
    }

    /**
     * A null text leaves the text views and the more marker as they were but still shows the
     * panel. resultString then becomes null and is handed to the delegate as null on clicks.
     */
    public void showResult(String text, Bitmap bitmap) {
        this.resultString = text;
        if(resultString != null) {
            resultText.setText(resultString);
            resultTextInvisible.setText(resultString);
            // The 200ms delay gives layout time to size both views. The marker shows only when the
            // invisible copy lays out taller than the visible view, for example 120px against
            // 60px.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(resultTextInvisible.getHeight() > resultText.getHeight()) {
                        findViewById(R.id.text_more).setVisibility(VISIBLE);
                    } else {
                        findViewById(R.id.text_more).setVisibility(GONE);
                    }
                }
            }, 200);

        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Button clicks do nothing while no delegate is set.
        switch (v.getId()) {
            case R.id.btn_search:
                if(delegate != null) {
                    delegate.onOpen(resultString);
                }
                break;

            case R.id.btn_return:
                if(delegate != null) {
                    delegate.onScanAgain();
                }
                break;

            case R.id.btn_copy:
                if(delegate != null) {
                    delegate.onCopy(resultString);
                }
                break;

            default:
                break;

        }
    }

    public void setResultDelegate(TextInputListener delegate) {
        this.delegate = delegate;
    }
}
