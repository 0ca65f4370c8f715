/*
 * Injects a page-side night and eye-protection stylesheet script into WebViews and drives it with
 * a numeric flag that either picks a palette or turns the style off. injectScript is the single
 * path into a page. It wraps the stored script so that a page which already holds the handler only
 * receives a call, while a fresh page evaluates the whole script and then the call. The stored
 * script starts as the built-in string and can be swapped for a file's contents by a task handed
 * to ThreadManager.post, with one lock ordering that write against reads. dimWebView and
 * applyNightModeToTab pair view-opacity changes with forced injections, and a cached mode lets
 * injectScript skip redundant "off" requests.
 */
package com.syderex.browser.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.callback.WebViewController;
import com.syderex.browser.download_refactor.util.FileUtil;
import com.syderex.browser.impl.WebViewClientImpl;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;

import java.io.File;

/**
 * Singleton: the constructor is private, so instances come only from getInstance. It holds three
 * pieces of state. The first is the static script text, shared by every call. The second is the
 * cached mode read from ConfigManager. The third is the app files directory where an override
 * script may be stored. None of the public methods require a fixed call order. Any injection made
 * before loadCustomScriptAsync has finished uses whatever text nightModeScript held at that
 * moment, which is the built-in script unless an earlier load already succeeded.
 */
public class NightModeManager {
    /**
     * The lazily created singleton. volatile is what the double-checked locking in getInstance
     * relies on. Under the Java memory model, a thread that reads a non-null value here also sees
     * the writes the constructor made to mode and filesDir, so a reader does not get a manager
     * whose fields are still unset.
     */
    private static volatile NightModeManager instance;

    /**
     * Name of the override script inside the app's internal files directory. When the file is
     * non-empty, loadCustomScript reads it whole and uses it in place of the entire built-in
     * script, not just its colours. Its text must therefore stand alone as JavaScript statements.
     * It must also leave a global __lb_night_call defined, because injectScript calls that
     * function right after the script runs.
     */
    public static final String EYE_MODE_FILE_NAME = "eyemode.dat";

    /**
     * Opacity that dimWebView gives the whole view. At 0.3, the WebView is drawn at 30% opacity
     * over whatever lies behind it. The field is public, static and not final, so any code may
     * change it, and every later dim call picks up the new value. applyNightModeToTab undoes the
     * dimming by writing fullAlpha back.
     */
    public static float dimAlpha = 0.3f;    // 变暗的 alpha 值
    public static float faintAlpha = 0.2f;
    public static float lowAlpha = 0.1f;
    public static float halfAlpha = 0.5f;
    public static float softAlpha = 0.7f;
    /**
     * Full opacity. applyNightModeToTab writes it back before re-injecting, so a tab that
     * dimWebView left at dimAlpha becomes opaque again. Like the other alpha fields, it is mutable
     * and read at call time rather than copied.
     */
    public static float fullAlpha = 1.0f;

    public static int maxRetries = 25;
    public static int maxColorValue = 0xFF;

    private static final boolean logEnabled = false;
    private static final boolean traceEnabled = false;

    /**
     * Page-side script: one stylesheet link element, d, gets a data-URL href built from base CSS
     * t, swapped or extended by the last matching entry of a host table, or of a pathname table
     * when location.hostname is empty. URLs on the leading skip list get no style. Each ";"
     * becomes "!important;" and each ##name becomes g[name], left as written when g lacks that
     * key, as with palettes 2 to 6, which set only bg. Flag 0 sets the full dark palette and 1
     * detaches d. While enabled, a 100 ms loop re-attaches d for 10 seconds. Frames present at
     * injection get a copy on load.
     */
    private static String nightModeScript =
            // region 夜间模式脚本
            "if(typeof __lb_night_call!==\"undefined\"){" +
                    "__lb_night_call(\"switch_night\")" +
                    "}else{" +

                    "function styleChange(){" +
                    "function o(o){console.log(o)}" +
                    // 移除夜间样式
                    "function r(){" +
                    "clearTimeout(b),d.parentNode&&d.parentNode.removeChild(d)" +
                    "}" +
                    // 10 秒内每 100ms 检查一次样式表是否仍挂在页面上
                    "function e(){" +
                    "function o(){if(s&&!(c()-r>10000)){var e=window.document,a=e.body||e.documentElement;a&&!a.contains(d)&&a.appendChild(d),b=setTimeout(o,100)}}clearTimeout(b);var r=c();o()" +
                    "}" +
                    // 夜间模式开关-取消和恢复
                    "function a(o){" +
                    "\"boolean\"==typeof o&&(s=o),s?e():r()" +
                    "}" +
                    "function n(){" +
                    // 不处理的网址
                    "for(var r=[" +
                    "/^http:\\/\\/wap\\.jjwxc\\.net\\//," +                          // 晋江文学城
                    "/^http:\\/\\/transcoder.tradaquan.com\\//," +
                    "/^http:\\/\\/an.m.liebao.cn\\//," +
                    "/^http:\\/\\/m.8dushu.com\\//," +
                    "/^http:\\/\\/m.dijiuzww.com\\//," +
                    "/^http:\\/\\/m.33yq.com\\//," +
                    "/^http:\\/\\/m.09xs.com\\//," +
                    "/^http:\\/\\/m.junshishu.com\\//," +
                    "/^http:\\/\\/m.x81zw.com\\//," +
                    "/^http:\\/\\/m.xiaoxiaoshuwu.com\\//," +
                    "/^http:\\/\\/m.wutuxs.com\\//," +
                    "/^http:\\/\\/game\\.cmcm\\.com\\//," +                           // 猎豹游戏
                    "/^https?:\\/\\/(?:[^\\/]+\\.)?taobao\\.com\\//," +
                    "/^https?:\\/\\/(?:[^\\/]+\\.)?tmall\\.com\\//," +
                    "/^https?:\\/\\/(?:[^\\/]+\\.)?jd\\.com\\//," +
                    "/^https?:\\/\\/(?:[^\\/]+\\.)?suning\\.com\\//," +
                    "/^https?:\\/\\/(?:[^\\/]+\\.)?u17\\.com\\//," +                  // 有妖气
                    "/^https?:\\/\\/12306\\.m\\.liebao\\.cn\\//," +                   // 猎豹 12306
                    "/^http:\\/\\/cb\\.ksmobile\\.com\\//," +
                    "/game[\\.\\-]361yun/," +                                   // 网页版游戏
                    "/\\.liebao\\.cn\\/game\\/[^\\/]+\\//," +                 // 猎豹游戏
                    "/^https?:\\/\\/www\\.google(?:\\.[a-z]+){1,3}\\/maps\\//," +      // Google 地图
                    "/^http:\\/\\/map\\.baidu\\.com\\//" +                 // 百度地图
                    "],e=r.length-1;e>-1;--e){" +
                    "if(r[e].test(location.href)){" +
                    "return void o(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\")" +
                    "}" +
                    "}" +
                    "a();" +
                    "var n," +
                    "t='" +
                    "html,body,h2,h3,h4,h5,h6,table,tr,td,th,tbody,form,ul,ol,li,dl,dd,section,footer,nav,strong,aside,header,label,hr{" +
                    "background-color:##bg;" +
                    "color:##text;" +
                    "border-color:##border;" +
                    "box-shadow:0 0 0;" +
                    "text-shadow:0 0 0;" +
                    "}" +
                    "html body{" +
                    "background-color:##bg;" +
                    "}" +
                    "article,dt,div,h1{" +
                    "background-color:##bg;" +
                    "color:##text;" +
                    "border-color:##border;" +
                    "box-shadow:none;" +
                    "text-shadow:none;" +
                    "}" +
                    "p{" +
                    "color:##text;" +
                    "border-color:##border;" +
                    "box-shadow:0 0 0;" +
                    "text-shadow:0 0 0;" +
                    "}" +
                    "div[id=\"x-video-button\"]," +     // 视频播放切换按钮
                    "div[class=\"x-advert\"]{" +        // 视频广告
                    "background-color:transparent;" +
                    "}" +
                    "span,em{" +
                    "background-color:transparent;" +
                    "color:##text;" +
                    "border-color:##border;" +
                    "box-shadow:0 0 0;" +
                    "text-shadow:0 0 0;" +
                    "}" +
                    "html input,html select,html button,html textarea{" +
                    "box-shadow:0 0 0;" +
                    "color:##text;" +
                    "background-color:##bg;" +
                    "border-color:##border;" +
                    "}" +
                    "html input:focus,html select:focus,html option:focus,html button:focus,html textarea:focus{" +
                    "background-color:##bg;" +
                    "color:##text;" +
                    "border-color:##borderFocus;" +
                    "outline:2px solid ##borderFocus;" +
                    "}" +
                    "html input:hover,html select:hover,html option:hover,html button:hover,html textarea:hover{" +
                    "background-color:##bg;" +
                    "color:##text;" +
                    "border-color:##borderFocus;" +
                    "outline:2px solid ##borderFocus;" +
                    "}" +
                    "html input[type=text],html input[type=password]{" +
                    "background-image:none;" +
                    "}" +
                    "html input[type=submit],html button{" +
                    "opacity:.5;" +
                    "outline:1px solid ##border;" +
                    "}" +
                    "html input[type=submit]:hover,html button:hover{" +
                    "opacity:1;" +
                    "outline:1px solid ##borderFocus;" +
                    "}" +
                    "html img[src],html input[type=image]{" +
                    "__opacity:.5}" +
                    "html input[type=image]:hover{opacity:1;}" +
                    "div[class=\"img-view\"]," +
                    "ul[id=\"imgview\"]," +
                    "a[class^=\"prev\"],a[class^=\"next\"]" +
                    "a[class^=\"topic_img\"],a[class^=\"arrow\"],a:active[class^=\"arrow\"],a:visited[class^=\"arrow\"]," +
                    "img[src^=\"data\"],img[loaded=\"1\"]" +
                    "{background:none;}" +
                    "a[class^=\"arrow\"]{height:0;}" +
                    ".anythingSlider .arrow{background:none;}" +
                    "html a,html a *{" +
                    "background-color:transparent;" +
                    "color:##link;" +
                    "text-decoration:none;" +
                    "border-color:##border;" +
                    "text-shadow:0 0 0;" +
                    "}" +
                    "html a:visited,html a:visited *{" +
                    "color:##linkVisited;" +
                    "}" +
                    "html a:hover,html a:active{" +
                    "color:none;" +
                    "border-color:transparent;" +
                    "}" +
                    "#toolbarBox,#move_tip{" +
                    "background:none;" +
                    "}" +
                    "#logolink,#mask{" +
                    "background-color:##bg;" +
                    "border-bottom:none;" +
                    "}" +
                    "*:before,*:after{" +
                    "color:##text;" +
                    "border-color:##border;" +
                    "}" +
                    "input::-webkit-input-placeholder{" +
                    "color:##text;" +
                    "}" +
                    "div[class=\"x-prompt\"]," +
                    "div[class=\"x-dashboard\"]{" +
                    "background:none;" +
                    "}" +
                    "div[class=\"x-progress-play-mini\"]{" +
                    "background:#eb3c10;" +
                    "}" +
                    "div[class=\"x-console\"],div[class=\"x-progress\"],div[class=\"x-progress-seek\"]{" +
                    "background:none;" +
                    "}" +
                    "div[class=\"x-progress-track\"]{" +
                    "background-color:#555555;" +
                    "}" +
                    "div[class=\"x-progress-load\"]{" +
                    "background-color:#909090;" +
                    "}" +
                    "div[class=\"x-progress-play\"],div[class=\"x-seek-handle\"]{" +
                    "background-color:#eb3c10;" +
                    "}" +
                    "iframe{" +
                    "opacity:0.7;" +
                    "}" +
                    "',c=[" +
                    "{" +
                    "host:/^[^.]+\\.google(?:\\.[a-z]+){1,3}$/," +        // 谷歌系普通网页
                    "append:'" +
                    ".msfi{" +
                    "border-color:##border;" +
                    "background-color:##bg;" +
                    "}" +
                    "#gbr,.gbgs4{" +
                    "background:none;" +
                    "}" +
                    ".sbico{" +
                    "background-color:transparent;" +
                    "}" +
                    "#gbg{" +
                    "background-color:##border;" +
                    "}" +
                    "#views,#views *{" +
                    "background-color:transparent;" +
                    "}" +
                    "#og_head{" +
                    "opacity:0.7;" +
                    "}" +
                    "#og_head>*{" +
                    "background:none;" +
                    "}" +
                    "#og_head,#og_head *{" +
                    "background-color:transparent;" +
                    "}" +
                    "#nav{" +
                    "background:##border;" +
                    "}" +
                    "#nav *,#nav *:before{" +
                    "background-color:transparent;" +
                    "}" +
                    "#cv__cntbb{" +
                    "background:##border;" +
                    "}" +
                    "#signIn{" +
                    "color:#fff;" +
                    "}" +
                    "span.spell{" +
                    "color:##text;" +
                    "}" +
                    "[role=\"button\"] *{" +
                    "color:#000;" +
                    "}" +
                    "html button{" +
                    "background:##border;" +
                    "}" +
                    "#views .Rn{" +
                    "background:##border;" +
                    "}" +
                    "#views .Rn *{" +
                    "color:##text;" +
                    "}" +
                    ".jhp input[type=\"submit\"], .sbdd_a input{" +
                    "background:##border;" +
                    "}" +
                    "html .vk_bk{" +
                    "color:##text;" +
                    "}'" +
                    "},{" +
                    "host:/^[^.]+\\.facebook\\.com$/," +              // FB系普通网页
                    "append:'" +
                    "button[type=\"submit\"] span{" +
                    "color:##bg;" +
                    "}" +
                    "#cover-name-root,#cover-name-root *,#mJewelNav{" +
                    "background-color:transparent;" +
                    "}" +
                    ".img{" +
                    "opacity:0.7" +
                    "}" +
                    "#header{" +
                    "background:##border;" +
                    "}" +
                    "#header *:not(.flyout):not(.flyout *){" +
                    "background-color:transparent;" +
                    "}" +
                    "article,dt,div,h1{" +
                    "background-color:transparent;" +
                    "}" +
                    "._5c0e{" +
                    "background-color:##border;" +
                    "}" +
                    ".touch ._56bt,.touch ._5c9u,.touch ._5ca9,.touch button._5c9u{" +
                    "background:##border;" +
                    "}" +
                    ".touch ._56bt *,.touch ._5c9u *,.touch ._5ca9 *,.touch button._5c9u *{" +
                    "color:#ccc;" +
                    "}" +
                    ".mSearchOverlay,.mSideArea{" +
                    "background-color:##bg;" +
                    "}" +
                    ".flyout,#MMegaphone.MPagesManagerPromoStory{" +
                    "background:##border;" +
                    "}" +
                    ".mFuturePageHeader button[type=\"submit\"] span{" +
                    "color:##text;" +
                    "}" +
                    "html .fill{" +
                    "background:##borderFocus;" +
                    "}" +
                    ".chatHighlight{" +
                    "-webkit-animation:none;" +
                    "}" +
                    "[data-sigil=\"marea\"]{" +
                    "background:##border;" +
                    "}'" +
                    "},{" +
                    "host:/^[^.]+\\.youtube\\.com$/," +           // YouTube
                    "append:'" +
                    "html button{" +
                    "border:none;" +
                    "}" +
                    "#guide-overlay{" +
                    "background-color:rgba(0,0,0,0.3);" +
                    "}" +
                    "#player,#player *{" +
                    "background-color:transparent;" +
                    "}" +
                    "._mih,._mgh{" +
                    "background:none;" +
                    "}" +
                    "article,dt,div,h1,._mlc,._mlc *{" +
                    "background-color:transparent;" +
                    "}" +
                    "._mmx a>span{" +
                    "background-color:#1b7fcc;" +
                    "color:#ccc;" +
                    "}" +
                    "video{" +
                    "display:inline-block;" +
                    "}" +
                    "._mik,._mzm,._mjk,._mdm,._mpv,._mam,._mjk ._mfk,._mdm ._macb,._msv,._mbv,._mcv{" +
                    "background:##bg;" +
                    "}" +
                    "iframe{" +
                    "opacity:1;" +
                    "}" +
                    "._mwp{" +
                    "background:##bg;" +
                    "}" +
                    "#content>div:first-child>div:first-child>div:first-child>div:first-child{" +
                    "background:##border;" +
                    "}" +
                    "#content [onclick^=\"return clk(this)\"]{" +
                    "background:##bg;" +
                    "}" +
                    "[aria-role=\"alertdialog\"]{" +
                    "background:##bg;" +
                    "}" +
                    "[onclick^=\"return koya.onEvent(arguments[0]||window.event,\"]" +
                    "[style^=\"width:33.3\"]," +
                    "[aria-label=\"More options\"]{" +
                    "background:##border;" +
                    "}" +
                    "'" +
                    "},{" +
                    "host:/^[^.]+\\.yahoo\\.com$/," +   // 雅虎网
                    "append:\".gradient,.gradient *,.yucs-logo,.yucs-logo *{background-color:transparent;}.yom-overlay,.yom-overlay *{background-color:transparent;}\"" +
                    "},{" +
                    "host:/.yandex\\.ru$/," +
                    "append:" +
                    "'" +
                    "html .b-logo{" +
                    "background-color:#999;" +
                    "}" +
                    ".b-form-input{" +
                    "outline:1px solid ##border;" +
                    "}" +
                    ".b-head-search__bottom:after{" +
                    "border:none;" +
                    "}" +
                    ".b-region,.b-widget,html .b-text-button,.b-link{" +
                    "background:##border;" +
                    "}" +
                    ".b-icon-button,[class^=\"b-slider-arrows\"]{" +
                    "opacity:0.7;" +
                    "}" +
                    "'" +
                    "},{" +
                    "host:/^[^.]+\\.ebay\\.[^.]+$/," +   // eBay购物网
                    "append:" +
                    "\"" +
                    "html body," +
                        ".middle>.main>.top{" +
                    "background:##bg;" +
                    "}" +
                    ".inputStyle{" +
                    "border-color:##border;" +
                    "}" +
                    ".btnWdth{" +
                    "opacity:0.7;" +
                    "}" +
                    ".homeV2parent{" +
                    "background:none;" +
                    "}" +
                    "#cvr{" +
                    "background-color:rgba(0,0,0,0.5);" +
                    "}" +
                    "\"" +
                    "},{" +
                    "host:/^[^.]+\\.globo\\.com$/," +
                    "append:" +
                    "\"#bloco-principal .destaque.principal:before, " +
                    "#bloco-principal .destaque.secundario:before, " +
                    ".mobile-grid-full:before, " +
                    ".first-scroll-container .destaque.duplo .esquerda:before, " +
                    ".first-scroll-container .destaque.duplo .direita:before, " +
                    ".first-scroll-container .destaque-wide-triplo-foto-topo.destaque .chamada>li:before, " +
                    ".first-scroll-container .destaque-wide-triplo-foto-topo.destaque .chamada>li:nth-child(2):before, " +
                    ".agrupador-sextuplo .destaques li:before, " +
                    ".agrupador-musica-triplo .destaques li:before, " +
                    ".agrupador-sextuplo .destaques li:first-child:before, " +
                    ".agrupador-musica-triplo .destaques li:first-child:before, " +
                    ".agrupador-musica-triplo .top-container .foto:before, " +
                    ".box-complementar-uber li:before, " +
                    ".widget .box-widgets-personalizaveis.analytics-area .widget-highlights .area-topo:before," +
                    ".topglobocom .topglobocom3 .mais-vistas .entretenimento li:before, " +
                    ".topglobocom .topglobocom3 .mais-vistas .esportes li:before, " +
                    ".topglobocom .topglobocom3 .mais-vistas .noticias li:before" +
                    "{background:##border;border-color:##border;}" +
                    "header,.link-see-more,.mobile-grid-full," +
                        ".topglobocom .topglobocom3 .mais-vistas .entretenimento li, " +
                        ".topglobocom .topglobocom3 .mais-vistas .esportes li, " +
                        ".topglobocom .topglobocom3 .mais-vistas .noticias li{" +
                    "background:##bg;" +
                    "}\"" +
                    "},{" +
                    "host:/^([^.]+\\.)?mail\\.ru$/," +
                    "append:" +
                    "'*:after{background-color:##border;}.block{box-shadow:0 2px 0 ##border;}.weather:before,.w-tabs:before,.w-tabs:after{background:none;}[class*=\"image\"]{opacity:0.7;}'" +
                    "},{" +
                    "host:/^[^.]+\\.liebao\\.cn$/," +
                    "append:\"h2,div,strong{background-color:transparent;}.android-btn,.iphone-btn{opacity:0.7;}.game-item-play{background-color:##borderFocus;}\"" +
                    "},{" +
                    "host:/^[^.]+\\.cmcm\\.com$/," +
                    "append:\".bg{background:none;}h2,h4,div,strong{background-color:transparent;}.active{outline:3px solid ##border;}.game-item-play{background-color:##borderFocus;}\"" +
                    "},{" +
                    "host:/^ssdk\\.adkmob\\.com$/," +
                    "append:\".btn-dl{background-color:##border;box-shadow:0 2px 1px ##borderFocus;}.app-name:after{background:none;}\"" +
                    "},{" +
                    "host:/\\.twitter\\.com$/," +   // 推特网
                    "append:\".content, .content *{background-color:transparent;}views,view,content{background-color:##bg;}#brand_bar{background-color:#50a7e6;}#brand_bar *{background-color:transparent;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)web\\.de$/," +
                    "append:\".teaser-wrapper,.teaser-wrapper *{background:none;}\"" +
                    "},{" +
                    "host:/\\.ruten\\.com\\.tw$/," +   // 露天拍卖
                    "append:" +
                    "\"" +
                    ".page-header .main-menu ul.list li,.page-header .main-menu ul.list li span,.adver-text1,.clss-promo ul li:not(.cp-pchomepay){background:##border;}" +
                    ".clss-promo ul li *{background-color:transparent;}" +
                    ".cp-pchomepay,.clss-promo h2{opacity:0.7}" +
                    ".title,.title span,.hide{background:##border;}" +
                    ".view{background:##borderFocus;}" +
                    ".adver-list{background-color:transparent;}" +
                    ".top-sellers li,.catalogue li h3{background:none;}" +
                    "\"" +
                    "},{" +
                    "host:/(?:\\.|^)ask\\.fm/," +   // ask.fm
                    "append:\"html{background:##bg;}.signupButton{background:##border;box-shadow:none;}#menu,#whosHere-label,#shareLinkReminder{background:##border;}#menu *,#shareLinkReminder *{background-color:transparent;border-color:##borderFocus;}\"" +
                    "},{" +
                    "host:/\\.milanuncios\\.com$/," +   // Milanuncios
                    "append:\".cabbg,.x1,.buscanuncios{background:none;}.dimg,.logo,.f1{opacity:0.7}\"" +
                    "},{" +
                    "host:/\\.naver\\.com$/," +
                    "append:" +
                    "\"" +
                    ".ham,img,.imsv{opacity:0.7;background-color:transparent;}" +
                    ".sch_w,.sch_inpw_in,.sch_inpw_in:before,.sch_inpw_in:after{background:##borderFocus;}" +
                    ".im,.imh,.sprh,.sp_rtk,.spuio,.imwt,.imw," +
                        ".sc_psn .sc_psn_stt .sc_psn_a:before," +
                        ".imhid,.id_hidden .sbl .sb_btns{" +
                        "color:transparent;opacity:0.7;" +
                    "}" +
                    ".dmm{background:rgba(0,0,0,0.5);}" +
                    "header span,header em{color:transparent;}" +
                    "html header{background-color:#3f63bf;opacity:0.7;}" +
                    "html header *{background-color:transparent;}" +
                    ".sc_cmt_wrp .sc_btn,.sc_err_wrp .sc_btn{box-shadow:none;}" +
                    "#video_area,#video_area *{background-color:transparent;}" +
                    "footer,footer *{background-color:transparent;}" +
                    ".home_poll .poll_lst li a,footer a{background-image:none;}" +
                    ".uio_link .ul_item:before,.uio_link .ul_item:after{background-color:##border;}" +
                    "\"" +
                    "},{" +
                    "host:/\\.dcinside\\.com$/," +   // DC Inside
                    "append:" +
                    "\"" +
                    ".m_logo{background:none;}" +
                    ".issue_day,.btn_off,.img_comm,.box_rebtn .recomm{opacity:0.7;}" +
                    ".main_menu ul li{background:none;}" +
                    ".ng_icon a,.btn_extend,.btn_more,.btn_delete{background:##borderFocus;box-shadow:none;}" +
                    ".arr_tab_b,.arr_tab{display:none;}" +
                    ".m_search,.ng_box{background:##border;}" +
                    ".btn{background:##border;color:##text;}" +
                    "\"" +
                    "},{" +
                    "host:/\\.cnn\\.com$/," +   // CNN
                    "append:" +
                    "\"" +
                    "#smartbanner{background:none;}" +
                    "#smartbanner .sb-button{background:##border;box-shadow:none;}" +
                    "#smartbanner .sb-icon{opacity:0.7;}" +
                    ".section_header,.section_header_lower,.module_bgroup .cathd{background:##border;}" +
                    ".pagenav{opacity:0.7;}" +
                    "\"" +
                    "},{" +
                    "host:/(?:\\.|^)as\\.com$/," +   // AS
                    "append:" +
                    "\"" +
                    ".cnt-media-msg,.cnt-media-msg *,.hdr-in-nav,.publi_apuesta_iframe_2,.ntc-apoyos *{background:none;}" +
                    ".ntc-media-msg{background:rgba(0,0,0,0.5);}" +
                    ".res-p-marcador.finalizado,.res-p, .res-p-doble,.banner_sup:before,.banner_sup:after,.hdr-p,.btn-clasificacion,.modulo_escudos,.hdr-in-secondary,.hdr-buscador,.hdr-buscador-buscar2,.hdr-in-buscar,.hdr-secondary-aux,.hdr-in-nav:before,.tit-module-external,.tit-module-external:before,.ntc-apoyos,.tit-opi,.tit-module-internal:before,.ntc-opinion, .ntc-apoyo,.mdl-video-portadilla-black,.tit-module-media, .tit-module-gris-oscuro,.tit-module-media:before, .tit-module-gris-oscuro:before,.hdr-carrusel,.mdl-inf-header div,.tit-module-elpais,h3,.ftr_inf{background:##border;}" +
                    ".btn-clasificacion:before{box-shadow:none;}" +
                    ".activo{background:##borderFocus;}" +
                    ".hdr-in-secondary *,.hdr-p *,.s-left{background-color:transparent;}" +
                    ".tabs-opn{opacity:0.7}" +
                    "\"" +
                    "},{" +
                    "host:/\\.amazon\\.\\w+$/," +   // Amazon
                    "append:" +
                    "\"" +
                    "#nav-backtotop,.a-button-inner,.a-button,.a-expander-header,.nav-a{background:##border;box-shadow:none;}" +
                    "#nav-logobar,.a-global-nav-wrapper{background:##bg;}" +
                    ".a-global-nav-wrapper *,#nav-logobar *{background-color:transparent;}" +
                    "#customerReviewsSmallStars,.a-icon{opacity:0.7;}" +
                    ".nav-search-submit .nav-input,html input.a-button-input[type=submit]{opacity:0.01;}" +
                    ".a-color-alternate-background{background:transparent;}" +
                    "\"" +
                    "},{" +
                    "host:/(?:\\.|^)searchmobileonline\\.com$/," +
                    "append:\".top_nav_tab{background:##border;}.app-row{background:##border;}.app-row *{background-color:transparent;}\"" +
                    "},{" +
                    "host:/\\.baidu\\.com$/," +   // 百度系
                    "append:" +
                    "\"" +
                    ".se-bn *,#index-bn,#index-bn *{color:#000;}" +
                    ".se-input,.se-encode{background:##border;}" +
                    ".xs-image img{opacity:1;}" +
                    ".form-item{background-color:##border;}" +
                    ".plus-edit ul{background-color:##border;}" +
                    "#index-modal{background-color: rgba(9,9,9,.3);}" +
                    "#search-card .cur,.h-tab .cur{background:##border;}" +
                    ".imglist li,.hotlist li,.searchbox,.searchbox *,.searchbox input:hover{background-color:##border;}" +
                    ".searchbox .searchbox-btn{background:##link;color:#fff;}" +
                    ".baiduapp-icon:before{border-top-color: #717077;}" +
                    ".callicon-wrap{background-color: transparent;}" +
                    "#admin-view .slide{background: #c7c7c7;}" +
                    "#admin-view .slide.on{background: #1bc059;}" +
                    "\"" +
                    "},{" +
                    "host:/(?:\\.|^)aliexpress\\.com$/," +   // aliexpress 全球速卖通
                    "append:\".ui-button-normal,.ui-button-normal:link,.ui-button-normal:active,.ui-button-third{background:##border;}header{background:##bg;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)blic\\.rs$/," +   // 塞尔维亚 Blic 报
                    "append:\".button2,.button2_off{background:##border;color:##text;box-shadow:none;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)omegle\\.com$/," +   // Omegle
                    "append:\".youmsggroup .msggroup-msg{background:##border;}.strangermsggroup .msggroup-msg{background:##borderFocus;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)varzesh3\\.com$/," +   // Varzesh3
                    "append:\"font{color:##text;}\"" +
                    "},{" +
                    "host:/^v\\.m\\.liebao\\.cn$/," +        // 猎豹视频
                    "css:function(){" +
                    "return t" +
                        ".replace(/html a(?::[a-z]+)?(?: \\*)?/gi,\"$&:not(.btn)\")" +
                        "+\".detail_cover img,.banner_wrap img,img.cover_img{opacity:1;}" +
                        "#nav .news_all a:before{box-shadow:none;}" +
                        ".trans_layer,.page_layer{background-color:rgba(0,0,0,.3);}" +
                        ".list_condition a.cur{background:##borderFocus;}" +
                        ".right_side{background-color:transparent;}" +
                        ".update_tip{background:##borderFocus;}" +
                        ".update_tip:after{border-color:##borderFocus;}" +
                        ".search_latest li a,.search_hot li a,.form_search,.search_mask{background-color:##border;}" +
                        ".ico_filter{color:##text;}" +
                        "#nav a.cur{border-color: #527899;}" +
                        "#nav.news_nav a.cur span{border-color: #527899;}" +
                        "\"" +
                    "\n" +
                    "}" +
                    "},{" +
                    "host:/^m\\.58\\.com$/," +        // 58同城
                    "append:'.pc_banner .pc_banner .banner_icon .city_box h4 p{background-color:transparent;}iframe[src^=\"http://static.track.58.com/\"]{background-color:##text;}.pc_banner img{z-index:0;}'" +
                    "},{" +
                    "host:/^m\\.freexs\\.cn$/," +
                    "append:\".tfanye,.bfanye{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.che168\\.com$/," +
                    "append:\".topback-layer{background-color:transparent;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)m\\.duba\\.com$/," +        // 毒霸网址导航
                    "append:" +
                    "\".site_logos li a.active{background:none;}" +
                    ".joke-cai,.joke-ding{background:none;}" +
                    ".imgbox i,.meitu-list ul li em{background-color:rgba(0,0,0,.7);}" +
                    ".btn_list li:first-child a,.links li a:first-child{color:#fff;}" +
                    ".meitu-nav ul li.on a,.novel-tab ul li.on{background:##border;}" +
                    "\"" +
                    "},{" +
                    "host:/waimai\\.baidu\\.com$/," +        // 百度外卖
                    "append:\"#position-widget-city,#position-widget-city *,.history-title{background-color:transparent;}\"" +
                    "},{" +
                    "host:/mobile\\.baidu\\.com$/," +        // Mobile 百度
                    "append:" +
                    "\"" +
                    "app-card{background-color:transparent;border-color:##border;}" +
                    ".text-card .desc-more, .inapp-content .desc-more{background:-webkit-linear-gradient(left,rgba(0,0,0,.8),##border 20%);}" +
                    ".search-placeholder{background-color: #2D2C2B;}" +
                    ".mask,.app-content{background-color: transparent;}\"" +
                    "},{" +
                    "host:/image\\.baidu\\.com$/," +        // 图片百度
                    "append:\".searchbox,.searchbox form.fm,.searchbox .searchbox-wrap .searchbox-inline .searchbox-input input,.searchbox .searchbox-wrap .searchbox-inline .searchbox-input input:focus{background-color:##border;}.searchbox .searchbox-btn{background-image:none;}\"" +
                    "},{" +
                    "host:/baike\\.baidu\\.com$/," +        // 百度百科
                    "css:function(){" +
                    "return t" +
                        ".replace(/div/gi,\"$&:not(.toolbar-container)\")" +
                        "+\"html .toolbar-container *,p{background-color:transparent;}" +
                        ".search-button{background:##border;color:##text;}" +
                        "body .ui-refresh .ui-refresh-up, body .ui-refresh .ui-refresh-down{background:none;}" +
                        "\"" +
                    "" +
                    "}" +
                    "},{" +
                    "host:/life\\.m\\.baidu\\.com$/," +        // 百度生活
                    "append:\".swiper-pagination-switch{ background: #000; opacity: .5;}.pagination.life-visible{background: none;}.swiper-active-switch{background: #ff8d31;opacity: 1;}\"" +
                    "},{" +
                    "host:/^m\\.yhd\\.com$/," +        // 一号店
                    "append:\".public_com-swipeSlide .dot{background:none;}.public_com-swipeSlide .dot span{background-color: rgba(255,255,255,0);}.public_com-swipeSlide .dot span.cur{background-color:#fff;}\"" +
                    "},{" +
                    "host:/^m\\.autohome\\.com\\.cn$/," +        // 汽车之家
                    "append:\".gbesCgT15_ .close span{background: #f5f5f5;}.comment-publish.disabled .login::before{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.fengyunzhibo\\.com$/," +        // 风云直播
                    "append:\"#header-template{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.zongheng\\.com$/," +        // 纵横小说
                    "append:\".navigator>:nth-child(-n+2){background:##border;}.menu{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.jiayuan\\.com$/," +        // 世纪佳缘
                    "append:\".login_bg div{background-color: transparent;}.login_bg{background:none; background-color:##bg;}.login_btn{background-color: ##border; box-shadow: 0px 1px 1px #5C5C5C;}.login_list a{background-color:##border;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)17k\\.com$/," +        // 17k小说网
                    "css:function(){return t.replace(/label/g,\"_label\")+\".Menu{background:none;}\"}" +
                    "},{" +
                    "host:/(?:\\.|^)sohu\\.com$/," +
                    "append:" +
                    "\".player_controls,.player_controls *,.video_title,.video_title *,.player .gg_area{background-color:transparent;}" +
                    "header .head{background:##border;}" +
                    ".tips .page-wrapper{background:none;}" +
                    ".quickLink{background:none;}" +
                    "header h2{background:none;}" +
                    ".h_min .h_min_w{background-image:none;}" +
                    ".btn1{background:none;}" +
                    "\"" +
                    "},{" +
                    "host:/(?:\\.|^)youku\\.com$/," +
                    "append:\".x-player,.x-player *{background-color:transparent;}.v *,.p *{background-color:transparent;}.x-player .x-video-info .x-mask{background: #000;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)v\\.qq\\.com$/," +
                    "css:function(){return t.replace(/div|span/g,'$&:not([class^=\"tvp_\"])')}" +
                    "},{" +
                    "host:/^xw\\.qq\\.com$/," +
                    "append:\".header,.head h2.current,.head,#ycbox .head h2.current,.applink,.original > h2{background:none;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)tudou\\.com$/," +
                    "append:\".play-view,.play-view *{background-color:transparent;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)iqiyi\\.com$/," +
                    "append:\".mod-news,.mod-news:after{background:none;}.mod-news *{background:##border;}.mod-nav .nav_inner{background-image:none;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)ganji\\.com$/," +
                    "append:\".thumb-img-indexs,.zhiweichengnuo{background:none;}.feedback-links{background:##border;}.im-msg{background:none;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)sina\\.cn$/," +
                    "append:\".news_list .news_list_img img,.swipe_pic img,.carditems_list_dt img{opacity:1;}\"" +
                    "},{" +
                    "host:/^dp\\.sina\\.cn$/," +
                    "append:\".nav_mate,.headmate,#searchbox,.footbox{background-image:none;}\"" +
                    "},{" +
                    "host:/^m\\.anjuke\\.com$/," +
                    "append:" +
                    "\".imgblock .pintro,#pnav{background-color: transparent;}" +
                    ".imgblock .pintro .pinfo{background-color: rgba(0,0,0,0.6);}" +
                    ".imgblock .pnav li{  background: #c4c4c4;}" +
                    ".imgblock .pnav .focus{background: #62ab00;}" +
                    ".subblock .tgop, .subblock .natop{background: #e54c00;}" +
                    ".subblock .kftop, .subblock .ykop{  background: #51a308;}" +
                    ".I .m2{background:none;}.Gs2{background-image: -webkit-gradient(linear,0 0,0 100%,from(#525252),to(#0D0D0D));}.Gs2 a{color: #a8ecff;}.spTab{background-image:none;}.spTab .active{border-color:#969698;}.sx,.I .m2 label, .I .d1 label{background-image:none;}.m2 label span, .d1 label span{background-color:#97a3ad;}.sxr .tapping{color: #333;}.fangdongNum{background-image:none;}.b1 .active, .b1 .active1,.mainmenu .active{background-color:#151413;}.b1 .active,.mainmenu .active{color:#fff;}" +
                    "\"" +
                    "},{" +
                    "host:/^m\\.mh\\.9724\\.com$/," +
                    "append:\".btn_blue{background:##border;} .btn_bubble{background: rgba(54,60,66,.92);}.show_more{background: -webkit-linear-gradient(left,rgba(250,247,245,0) 0,rgba(0, 0, 0, 1) 20%,rgba(21, 20, 19, 1) 100%);}.show_more:after{border-color:#00c8ff;}\"" +
                    "},{" +
                    "host:/^m\\.ly\\.com$/," +
                    "append:\"#commonUpLayer{background: rgba(0,0,0,.7);}.pic_mask h3{background-color: transparent;}.ticket dt,.scenery-neary,.ticket dt{background:none;}.pic_mask{background: linear-gradient(top,rgba(0,0,0,0),rgba(0,0,0,0.6));background: -moz-linear-gradient(top,rgba(0,0,0,0),rgba(0,0,0,0.6));background: -webkit-linear-gradient(top,rgba(0,0,0,0),rgba(0,0,0,0.6));background: -o-linear-gradient(top,rgba(0,0,0,0),rgba(0,0,0,0.6));background: -ms-linear-gradient(top,rgba(0,0,0,0),rgba(0,0,0,0.6));}.detail_nav li .activate span{border-color:#6D8193;}.header-menu-btn:before, .header-menu-btn i, .header-menu-btn:after{background: #00c8ff;}.page-back:before{border-color:#00c8ff;}.pbngdda-nsnwbwl,.pbngdda-nsnwbwl p{background: #636363;}.pbngdda-nsnwbwl div p:last-child{margin-top:0; padding-top:1px;}.content{background:none;}.content p{background-color: transparent;}\"" +
                    "},{" +
                    "host:/^passport\\.ly\\.com$/," +
                    "append:\".inputcontent p,.inputcontent input,.inputcontent input:hover,.inputcontent input:focus{background:##border;}.inputcontent p:first-child i,.inputcontent p:nth-child(2) i{background-color:##border;}.btn-blue{background-color:##border;}\"" +
                    "},{" +
                    "host:/^m\\.xxsy\\.net$/," +
                    "append:\".tab li.animbg{border-bottom: 3px solid ##border;}.tab > ul,.tab > ul > li{background-color: transparent;}\"" +
                    "},{" +
                    "host:/m\\.yiche\\.com$/," +
                    "append:\".m-focus-box .pagination-focus{background-color:transparent;}.m-focus-box .swiper-pagination-switch{background: #9DA2A3;}.m-focus-box .swiper-active-switch{background: #C00;}.m-focus-box a.arrow-left, .m-focus-box a.arrow-right{height:60px;}.video-play-box > div,#x-player > div:not(.x-dashboard){background-color: transparent;}.x-mask{background: #000;}\"" +
                    "},{" +
                    "host:/m\\.tiexue\\.net$/," +
                    "append:\".swipe .wrap span{background-color: rgba(0, 0, 0, 0.4);}#position li,#position span,#position span em,#position{background-color: transparent;}#jujiaoTab a{  background: #c6c6c6;}#jujiaoTab .on{background: #c5020d;}\"" +
                    "},{" +
                    "host:/m\\.xinjunshi\\.com$/," +
                    "append:\".navitems,.swiper .pagination,.footer,ul.navitems_f{background:none;}.swiper .swiper-pagination-switch{background: #a9a89d;  border: 1px solid rgba(0,0,0,0.6);}.swiper .swiper-active-switch{  border: 1px solid #43e2fd;background: #58d8ff;}.r-paging-button{background:##border;}\"" +
                    "},{" +
                    "host:/budejie\\.com$/," +
                    "append:\"#post-tab .active{background-color:##border;}\"" +
                    "},{" +
                    "host:/(?:\\.|^)ifeng\\.com$/," +
                    "css:function(){return t.replace(/opacity/g,\"__opacity\")+\".module_title{background:##border;}\"\n}" +
                    "},{" +
                    "host:/^m\\.kuaidi100\\.com$/," +
                    "append:\"nav{background:##border;}\"" +
                    "},{" +
                    "host:/^m\\.letv\\.com$/," +
                    "append:\".hv_play_bg, .hv_play_poster{background: none;}\"" +
                    "},{" +
                    "host:/^a\\.xcar\\.com\\.cn$/," +
                    "append:\".tj-nav .selected{background-color: #3798dd;}.tj-nav span{background-color: #cdcdcd;}.tj-nav{background: none;}.tj-next,.tj-pre{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^t\\.m\\.cctv\\.com$/," +
                    "append:\".touchB_ind03 .hd,.touchA_ind05 .mh_title{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.zhibo8\\.cc$/," +
                    "append:\".head,.addDesktop_iphone .tipPanel::after,.addDesktop_iphone .tipPanel::before{background:none;}\"" +
                    "},{" +
                    "host:/^bbs\\.zhibo8\\.cc$/," +
                    "append:\".bg,.bm_h h2,.user_fun .on,.hdc{background:none;}.bm_h h2{background:##bg;}\"" +
                    "},{" +
                    "host:/^dp\\.sina\\.cn$/," +
                    "append:\".topnav,.footbox,.nav_mate,.headmate,#searchbox{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.blnovel\\.com$/," +
                    "append:\"#touchzone div,#touchzone, #touchzonehelp{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.baidu\\.com$/," +
                    "append:\"#overlay{background:none;}\"" +
                    "},{" +
                    "host:/^inews\\.ifeng\\.com$/," +
                    "append:\".picTxt ul{z-index: -1;}\"" +
                    "},{" +
                    "host:/^m\\.duba\\.com$/," +
                    "append:\".point-box .icon-point{border-color: transparent transparent transparent transparent;}.point-box .icon-point{border-right-color:#212A32;}\"" +
                    "},{" +
                    "host:/^m\\.19lou\\.tw$/," +
                    "append:\".bfanye,.tfanye{background-color: transparent;}\"" +
                    "},{" +
                    "host:/^news\\.sina\\.cn$/," +
                    "append:\".f_card .f_card_icon,.carditems_list_opright{background: transparent;}.user_praise{background:##bg;}\"" +
                    "},{" +
                    "host:/^sina\\.cn$/," +
                    "append:\".f_card .f_card_icon{background: transparent;}.f_card .f_card_dd:after{background-color:##border;}\"" +
                    "},{" +
                    "host:/m\\.baidu\\.com$/," +
                    "append:\".swipe .dots{background: transparent;}.swipe .dots span{background-color:rgba(68,68,68,.5);}.swipe .dots span.on{background-color:#fff;}#overlay{background:none;} .c-onlyshow-toppic,.ec-pure_head,.c-row-tile, .ec-pl-head-link, .ec-pl-head, .se-head-logo, .searchboxtop, .se-page-hd-content, .se-page-hd, .se-head-tablink, .se-head-tablink, .se-tablink-scroll-wrapper, .se-tablink-scroll-touch, .se-tab-lists, .se-head-tabcover{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.sohu\\.com$/," +
                    "append:\".cnlPopBtnWrap .btn{background-color:##bg;}\"" +
                    "},{" +
                    "host:/^video\\.sina\\.cn$/," +
                    "append:\".share_btn{background:none;}\"" +
                    "},{" +
                    "host:/^finance\\.sina\\.cn$/," +
                    "append:\".carditems_list_opright{background:none;}\"" +
                    "},{" +
                    "host:/^m\\.anzhi\\.com$/," +
                    "append:\".itmes-icon{z-index:99;}\"" +
                    "},{" +
                    "host:/^m\\.apk\\.hiapk\\.com$/," +
                    "append:\"footer,.category .container .col-xs-3 p .text-filter{background:none;}\"" +
                    "},{" +
                    "host:/^inews\\.ifeng\\.com$/," +
                    "append:\"#black{background: none;}\"" +
                    "},{" +
                    "host:/^m\\.weibo\\.cn$/," +
                    "append:\".ux-popmenu{background-color: rgba(0, 0, 0, 0.498039);}\"" +
                    "},{" +
                    "host:/^mail\\.126\\.com$/," +
                    "append:\".msgbox .toolbar,.btn-normal2 .btn-inner,.frame-toolbar .toolbar{background:none;}\"" +
                    "},{" +
                    "host:/^mail\\.163\\.com$/," +
                    "append:\".msgbox .toolbar,.btn-normal2 .btn-inner,.frame-toolbar .toolbar{background:none;}\"" +
                    "},{" +
                    "host:/^wap\\.aiquxs\\.com$/," +
                    "append:\".bfanye,.tfanye{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.shuyuewu\\.com$/," +
                    "append:\".bfanye,.tfanye{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.9wh\\.net$/," +
                    "append:\".bfanye,.tfanye{background-color:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.le\\.com$/," +
                    "append:\".dm_box,.is_video{background:none;}.hv_box_mb .hv_ico_pasued{background-color:rgba(0,0,0,0) !important}\"" +
                    "},{" +
                    "host:/^ikan\\.qq\\.com$/," +
                    "append:\".com-item-list-details{background:transparent;}\"" +
                    "},{" +
                    "host:/^m\\.ggdown\\.com$/," +
                    "append:\"#nr1,#nr,.tfanye,.bfanye{background-color:transparent;}\"" +              "}," +
                    "{" +
                    "host:/mo\\.baidu\\.com$/," +
                    "append:\".moveing{background-color:transparent;}\"" +

                            "}" +
                    "]," +
                    // 页面没有 hostname 时按 pathname 匹配
                    "i=[" +
                    "{" +
                    "pathname:/\\/news_detail\\.html$/," +
                    "append:" +
                    "\".news-share a.weibo{background-color: #ffce3f;}" +
                    ".news-share a.wechat,.news-share a.wechat-friend{background-color: #3EC43C;}" +
                    ".news-favour .digg-count{color: #E15438;}" +
                    ".news-favour .undigg-count{color: #0088D6;}" +
                    ".progressbar .digg-bar{background-color: #E15438;}" +
                    ".progressbar .undigg-bar{background-color: #0088D6;}" +
                    ".news-favour .news-favour-btn.actived{background-color: #d2d2d2;}" +
                    ".news-favour .news-digg{background-color: #E15438;}" +
                    ".news-favour .news-favour-btn{color:#8A877D;}" +
                    ".news-favour .news-digg{background-color: rgba(225, 84, 56, 0.5);}" +
                    ".news-favour .news-undigg{background-color: rgba(0, 136, 214, 0.5);}\"" +
                    "}" +
                    "];" +
                    "if(location.hostname){" +
                    "for(var e=c.length-1;e>-1;--e){" +
                    "var b=c[e]," +
                    "s=b.host,l=!1;" +
                    "if(s?s.test(location.hostname)&&(l=!0):b.reg.test(location.href)&&(l=!0),l){" +
                    "var p=b.css;n=\"string\"==typeof p?p:\"function\"==typeof p?p():t+b.append;" +
                    "break" +
                    "}" +
                    "}" +
                    "}else{"  +
                        "for(var e=i.length-1;e>-1;--e){" +
                        "var b=i[e]," +
                        "u=b.pathname," +
                        "l=!1;" +
                        "if(u?u.test(location.pathname)&&(l=!0):b.reg.test(location.href)&&(l=!0),l){" +
                        "var p=b.css;n=\"string\"==typeof p?p:\"function\"==typeof p?p():t+b.append;" +
                        "break" +
                        "}" +
                        "}" +
                    "n||(n=t" +
                        ".replace(/outline/g,\"__outline\")" +
                        ".replace(/:after/,\":not(.i-video i):after\")" +
                        "+\".box-border-wap{background-color:transparent;}" +
                        ".news-hotword a{background: ##border;}" +
                    "\"" +
                    ")" +
                    "}" +
                    "\"string\"!=typeof n&&(n=t);d.href=\"data:text/css,\"+encodeURIComponent(n" +
                    ".replace(/;/g,\"!important;\")" +
                    ".replace(/##([a-z]+)/gi,function(o,r){return g.hasOwnProperty(r)?g[r]:o}))," +
                    "o(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\")" +
                    "}" +
                    // html 标签出现后停止等待并应用样式
                    "function t(){" +
                    "!l&&document.documentElement&&(l=!0," +
                    "clearInterval(b)," +
                    "document.removeEventListener(\"readystatechange\",t,!1)," +
                    "document.removeEventListener(\"DOMContentLoaded\",t,!1)," +
                    "window.removeEventListener(\"load\",t,!1)," +
                    "o(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\"),n()" +
                    ")\n" +
                    "}" +

                    "changeColor=function(param){" +
                    "console.log(param);" +
                    "if(param===0){"+
                    "g={" +
                    "bg:\"#151413\"," +       // 背景
                    "text:\"#fff9e8\"," +       // 字体
                    "link:\"#085e8b\"," +       // 链接
                    "linkVisited:\"#a8ecff\"," + // 访问过的链接
                    "border:\"#212A32\"," +    // 需要填充背景的边框颜色，如按钮
                    "borderFocus:\"#1A3973\"" +  // 需要填充背景的边框颜色，如按钮获得焦点
                    "};n();a(!0)"+
                    "}" +
                    "else{"+
                    "if(param===1){"+
                    "a(!1)"+
                    "}" +
                    "else{"+
                    "if(param===2){"+
                    "console.log(2);"+
                    "g={" +
                    "bg:\"#f2cdc8\"," +
                    "};n();a(!0)"+
                    "}" +
                    "else{"+
                    "if(param===3){"+
                    "console.log(3);"+
                    "g={" +
                    "bg:\"#e4dab7\"," +
                    "};n();a(!0)"+
                    "}" +
                        "else{"+
                        "if(param===4){"+
                        "console.log(4);"+
                        "g={" +
                        "bg:\"#e2ebb6\"," +
                        "};n();a(!0)"+
                        "}" +
                        "else{"+
                        "if(param===5){"+
                        "console.log(5);"+
                        "g={" +
                        "bg:\"#c7daae\"," +
                        "};n();a(!0)"+
                        "}" +
                            "else{"+
                            "if(param===6){"+
                            "console.log(6);"+
                            "g={" +
                            "bg:\"#d6e9f4\"," +
                            "};n();a(!0)"+
                            "}" +
                        "}" +
                        "}" +
                        "}" +
                    "}" +
                    "}" +
                "}"+
                "};"+
                "if(!window.__lb_nightModeJSInjected){" + // 保证只注入脚本一次
                    "window.__lb_nightModeJSInjected=!0;" +
                    "g={" +
                    "bg:\"#151413\"," +       // 背景
                    "text:\"#fff9e8\"," +       // 字体
                    "link:\"#085e8b\"," +       // 链接
                    "linkVisited:\"#a8ecff\"," + // 访问过的链接
                    "border:\"#212A32\"," +    // 需要填充背景的边框颜色，如按钮
                    "borderFocus:\"#1A3973\"" +  // 需要填充背景的边框颜色，如按钮获得焦点
                    "};" +
                    "var c;" +
                    "c=\"undefined\"!=typeof performance&&performance.now?function(){return performance.now()}:function(){return Date.now()};" +
                    "o(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\");" +
                "var d=document.createElement(\"link\");" +  // 夜间模式 css style
                    "d.rel=\"stylesheet\";" +
                    "var i=\"lb_night_style\";" +
                    "d.id=i;" +
                    "var b,s=!0;" + // b: 定时器, s: 是否启用样式
                    "if(__lb_night_call=function(r){" +
                    "if(r!==0){"+
                        "d.id=\"lb_protect_eye_style\""+
                    "}" +
                    "changeColor(r)"+
                    "},document.documentElement){" +
                    "o(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\")" +
                    "}else{" +                                       // 等待 html 标签出现
                    "var l=!1,b=setInterval(t,16);" +
                    "document.addEventListener(\"readystatechange\",t,!1)," +
                    "document.addEventListener(\"DOMContentLoaded\",t,!1)," +
                    "window.addEventListener(\"load\",t,!1)" +
                    "}" +
                "}" +
                "}styleChange();" +
            // endregion

                    "var functionString=styleChange.toLocaleString()+\";styleChange();\"," +
                    "iframe=document.getElementsByTagName(\"iframe\")," +
                    "script=document.createElement(\"script\");" +
                    "if(script.innerHTML=functionString,0!=iframe.length){" +
                    "for(var i=0;i<iframe.length;i++){" +
                    "(function(f){" +
                    "f.contentWindow.onload=function(){" +
                    "f.contentWindow.document.body.appendChild(script.cloneNode(!0))" +
                    "}" +
                    "})(iframe[i])" +
                    "}" +
                "}" +
            "};";

    /**
     * Monitor object for reads and writes of nightModeScript. A zero-length array is used only for
     * its lock; nothing is stored in it. loadCustomScript writes under it and injectScript reads
     * under it, so an injection appends either the previous script or the new one in full. It is
     * an instance field guarding a static field. With the private constructor, the shown code
     * creates a single manager through getInstance, so one lock exists.
     */
    private byte[] scriptLock = new byte[0];

    /**
     * Cached eye mode, read only by injectScript's skip check. There, mode 1 combined with a
     * non-forced flag-1 ("off") request means nothing is sent. The initial 1 is replaced in the
     * constructor by ConfigManager's value, and afterwards the field changes only through setMode.
     * applyNightModeToTab does not use it and reads ConfigManager directly instead.
     */
    private int mode = 1;
    // 存放文件目录
    private File filesDir = ForEverApp.getAppContext().getFilesDir();

    /**
     * Private, so getInstance is the only way to obtain a manager. Java runs field initializers
     * before this body. filesDir has therefore already been resolved through
     * ForEverApp.getAppContext().getFilesDir() when the constructor reads the configured eye mode.
     * As a result, the first getInstance call performs both that context lookup and a
     * ConfigManager read.
     */
    private NightModeManager() {
        // Seeds the cached mode once from the persisted configuration. Later changes to
        // ConfigManager are not reflected in this field unless something calls setMode with the
        // new value.
        mode = ConfigManager.getInstance().getEyeMode();
    }

    /**
     * Returns the single manager, building it on first use. Only calls that find instance still
     * null take the class lock; every later call returns after one volatile read.
     */
    public static NightModeManager getInstance() {
        // Fast path: once instance has been published, this check fails and getInstance returns
        // without synchronizing.
        if (instance == null) {
            synchronized (NightModeManager.class) {
                // Second check under the class lock. Two threads that both saw null at the first
                // check enter here one at a time. The second finds the instance the first created
                // instead of building another, which would read ConfigManager again and create a
                // second scriptLock.
                if (instance == null) {
                    instance = new NightModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the stored script with the override file's contents when that file exists and is
     * non-empty. Every other outcome leaves nightModeScript unchanged: no files directory, no
     * file, empty content, or a read failure. In the shown code it runs only from
     * loadCustomScriptAsync. Because nightModeScript is static, a successful swap affects every
     * later injection into every WebView.
     */
    private void loadCustomScript() {
        // getFilesDir() was read once when the manager was built. A null there means no override
        // is ever loaded, and the built-in script stays in use.
        if (filesDir == null) return;

        // The file is looked up directly in the internal files directory under EYE_MODE_FILE_NAME;
        // no other location is tried.
        File file = new File(filesDir, EYE_MODE_FILE_NAME);
        // A missing file is the no-override case and returns quietly.
        if (!file.exists()) return;

        // The try covers both the read and the assignment. Any Throwable from either one is
        // swallowed by the empty catch, leaving the current script in place.
        try {
            // FileUtil.readFileToString returns the whole file as one string. If it throws,
            // control goes to the empty catch below, so an unreadable file keeps the current
            // script without any report.
            String script = FileUtil.readFileToString(file);
            // TextUtils.isEmpty is true for both null and "", so an empty file does not blank the
            // script. Any other content is stored as is, with no check that it is valid
            // JavaScript. Bad content would only fail later, when a page evaluates it.
            if (!TextUtils.isEmpty(script)) {
                // Writes under the same lock injectScript holds while appending the script. A
                // concurrent injection therefore either finishes with the old text first or waits
                // and then appends the new text.
                synchronized (scriptLock) {
                    nightModeScript = script;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Brings a tab back to full opacity and re-applies the eye mode currently stored in
     * ConfigManager. A null tab is ignored, including the opacity change. It passes force=true, so
     * unlike a non-forced applyNightModeToTabView call, injectScript's skip check cannot stop it.
     */
    public void applyNightModeToTab(WebViewController tab) {
        if (tab != null) {
            // Restores opacity before injecting, so a view that dimWebView left at dimAlpha (0.3)
            // becomes opaque. This happens even if the injection below is then skipped because
            // getWebView() is not a WebView.
            tab.getWebView().setAlpha(NightModeManager.fullAlpha);
            // Example: with eye mode 1 in ConfigManager, this sends __lb_night_call(1), which
            // detaches the stylesheet. With mode 0, it applies the dark palette; with 2 to 6, it
            // applies the matching background-only palette.
            applyNightModeToTabView(tab, ConfigManager.getInstance().getEyeMode(), true);
        }
    }

    /**
     * Evaluates the night-mode script in webView for one flag. Flags follow the script's
     * changeColor: 0 is the full dark palette, 1 removes the style, and 2 to 6 set only a
     * background colour. For every non-zero flag, __lb_night_call first renames the link element's
     * id. For a value outside 0 to 6, that rename is all that happens, because changeColor has no
     * branch for it. A null webView is ignored before any string is built.
     */
    public void injectScript(WebView webView, int flag, boolean force) {
        if (webView == null) return;

        // Skip rule: the method returns early only for the combination flag 1, cached mode 1 and
        // force false. Examples: mode 1, flag 1, no force sends nothing. Mode 0, flag 1, no force
        // sends the off call. Mode 1, flag 1, force sends it too. Callers that must clear a style
        // regardless of the cached mode pass force=true.
        if (flag == 1 && mode == 1 && !force) return;

        // Wrapper sent to the page. If the page already defines __lb_night_call from an earlier
        // injection, only that call runs and the large script is not evaluated again. The flag is
        // concatenated as an int; for example, flag 3 yields __lb_night_call(3), a number literal,
        // which the script's strict === comparisons require.
        StringBuilder scriptBuilder = new StringBuilder()
                .append("if(typeof __lb_night_call !== 'undefined'){")
                .append("__lb_night_call(" + flag + ");")
                .append("}else{");

        // 获取自定义脚本
        synchronized (scriptLock) {
            // The stored script is appended unchanged inside the wrapper's else block, so it must
            // be valid as statements in that position. Reading it under scriptLock pairs with the
            // write in loadCustomScript.
            scriptBuilder.append(nightModeScript);
        }

        // This call is needed on a first injection. When the page already has an html element, the
        // script's setup only defines __lb_night_call and builds no style, so the stylesheet
        // appears only once this call runs changeColor. If a replacement script leaves
        // __lb_night_call undefined, this line raises a ReferenceError in the page.
        scriptBuilder.append("__lb_night_call(" + flag + ");")
                .append("}");

        // The complete string goes to WebViewClientImpl.evaluateJavascript for this webView.
        // Nothing in this method waits for a result or inspects one.
        WebViewClientImpl.evaluateJavascript(webView, scriptBuilder.toString());
    }

    /**
     * Public entry that takes a tab. force is passed through unchanged, so a call with force=false
     * is subject to injectScript's skip rule, while applyNightModeToTab always passes true.
     */
    public void applyNightModeToTabView(WebViewController tab, int flag, boolean force) {
        // instanceof is also false for null, so a tab whose getWebView() returns null or some
        // other type is ignored without error. getWebView() is called again for the cast.
        if (tab != null && tab.getWebView() instanceof WebView) {
            WebView webView = (WebView) tab.getWebView();
            injectScript(webView, flag, force);
        }
    }

    /**
     * Dims a WebView and applies the dark palette together. Because the call uses flag 0 with
     * force=true, the cached mode is not consulted, so the page turns dark even when the
     * configured mode is 1.
     */
    public void dimWebView(WebView webView) {
        if (webView != null) {
            // Sets the view's own opacity to dimAlpha, 0.3 by default. This is separate from the
            // in-page stylesheet and stays until something such as applyNightModeToTab writes
            // fullAlpha back.
            webView.setAlpha(NightModeManager.dimAlpha);
            // Flag 0 leads to changeColor(0) in the page: the full palette with background, text,
            // link, visited-link and border colours.
            injectScript(webView, 0, true);
        }
    }

    /**
     * Tab form of dimWebView. A null tab, or a tab whose getWebView() is not a WebView, is ignored
     * and its opacity is left as it was.
     */
    public void dimTab(WebViewController tab) {
        if (tab != null && tab.getWebView() instanceof WebView) {
            dimWebView((WebView) tab.getWebView());
        }
    }

    /**
     * Loads the override script through a task handed to ThreadManager.post instead of reading the
     * file inline. Until that task completes, injections use whatever script is currently stored.
     * Calling this again re-reads the file and replaces the script again if the file is non-empty.
     */
    public void loadCustomScriptAsync() {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                // Catches anything loadCustomScript lets out; its own catch covers only the read
                // and the assignment, not the directory and file checks. This keeps any such
                // failure from leaving the posted task.
                try {
                    loadCustomScript();
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Updates only the cached mode used by injectScript's skip rule. It sends nothing to any page
     * and does not write ConfigManager. A later applyNightModeToTab, which reads ConfigManager,
     * may therefore apply a different mode than the one stored here.
     */
    public void setMode(int mode){
        this.mode = mode;
    }
}
