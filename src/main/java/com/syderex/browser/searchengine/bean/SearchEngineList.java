/*
 * Holds a version string, a list of SearchEngineVo entries and a string code. Each setter stores
 * its argument as given, so the list passed to setDataList is the same object getDataList later
 * returns, and changes to it show through.
 */
package com.syderex.browser.searchengine.bean;

import java.util.List;

/**
 * 搜索引擎返回的对象
 */
public class SearchEngineList{

    public static final String SUCCESS = "0";
    public static final String ERROR = "1";

    private String version;

    private List<SearchEngineVo> dataList;

    private String code;

    public String getCode() {
        return code;
    }

    public List<SearchEngineVo> getDataList() {
        return dataList;
    }

    public String getVersion() {
        return version;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDataList(List<SearchEngineVo> dataList) {
        this.dataList = dataList;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
