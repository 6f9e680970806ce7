/*
 * Holds one message (id, title, content, release time) plus a select flag for marking it in a
 * list.
 */
package com.solranex.refractory_of_window_magazine.beans;

/**
 * 我的消息：select 为列表中的选中标记，不来自服务器。
 */
public class MyMessages {
    private int id;
    private String title;
    private String content;
    private String releaseTime;
    /**
     * Defaults to false for every new or parsed message, so a fresh list starts with nothing
     * selected. The flag lives on the item object itself.
     */
    private boolean select;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getReleaseTime() { return releaseTime; }
    public void setReleaseTime(String releaseTime) { this.releaseTime = releaseTime; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
