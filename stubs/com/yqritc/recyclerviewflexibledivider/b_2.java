/*
 * Stand-in for RecyclerView-FlexibleDivider, not the real library: HorizontalDividerItemDecoration's
 * builder under its obfuscated names (a_2 = Builder, D = marginResId, y = build).
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;

public class b_2 {
    public static class a_2 extends HorizontalDividerItemDecoration.Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2 D(int leftMarginId, int rightMarginId) {
            marginResId(leftMarginId, rightMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration y() {
            return build();
        }
    }
}
