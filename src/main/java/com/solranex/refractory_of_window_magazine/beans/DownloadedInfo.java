/*
 * Record for one downloaded item, mapped by the xUtils database annotations onto the table
 * downloaded, with one column per field. It keeps the source url, image url, local path, zip
 * location, whether the zip was unpacked, file name, number, Ym, chanId and a selection flag.
 * Equality and hashing use only the id column.
 */
package com.solranex.refractory_of_window_magazine.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated statement runs when the table is created and makes each pair of url and zipath
 * columns unique, so SQLite rejects a second row with the same pair. The index names columns, not
 * fields.
 */
@Table(name = "downloaded", onCreated = "CREATE UNIQUE INDEX index_iname ON downloaded(url,zipath)")
public class DownloadedInfo {
    @Column(name = "id", isId = true)
    private long id;
    @Column(name = "urlimg")//图片
    private String urlimg;

    @Column(name = "path")
    private String path;
    @Column(name = "url")
    private String url;
    /**
     * Stored in the column zipath, which is the name the unique index uses.
     */
    @Column(name = "zipath")
    private String zippath;//zip存储位置
    @Column(name = "isunZip")
    private boolean isunZip;//是否解压
    @Column(name = "filename")
    private String filename;
    @Column(name = "Number")
    private String Number;
    @Column(name = "Ym")
    private String ym;

    @Column(name = "chanId")
    private String chanId;

    public String getChanId() {
        return chanId;
    }

    public void setChanId(String chanId) {
        this.chanId = chanId;
    }

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Column(name = "isSelect")
    private boolean isSelect;


    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getZippath() {
        return zippath;
    }

    public void setZippath(String zippath) {
        this.zippath = zippath;
    }

    public boolean isunZip() {
        return isunZip;
    }

    public void setIsunZip(boolean isunZip) {
        this.isunZip = isunZip;
    }

    public String getUrlimg() {
        return urlimg;
    }

    public void setUrlimg(String urlimg) {
        this.urlimg = urlimg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadedInfo)) return false;

        DownloadedInfo that = (DownloadedInfo) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // The high 32 bits are XORed into the low ones before narrowing, so id 5 gives 5 and id
        // 4294967296 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // ym and chanId are not included in the text.
        return "DownloadedInfo{" +
                "id=" + id +
                ", urlimg='" + urlimg + '\'' +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", zippath='" + zippath + '\'' +
                ", isunZip=" + isunZip +
                ", filename='" + filename + '\'' +
                ", Number='" + Number + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }


}
