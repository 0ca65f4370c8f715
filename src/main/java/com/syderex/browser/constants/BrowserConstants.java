/*
 * Declares the constants the rest of the browser shares by name: hundreds of string identifiers
 * (most plain ASCII, some Chinese text), small int codes, address and query fragments for several
 * search sites, one regular expression, and one ordered map from search engine key to a pair of
 * Android resource ids. There are no methods, so callers read the static fields directly. The map
 * is filled once during class initialization, before any code can read it. Static final fields set
 * from a literal are compile-time constants that javac copies into every class using them, so a
 * changed value takes effect there only after those classes are recompiled.
 */
package com.syderex.browser.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static members and declares no constructor, so Java supplies a public no-argument
 * one; an instance carries no state, and everything is reached through the class name.
 */
public class BrowserConstants {
    /**
     * Values mix upper and lower case in ways the names do not show, e.g. SETTING_PAGE is
     * "Setting" while BOOKMARKS_MODIFY_TITLE is "Bookmarks_Modify_title"; String.equals and map
     * lookups are case sensitive, so any copy of a value elsewhere must match it character for
     * character.
     */
    public static final String SETTING_PAGE = "Setting";
    public static final String BOOKMARKS_MOVE = "Bookmarks_move";
    public static final String BOOKMARKS_MODIFY_TITLE = "Bookmarks_Modify_title";
    public static final String BOOKMARKS_MODIFY_ADDRESS = "Bookmarks_Modify_address";
    public static final String HISTORY_WEBSITE_CLICK = "History_Website_click";
    public static final String HISTORY_EMPTY = "History_empty";
    public static final String SETTING_EMPTY_CACHE_OK = "Setting_emptycache_ok";
    public static final String SETTING_EMPTY_COOKIE_OK = "Setting_emptycookie_ok";
    public static final String SETTING_EMPTY_HISTORY_OK = "Setting_emptyhistory_ok";
    public static final String SETTING_EMPTY_DOWNLOAD_OK = "Setting_emptydownload_ok";
    public static final String SETTING_EMPTY_ALL_OK = "Setting_emptyall_ok";
    public static final String SETTING_EMPTY_EVENT = "Setting_empty";
    public static final String SETTING_EMPTY_ON = "Setting_empty_on";
    public static final String SETTING_EMPTY_OFF = "Setting_empty_off";
    public static final String SETTING_AD_PUSH_CLICK = "Setting_ad_push_click";
    public static final String SETTING_RECOMMEND_CLICK = "Setting_recommend_click";
    /**
     * This value and several below are Chinese text rather than ASCII; the compiler must read this
     * file in the encoding it was saved in, or these literals become different characters and no
     * longer equal the same text held elsewhere.
     */
    public static final String SETTING_PROXY_STATS = "设置代理统计";
    public static final String SETTING_FONT_STATS = "设置-字体统计";
    public static final String SETTING_FONT_SIZE_SMALL = "Setting_fontsize_small";
    public static final String SETTING_FONT_SIZE_MIDDLE = "Setting_fontsize_middle";
    public static final String SETTING_FONT_SIZE_BIG = "Setting_fontsize_big";
    public static final String SETTING_SLIDING_STATS = "设置-滑屏方式";
    public static final String SETTING_SLIDING_OFF = "Setting_sliding_off";
    public static final String SETTING_SLIDING_EDGE = "Setting_sliding_edge";
    public static final String SETTING_SLIDING_ALL = "Setting_sliding_all";
    public static final String SETTING_WIFI_DOWNLOAD_ON = "Setting_wifidownload_on";
    public static final String SETTING_WIFI_DOWNLOAD_OFF = "Setting_wifidownload_off";
    public static final String SETTING_WIFI_DOWNLOAD_STATS = "下载设置-WiFi开关统计";
    public static final String SETTING_DOWNLOAD_PATH_STATS = "下载路径统计";
    public static final String SETTING_DOWNLOAD_PHONE_OK = "Setting_downloadphone_ok";
    public static final String SETTING_DOWNLOAD_SD_OK = "Setting_downloadsd_ok";
    public static final String SETTING_FEEDBACK_CLICK = "Setting_feedback_click";
    public static final String SETTING_FEEDBACK_SEND = "Setting_feedback_send";
    public static final String BOOKMARKS_FOLDER_PRESS = "Bookmarks_Folder_press";
    public static final String BOOKMARKS_FOLDER_SUCCESS = "Bookmarks_Folder_Success";
    public static final String BOOKMARKS_IMPORT_SUCCESS = "Bookmarks_Import_Success";
    public static final String BOOKMARKS_EXPORT_SUCCESS = "Bookmarks_export_Success";
    public static final String BOOKMARKS_EDIT_CLICK = "Bookmarks_edit_click";
    public static final String BOOKMARKS_MORE_CLICK = "Bookmarks_More_click";
    public static final String BOOKMARKS_BACKGROUND_OPEN_CLICK = "Bookmarks_Background_Open_click";
    public static final String BOOKMARKS_WEBSITE_PRESS = "Bookmarks_Website_Press";
    public static final String BOOKMARKS_ICON_ADD_TO = "Bookmarks_icon_Addto";
    public static final String BOOKMARKS_DESKTOP_ADD_TO = "Bookmarks_desktop_Addto";
    public static final String BOOKMARKS_SELECT_LOCATION = "Bookmarks_Select_location";
    public static final String AD_BLOCKING_SETTING = "Ad_blocking_setting";
    public static final String AD_BLOCKING_OPEN = "Ad_blocking_open";
    public static final String AD_BLOCKING_OFF = "Ad_blocking_off";
    public static final String AD_BLOCKING_PROMPT_OPEN = "Ad_blockingprompt_open";
    public static final String AD_BLOCKING_PROMPT_OFF = "Ad_blockingprompt_off";
    public static final String AD_BLOCKING_STATISTICS = "Ad_blocking_statistics";
    public static final String TOOLBAR_POS = "TOOLBAR_POS";
    public static final String SEARCH_PANEL_CLICK_EVENT = "SearchPanel_Click";
    public static final String NEWS_CLICK = "news_click";
    public static final String WELCOME_SHOW = "WELCOME_SHOW";
    public static final String HOME_CARD_EVENT = "Home_card";
    public static final String SEARCH_KEY_CHANGED_EVENT = "search_key_changed";
    public static final String SEARCH_BACK = "searchback";
    public static final String SEARCH_BACK_1 = "searchback1";
    public static final String URL_KEY = "url";
    public static final String SUG_REQUEST = "sug_request";
    public static final String SUG_ITEM_CLICK = "sug_item_c";
    public static final String LABEL_SCREENSHOT_DOODLE = "截屏涂鸦";
    public static final String LABEL_FEEDBACK_AD = "反馈广告";
    public static final String LABEL_MORE = "更多";
    public static final String LABEL_BACK = "后退";
    public static final String LABEL_FORWARD = "前进";
    public static final String LABEL_MENU = "菜单";
    public static final String LABEL_HOME = "主页";
    public static final String LABEL_MULTI_TAB = "多标签";
    public static final String LABEL_NEW_TAB = "新建标签";
    public static final String LABEL_ADD_BOOKMARK = "添加收藏";
    public static final String LABEL_HISTORY = "历史";
    public static final String LABEL_DOWNLOAD = "下载";
    public static final String LABEL_SETTINGS = "设置";
    public static final String LABEL_EXIT = "退出";
    public static final String LABEL_NIGHT_MODE = "夜间模式";
    public static final String LABEL_PRIVACY_MODE = "隐私模式";
    public static final String LABEL_FUNCTIONS = "功能";
    public static final String LABEL_SHARE = "分享";
    public static final String LABEL_MENU_REFRESH = "菜单_刷新";
    public static final String LABEL_REFRESH = "刷新";
    public static final String LABEL_NO_IMAGE_MODE = "无图模式";
    /**
     * Same text as LABEL_ADD_BOOKMARK; equal compile-time string constants are interned to one
     * object, so neither equals() nor == can tell which of the two produced a given value.
     */
    public static final String ADDRESS_MENU_ADD_BOOKMARK = "添加收藏";
    public static final String ADDRESS_MENU_REMOVE_BOOKMARK = "取消收藏";
    public static final String ADDRESS_MENU_SHARE_PAGE = "分享网页";
    public static final String ADDRESS_MENU_SAVE_PAGE = "保存网页";
    /**
     * Three pairs follow, each a label plus the same label with "_src" appended, so a startsWith
     * test on the shorter one of a pair is also true for its "_src" partner.
     */
    public static final String BAIDU_SEARCH_FROM_EMPTY = "百度搜索from为空";
    public static final String BAIDU_SEARCH_FROM_EMPTY_SRC = "百度搜索from为空_src";
    public static final String BAIDU_SEARCH_FROM_1020066K = "百度搜索from1020066k";
    public static final String BAIDU_SEARCH_FROM_1020066K_SRC = "百度搜索from1020066k_src";
    public static final String BAIDU_SEARCH_HIJACKED = "百度搜索from被劫持";
    public static final String BAIDU_SEARCH_HIJACKED_SRC = "百度搜索from被劫持_src";
    public static final String HAO123_HIJACKED = "hao123劫持";
    public static final String HAO123_NORMAL = "hao123正常";
    public static final String HAO123_NO_FROM = "hao123无from";
    public static final String FIRST_OPEN_TIMESTAMP = "FIRST_OPEN_TIMESTAMP";
    public static final String OPEN_TIMES = "OPEN_TIMES";
    public static final String NAV_LEFT = "nav_l";
    public static final String NAV_CENTER = "nav_c";
    public static final String NAV_ID = "nav_id";
    public static final String PROMOTE_NUM = "promote_num";
    public static final String OPEN_FILE_EVENT = "openfile";
    public static final String OPEN_FILE_TYPE = "openfile_type";
    /**
     * TXT_IN_SYSTEM starts with the whole of TXT, so a startsWith(TXT) check is true for both,
     * while equals() keeps them apart.
     */
    public static final String ZIP = "ZIP文件";
    public static final String RAR = "RAR文件";
    public static final String TXT = "TXT文件";
    public static final String TXT_IN_SYSTEM = "TXT文件系统打开";
    public static final String IMAGE = "图片文件";
    public static final String X5Success = "X5Succ";
    public static final String X5Fail = "X5Fail";
    public static final String ON_CUSTOM_SHOW = "oncustomshow";
    public static final String ON_CUSTOM_HIDE = "oncustomhide";
    public static final String MENU_FINDPAGE_CLICK = "Menu_findpage_click";
    public static final String FINDPAGE_DELETE_CLICK = "Findpage_delete_click";
    public static final String FINDPAGE_NO_RESULT_STATUS = "Findpage_nores_status";
    public static final String CRASH = "crash";
    public static final String CRASH_TYPE = "crash_type";
    public static final String CRASH_TYPE_VIDEO_URL_PARSE = "VideoUrl解析异常";
    public static final String CRASH_TYPE_MEDIA_PLAYER_NULL = "MediaPlayer为空";
    public static final String IS_SHOWN_SLIDE_GUIDE = "IS_SHOWN_SLIDE_GUIDE";
    public static final String IS_SHOWN_CARD_MANAGER_GUIDE = "IS_SHOWN_CARD_MANAGER_GUIDE";
    public static final String IS_SHOWN_EDIT_LOGO_GUIDE = "IS_SHOWN_EDITLOGO_GUIDE";
    public static final String JJ_KEY_1 = "JJ1";
    public static final String JJ_KEY_2 = "JJ2";
    public static final String JJ_KEY_3 = "JJ3";
    public static final String JJ_KEY_4 = "JJ4";
    public static final String CLICK_KEY = "click_key";
    /**
     * COLOR_1 to COLOR_10 hold "color1" to "color10", the digit in each name equal to the one in
     * its value.
     */
    public static final String COLOR_1 = "color1";
    public static final String COLOR_2 = "color2";
    public static final String COLOR_3 = "color3";
    public static final String COLOR_4 = "color4";
    public static final String COLOR_5 = "color5";
    public static final String COLOR_6 = "color6";
    public static final String COLOR_7 = "color7";
    public static final String COLOR_8 = "color8";
    public static final String COLOR_9 = "color9";
    public static final String COLOR_10 = "color10";
    public static final String COLOR_TYPE = "color_type";
    /**
     * BRUSH_TYPE + 2 gives "brush_type2", equal to BRUSH_TYPE_2, and MOSAICS_TYPE + 3 equals
     * MOSAICS_TYPE_3 the same way; the numbered values run 1 to 3 with no 0.
     */
    public static final String BRUSH_TYPE = "brush_type";
    public static final String BRUSH_TYPE_1 = "brush_type1";
    public static final String BRUSH_TYPE_2 = "brush_type2";
    public static final String BRUSH_TYPE_3 = "brush_type3";
    public static final String MOSAICS_TYPE = "mosaics_type";
    public static final String MOSAICS_TYPE_1 = "mosaics_type1";
    public static final String MOSAICS_TYPE_2 = "mosaics_type2";
    public static final String MOSAICS_TYPE_3 = "mosaics_type3";
    public static final String BD_OUTER_ID = "bd_outerid";
    /**
     * From here the fields lack final: javac does not copy them into other classes, every read
     * fetches the current value, and any code can assign a new value that all later readers see.
     */
    public static String BD_FROM_1020066K_PARAM = "?union=1&from=1020066k";
    /**
     * The four BD_FROM_1020066K_PARAM* fields hold one from token with different delimiters: after
     * "?union=1&", bare, between two slashes, and with a trailing slash only; PARAM1 is contained
     * in the other three, and PARAM3 in PARAM2.
     */
    public static String BD_FROM_1020066K_PARAM1 = "from=1020066k";
    public static String BD_FROM_1020066K_PARAM2 = "/from=1020066k/";
    public static String BD_FROM_1020066K_PARAM3 = "from=1020066k/";
    /**
     * http and https come as separate entries, since a plain comparison or prefix test treats the
     * two schemes as different text; PARAM6 is a prefix of PARAM1 and PARAM3, and PARAM7 of PARAM2
     * and PARAM4.
     */
    public static String BD_URL_PARAM1 = "http://m.baidu.com/s?";
    public static String BD_URL_PARAM2 = "https://m.baidu.com/s?";
    public static String BD_URL_PARAM3 = "http://m.baidu.com/from";
    public static String BD_URL_PARAM4 = "https://m.baidu.com/from";
    public static String BD_URL_PARAM5 = "m.baidu.com/s?word=";
    public static String BD_URL_PARAM6 = "http://m.baidu.com/";
    public static String BD_URL_PARAM7 = "https://m.baidu.com/";
    public static String HAO_URL_PARAM1 = "http://m.hao123.com/";
    /**
     * These nest: PARAM3 "from=1020066k&" is a prefix of PARAM2, and PARAM4 "?from" is a prefix of
     * PARAM1, so a test for PARAM4 is true for any address containing PARAM1.
     */
    public static String BD_FROM_PARAM1 = "?from=1020066k";
    public static String BD_FROM_PARAM2 = "from=1020066k&word";
    public static String BD_FROM_PARAM3 = "from=1020066k&";
    public static String BD_FROM_PARAM4 = "?from";
    /**
     * Holds the same text as BAIDU_URL_FROM; the two start as one interned object, but this field
     * can be reassigned without the other following it.
     */
    public static String BD_FROM_PARAM5 = "word=";
    public static final String SHENMA_SEARCH = "shenma_search";
    public static final String SHENMA_SEARCH_NORMAL = "神马搜索正常";
    public static final String SHENMA_SEARCH_NO_FROM = "神马搜索无from";

    public static final String NEWS_TYPE = "news_type";
    public static final String ADD_POSITION = "add_position";
    /**
     * The six Search_* values use the same engine spellings as the lower-case keys further down,
     * so "Search_" + SOUGOU equals SEARCH_SOUGOU and "Search_" + SHENMA equals
     * SEARCH_SHENMA_EVENT.
     */
    public static final String SEARCH_SHENMA_EVENT = "Search_shenma";
    public static final String SEARCH_BAIDU = "Search_baidu";
    public static final String SEARCH_GOOGLE = "Search_google";
    public static final String SEARCH_SOUGOU = "Search_sougou";
    public static final String SEARCH_HAOSOU = "Search_haosou";
    public static final String SEARCH_BING = "Search_bing";
    public static final String SEARCH_TYPE = "search_type";
    public static final String HOME_NEWS_FLOW_TYPE = "home_news_flow_type";
    /**
     * AD_VIDEO_ERROR_MESSAGE_EVENT, "ad_video_error_mes", begins with the text of
     * AD_VIDEO_ERROR_EVENT, so a startsWith test on the latter matches both.
     */
    public static final String AD_SCREEN_REQUEST_EVENT = "ad_screen_request";
    public static final String AD_SCREEN_VIEW_EVENT = "ad_screen_view";
    public static final String AD_SCREEN_CLICK_EVENT = "ad_screen_click";
    public static final String AD_SCREEN_SKIP_EVENT = "ad_screen_skip";
    public static final String AD_SCREEN_NO_AD_EVENT = "ad_screen_no_ad";
    public static final String AD_VIDEO_REQUEST_EVENT = "ad_video_request";
    public static final String AD_VIDEO_VIEW_EVENT = "ad_video_view";
    public static final String AD_VIDEO_CLICK_EVENT = "ad_video_click";
    public static final String AD_VIDEO_SKIP_EVENT = "ad_video_skip";
    public static final String AD_VIDEO_COMPLETE_EVENT = "ad_video_complete";
    public static final String AD_VIDEO_CLOSE_EVENT = "ad_video_close";
    public static final String AD_VIDEO_ERROR_MESSAGE_EVENT = "ad_video_error_mes";
    public static final String AD_VIDEO_ERROR_EVENT = "ad_video_error";
    public static final String AD_VIDEO_LOADED_EVENT = "ad_video_loaded";
    public static final String AD_VIDEO_CACHED_EVENT = "ad_video_cached";
    public static final String AD_VIDEO_EXCEPTION_EVENT = "ad_video_exception";
    /**
     * The nine tc_ entries do not share one spelling: AD_REWARD_VIDEO_REQUEST_EVENT is
     * "tc_ad_revard_video_request" while the other eight use "reward", so a prefix test on
     * "tc_ad_reward_" misses the request event.
     */
    public static final String AD_REWARD_VIDEO_REQUEST_EVENT = "tc_ad_revard_video_request";
    public static final String AD_REWARD_VIDEO_LOADED_EVENT = "tc_ad_reward_video_loaded";
    public static final String AD_REWARD_VIDEO_SHOWN_EVENT = "tc_ad_reward_video_shown";
    public static final String AD_REWARD_VIDEO_REWARD_EVENT = "tc_ad_reward_video_reward";
    public static final String AD_REWARD_VIDEO_COMPLETE_EVENT = "tc_ad_reward_video_complete";
    public static final String AD_REWARD_VIDEO_EXPLORE_EVENT = "tc_ad_reward_video_explore";
    public static final String AD_REWARD_VIDEO_CLOSE_EVENT = "tc_ad_reward_video_close";
    public static final String AD_REWARD_VIDEO_ERROR_EVENT = "tc_ad_reward_video_error";
    public static final String AD_REWARD_VIDEO_CLICK_EVENT = "tc_ad_reward_video_click";
    /**
     * The sixteen entries from here carry no tc_ prefix and all spell "revard"; names ending in
     * ALT keep them apart from the tc_ ones, e.g. AD_REWARD_VIDEO_CLICK_ALT_EVENT is
     * "ad_revard_video_click" while AD_REWARD_VIDEO_CLICK_EVENT is "tc_ad_reward_video_click".
     */
    public static final String AD_REWARD_VIDEO_REQUEST_ALT_EVENT = "ad_revard_video_request";
    public static final String AD_REWARD_VIDEO_VIEW_EVENT = "ad_revard_video_view";
    public static final String AD_REWARD_VIDEO_CLICK_ALT_EVENT = "ad_revard_video_click";
    public static final String AD_REWARD_VIDEO_SKIP_EVENT = "ad_revard_video_skip";
    public static final String AD_REWARD_VIDEO_COMPLETE_ALT_EVENT = "ad_revard_video_complete";
    public static final String AD_REWARD_VIDEO_CLOSE_ALT_EVENT = "ad_revard_video_close";
    /**
     * These two are easy to swap: AD_REWARD_VIDEO_ERROR_EVENT2 is "ad_revard_video_error" with no
     * digit, while AD_REWARD_VIDEO_ERROR_2_EVENT is "ad_revard_video_error2", which begins with
     * the former's text.
     */
    public static final String AD_REWARD_VIDEO_ERROR_EVENT2 = "ad_revard_video_error";
    public static final String AD_REWARD_VIDEO_ERROR_2_EVENT = "ad_revard_video_error2";
    public static final String AD_REWARD_VIDEO_ERROR_MESSAGE_ALT_EVENT = "ad_revard_video_error_mes";
    public static final String AD_REWARD_CACHED_EVENT = "ad_revard_video_cached";
    public static final String AD_REWARD_DOWNLOAD_IDLE_EVENT = "ad_revard_download_idle";
    public static final String AD_REWARD_DOWNLOAD_ACTIVE_EVENT = "ad_revard_download_active";
    public static final String AD_REWARD_DOWNLOAD_PAUSE_EVENT = "ad_revard_download_pause";
    public static final String AD_REWARD_DOWNLOAD_FAILED_EVENT = "ad_revard_download_failed";
    public static final String AD_REWARD_DOWNLOAD_FINISHED_EVENT = "ad_revard_download_finished";
    public static final String AD_REWARD_DOWNLOAD_INSTALLED_EVENT = "ad_revard_download_installed";
    /**
     * Slot values are "a" plus the number in the name, with gaps (no 12, 22, 23, 25, 29, 32 to 40,
     * 46 or 47); AD_SLOT_11 alone differs, holding "b11", while "a11" belongs to AD_SLOT_11_ALT.
     */
    public static final String AD_SLOT_1 = "a1";
    public static final String AD_SLOT_2 = "a2";
    public static final String AD_SLOT_3 = "a3";
    public static final String AD_SLOT_4 = "a4";
    public static final String AD_SLOT_5 = "a5";
    public static final String AD_SLOT_6 = "a6";
    public static final String AD_SLOT_7 = "a7";
    public static final String AD_SLOT_8 = "a8";
    public static final String AD_SLOT_9 = "a9";
    public static final String AD_SLOT_10 = "a10";
    public static final String AD_SLOT_11 = "b11";
    public static final String AD_SLOT_11_ALT = "a11";
    public static final String AD_SLOT_13 = "a13";
    public static final String AD_SLOT_14 = "a14";
    public static final String AD_SLOT_15 = "a15";
    public static final String AD_SLOT_16 = "a16";
    public static final String AD_SLOT_17 = "a17";
    public static final String AD_SLOT_18 = "a18";
    public static final String AD_SLOT_19 = "a19";
    public static final String AD_SLOT_20 = "a20";
    public static final String AD_SLOT_21 = "a21";
    public static final String AD_SLOT_24 = "a24";
    public static final String AD_SLOT_26 = "a26";
    public static final String AD_SLOT_27 = "a27";
    public static final String AD_SLOT_28 = "a28";
    public static final String AD_SLOT_30 = "a30";
    public static final String AD_SLOT_31 = "a31";
    public static final String AD_SLOT_41 = "a41";
    public static final String AD_SLOT_42 = "a42";
    public static final String AD_SLOT_43 = "a43";
    public static final String AD_SLOT_44 = "a44";
    public static final String AD_SLOT_45 = "a45";
    public static final String AD_SLOT_48 = "a48";
    public static final String AD_SLOT_49 = "a49";
    public static final String AD_SLOT_50 = "a50";
    public static final String AD_SLOT_51 = "a51";
    public static final String AD_SLOT_52 = "a52";
    public static final String AD_SLOT_53 = "a53";
    public static final String AD_SLOT_54 = "a54";
    public static final String AD_SLOT_55 = "a55";
    public static final String AD_SLOT_56 = "a56";
    public static final String AD_SLOT_57 = "a57";
    public static final String AD_SLOT_58 = "a58";
    /**
     * PUSH_SLOT_S0 to S3 hold "s0" to "s3", the digit matching the name; these and the six fields
     * after them lack final.
     */
    public static String PUSH_SLOT_S0 = "s0";
    public static String PUSH_SLOT_S1 = "s1";
    public static String PUSH_SLOT_S2 = "s2";
    public static String PUSH_SLOT_S3 = "s3";
    public static String AD_PUSH_BUTTON_1 = "ad_push_btn1";
    public static String AD_PUSH_BUTTON_2 = "ad_push_btn2";
    public static String REC_PUSH_BUTTON = "rec_push_btn";

    /**
     * The value reads "gofoward", so a lookup using "goforward" does not find it.
     */
    public static String GOBACK_OR_GOFORWARD = "goback_or_gofoward";
    public static String SET_DEFAULT = "set_default";
    public static String GOTO_LOCAL_SHORTVIDEO = "goto_local_shortvideo";
    public static final String SEARCH_ENGINE = "SEARCH_ENGINE";
    public static final String SEARCH_ENGINE_VERSION = "search_engine_v";
    public static final String SEARCH_ENGINE_LIST = "search_engine_list";
    public static final String SEARCH_ENGINE_LAST_LIST = "search_engine_last_list";
    public static final String SEARCH_ENGINE_MODIFIED = "search_engine_modified";
    /**
     * Ends in an underscore so text can be appended directly: VERSION_UPDATE_CHECK_PREFIX + "abc"
     * gives "VERSION_UPDATE_CHECK_abc".
     */
    public static final String VERSION_UPDATE_CHECK_PREFIX = "VERSION_UPDATE_CHECK_";
    public static final String USER_INFORMATION = "user_information";
    public static final String HOME_FILM_ENABLED = "home_film_enabled";
    public static final String LINK_CARD = "link_card";
    public static final String LINK_H = "link_h";
    public static final String TAB_BOTTOM_ENABLED = "tab_bottom_enabled";
    public static final String MONEY_CENTER_ENABLED = "money_center_enabled";
    public static final String MONEY_BANNER_ENABLED = "money_banner_enabled";
    public static final String LOGIN_ENTER_ENABLED = "login_enter_enabled";
    public static final String TASK_MODULE_VIEW = "task_module_view";
    public static final String PLUGIN_CENTER_URL = "plugin_center_url";
    public static final String HOT_SEARCH_ENABLED = "hot_search_enabled";
    public static final String AD_HOME_NEWS_ENABLED = "ad_home_news_enabled";
    public static final String AD_SPLASH_ENABLED = "ad_splash_enabled";
    public static final String AD_VIDEO_FULL_ENABLED = "ad_videofull_enabled";
    public static final String HW_SPLASH_AD_ENABLE = "HW_SPLASH_AD_ENABLE";
    public static final String FULL_SCREEN_AD_SHOWN_DATA = "FULL_SCREEN_AD_SHOWN_DATA";

    public static final String HOT_SEARCH_LOADED = "HOT_SEARCH_LOADED";
    /**
     * These equal the keys of SEARCH_ENGINE_ICONS, but that map is filled from its own literals,
     * so changing a value here leaves the map as is, and a get with the new value returns null.
     */
    public static final String BAIDU = "baidu";
    public static final String SOUGOU = "sougou";
    public static final String GOOGLE = "google";
    public static final String HAOSOU = "haosou";
    public static final String SHENMA = "shenma";
    public static final String BING = "bing";
    /**
     * Engine ids run 0 to 5 with no gaps, one per engine, in the order baidu, haosou, sougou,
     * shenma, google, bing, which is not the order of the key constants above.
     */
    public static final int SEARCH_ENGINE_BAIDU_ID = 0;
    public static final int SEARCH_ENGINE_HAOSOU_ID = 1;
    public static final int SEARCH_ENGINE_SOUGOU_ID = 2;
    public static final int SEARCH_ENGINE_SHENMA_ID = 3;
    public static final int SEARCH_ENGINE_GOOGLE_ID = 4;
    public static final int SEARCH_ENGINE_BING_ID = 5;
    /**
     * SOGOU_WAP_URL, GOOGLE_URL and YZ_SM_URL use https while HAOSOU_URL and BING_URL use http;
     * SOGOU_WAP_URL spells the host "sogou" where the key SOUGOU reads "sougou".
     */
    public static final String SOGOU_WAP_URL = "https://wap.sogou.com";
    public static final String HAOSOU_URL = "http://m.haosou.com";
    public static final String GOOGLE_URL = "https://www.google.com";
    public static final String BING_URL = "http://www.bing.com";
    public static final String YZ_SM_URL = "https://yz.m.sm.cn/";
    public static final String LOCATION_DENIED = "location_denied";
    public static final String PERMISSION_STORAGE_DENY = "permission_storage_deny";
    public static final String PERMISSION_PHONE_DENY = "permission_phone_deny";
    public static final String CUSTOM_UA = "CUSTOM_UA";
    public static final String DEFAULT_UA = "DEFAULT_UA";
    public static final String USER_UA = "USER_UA";
    public static final String UA_TYPE = "UA_TYPE";
    /**
     * UA type values 0 to 3 are the same numbers as SEARCH_ENGINE_BAIDU_ID to
     * SEARCH_ENGINE_SHENMA_ID, so an int alone does not say which group it came from.
     */
    public static final int UA_TYPE_DEFAULT = 0;
    public static final int UA_TYPE_PC = 1;
    public static final int UA_TYPE_IPHONE = 2;
    public static final int UA_TYPE_CUSTOM = 3;
    /**
     * From here to GUIDE_VIEW_THANKSGIVING_FINISHED each value repeats its field name, except the
     * two GUIDE_VIEW_* fields, whose values read "GUIDEVIEW_" with no underscore after GUIDE.
     */
    public static final String DOWNLOAD_FILENAME = "DOWNLOAD_FILENAME";
    public static final String LAST_CLIPBOARD_TEXT = "LAST_CLIPBOARD_TEXT";
    public static final String TAB_LIST = "TAB_LIST";
    public static final String DEFAULT_BOOKMARK_HISTORY = "DEFAULT_BOOKMARK_HISTORY";
    public static final String ENABLE_IMG = "ENABLE_IMG";
    public static final String ENABLE_SCREEN_LOCK = "ENABLE_SCREEN_LOCK";
    public static final String ENABLE_FULL_SCREEN = "ENABLE_FULL_SCREEN";
    public static final String ENABLE_NIGHT_MODE = "ENABLE_NIGHT_MODE";
    public static final String EYE_MODE = "EYE_MODE";
    public static final String ENABLE_AD_BLOCK = "ENABLE_AD_BLOCK";
    public static final String ENABLE_AD_BLOCK_TIP = "ENABLE_AD_BLOCK_TIP";
    public static final String ENABLE_OPEN_THIRDPARTY_APP = "ENABLE_OPEN_THIRDPARTY_APP";
    public static final String ENABLE_EXIT_CLEAR = "ENABLE_EXIT_CLEAR";
    public static final String EXIT_NEVER_REMIND = "EXIT_NEVER_REMIND";
    public static final String LAST_RUN_VERSION = "LAST_RUN_VERSION";
    public static final String GUIDE_VIEW_FINISHED = "GUIDEVIEW_FINISHED";
    public static final String GUIDE_VIEW_THANKSGIVING_FINISHED = "GUIDEVIEW_THANKSGIVING_FINISHED";

    public static final String STATUS_BAR_HEIGHT = "STATUS_BAR_HEIGHT";
    public static final String AD_BLOCKED_COUNT = "AD_BLOCKED_COUNT";
    public static final String HOME_CARD_NAV_CLICKED = "homeCardNavClicked";
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String ON_PAGE_STARTED = "ON_PAGE_STARTED";
    /**
     * WEB_LONGPRESS_MENU_KEY begins with the text of WEB_LONGPRESS_MENU_EVENT, and the eight
     * values after it all start with "longpress_" and end with "_click".
     */
    public static final String WEB_LONGPRESS_MENU_EVENT = "web_longpress_menu";
    public static final String WEB_LONGPRESS_MENU_KEY = "web_longpress_menu_key";
    public static final String LONGPRESS_OPEN_NEW_TAB_CLICK = "longpress_openinnewtab_click";
    public static final String LONGPRESS_OPEN_IN_BACKGROUND_CLICK = "longpress_openinbackground_click";
    public static final String LONGPRESS_COPY_LINK_CLICK = "longpress_copylink_click";
    public static final String LONGPRESS_COPY_WORD_CLICK = "longpress_copyword_click";
    public static final String LONGPRESS_SAVE_IMAGE_CLICK = "longpress_saveimage_click";
    public static final String LONGPRESS_VIEW_IMAGE_CLICK = "longpress_viewimage_click";
    public static final String LONGPRESS_SHARE_IMAGE_CLICK = "longpress_shareimage_click";
    public static final String LONGPRESS_CHOOSE_COPY_CLICK = "longpress_choosecopy_click";

    public static final String BANNER_IMAGE_URL = "bannerImgUrl";
    public static final String CARD_LOGOS_ENABLE = "CARD_LOGOS_ENABLE";
    public static final String CARD_NEWS_ENABLE = "CARD_NEWS_ENABLE";
    public static final String CARD_SITES_ENABLE = "CARD_SITES_ENABLE";
    public static final String HOME_MORE_NEWS = "home_more_news";
    public static final String UC_NEWS_TOKEN = "uc_news_token";
    public static final String HOME_LOGO_ADD_CLICKED = "homeLogoAddClicked";
    public static final String DUOGAME_CLICK = "duogame_click";
    /**
     * Several values here are spelled differently from their names ("Setting_resset_ok",
     * "Setting_UA_defult", "Setting_UA_iphne"); code comparing or recording the string sees only
     * the values, so they must be copied as written.
     */
    public static final String SETTING_RESET_OK = "Setting_resset_ok";
    public static final String SETTING_UPDATE_CLICK = "Setting_update_click";
    public static final String SETTING_UA_DEFAULT = "Setting_UA_defult";
    public static final String SETTING_UA_IPHONE = "Setting_UA_iphne";
    public static final String SETTING_UA_PC = "Setting_UA_pc";
    public static final String SETTING_UA_CUSTOM = "Setting_UA_custom";
    public static final String PER_DIALOG_VIEW = "per_dialog_view";
    public static final String PER_DIALOG_CANCEL = "per_dialog_cancel";
    public static final String PER_DIALOG_CANCEL_TYPE = "per_dialog_cancel_type";

    // Search engine key -> {icon drawable, display name string}
    public static final Map<String, int[]> SEARCH_ENGINE_ICONS = new LinkedHashMap<String, int[]>() {
        {
            // An anonymous LinkedHashMap subclass fills the map in its instance initializer, so
            // iteration follows these put calls: baidu, haosou, sougou, shenma, bing. Index 0 of
            // each array is a drawable id, index 1 a string id. Google has no entry, so position
            // here equals SEARCH_ENGINE_*_ID only for the first four engines: bing sits at
            // position 4 but its id is 5. final fixes only the reference, so a put or remove
            // anywhere changes the map for every reader.
            put("baidu",
                    new int[]{com.syderex.browser.R.drawable.baidu,
                    com.syderex.browser.R.string.setting_search_engine_baidu});
            put("haosou",
                    new int[]{com.syderex.browser.R.drawable.haosou,
                    com.syderex.browser.R.string.setting_search_engine_haosou});
            put("sougou",
                    new int[]{com.syderex.browser.R.drawable.sougou,
                    com.syderex.browser.R.string.setting_search_engine_sougou});
            put("shenma",
                    new int[]{com.syderex.browser.R.drawable.shenma,
                    com.syderex.browser.R.string.setting_search_engine_shenma});
            put("bing",
                    new int[]{com.syderex.browser.R.drawable.bing, com.syderex.browser.R.string.setting_search_engine_bing});
        }
    };

    public static final String SAVE_ACCOUNT = "SAVE_ACCOUNT";
    public static final String FROM_WM_PARAM = "from=wm999696";
    public static final String BAIDU_HAO_TYPE = "baidu_hao_type";
    /**
     * Each suffix starts with an underscore, so "abc" + TITLE_SUFFIX gives "abc_title" and "abc" +
     * TYPE_SUFFIX gives "abc_type".
     */
    public static final String TITLE_SUFFIX = "_title";
    public static final String SOURCE_SUFFIX = "_source";
    public static final String TYPE_SUFFIX = "_type";

    public static final String HOME_CARDSET_CLICK = "Home_Cardset_click";
    public static final String HOME_CARD_STATUS = "Home_Card_status";
    public static final String HOME_CARD_DELETE_CLICK = "Home_Carddelate_click";
    public static final String SETTING_CARD_TITLE_ON = "Setting_cardtile_on";
    public static final String SETTING_CARD_TITLE_OFF = "Setting_cardtile_off";
    public static final String SETTING_CARD_NEW_ON = "Setting_cardnew_on";
    public static final String SETTING_CARD_NEW_OFF = "Setting_cardnew_off";
    /**
     * Name and value differ: this field holds "ENABLE_ONLY_WIFI_DOWNLOAD", so a text search for
     * the value finds the field only by its value.
     */
    public static final String ONLY_WIFI_DOWNLOAD_SETTING = "ENABLE_ONLY_WIFI_DOWNLOAD";
    /**
     * Many ints below share values: CODE_ZERO, TYPE_ZERO and POSITION_ZERO are 0, and CODE_ONE_B,
     * CODE_ONE, TYPE_ONE, POSITION_ONE and MODE_ONE are 1; Java rejects duplicate case labels at
     * compile time, so two constants with one value cannot both label cases of a switch.
     */
    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE_B = 1;
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int POSITION_ZERO = 0;
    public static final int POSITION_ONE = 1;
    public static final int POSITION_TWO = 2;
    /**
     * MODE_ONE to MODE_SIX run 1 to 6 with no 0, unlike the TYPE and POSITION groups that start at
     * 0.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    /**
     * The CODE_* values skip 3, 5, 8, 9 and 13, so they do not form a contiguous range.
     */
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_FOUR = 4;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_TWELVE = 12;
    public static final int CODE_FOURTEEN = 14;
    public static final String FONT_SIZE = "FONT_SIZE";
    public static final String READ_MODE_ENABLE = "read_mode_enable";
    public static final String READ_MODE_VISIBLE = "read_mode_visible";
    public static final String AD_TOAST_SHOWN = "IS_AD_TOAST";
    public static final String SEARCH_VIEW_PAGER_INDEX = "SEARCH_VIEW_PAGER_INDEX";
    public static final String SLIDING_BACK_FORWARD = "SLIDING_BACK_FORWARD";
    /**
     * Sliding modes and TAB_NAVIGATE_* both use 0, 1 and 2; the int alone does not say which
     * setting it belongs to.
     */
    public static final int SLIDING_MODE_OFF = 0;
    public static final int SLIDING_MODE_EDGE = 1;
    public static final int SLIDING_MODE_ALL = 2;
    public static final String CURRENT_TAB_NAVIGATE = "CURRENT_TAB_NAVIGATE";
    public static final int TAB_NAVIGATE_ZERO = 0;
    public static final int TAB_NAVIGATE_ONE = 1;
    public static final int TAB_NAVIGATE_TWO = 2;
    public static final String PRIVACY_MODE_SETTING = "PRIVACY_MODE";
    public static final String PRIVACY_SHOWN = "PRIVACY_SHOWN";
    public static final String CHECK_LIVE_TIMESTAMP = "CHECK_LIVE_TIMESTAMP";
    public static final String HAS_DOWNLOADING_TASK = "HAS_DOWNLOADING_TASK";
    public static final String BOTTOM_MENU_NAVIGATE = "BOTTOM_MENU_NAVIGATE";

    public static final String HIDE_IM = "HIDE_IM";
    /**
     * Named in camelCase like its value, unlike the upper-case names around it, so code must refer
     * to it as BrowserConstants.homeModuleManagerClicked.
     */
    public static final String homeModuleManagerClicked = "homeModuleManagerClicked";
    public static final String ENABLE_NEWS = "ENABLE_NEWS";
    public static final String ADDRESS_MENU = "address_menu";
    public static final String ADDRESS_MENU_TYPE = "address_menu_type";
    public static final String POSITION_FAV = "position_fav";
    public static final String NIGHT_MODE_BRIGHTNESS = "NIGHT_MODE_BRIGHTNESS";
    public static final String SCREENSHOT_NIGHT_MODE = "SCREENSHOT_NIGHT_MODE";
    public static final String AD_PARAM_e1 = "e1";
    public static final String AD_PARAM_e2 = "e2";
    public static final String AD_PARAM_e3 = "e3";
    /**
     * This and the switch label below share the same Chinese text up to the dash and differ only
     * after it.
     */
    public static final String SETTING_HOME_DAILY_HOT_SWITCH = "首页卡片管理-每日热点开关";

    public static final String SETTING_HOME_QUICK_ACCESS_SWITCH = "首页卡片管理-快速访问开关";

    /** Hot word searched from the search box hint. */
    public static final String SEARCH_HOTWORD_CLICK = "search_hotword_click";
    /**
     * Markers SearchFrame looks for in baidu / hao123 page addresses to take the search term out:
     * BAIDU_URL_FROM is followed by the term (5 characters are skipped), the *_FROM markers end
     * the part of the address that is kept, BAIDU_LINK_URL is removed as a regular expression.
     */
    public static final String BAIDU_URL_FROM = "word=";
    /**
     * Six characters long; BD_FROM_PARAM4 "?from" is its prefix, so any address containing this
     * marker also contains that one.
     */
    public static final String BAIDU_URL_FROM2 = "?from=";
    public static final String BAIDU_WORD_HOST = "m.baidu.com/s?word=";
    /**
     * Matches a "tn" parameter only when it follows "?"; an address with "&tn=" does not contain
     * it.
     */
    public static final String HAO_URL_FROM = "?tn=";
    public static final String BAIDU_FROM_HOST = "m.baidu.com/from=";
    public static final String BAIDU_SEARCH_FROM_HOST = "m.baidu.com/s?from=";
    public static final String BAIDU_LOGO_HOST = "m.baidu.com/?from=";
    public static final String BAIDU_LOGO_HOST_M = "m.baidu.com/s?pu=";
    public static final String BAIDU_LINK_URL = "https?://m.baidu.com/from=[0-9a-z]+/";
}
