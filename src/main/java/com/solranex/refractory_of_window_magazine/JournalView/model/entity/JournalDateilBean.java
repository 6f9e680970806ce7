/*
 * Holds one journal issue's parsed description. meta carries the issue number, and pages lists
 * each page's name, file type, path and shared link. The static isnet flag chooses online paths or
 * the unpacked files.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model.entity;

import java.util.List;

/**
 * 期刊详情 desc.json：{meta: {number}, pages: [{name, type, path, sharedurl}]}；
 * isnet 为 true 时在线读 path，否则读解压目录下的 name.type。
 */
public class JournalDateilBean {
    /**
     * Static, so it is one flag for the whole process, not per issue. It must be set before pages
     * are read, and it stays as set for later issues.
     */
    public static boolean isnet;

    private MetaBean meta;
    private List<PagesBean> pages;

    public MetaBean getMeta() { return meta; }
    public void setMeta(MetaBean meta) { this.meta = meta; }
    public List<PagesBean> getPages() { return pages; }
    public void setPages(List<PagesBean> pages) { this.pages = pages; }

    public static class MetaBean {
        private String number;

        public String getNumber() { return number; }
        public void setNumber(String number) { this.number = number; }
    }

    /**
     * name and type form the local file name, e.g. "p1" and "jpg" give p1.jpg. path is used when
     * isnet is true.
     */
    public static class PagesBean {
        private String name;
        private String type;
        private String path;
        private String sharedurl;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public String getSharedurl() { return sharedurl; }
        public void setSharedurl(String sharedurl) { this.sharedurl = sharedurl; }
    }
}
