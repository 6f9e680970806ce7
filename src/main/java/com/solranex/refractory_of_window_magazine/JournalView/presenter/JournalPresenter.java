/*
 * Drives the journal reading screen. It asks JournalModel for an issue's page data using the
 * detail's JSON address, wraps the reply in a JournalViewAdapter and hands it to the view. When
 * that request fails with code 4, it looks up a stored download record and asks the view to unzip
 * it. Page actions from the view (collect, remove collection, check collection, browse, share)
 * become parameter maps for the model, with the 0-based pager position sent as a 1-based page. The
 * public fields isCollect, collectId and chanId are shared with the fragment, which reads and
 * resets them, and downloads are not run here but announced as an operate event on EventBus.
 */
package com.solranex.refractory_of_window_magazine.JournalView.presenter;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solranex.refractory_of_window_magazine.JournalView.contract.JournalContract;
import com.solranex.refractory_of_window_magazine.JournalView.model.JournalCollectApi;
import com.solranex.refractory_of_window_magazine.JournalView.model.JournalDateilApi;
import com.solranex.refractory_of_window_magazine.JournalView.model.JournalModel;
import com.solranex.refractory_of_window_magazine.JournalView.model.JournalViewAdapter;
import com.solranex.refractory_of_window_magazine.JournalView.model.entity.CollectBean;
import com.solranex.refractory_of_window_magazine.JournalView.model.entity.JournalDateilBean;
import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.xutils.bean.operate;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 期刊阅读界面的 Presenter
 */

public class JournalPresenter implements JournalContract.Presenter, JournalDateilApi, JournalCollectApi {

    /**
     * 接口引用
     */
    private JournalContract.View view;

    /**
     * 传递过来的期刊详情
     */
    public Detail detail;
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * Set only by onSuccess of the detail request; share does nothing while it is still null.
     */
    private JournalDateilBean bean;
    private JournalViewAdapter adapter;
    /**
     * 下载的内容
     */
    private DownloadedInfo info;
    /**
     * Created in the constructor; every network call of this class goes through it.
     */
    private JournalModel model;
    /**
     下载进度的标识
     */
    public String chanId;
    /**
     * 是否收藏
     */
    public boolean isCollect;
    /**
     * 收藏的Id
     */
    public int collectId;

    /**
     * 构造方法 view
     *
     * @param view
     */
    public JournalPresenter(JournalContract.View view, Detail detail, Context context) {
        this.view = view;
        this.detail = detail;
        this.context = context;
        // Registers itself with the view, which keeps the reference; the fragment only calls start
        // from onCreateView when a presenter is already set, so this constructor must run before
        // the fragment's view is created.
        view.setPresenter(this);
        model = new JournalModel();
        // The issue id as text, e.g. id 57 gives "57"; the fragment compares it with the chanId of
        // DownloadInfo progress events, and donwload stamps the same text on new downloads.
        chanId=String.valueOf(this.detail.getId());
    }


    @Override
    public void start() {
        // The reply comes back to onSuccess(JournalDateilBean) or onFails on this object; start
        // also runs again after a downloaded copy has been unzipped.
        model.getDateilApi(detail.getJson(), this);
        // The title resource takes the issue's ym and ISSN as its two format arguments.
        view.showTitle(String.format(context.getString(R.string.Journaldateil), detail.getYm(), detail.getJournalISSN()));
    }

    @Override
    public void onSuccess(JournalDateilBean data) {
        bean = data;
        // The adapter gets the page list and the number from the reply's meta; the bean is kept so
        // share can read each page's shared URL.
        adapter = new JournalViewAdapter(bean.getPages(), context, data.getMeta().getNumber());
        view.showDetail(adapter);
    }

    @Override
    public void onSuccess(CollectBean collectBean) {
        // Any status other than "success" leaves state and icon unchanged. On success the new
        // collect id is read from the first entry of the data list, so that list must not be
        // empty; Uncollect later sends this id.
        if ("success".equals(collectBean.getStatus())) {
            view.showCollect(true);
            isCollect = true;
            collectId = collectBean.getData().get(0).getId();
            Toast.makeText(BaseApplication.instance, R.string.collect_ok, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFails(int state) {
        // Only failure code 4 is handled, and every other code is ignored. For 4, a download
        // record whose url equals the issue's JSON address is looked up in the local "download"
        // database, and if one exists the view unzips it, after which the fragment calls start
        // again.
        if (state == 4) {
            //在数据库中匹配出已经下载好的内容
            DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);
            DbManager db = x.getDb(config);
            try {
                info = db.selector(DownloadedInfo.class).where("url", "=", detail.getJson()).findFirst();
                if (info!=null){
                    view.unZip(info);
                }
            } catch (DbException e) {
                // A database error is only printed; the view is not told.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloaded() {

    }
    /**
     * Decides in three steps. An existing DownloadInfo for the zip URL means the download is under
     * way, so only a toast is shown. Otherwise, if the downloaded table has rows and one matches
     * the JSON address, the issue counts as already downloaded. In every other case a new
     * DownloadInfo is built and posted.
     */
    @Override
    public void donwload() {
        //    配置数据库
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);
        DbManager db = x.getDb(config);
        try {

            DownloadInfo resultFirst = db.selector(DownloadInfo.class).where("url", "=", detail.getZip())
                    .findFirst();
            if (resultFirst == null) {

                // findAll returning null is treated as an empty downloaded table, so the download
                // starts without the per-issue check.
                if (db.findAll(DownloadedInfo.class) != null) {
                    DownloadedInfo info = db.selector(DownloadedInfo.class).where("url", "=", detail.getJson())
                            .findFirst();
                    if (info == null) {
                        Toast.makeText(x.app(),String.format(context.getString(R.string.startdownload),detail.getJournalISSN()), Toast.LENGTH_LONG).show();
                        DownloadInfo downloadInfo = new DownloadInfo();

                        downloadInfo.setUrl(detail.getZip());
                        downloadInfo.setLabel(detail.getJson());
                        downloadInfo.setUrlimg(detail.getImage());
                        downloadInfo.setNumber(detail.getJournalISSN());
                        // Same id text as chanId, so the fragment's progress handler accepts
                        // events for this download.
                        downloadInfo.setChanId(String.valueOf(detail.getId()));
                        downloadInfo.setYm(detail.getYm());
                        //设置断点续传
                        downloadInfo.setAutoResume(true);
                        // The file lands in the app's external cache directory; e.g. ISSN
                        // 1234-5678 gives .../NCZZDownloads/1234-5678.zip.
                        downloadInfo.setFileSavePath(context.getExternalCacheDir() + "/NCZZDownloads/" + detail.getJournalISSN() + ".zip");
                        downloadInfo.setUrlimg(detail.getImage());
                        operate op = new operate();
                        op.setDownloadInfo(downloadInfo);
                        op.setOperattype(1);
                        // Operation type 1 is posted to whichever EventBus subscriber handles
                        // operate objects; nothing here waits for a result.
                        EventBus.getDefault().post(op);

                    } else {
                        Toast.makeText(x.app(), R.string.yixiazai, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(x.app(),String.format(context.getString(R.string.startdownload),detail.getJournalISSN()), Toast.LENGTH_LONG).show();
                    DownloadInfo downloadInfo = new DownloadInfo();

                    downloadInfo.setUrl(detail.getZip());
                    downloadInfo.setLabel(detail.getJson());
                    //设置断点续传
                    downloadInfo.setAutoResume(true);
                    downloadInfo.setUrlimg(detail.getImage());
                    downloadInfo.setFileSavePath(context.getExternalCacheDir() + "/NCZZDownloads/" + detail.getJournalISSN() + ".zip");
                    downloadInfo.setUrlimg(detail.getImage());
                    downloadInfo.setNumber(detail.getJournalISSN());
                    downloadInfo.setChanId(String.valueOf(detail.getId()));
                    downloadInfo.setYm(detail.getYm());
                    operate op = new operate();
                    op.setDownloadInfo(downloadInfo);
                    op.setOperattype(1);
                    EventBus.getDefault().post(op);
                }
            } else {
                Toast.makeText(x.app(), R.string.loading, Toast.LENGTH_LONG).show();
            }

        } catch (DbException e) {
            // Database errors are printed only, so the user gets no toast.
            e.printStackTrace();
        }
    }

    @Override
    public void collect(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("journalId", "" + detail.getId());
        // page is the 0-based pager position and is sent 1-based, e.g. position 3 goes out as "4";
        // the reply reaches this object's onSuccess(CollectBean).
        map.put("page", "" + (page + 1));
        model.collect("http://www.magazine.example/Journal/addCollect", map, this);
    }

    @Override
    public void Uncollect(int page) {
        Map<String, String> map = new HashMap<>();
        // Removal is keyed by the collectId from the last collect or isCollection reply; 0 means
        // none is known.
        map.put("collectId", "" + collectId);
        // A separate callback is used so that a successful removal does not run this object's
        // collect handler; failures leave the icon and isCollect as they were.
        model.collect("http://www.magazine.example/Journal/removeCollect", map, new JournalCollectApi() {
            @Override
            public void onSuccess(CollectBean collectBean) {
                if ("success".equals(collectBean.getStatus())) {
                    view.showCollect(false);
                    isCollect = false;
                    Toast.makeText(BaseApplication.instance, R.string.done, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFails(int state) {

            }
        });
    }

    @Override
    public void isCollection(int page) {

        Map<String, String> map = new HashMap<>();

        map.put("journalId", "" + detail.getId());
        map.put("page", "" + (page + 1));
        // The reply text must be a decimal id, since Integer.parseInt throws on anything else; a
        // failure of any kind marks the page as not collected and clears collectId.
        model.isCollect(map, new JournalCollectApi() {
            @Override
            public void onSuccess(CollectBean collectBean) {

            }

            @Override
            public void onSuccess(String data) {
                view.showCollect(true);
                collectId = Integer.parseInt(data);
                isCollect = true;
            }

            @Override
            public void onFails(int state) {
                view.showCollect(false);
                collectId = 0;
                isCollect = false;
            }
        });

    }

    @Override
    public void share(int page) {

        // Nothing is shared until the detail request has succeeded.
        if (bean != null) {
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();

            // 关闭sso授权
            oks.disableSSOWhenAuthorize();

            oks.setTitle(context.getString(R.string.JournalTitleShare));

            // page is used directly as an index into the pages, so it must be below the page
            // count.
            oks.setTitleUrl(bean.getPages().get(page).getSharedurl());

            // Text, comment and site all reuse the same formatted title that the toolbar shows.
            oks.setText(String.format(context.getString(R.string.Journaldateil), detail.getYm(), detail.getJournalISSN()));

            oks.setImageUrl("http://www.magazine.example/CONTENT/APP/MAGAZINE/NCZZ_LOGO.png");

            oks.setUrl(bean.getPages().get(page).getSharedurl());

            oks.setComment(String.format(context.getString(R.string.Journaldateil), detail.getYm(), detail.getJournalISSN()));


            oks.setSite(String.format(context.getString(R.string.Journaldateil), detail.getYm(), detail.getJournalISSN()));

            oks.setSiteUrl(bean.getPages().get(page).getSharedurl());

            oks.show(context);

        }

    }

    @Override
    public void browse(int page) {


        Map<String, String> map = new HashMap<>();

        map.put("journalId", "" + detail.getId());
        map.put("page", "" + (page + 1));
        // Only reports the 1-based page; no reply is handled.
        model.browse(map);
    }

    /**
     * String replies reaching this object are ignored; string results are only used by the
     * callback inside isCollection.
     */
    @Override
    public void onSuccess(String data) {

    }
}
