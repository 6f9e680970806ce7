/*
 * Runs resumable downloads with x.http() and keeps each one as a DownloadInfo row, loaded into
 * memory once when the singleton is first built. A download counts as running while its
 * DownloadInfo is a key in callbacks; startDownload adds it, while cancel, errors and success
 * remove it. Each callback checks current() so one that is late, after a stop or delete, cannot
 * change the state. Every state or progress change is written to the row and posted as the
 * DownloadInfo itself.
 */
package com.solranex.refractory_of_window_magazine.xutils.download;

import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：x.http() 断点续传下载，DownloadInfo 存于 "download" 数据库，每次变化都在主线程经 EventBus 发出；
 * 下载完成后删除 DownloadInfo 行并保存 DownloadedInfo。
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * A database named "download" at version 1, shared by every method here.
     */
    private final DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
    /**
     * Holds the same objects that callbacks uses as keys and that are posted as events.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Keys match by identity, so callers must pass the objects from downloadInfoList.
     */
    private final Map<DownloadInfo, DownloadCallback> callbacks = new HashMap<>();

    private DownloadManager() {
        try {
            // A failed read is only printed, and the list then starts empty.
            List<DownloadInfo> saved = db.selector(DownloadInfo.class).findAll();
            if (saved != null) {
                downloadInfoList.addAll(saved);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** 直接返回本列表：DownloadingFragment 显示它，删除时自己从中移除条目 */
    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void startDownload(String url, String label, String savePath, boolean autoResume, boolean autoRename,
                              String number, String urlimg, String ym, String chanId) throws DbException {
        DownloadInfo info = null;
        // An existing entry is matched by URL and restarted as it stands, keeping its stored
        // label, number and image fields.
        for (DownloadInfo i : downloadInfoList) {
            if (i.getUrl().equals(url)) {
                info = i;
                break;
            }
        }
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(url);
            info.setLabel(label);
            info.setFileSavePath(savePath);
            info.setNumber(number);
            info.setUrlimg(urlimg);
            info.setYm(ym);
            info.setChanId(chanId);
            // saveBindingId inserts the row and sets its id, which the later update and delete
            // calls use to find it.
            db.saveBindingId(info);
            downloadInfoList.add(info);
        } else if (callbacks.containsKey(info)) {
            // A running download is left alone and nothing is posted.
            return; //已在下载
        }
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setState(DownloadState.WAITING);
        // A DbException from this update reaches the caller before any request starts.
        db.update(info);
        EventBus.getDefault().post(info);
        RequestParams params = new RequestParams(url);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(savePath);
        DownloadCallback callback = new DownloadCallback(info);
        // The callback goes into the map before the request, so current() is true for it from its
        // first call; cancelable is set only after get returns.
        callbacks.put(info, callback);
        callback.cancelable = x.http().get(params, callback);
    }

    public void stopDownload(DownloadInfo info) {
        // cancel removes the callback first, so its late calls fail current() and cannot overwrite
        // STOPPED.
        cancel(info);
        info.setState(DownloadState.STOPPED);
        changed(info);
    }

    /** 停止下载，删除数据库行和未完成的文件（列表条目由调用方移除） */
    public void xhremoveDownload(DownloadInfo info) throws DbException {
        cancel(info);
        db.delete(info);
        // Both the target file and the same path with ".tmp" are deleted; nothing is posted for
        // this removal.
        new File(info.getFileSavePath()).delete();
        new File(info.getFileSavePath() + ".tmp").delete();
    }

    public void stopAllDownload() {
        // Iterates over a copy because stopDownload removes each key from callbacks.
        for (DownloadInfo info : new ArrayList<>(callbacks.keySet())) {
            stopDownload(info);
        }
    }

    private void cancel(DownloadInfo info) {
        DownloadCallback callback = callbacks.remove(info);
        if (callback != null) {
            callback.cancelable.cancel();
        }
    }

    /**
     * A failed update is only printed, and the event is still posted.
     */
    private void changed(DownloadInfo info) {
        try {
            db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(info);
    }

    private class DownloadCallback implements Callback.ProgressCallback<File> {
        private final DownloadInfo info;
        private Callback.Cancelable cancelable;

        DownloadCallback(DownloadInfo info) {
            this.info = info;
        }

        // 暂停或删除后仍可能有排队的回调：只处理当前这一次下载的回调
        private boolean current() {
            // Compared by reference: a restart puts a new callback for the same info, so only the
            // newest one passes.
            return callbacks.get(info) == this;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            if (current()) {
                info.setState(DownloadState.STARTED);
                changed(info);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // total > 0 avoids dividing by zero; for example 2,500,000 of 10,000,000 bytes gives
            // 25; the multiplication is done in long.
            if (current() && isDownloading && total > 0) {
                info.setFileLength(total);
                info.setProgress((int) (current * 100 / total));
                info.setState(DownloadState.STARTED);
                changed(info);
            }
        }

        @Override
        public void onSuccess(File result) {
            if (!current()) {
                return;
            }
            // The row is deleted below instead of updated, so the event is posted directly rather
            // than through changed.
            callbacks.remove(info);
            downloadInfoList.remove(info);
            info.setProgress(100);
            info.setState(DownloadState.FINISHED);
            DownloadedInfo done = new DownloadedInfo();
            done.setUrl(info.getLabel());
            done.setZippath(result.getAbsolutePath());
            done.setFilename(info.getNumber() + ".zip");
            done.setNumber(info.getNumber());
            done.setUrlimg(info.getUrlimg());
            done.setYm(info.getYm());
            done.setChanId(info.getChanId());
            done.setIsunZip(false);
            try {
                // Both calls share one try: if the delete fails, the DownloadedInfo is not saved.
                db.delete(info);
                db.save(done);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(info);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (current()) {
                // Removing it from the map lets a later startDownload restart the same entry.
                callbacks.remove(info);
                info.setState(DownloadState.ERROR);
                changed(info);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
