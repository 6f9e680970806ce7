/*
 * Pairs an operation type code with the DownloadInfo it applies to; the no-argument constructor
 * and the setters also let it be filled field by field.
 */
package com.solranex.refractory_of_window_magazine.xutils.bean;

import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;

/**
 * 下载操作：经 EventBus 发给 DownloadService，类型 1 开始/继续，2 删除，3 暂停。
 */
public class operate {
    private int operattype;
    private DownloadInfo downloadInfo;

    public operate() {
    }

    public operate(int type, DownloadInfo downloadInfo) {
        this.operattype = type;
        this.downloadInfo = downloadInfo;
    }

    public int getOperattype() {
        return operattype;
    }

    public void setOperattype(int operattype) {
        this.operattype = operattype;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
