package com.syderex.browser.cropedit;

import android.graphics.Bitmap;

/***
 * 编辑结束回调
 */
public interface MosaicsEditListener {

    /**
     * 编辑完成
     */
    public void onEditComplete(Bitmap bitmap);

    /**
     * 用户取消编辑
     */
    public void onEditCancel();
}
