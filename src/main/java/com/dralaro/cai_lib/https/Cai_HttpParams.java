/*
 * Collects named search parameters and turns them into a URL query string, which
 * Cai_HttpClient.getResult appends to its URL. Each setter stores the value in its field and also
 * appends a key/value pair to keyValues. getParams builds the query from that list alone, so the
 * query follows the order of setter calls, not the order of the fields.
 */
package com.dralaro.cai_lib.https;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * cai_Http请求参数名称的设置、
 */
public class Cai_HttpParams {
    /**
     * Calling a setter twice appends a second pair, so both values reach the query while the
     * getter returns only the latest: setPage("1") then setPage("2") gives "?page=1&page=2".
     */
    private List<KeyValue> keyValues = new ArrayList<KeyValue>();
    private String ct;// 搜索来源
    private String appId;// 应用ID
    private String version;// 版本号
    private String q;// 搜索关键字
    private String page;// 结果分页的页码
    private String count;// 结果分页的步长
    private String sorby;// 排序规则
    private String ordering;// 排序顺序
    private String area;// 筛选区域
    private String sq;// 筛选板块
    private String lat;//纬度
    private String lng;//经度
    private String nearby;//附近（m）

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
        keyValues.add(new KeyValue("ct", ct));
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        keyValues.add(new KeyValue("appId", appId));
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        keyValues.add(new KeyValue("version", version));
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
        keyValues.add(new KeyValue("q", q));
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
        keyValues.add(new KeyValue("page", page));
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
        keyValues.add(new KeyValue("count", count));
    }

    public String getSorby() {
        return sorby;
    }

    public void setSorby(String sorby) {
        this.sorby = sorby;
        keyValues.add(new KeyValue("sorby", sorby));
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
        keyValues.add(new KeyValue("ordering", ordering));
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
        keyValues.add(new KeyValue("area", area));
    }

    public String getSq() {
        return sq;
    }

    public void setSq(String sq) {
        this.sq = sq;
        keyValues.add(new KeyValue("sq", sq));
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
        keyValues.add(new KeyValue("lat", lat));
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
        keyValues.add(new KeyValue("lng", lng));
    }

    public String getNearby() {
        return nearby;
    }

    public void setNearby(String nearby) {
        this.nearby = nearby;
        keyValues.add(new KeyValue("nearby", nearby));
    }

    /**
     * For example, setQ("tea") then setPage("2") gives "?q=tea&page=2". With no setter called, the
     * result is "". Values are URL-encoded as UTF-8, so setQ("a b") gives "?q=a%20b".
     */
    public String getParams() {
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < keyValues.size(); i++) {
            // The keys are the fixed names used by the setters and are written without encoding;
            // only the values pass through Uri.encode.
            if (i == 0) {
                params.append("?");
            } else {
                params.append("&");
            }
            params.append(keyValues.get(i).getKey()).
                    append("=").append(Uri.encode(keyValues.get(i).getValue()));
        }
        return params.toString();
    }
}
