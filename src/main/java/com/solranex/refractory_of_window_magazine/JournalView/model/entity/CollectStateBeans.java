package com.solranex.refractory_of_window_magazine.JournalView.model.entity;

import java.util.List;

/**
 * 收藏状态的返回（原文件缺失）：totalCount 与 data [{id}]。
 */
public class CollectStateBeans {
    private int totalCount;
    private List<DataBean> data;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private int id;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
    }
}
