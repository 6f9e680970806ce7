/*
 * Holds the reply to a collect-state query: a total count and a list of id entries.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model.entity;

import java.util.List;

/**
 * 收藏状态的返回：totalCount 与 data [{id}]。
 */
public class CollectStateBeans {
    private int totalCount;
    /**
     * Shares CollectBean.DataBean, so both replies parse their id lists into one type.
     */
    private List<CollectBean.DataBean> data;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public List<CollectBean.DataBean> getData() { return data; }
    public void setData(List<CollectBean.DataBean> data) { this.data = data; }
}
