/*
 * Loads journal detail and talks to the collect and browse endpoints, returning results through
 * callback interfaces. getDateilApi first looks for a local download record for the url in the
 * "download" xUtils database. Without one it fetches JSON over HTTP; with one it reads desc.json
 * from the download folder. Either way it sets the static JournalDateilBean.isnet flag, which
 * JournalViewAdapter later reads to choose remote or local page URLs, so the detail must load
 * before pages are built. The POST methods add user identity fields from BaseApplication to the
 * caller's map and send every entry as a body parameter.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.JournalView.model.entity.CollectBean;
import com.solranex.refractory_of_window_magazine.JournalView.model.entity.CollectStateBeans;
import com.solranex.refractory_of_window_magazine.JournalView.model.entity.JournalDateilBean;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.utils.FileUtils;
import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JournalModel {
    /**
     * Download record found by the latest getDateilApi lookup; it decides between the network
     * branch and the local branch.
     */
    private DownloadedInfo info;


    public void getDateilApi(final String url, final JournalDateilApi api) {
        // Opens the "download" database, version 1, which holds the DownloadedInfo records.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);
        DbManager db = x.getDb(daoConfig);
        try {
            List<DownloadedInfo> list = db.findAll(DownloadedInfo.class);
            // The url-filtered query runs only when findAll returned a list; a DbException is only
            // printed, and info keeps its current value.
            if (list != null) {
                info = db.selector(DownloadedInfo.class).where("url", "=", url).findFirst();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        // With no local record the detail comes from the network, and HTTP errors are reported as
        // failure type 1.
        if (info == null) {
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    JournalDateilBean mJournalDateilBean = JSON.parseObject(s, JournalDateilBean.class);
                    // Marks the detail as online so the adapter loads each page's remote path.
                    JournalDateilBean.isnet = true;
                    Timber.d(s);
                    api.onSuccess(mJournalDateilBean);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    api.onFails(1);
                }

                // Cancellation and completion are ignored, so a cancelled request never reaches
                // the callback.
                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Local branch: the detail is parsed from desc.json inside the record's path, and
            // isnet is cleared so pages load from the cache folder.
            try {
                File file = new File(info.getPath() + "/desc.json");
                if (!file.exists()) {
                    if (info.isunZip()) {
                        JournalDateilBean fromJson = JSON.parseObject(FileUtils.readFileByChars(info.getPath() + "/desc.json"), JournalDateilBean.class);
                        JournalDateilBean.isnet = false;

                        api.onSuccess(fromJson);
                    } else {
                        // A record without desc.json that is not marked unzipped reports failure
                        // type 4, which is distinct from read errors, reported as type 1.
                        api.onFails(4);
                    }

                } else {
                    JournalDateilBean fromJson = JSON.parseObject(FileUtils.readFileByChars(info.getPath() + "/desc.json"), JournalDateilBean.class);
                    JournalDateilBean.isnet = false;
                    api.onSuccess(fromJson);
                }
            } catch (DbException e) {
                e.printStackTrace();
                api.onFails(1);
            } catch (IOException e) {
                e.printStackTrace();
                api.onFails(1);
            }

        }
    }

    /**
     * Posts a collect request to the given url. The caller's map is changed in place with compid,
     * rcode and srcVal "2", overwriting any values already under those keys.
     */
    public void collect(String url, Map<String, String> map, final JournalCollectApi api) {
        map.put("compid", BaseApplication.UserId + "");
        map.put("rcode", BaseApplication.UserRcode);
        map.put("srcVal", "2");


        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                Timber.d(s);
                // The whole response is parsed into CollectBean and passed on without checking its
                // contents.
                CollectBean bean = JSON.parseObject(s, CollectBean.class);
                api.onSuccess(bean);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                api.onFails(1);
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
     * Asks the collect-status endpoint about the item described by the map, with the same identity
     * fields added.
     */
    public void isCollect(Map<String, String> map, final JournalCollectApi api) {
        map.put("compid", BaseApplication.UserId + "");
        map.put("rcode", BaseApplication.UserRcode);
        map.put("srcVal", "2");


        RequestParams params = new RequestParams("http://www.journal-site.example/Journal/getCollectStatus");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                Timber.d(s);
                CollectStateBeans bean = JSON.parseObject(s, CollectStateBeans.class);
                // A positive total count means the item is collected, and the first record's id is
                // returned as a string; for example, id 57 gives "57". A zero count and an HTTP
                // error both arrive as onFails(1), so callers cannot tell them apart.
                if (bean.getTotalCount() > 0) {
                    api.onSuccess(bean.getData().get(0).getId() + "");
                }else {
                    api.onFails(1);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                api.onFails(1);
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
     * Records a page view. The response is only logged and errors are ignored, so nothing reports
     * back to the caller.
     */
    public void browse(Map<String, String> map) {
        map.put("compid", BaseApplication.UserId + "");
        map.put("rcode", BaseApplication.UserRcode);
        map.put("srcVal", "2");


        RequestParams params = new RequestParams("http://www.journal-site.example/Journal/browse");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                Timber.d(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
