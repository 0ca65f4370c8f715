/*
 * Declares a sliding menu controller: its state constants, animation durations, the three panels
 * it attaches, and showing or animating between states.
 */
package com.syderex.browser.callback;

import android.app.Activity;
import android.view.View;

public interface MenuController {

    int STATE_HIDDEN = 0;
    int STATE_SHOWN_BOTTOM = 0;
    int STATE_SHOWN_TOP = 1;
    int STATE_ANIMATING = 2;

    /**
     * This evaluates to 300, so the long duration is 100 more than ANIM_DURATION_SHORT.
     */
    int ANIM_DURATION_LONG = 500 - 200;
    int ANIM_DURATION_SHORT = 200;
    
    void show();

    void setState(int state);

    void setEnabled(boolean enabled);

    void attachViews(Activity activity, View leftPanel, View mainPanel, View rightPanel);

    /**
     * The animate flag chooses between an animated move and an instant move to the given state.
     */
    void animateTo(int state, boolean animate);

    int getState();
}
