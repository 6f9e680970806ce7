/*
 * Unzips a downloaded magazine archive on a background loader thread and records the result in the
 * "download" database, version 1. Only the DownloadedInfo constructor sets info; with the other
 * two constructors, loadInBackground returns "2" straight away. On success it extracts into the
 * external cache directory under magazine_open, stores that path and the unzipped flag on info,
 * deletes the archive, updates the database record and returns "1". A ZipException or DbException
 * returns "2" instead.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.utils.CompressUtil;
import timber.log.Timber;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class JieyaLoader extends AsyncTaskLoader<String> {

    /**
     * Opened by the two constructors that take an argument; it is the same "download" database for
     * both.
     */
    private DbManager db;
    private DownloadedInfo info;
    private String fileName;

    public JieyaLoader(Context context) {
        super(context);
    }

    public JieyaLoader(Context context, DownloadedInfo info) {
        super(context);
        this.info = info;
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("download")
                .setDbVersion(1);
        this.db = x.getDb(daoConfig);

    }

    public JieyaLoader(Context context, String fileName) {
        super(context);
        this.fileName = fileName;
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("download")
                .setDbVersion(1);
        this.db = x.getDb(daoConfig);

    }

    @Override
    public String loadInBackground() {
        //没有下载记录时无从解压
        if (info == null) {
            return "2";
        }
        try {
            Timber.d("开始" + System.currentTimeMillis());
            // The target folder is the file name without a trailing ".zip": "issue.zip" becomes
            // magazine_open/issue, while a name such as "a.zip.bak" is left unchanged.
            CompressUtil.unzip(info.getZippath(), getContext()
                    .getExternalCacheDir() + "/magazine_open/" + info.getFilename().replaceAll("\\.zip$", ""), "");
            // The path and flag are set only after unzip returns without throwing.
            info.setPath(getContext().getExternalCacheDir() + "/magazine_open/" + info.getFilename().replaceAll("\\.zip$", ""));
            info.setIsunZip(true);
            Timber.d("结束" + System.currentTimeMillis());
            // The archive is deleted before the database update, so if that update throws, the
            // result is "2" even though the files are already extracted and the zip is gone.
            File file1 = new File(info.getZippath());
            if (file1.exists()) {
                file1.delete();
            }
            if (info != null) {
                db.update(info);
            }
            return "1";
        } catch (ZipException e) {
            e.printStackTrace();
            return "2";
        } catch (DbException e) {
            e.printStackTrace();
            return "2";
        }

    }
}
