/*
 * Maps each download state to the int stored in DownloadInfo.
 */
package com.solranex.refractory_of_window_magazine.xutils.download;

/**
 * 下载状态：value() 即 DownloadInfo 的 "state" 列所存的值。
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Works because each value equals its ordinal; any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DownloadState valueOf(int value) {
        return values()[value];
    }
}
