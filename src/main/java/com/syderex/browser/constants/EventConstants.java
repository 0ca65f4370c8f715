/*
 * Declares shared event name strings and int codes, read directly through the class with no
 * methods.
 */
package com.syderex.browser.constants;

public class EventConstants {


    public static final String EVENT_BOTTOM_TOOL_BAR_MENU = "event_bottom_tool_bar_menu";
    public static final String EVENT_TASK_SIGN = "event_task_sign";
    public static final String EVENT_TASK_DOWNLOAD = "event_task_download";
    public static final String EVENT_TASK_VIDEO = "event_task_video";
    public static final String EVENT_LOGIN = "event_login";
    public static final String EVENT_LOGOUT = "event_logout";
    public static final String EVENT_RECEIVER_APP_INSTALLED = "event_receiver_app_installed";

    /**
     * VALUE_ONE and VALUE_ONE_B are both 1, so they cannot both label cases of one switch.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_ONE_B = 1;
    /**
     * These use HTTP status numbers, except CODE_FAILED, which is -200, the negative of CODE_OK.
     */
    public static final int CODE_OK = 200;
    public static final int CODE_FAILED = -200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_REDIRECT = 300;
    public static final int CODE_CREATED = 201;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_NOT_IMPLEMENTED = 501;


}
