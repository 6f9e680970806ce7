/*
 * Holds the reply to a collect or uncollect request: a status string plus a list of entries that
 * carry only an id. CollectStateBeans reuses DataBean for its own list.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model.entity;

import java.util.List;

/**
 * 收藏/取消收藏的返回：status 与 data [{id}]。
 */
public class CollectBean {
    private String status;
    private List<DataBean> data;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private int id;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
    }
}
