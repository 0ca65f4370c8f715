/*
 * CheckVersionTask fills this serializable record from an accepted check response and sends it to
 * the handler as Message.obj.
 */
package com.syderex.browser.update;

import com.syderex.browser.callback.ConditionListener;

import java.io.Serializable;

public class UpdateInfo implements Serializable {


    private static final long serialVersionUID = 8161139491812661972L;
    public String version;
    public String description;
    public String url;
    public String md5;
    public boolean isAutoCheck;
    public ConditionListener isHome;
}
