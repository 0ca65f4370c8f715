/*
 * A vertical LinearLayout that inflates a fixed navigation layout and fills five groups, each with
 * a heading and five links, from two parallel constant arrays. Callers must call inflateLayout
 * before setupGroups, as HomePageLoader does, since the group views come from that layout.
 * setupGroups collects the groups, and bindAll hands each one its own six-entry slice of the
 * arrays. bindGroup then sets the texts and attaches click handlers that open each url through
 * TabViewManager.
 */
package com.syderex.browser.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigateTabView extends LinearLayout {

    /**
     * Parallel to TITLES, with 30 entries in blocks of six. The first entry of each block is empty
     * because the group heading gets no click handler.
     */
    private static final String[] URLS = new String[] {"",
            ForEverApp.getAppContext().getString(R.string.url_tencent_news),
            ForEverApp.getAppContext().getString(R.string.url_sohu),
            ForEverApp.getAppContext().getString(R.string.url_sina),
            "http://m.people.cn/",
            "http://m.cctv.com/",

            "",
            ForEverApp.getAppContext().getString(R.string.url_sohu_video),
            ForEverApp.getAppContext().getString(R.string.url_iqiyi),
            ForEverApp.getAppContext().getString(R.string.url_youku_video),
            "https://m.tudou.com",
            "http://m.v.baidu.com",

            "",
            ForEverApp.getAppContext().getString(R.string.url_ifeng_junshi),
            ForEverApp.getAppContext().getString(R.string.url_tiexue),
            ForEverApp.getAppContext().getString(R.string.url_huanqiu),
            "https://3g.china.com/",
            "https://www.81.cn",


            "",
            "https://m.ctrip.com/",
            "https://www.qunar.com/",
            "https://m.mafengwo.cn/",
            "https://m.ly.com/",
            "https://m.qyer.com/",

            "",
            "http://m.jiayuan.com/",
            "https://m.baihe.com/",
            "https://m.weibo.cn/",
            "https://www.zhenai.com",
            "https://m.douban.com/home_guide",

    };

    /**
     * Entry i labels the link at URLS[i], and the first of each six is the group heading.
     */
    private static final String[] TITLES = new String[] {"新闻", "腾讯", "搜狐", "新浪", "人民", "央视",
                                                         "视频", "搜狐", "爱奇艺", "优酷", "土豆","百度",
                                                         "军事", "凤凰", "铁血", "环球", "中华", "军网",
                                                         "旅游", "携程", "去哪儿", "马蜂窝", "同程",
                                                        "穷游",
                                                         "社交", "佳缘", "百合", "微博", "珍爱网", "豆瓣",

    };
    /**
     * Slice size per group: one heading plus five links, matching the five link views bound in
     * bindGroup.
     */
    private static final int ITEMS_PER_GROUP = 6;
    public NavigateTabView(Context context) {
        this(context, null);
    }

    public NavigateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    private void bindGroup(ViewGroup group, List<String> url, List<String> title) {
        // On screens narrower than 330dp the group is set to 300dp wide. This cast requires the
        // group's layout params to be LinearLayout params.
        if (AppConfig.screenWidth < DensityUtils.dpToPx(getContext(), 330)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)group.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(getContext(), 300);
            group.setLayoutParams(layoutParams);

        }
        TextView lifeTitle = group.findViewById(R.id.navigate_item_title);
        TextView link1 = group.findViewById(R.id.navigate_item2);
        TextView link2 = group.findViewById(R.id.navigate_item3);
        TextView link3 = group.findViewById(R.id.navigate_item4);
        TextView link4 = group.findViewById(R.id.navigate_item5);
        TextView link5 = group.findViewById(R.id.navigate_item6);

        // Index 0 fills the heading and indices 1 to 5 fill the links, so url.get(0) is never
        // read.
        lifeTitle.setText(title.get(0));
        link1.setText(title.get(1));
        link2.setText(title.get(2));
        link3.setText(title.get(3));
        link4.setText(title.get(4));
        link5.setText(title.get(5));

        // Each listener keeps its own url string, so the caller may clear and reuse the lists
        // after this returns.
        link1.setOnClickListener(new UrlClickListener(url.get(1)));
        link2.setOnClickListener(new UrlClickListener(url.get(2)));
        link3.setOnClickListener(new UrlClickListener(url.get(3)));
        link4.setOnClickListener(new UrlClickListener(url.get(4)));
        link5.setOnClickListener(new UrlClickListener(url.get(5)));
    }

    private void bindAll(List<ViewGroup> groups) {
        List<String> list = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();

        // k is the start of the current slice: group 0 uses entries 0 to 5 and group 2 uses 12 to
        // 17. With five groups k ends at 30, the arrays' length, so any further group would index
        // past them.
        int k = 0;
        for(int i = 0; i < groups.size(); i++) {

            // The same two lists are reused for every group.
            list.clear();
            urlList.clear();
            for (int j = 0; j < ITEMS_PER_GROUP; j++) {
                urlList.add(URLS[k + j]);
                list.add(TITLES[k + j]);
            }
            k += ITEMS_PER_GROUP;
            bindGroup(groups.get(i), urlList, list);
        }

    }
    public void setupGroups() {
        ViewGroup group1 = findViewById(R.id.life_item1);
        ViewGroup group2 = findViewById(R.id.life_item2);
        ViewGroup group3 = findViewById(R.id.life_item3);
        ViewGroup group4 = findViewById(R.id.life_item4);
        ViewGroup group5 = findViewById(R.id.life_item5);

        // The order of this list decides which slice each group gets; life_item1 gets entries 0 to
        // 5.
        List<ViewGroup> groups = new ArrayList<>();
        groups.add(group1);
        groups.add(group2);
        groups.add(group3);
        groups.add(group4);
        groups.add(group5);

        bindAll(groups);



    }

    /**
     * Must run before setupGroups, because it adds the children that setupGroups finds by id.
     */
    public void inflateLayout() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_navigate_life, this);
    }

    /**
     * Holds one url and opens it in the tab view through TabViewManager on each click.
     */
    private class UrlClickListener implements View.OnClickListener {
        private String url;
        public UrlClickListener(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            TabViewManager.getInstance().jsShowContent(url, null);
        }
    }

}
