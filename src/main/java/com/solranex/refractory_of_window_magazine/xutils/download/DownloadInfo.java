/*
 * Holds one download's request and issue data, its state and progress as columns of the "download"
 * table. The state is kept as an int column and converted to and from DownloadState by getState
 * and setState. The class keeps Object's equals and hashCode, so maps keyed by it match only the
 * same object.
 */
package com.solranex.refractory_of_window_magazine.xutils.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载中的条目："download" 数据库的 download 表，由 DownloadManager 维护。
 */
@Table(name = "download")
public class DownloadInfo {
    /**
     * isId marks the key; DownloadManager's saveBindingId writes it back after the insert.
     */
    @Column(name = "id", isId = true)
    private long id;
    @Column(name = "url")
    private String url;
    /**
     * On success DownloadManager copies this value into DownloadedInfo's url.
     */
    @Column(name = "label")//desc.json 地址
    private String label;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "number")
    private String number;
    @Column(name = "urlimg")
    private String urlimg;
    @Column(name = "ym")
    private String ym;
    @Column(name = "chanId")
    private String chanId;
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;
    // 存 DownloadState.value()；字段名不叫 state，xUtils 才不会拿 getState() 的枚举当列值
    @Column(name = "state")
    private int stateValue;
    @Column(name = "progress")
    private int progress;
    @Column(name = "fileLength")
    private long fileLength;
    private boolean select;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getFileSavePath() { return fileSavePath; }
    public void setFileSavePath(String fileSavePath) { this.fileSavePath = fileSavePath; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getUrlimg() { return urlimg; }
    public void setUrlimg(String urlimg) { this.urlimg = urlimg; }
    public String getYm() { return ym; }
    public void setYm(String ym) { this.ym = ym; }
    public String getChanId() { return chanId; }
    public void setChanId(String chanId) { this.chanId = chanId; }
    public boolean isAutoResume() { return autoResume; }
    public void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }
    public boolean isAutoRename() { return autoRename; }
    public void setAutoRename(boolean autoRename) { this.autoRename = autoRename; }
    /**
     * DownloadState.valueOf indexes the enum's values, so a stored number outside 0..4 throws here
     * and also in toString.
     */
    public DownloadState getState() { return DownloadState.valueOf(stateValue); }
    public void setState(DownloadState state) { this.stateValue = state.value(); }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public long getFileLength() { return fileLength; }
    public void setFileLength(long fileLength) { this.fileLength = fileLength; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", url='" + url + "', number='" + number + "', chanId='" + chanId
                + "', state=" + getState() + ", progress=" + progress + ", fileLength=" + fileLength + '}';
    }
}
