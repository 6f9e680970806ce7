/*
 * Plain Serializable holder for one journal item: strings for json, zip, image, ISSN and Ym, an
 * int id and page, and two boolean flags for selection and collection. The constructors fill
 * leading subsets of the fields, and the setters fill the rest. Any field that is not passed keeps
 * Java's default of null, 0 or false.
 */
package com.solranex.refractory_of_window_magazine.beans;

import java.io.Serializable;

public class Detail implements Serializable {

    private String json;
    private String zip;
    private int id;
    private String image;
    private String JournalISSN;
    private String Ym;
    private int page;

    /**
     * No constructor sets this flag, so it is false until setSelect is called.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    private boolean isSelect;

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    private boolean isCollect;
    public int getPage() {
        return page;
    }

    /**
     * No constructor takes page, so it stays 0 until it is set here.
     */
    public void setPage(int page) {
        this.page = page;
    }
    /**
     * This is the only constructor that sets isCollect; page and isSelect still start at 0 and
     * false.
     */
    public Detail(String json, String zip, int id, String image, String journalISSN, String ym, boolean isCollect) {
        this.json = json;
        this.zip = zip;
        this.id = id;
        this.image = image;
        JournalISSN = journalISSN;
        Ym = ym;
        this.isCollect=isCollect;

    }
    /**
     * Both flags stay false and page stays 0.
     */
    public Detail(String json, String zip, int id, String image, String journalISSN, String ym) {
        this.json = json;
        this.zip = zip;
        this.id = id;
        this.image = image;
        JournalISSN = journalISSN;
        Ym = ym;

    }

    public String getYm() {
        return Ym;
    }

    public void setYm(String ym) {
        Ym = ym;
    }

    /**
     * JournalISSN and Ym stay null with this constructor.
     */
    public Detail(String json, String zip, int id, String image) {
        this.json = json;
        this.zip = zip;
        this.id = id;
        this.image = image;

    }

    /**
     * Every field keeps its default until the setters run.
     */
    public Detail() {
    }

    public Detail(String json, String zip, int id, String image, String journalISSN) {
        this.json = json;
        this.zip = zip;
        this.id = id;
        this.image = image;
        JournalISSN = journalISSN;
    }

    public String getJournalISSN() {
        return JournalISSN;
    }

    public void setJournalISSN(String journalISSN) {
        JournalISSN = journalISSN;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
