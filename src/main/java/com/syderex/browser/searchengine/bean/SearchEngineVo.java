/*
 * Holds eight string fields describing one search engine, each set and read through its own setter
 * and getter with no checks. The position and default flag are kept as strings too, so sorting
 * with compareTo relies on enginePosition holding text that parses as an int. toString lists every
 * field.
 */
package com.syderex.browser.searchengine.bean;

import androidx.annotation.NonNull;

/**
 * 搜索引擎返回的对象
 */
public class SearchEngineVo implements Comparable<SearchEngineVo>{



    /**
     *搜索引擎名称
     */
    private String engineName;

    /**
     * 搜索引擎关键词
     */
    private String engineKeyWord;

    /**
     * 搜索引擎的链接url
     */
    private String url;

    /**
     * 是否是默认的搜索引擎
     */
    private String isDefault;

    /**
     * 搜索引擎的logo
     */
    private String enginePic;

    /**
     * 跳转的链接
     */
    private String redirectUrl;

    /**
     * 搜索引擎的 排序位置
     */
    private String enginePosition;

    private String engineFlag;

    public String getEngineFlag() {
        return engineFlag;
    }

    public String getEngineKeyWord() {
        return engineKeyWord;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getEnginePic() {
        return enginePic;
    }

    public String getEnginePosition() {
        return enginePosition;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setEngineFlag(String engineFlag) {
        this.engineFlag = engineFlag;
    }

    public void setEngineKeyWord(String engineKeyWord) {
        this.engineKeyWord = engineKeyWord;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public void setEnginePic(String enginePic) {
        this.enginePic = enginePic;
    }

    public void setEnginePosition(String enginePosition) {
        this.enginePosition = enginePosition;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null fields appear as null inside the quotes, and values are appended as they are,
        // without escaping.
        final StringBuffer sb = new StringBuffer("SearchEngineVo{");
        sb.append("engineName='").append(engineName).append('\'');
        sb.append(", engineKeyWord='").append(engineKeyWord).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", isDefault='").append(isDefault).append('\'');
        sb.append(", enginePic='").append(enginePic).append('\'');
        sb.append(", redirectUrl='").append(redirectUrl).append('\'');
        sb.append(", enginePosition='").append(enginePosition).append('\'');
        sb.append(", engineFlag='").append(engineFlag).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Orders engines by ascending enginePosition; engines with the same position compare equal, so
     * a sort keeps them in list order. A null or non-numeric position on either side throws
     * NumberFormatException. The parse runs on each comparison.
     */
    @Override
    public int compareTo(@NonNull SearchEngineVo searchEngineVo) {
        // The argument's position is parsed first, so when both positions are invalid the
        // exception reports the argument's value.
        int enginePos = Integer.parseInt(searchEngineVo.enginePosition);
        int currentEnginePos = Integer.parseInt(this.enginePosition);

        // Integer.compare avoids the overflow a subtraction could hit, for example with positions
        // Integer.MIN_VALUE and 1. With this engine at 2 and the other at 5 it returns -1, so this
        // engine sorts first.
        return Integer.compare(currentEnginePos, enginePos);
    }
}
