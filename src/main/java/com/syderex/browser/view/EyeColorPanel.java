/*
 * Builds and drives a bottom slide-in panel of six round color swatches for choosing the
 * eye-protection mode and forwards each choice to a BrowserTabState. initViews inflates the stub,
 * draws each swatch as an oval GradientDrawable and rings the mode read from ConfigManager;
 * showPanel and hidePanel do nothing until initViews has run, because both check eyeLayout. A
 * swatch click hides the panel, moves the blue ring from the old mode's drawable to the new one,
 * and then calls the listener, with refreshEyeMode before setEyeMode when night mode is on.
 */
package com.syderex.browser.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.callback.BrowserTabState;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class EyeColorPanel implements View.OnClickListener{
    private Activity activity;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Receives the chosen mode number through setEyeMode; it is called for every swatch click,
     * even when the chosen mode equals the current one.
     */
    private BrowserTabState listener;
    /**
     * One drawable per swatch, kept as fields so onClick can restroke them later through
     * getEyeDrawable without looking the buttons up again.
     */
    private GradientDrawable defaultDrawable;
    private GradientDrawable pinkDrawable;
    private GradientDrawable yellowDrawable;
    private GradientDrawable blueDrawable;
    private GradientDrawable greenDrawable;
    private GradientDrawable peaGreenDrawable;

    private NoImageTypeMenu colorMenu;

    private TextView  defaultButton;
    private TextView  pinkButton;
    private TextView  yellowButton;
    private TextView  blueButton;
    private TextView  greenButton;
    private TextView  peaGreenButton;

    /**
     * eyeLayout is the inflated stub and controls overall visibility, while llEye is the inner
     * container that slides and takes the day or night background.
     */
    private View eyeLayout;
    private View llEye;
    public EyeColorPanel(Activity activity, BrowserTabState listener){
        this.activity = activity;
        this.listener = listener;
    }

    // Eye modes: 1 default, 2 pink, 3 yellow, 4 green, 5 pea green, 6 blue
    private GradientDrawable getEyeDrawable(int mode){
        // The fallback to defaultDrawable means an out-of-range stored mode, such as 0, makes
        // onClick restroke the default swatch white.
        switch (mode){
            case 1:
                return defaultDrawable;
            case 2:
                return pinkDrawable;
            case 3:
                return yellowDrawable;
            case 4:
                return greenDrawable;
            case 5:
                return peaGreenDrawable;
            case 6:
                return blueDrawable;
            default:
                return defaultDrawable;
        }
    }

    private void trackClick(String clickType){
        Map<String, String> map = new HashMap<String, String>();
        map.put("click_key", clickType);
        StatisticsHelper.onEventWithParams("a54", map);
    }

    private void updateEyeBackground(){
        if(ConfigManager.getInstance().isNightMode()){
            llEye.setBackgroundResource(R.color.night_black_26);
        }else{
            llEye.setBackgroundResource(R.color.white);
        }
    }

    /**
     * The panel stays VISIBLE while it slides out and becomes GONE only in onAnimationEnd, so
     * isPanelShown still returns true during the hide animation.
     */
    public void hidePanel(){
        if(eyeLayout != null){
            if(hideAnimation == null){
                hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            }

            // The listener is attached after startAnimation and still receives the end callback,
            // because the animation only runs on later draw passes; each call replaces the
            // previous listener with a new one.
            llEye.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    eyeLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @TargetApi(17)
    public  void initViews(){
        eyeLayout = ((ViewStub)activity.findViewById(R.id.eye_layout)).inflate();
        eyeLayout.setVisibility(View.GONE);
        defaultButton = eyeLayout.findViewById(R.id.btn_eye_default);
        defaultButton.setOnClickListener(this);
        defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.OVAL);
        defaultDrawable.setColor(activity.getResources().getColor(R.color.eye_color_default));
        // setSize gives the intrinsic size, but setCompoundDrawables draws using the drawable's
        // bounds as they stand, so the setBounds call on the next line, sized by
        // DensityUtils.dp2px of 40, decides how big the swatch appears.
        defaultDrawable.setSize(40, 40);
        defaultDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        defaultButton.setCompoundDrawables(null, defaultDrawable, null, null);

        pinkButton = eyeLayout.findViewById(R.id.btn_eye_pink);
        pinkButton.setOnClickListener(this);
        pinkDrawable = new GradientDrawable();
        pinkDrawable.setShape(GradientDrawable.OVAL);
        pinkDrawable.setColor(activity.getResources().getColor(R.color.eye_color_pink));
        pinkDrawable.setSize(40, 40);
        pinkDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        pinkButton.setCompoundDrawables(null, pinkDrawable, null, null);

        yellowButton = eyeLayout.findViewById(R.id.btn_eye_yellow);
        yellowButton.setOnClickListener(this);
        yellowDrawable = new GradientDrawable();
        yellowDrawable.setShape(GradientDrawable.OVAL);
        yellowDrawable.setColor(activity.getResources().getColor(R.color.eye_color_yellow));
        yellowDrawable.setSize(40, 40);
        yellowDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        yellowButton.setCompoundDrawables(null, yellowDrawable, null, null);

        blueButton = eyeLayout.findViewById(R.id.btn_eye_blue);
        blueButton.setOnClickListener(this);
        blueDrawable = new GradientDrawable();
        blueDrawable.setShape(GradientDrawable.OVAL);
        blueDrawable.setColor(activity.getResources().getColor(R.color.eye_color_blue));
        blueDrawable.setSize(40, 40);
        blueDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        blueButton.setCompoundDrawables(null, blueDrawable, null, null);

        greenButton = eyeLayout.findViewById(R.id.btn_eye_green);
        greenButton.setOnClickListener(this);
        greenDrawable = new GradientDrawable();
        greenDrawable.setShape(GradientDrawable.OVAL);
        greenDrawable.setColor(activity.getResources().getColor(R.color.eye_color_green));
        greenDrawable.setSize(40, 40);
        greenDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        greenButton.setCompoundDrawables(null, greenDrawable, null, null);

        peaGreenButton = eyeLayout.findViewById(R.id.btn_eye_peagreen);
        peaGreenButton.setOnClickListener(this);
        peaGreenDrawable = new GradientDrawable();
        peaGreenDrawable.setShape(GradientDrawable.OVAL);
        peaGreenDrawable.setColor(activity.getResources().getColor(R.color.eye_color_peagreen));
        peaGreenDrawable.setSize(40, 40);
        peaGreenDrawable.setBounds(0, 0, DensityUtils.dp2px(activity,40.0F), DensityUtils.dp2px(activity,40.0F));
        peaGreenButton.setCompoundDrawables(null, peaGreenDrawable, null, null);

        // Mark the currently selected color with a blue ring
        switch (ConfigManager.getInstance().getEyeMode()){
            case 1:
                defaultDrawable.setStroke(1, Color.BLUE);
                break;
            case 2:
                pinkDrawable.setStroke(1, Color.BLUE);
                break;
            case 3:
                yellowDrawable.setStroke(1, Color.BLUE);
                break;
            case 4:
                greenDrawable.setStroke(1, Color.BLUE);
                break;
            case 5:
                peaGreenDrawable.setStroke(1, Color.BLUE);
                break;
            case 6:
                blueDrawable.setStroke(1,Color.BLUE);
                break;
        }

        // The root view acts as a backdrop, and a tap on it reaches onClick only to hide the
        // panel, leaving the mode unchanged.
        eyeLayout.findViewById(R.id.root_eye_view).setOnClickListener(this) ;
        // llEye is assigned last, but showPanel and hidePanel only use it after eyeLayout is
        // non-null, and both are set in this same call.
        llEye = eyeLayout.findViewById(R.id.ll_eye);
    }

    /**
     * isShown also requires every ancestor to be visible and the view to be attached, so this can
     * be false even while eyeLayout itself is VISIBLE.
     */
    public boolean isPanelShown(){
        if(eyeLayout!= null && eyeLayout.isShown()){
            return true;
        }
        return false;
    }

    public void showPanel(){
        if(eyeLayout != null){
            // Visibility must be set before the animation starts because a GONE view is not drawn
            // and the slide-in would not be seen.
            eyeLayout.setVisibility(View.VISIBLE);
            if(showAnimation == null){
                showAnimation= AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            }
            llEye.startAnimation(showAnimation);

            // The background is reapplied on every show so that a night-mode change made while the
            // panel was hidden appears the next time it opens.
            updateEyeBackground();
        }
    }

    @Override
    public void onClick(View v) {
        // The mode is read before the listener is told about the new choice, so currentMode still
        // names the swatch whose ring must be cleared.
        int currentMode = ConfigManager.getInstance().getEyeMode();
        switch (v.getId()){
            case R.id.root_eye_view:
                hidePanel();
                break;
            case R.id.btn_eye_blue:
                // Every swatch branch follows the same order: start hiding, swap rings, optionally
                // refresh for night mode, then report the new mode number.
                hidePanel();

                // For example, with yellow (3) stored and blue tapped, yellow's stroke turns
                // white, blue's turns blue, and setEyeMode(6) follows; tapping blue again skips
                // the restroke but still reports 6.
                if(currentMode != 6){
                    // The old ring is replaced by a 1 px white stroke rather than removed, so
                    // unselected swatches that were once selected keep a white outline.
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(6).setStroke(1,Color.BLUE);
                }

                // In night mode, refreshEyeMode is called before setEyeMode receives the new
                // value.
                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(6);
                break;
            case R.id.btn_eye_default:
                hidePanel();

                // Mode 1 is the default swatch; this uses the same ring swap as the blue branch,
                // with 1 as the target.
                if(currentMode != 1){
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(1).setStroke(1,Color.BLUE);
                }

                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(1);
                break;
            case R.id.btn_eye_green:
                hidePanel();

                // Green is mode 4, matching case 4 in getEyeDrawable and in the initial ring
                // switch, so all three places must stay in agreement.
                if(currentMode != 4){
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(4).setStroke(1,Color.BLUE);
                }

                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(4);
                break;
            case R.id.btn_eye_peagreen:
                hidePanel();

                // Pea green is mode 5, as in getEyeDrawable and the initial ring switch.
                if(currentMode != 5){
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(5).setStroke(1,Color.BLUE);
                }

                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(5);
                break;
            case R.id.btn_eye_pink:
                hidePanel();

                // Pink is mode 2, as in getEyeDrawable and the initial ring switch.
                if(currentMode != 2){
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(2).setStroke(1,Color.BLUE);
                }

                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(2);
                break;
            case R.id.btn_eye_yellow:
                hidePanel();

                // Yellow is mode 3, as in getEyeDrawable and the initial ring switch.
                if(currentMode != 3){
                    getEyeDrawable(currentMode).setStroke(1, Color.WHITE);
                    getEyeDrawable(3).setStroke(1,Color.BLUE);
                }

                if(ConfigManager.getInstance().isNightMode()){
                    listener.refreshEyeMode();
                }
                listener.setEyeMode(3);
                break;
        }
    }
}
