/*
 * Declares the quick input bar's controls: hiding and clearing it, its keyword insert listener,
 * its top margin and its visibility.
 */
package com.syderex.browser.callback;

import com.syderex.business.search.view.QuickInputView;

public interface QuickInputController {
    public void hide();

    public void setSuggestionListener(QuickInputView.KeywordInsertListener listener);

    public void clear();

    /**
     * getTopMargin and setTopMargin read and write the same value.
     */
    public int getTopMargin();

    public void setTopMargin(int topMargin);

    public void setVisibility(int visibility);
}
