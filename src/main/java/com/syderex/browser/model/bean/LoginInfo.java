/*
 * Plain holder of the signed-in account's id, token, name and avatar URL. The fields are public
 * and can change after construction.
 */
package com.syderex.browser.model.bean;

/**
 * The signed-in account, as ConfigManager stores it (JSON). id "logout" marks a signed-out state.
 */
public class LoginInfo {
    public String id;
    public String token;
    public String name;
    public String avatarUrl;

    public LoginInfo(String id, String token, String name, String avatarUrl) {
        this.id = id;
        this.token = token;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

}
