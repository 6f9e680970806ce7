/*
 * Checks a server for a newer build, and if the user agrees, downloads it and starts the install.
 * checkForUpdateSilence posts the category and platform to the given URL. A reply with status
 * success and a data VersionCode above BaseApplication.VersionCode opens a dialog showing the
 * server's message. The positive button passes the download address to downLoadApk, which saves
 * the file under savePath behind a non-cancelable progress dialog. A finished file is installed
 * only if isSignedLikeApp finds it is this app's package with the installed copy's signatures;
 * otherwise it is deleted and an error toast shown.
 */
package com.solranex.refractory_of_window_magazine.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;

import java.io.File;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import timber.log.Timber;

public class UpdateUtil {
    /**
     * Stays silent unless an update is found: a failed status, empty data or network error shows
     * nothing, and errors only reach the log.
     */
    public static void checkForUpdateSilence(final Context mContext
            , String url, final String savePath) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("category", "2");
        params.addBodyParameter("type", "Android");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("@@@@@@@@@@@@@@@@+"+s);
                // status and data are read from the top-level object, and data is itself parsed
                // again as an object holding VersionCode, Message and DownLoad.
                String status = JSON.parseObject(s).getString("status");
                String data = JSON.parseObject(s).getString("data");
                if ("success".equals(status)&&!TextUtils.isEmpty(data)) {
                    JSON.parseObject(data).getString("VersionName");
                    int VersionCode = JSON.parseObject(data).getIntValue("VersionCode");
                    String Message = JSON.parseObject(data).getString("Message");
                    final String DownLoad = JSON.parseObject(data).getString("DownLoad");
                    // Only a strictly larger code prompts, so an equal code shows nothing, and so
                    // does a missing VersionCode, which getIntValue reads as 0.
                    if (VersionCode > BaseApplication.VersionCode) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("发现新版本")
                                .setMessage(Message)
                                .setPositiveButton("立即去更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 11 becomes the progress bar's maximum, shown through the
                                        // MB counter format.
                                        downLoadApk(mContext, DownLoad, savePath,11);
                                    }
                                })
                                .setNegativeButton("稍后再说", null)
                                .show();
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Timber.d("@@@@ "+throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
            });

    }

    /**
     * Creates savePath if needed, removes an earlier file at the target name, then fetches url to
     * savePath/nczczz_ plus the running VersionName plus .apk.
     */
    private static void downLoadApk(final Context mContext, String url, String savePath, int PackageSize) {
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在下载");
        pd.setMax(PackageSize);
        pd.setProgressNumberFormat("%1d MB/%2d MB");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        // The name depends only on the running app's VersionName, so a leftover from an earlier
        // attempt has the same name and is removed first.
        File apkFile = new File(savePath+"/nczczz_"+ BaseApplication.VersionName+".apk");
        if(apkFile.exists()&&apkFile.isFile()){
            apkFile.delete();
        }
        RequestParams params = new RequestParams(url);
        // With auto-rename on, xUtils may save under another name, so the File handed to
        // onSuccess, not the path built here, is what gets checked and installed.
        params.setAutoRename(true);

        params.setSaveFilePath(savePath+"/nczczz_"+ BaseApplication.VersionName+".apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // A file failing the signature check is deleted, so nothing unverified stays in
                // savePath.
                if (!isSignedLikeApp(mContext, file)) {
                    file.delete();
                    Toast.makeText(mContext, "下载出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                installApk(mContext, file);
                Toast.makeText(mContext,"下载成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Timber.d("@@@@ "+throwable);
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(mContext, "下载出错，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Runs after success or error too, so the dialog is dismissed however the request
            // ends.
            @Override
            public void onFinished() {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Calling show on each progress report makes the dialog appear with the first
                // report and stay up.
                pd.show();
                // Progress is the downloaded share of the bar's max, the package size passed by
                // the caller (current = 5 of total = 10 with a max of 11 gives 5).
                pd.setProgress((int)((float)(current * pd.getMax()) / total));
            }
        });

    }

    /**
     * True only when the archive parses, carries signatures and has this app's package name, and
     * its signatures equal the installed package's. Any other outcome, including a failed lookup
     * of the installed package, gives false.
     */
    private static boolean isSignedLikeApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count and order, so an archive with an extra or
            // reordered signer is refused.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to whichever activity handles the APK MIME type, so the system installer
     * takes over from here.
     */
    private static void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
