/*
 * Runs as an unbound Android service that turns events from the default EventBus into download
 * actions. Operation events are sent to the shared DownloadManager to start, remove or pause a
 * download, chosen by their type code 1, 2 or 3. DownloadInfo events show a toast once their state
 * is FINISHED. The service subscribes in onCreate and unsubscribes in onDestroy, which also stops
 * all downloads.
 */
package com.solranex.refractory_of_window_magazine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.xutils.bean.operate;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadManager;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadService extends Service {

    private DownloadManager downloadManager;
    /**
     * Database named "download" at version 1, opened in onCreate; this class does not read it
     * anywhere else.
     */
    DbManager db;
    private DownloadInfo downloadInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        downloadManager = DownloadManager.getInstance();
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("download")
                .setDbVersion(1);
        db = x.getDb(daoConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe
    public void showDown(DownloadInfo info) {
        DownloadState downloadState = info.getState();
        switch (downloadState){
            case FINISHED:
                // The completed string is used as a format pattern with the download's number as
                // its argument, shown with the application context from x.app().
                Toast.makeText(x.app(), String.format(getString(R.string.completed)
                        , info.getNumber()), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Downloads are stopped when the service ends, and unregistering afterwards stops further
        // events from reaching a destroyed service.
        downloadManager.stopAllDownload();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void operate(operate oper) {
        switch (oper.getOperattype()) {
            case 1:  //開始
                try {
                    // Each field comes from the event's DownloadInfo; a DbException is only
                    // printed, so a failed start is not reported to the sender.
                    downloadManager.startDownload(oper.getDownloadInfo().getUrl(), oper.getDownloadInfo().getLabel()
                            , oper.getDownloadInfo().getFileSavePath(), true, false
                            , oper.getDownloadInfo().getNumber(), oper.getDownloadInfo().getUrlimg()
                            , oper.getDownloadInfo().getYm(),oper.getDownloadInfo().getChanId());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 2:  //刪除

                try {
                    downloadManager.xhremoveDownload(oper.getDownloadInfo());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 3:  //暫停下載
                downloadManager.stopDownload(oper.getDownloadInfo());
                break;
            // Any other type code is ignored.
            default:
                break;
        }
    }
}
