/*
 * Stand-in for XPopup, not the real library: only the attach-list popup the app builds (some builder
 * members under their obfuscated names).
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shadow behind the popup; the app turns it off, and this popup draws none. */
        public Builder P(boolean hasShadowBg) {
            return this;
        }

        /** Free the popup once dismissed; this popup is built anew for every show. */
        public Builder V(boolean destroyOnDismiss) {
            return this;
        }

        /** The view the popup hangs from. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /**
         * A list of texts, each with an icon (drawable ids; null for none), that reports the chosen
         * row. Layout ids of 0 take the built-in rows.
         */
        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener,
                                                int bindLayoutId, int bindItemLayoutId) {
            // Both layout ids are ignored here, so rows always take this stub's look, while XPopup
            // inflates those layouts when they are not 0.
            return new AttachListPopupView(context, atView, data, iconIds, listener);
        }
    }
}
