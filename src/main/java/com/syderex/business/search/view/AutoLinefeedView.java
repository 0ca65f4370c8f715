/*
 * Shows strings as tappable labels that flow left to right and wrap when the next one would pass
 * the view's width, keeping at most maxRows rows. setItems rebuilds one TextView per string.
 * onMeasure sizes the children at their natural size and sums the row heights. onLayout places
 * them by the same running-width rule and sets any child past the last row to GONE. A tap passes
 * the label's string to the ItemClickListener, if one is set.
 */
package com.syderex.business.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.DensityUtils;

import java.util.List;

public class AutoLinefeedView extends ViewGroup {

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        public void onItemClick(String string);
    }

    /**
     * Gap between labels, both within a row and between rows; the 10 is in dp and the two-argument
     * constructor turns it into pixels.
     */
    private int itemSpacing = 10;
    private int maxRows = 2;
    private LayoutInflater inflater;

    public AutoLinefeedView(Context context) {
        this(context, null);
    }

    /**
     * A null list is ignored and the current labels stay.
     */
    public void setItems(List<String> strings) {
        if (strings == null) {
            return;
        }
        items = strings;
        refreshItems();
    }

    /**
     * Needs items set first. The background follows the night-mode flag at build time, so a theme
     * change shows only after a rebuild.
     */
    protected void refreshItems() {
        this.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView displayView = (TextView) inflater.inflate(R.layout.item_auto_linefeed, null);
            displayView.setText(items.get(i));
            if (ConfigManager.getInstance().isNightMode()) {
                displayView.setBackgroundResource(R.color.night_black_26);
            } else {
                displayView.setBackgroundResource(R.drawable.corner_press);
            }

            displayView.setTextColor(getResources().getColor(R.color.suggest_item_textcolor_selector));
            displayView.setMaxWidth(AppConfig.screenWidth - itemSpacing * 2 - 10);
            final String text = items.get(i);
            displayView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(text);
                    }
                }
            });

            addView(displayView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int children = this.getChildCount();
        // rowTotalWidth is the current child's right edge: each child after the first adds a gap,
        // and a wrap restarts it at the child's width. Widths 100 and 80 with a 30 px gap give
        // 0..100 and 130..210.
        int lineWidth = r - l;
        int rowTotalWidth = 0;
        int rowNum = 0;
        int childTop = 0;
        for (int i = 0; i < children; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            rowTotalWidth += childWidth;
            if (i != 0) {
                rowTotalWidth += itemSpacing;
            }
            // childTop is the child's bottom edge, assuming all children share one height h. With
            // h = 40 and a 30 px gap, row 0 spans 0..40 and row 1 spans 70..110.
            childTop = rowNum * childHeight + childHeight;
            if (rowTotalWidth > lineWidth) {
                rowNum++;
                rowTotalWidth = childWidth;
                childTop = childTop + childHeight + rowNum * itemSpacing;
            } else {
                if (rowNum > 0 && rowNum < maxRows) {
                    childTop += rowNum * itemSpacing;
                }

            }
            // children beyond the last allowed row are hidden
            if (rowNum < maxRows) {
                childView.layout(rowTotalWidth - childWidth, childTop - childHeight, rowTotalWidth, childTop);
                childView.setVisibility(View.VISIBLE);
            } else {
                childView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size in every mode. Height is rows times h plus one gap per extra row,
        // so the numbers above give 40 for one row, 110 for two rows and 0 with no children.
        int lineWidth = MeasureSpec.getSize(widthMeasureSpec);
        int rowNum = 0;
        int children = this.getChildCount();
        int rowTotalWidth = 0;
        int heightTotal = 0;
        for (int i = 0; i < children; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            // A spec of 0 is UNSPECIFIED, so each child takes its natural size.
            childView.measure(0, 0);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            rowTotalWidth += childWidth;
            if (i != 0) {
                rowTotalWidth += itemSpacing;
            }
            heightTotal = rowNum * childHeight + childHeight;
            if (rowTotalWidth > lineWidth) {
                rowNum++;
                rowTotalWidth = childWidth;
                if (rowNum < maxRows) {
                    heightTotal = rowNum * childHeight + childHeight + (rowNum) * itemSpacing;
                } else {
                    // Wrapping past maxRows steps back to the last allowed row and stops, so
                    // hidden children add no height.
                    rowNum--;
                    heightTotal = rowNum * childHeight + childHeight + (rowNum) * itemSpacing;
                    break;
                }
            } else {
                if (rowNum > 0) {
                    if (rowNum < maxRows) {
                        heightTotal += (rowNum) * itemSpacing;
                    } else {
                        rowNum--;
                        heightTotal = rowNum * childHeight + childHeight + (rowNum) * itemSpacing;
                        break;
                    }
                }
            }
        }
        setMeasuredDimension(lineWidth, heightTotal);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<String> items;

    public AutoLinefeedView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflater = LayoutInflater.from(context);
        itemSpacing = DensityUtils.dpToPx(context, itemSpacing);
    }
}
