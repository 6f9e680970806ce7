/*
 * Mutable holder for one collected journal page: its own id, page number, journal number, journal
 * id, image url, date and a selection flag. It has only the implicit no-argument constructor, so
 * every field starts at null, 0 or false and is filled through the setters.
 */
package com.solranex.refractory_of_window_magazine.beans;

public class MyCollections {
    private int  id;
    private int  page;
    private String  journalNumber;
    private int  journalId;
    private String  imgUrl;
    /**
     * Only setSelect changes this flag; it starts false.
     */
    private boolean  isSelect;
    private String  journalDate;

    public void setJournalDate(String journalDate) {
        this.journalDate = journalDate;
    }

    public String getJournalDate() {
        return journalDate;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getJournalNumber() {
        return journalNumber;
    }

    public void setJournalNumber(String journalNumber) {
        this.journalNumber = journalNumber;
    }
    public int getJournalId() {
        return journalId;
    }

    public void setJournalId(int journalId) {
        this.journalId = journalId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
