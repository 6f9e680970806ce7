/*
 * Holds the journal list grouped by year. Each DataBean carries a year string y and its issues,
 * and each issue has an id, number, ym and url. The outer class has no fields and only groups the
 * nested types.
 */
package com.solranex.refractory_of_window_magazine.beans;

import java.util.List;

/**
 * 期刊列表：data 每项为一年 {y, mData: [{id, number, ym, url}]}。
 */
public class GetJournalLists {

    public static class DataBean {
        private String y;
        private List<MDataBean> mData;

        public String getY() { return y; }
        public void setY(String y) { this.y = y; }
        public List<MDataBean> getMData() { return mData; }
        public void setMData(List<MDataBean> mData) { this.mData = mData; }

        /**
         * One issue within a year group. id is an int, and every other field is kept as text.
         */
        public static class MDataBean {
            private int id;
            private String number;
            private String ym;
            private String url;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public String getNumber() { return number; }
            public void setNumber(String number) { this.number = number; }
            public String getYm() { return ym; }
            public void setYm(String ym) { this.ym = ym; }
            public String getUrl() { return url; }
            public void setUrl(String url) { this.url = url; }
        }
    }
}
