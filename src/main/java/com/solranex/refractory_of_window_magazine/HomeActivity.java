/*
 * Builds the home screen of a magazine reader: a banner carousel above an expandable list in which
 * each group is one entry of the server's journal list, and that group's only child is a grid of
 * issue covers. initView starts three POST requests: the paged journal list, the banner list and
 * the list of years. Their callbacks write into shared fields (zaZhiLists, adLists, years) and
 * then refresh the views. pageIndex, isRefresh, year and month decide which page is asked for and
 * whether it replaces or extends zaZhiLists; pull-to-refresh, load-more and the result from
 * SelectTimeActivity each set them before calling getJournalList. A cover tap opens
 * JournalActivity with a Detail built from the issue's url, and the download icon goes through
 * donwload, which checks the "download" database and posts an operate event.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;
import com.solranex.refractory_of_window_magazine.beans.Advertisement;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.beans.GetJournalLists;
import com.solranex.refractory_of_window_magazine.beans.Year;
import com.solranex.refractory_of_window_magazine.service.DownloadService;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.utils.UpdateUtil;
import com.solranex.refractory_of_window_magazine.widget.CustomExpandableListView;
import com.solranex.refractory_of_window_magazine.widget.ImageCycleView;
import com.solranex.refractory_of_window_magazine.widget.MyGridView;
import com.solranex.refractory_of_window_magazine.xutils.bean.operate;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 自适应平板
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<String> {
    /**
     * Banner carousel, shown only when the banner request returns at least one item; otherwise
     * imgAd takes its place at the same height.
     */
    private ImageCycleView icAd;
    private TextView txtTimeTop;
    private ImageView imgSearch;
    private ImageView imgMine;
    private ImageView imgAd;
    /**
     * Visible while a journal list request is in flight; every callback path of getJournalList
     * except onCancelled hides it again.
     */
    private ProgressBar progressbar;
    private MaterialRefreshLayout mrlRefresh;
    private RecyclerView rvZaZhi;
    private CustomExpandableListView exZaZhi;
    private GridLayoutManager manager;
    /**
     * Groups of the expandable list. homeExpandAdapter keeps this same list object, so it must be
     * cleared and refilled in place and never reassigned, or the adapter would keep showing the
     * old list.
     */
    private List<GetJournalLists.DataBean> zaZhiLists = new ArrayList<>();
    private List<GetJournalLists.DataBean.MDataBean> zaZhiListsChild = new ArrayList<>();
    private List<Advertisement> adLists = new ArrayList<>();
    /**
     * year and month are the filter sent with every list request. They are set from
     * SelectTimeActivity's result, with month padded to two digits and the choice 不限 turned into
     * an empty year.
     */
    private String year = "";
    private String month = "";
    /**
     * One-based page number: reset to 1 on refresh or on a new filter, and incremented on
     * load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 16;
    /**
     * When true, the next successful page replaces zaZhiLists; when false, it is appended.
     */
    private boolean isRefresh = false;
    /**
     * Request code for SelectTimeActivity; onActivityResult reacts only to results carrying this
     * code.
     */
    private int timeCode = 1;
    /**
     * Replaced whole by getJournalYears; only its first entry is shown, in txtTimeTop.
     */
    private List<Year> years = new ArrayList<>();
    /**
     * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
     * always show the toast, because the current time minus 0 is far above 2000 ms.
     */
    private long exitTime = 0;
    private ScrollView scrollViewMain;
    /**
     * Wraps zaZhiLists by reference; the list callbacks call notifyDataSetChanged on it after
     * changing that list.
     */
    private HomeExpandAdapter homeExpandAdapter;

    /**
     * Handles an incoming link before building the home screen, so JournalActivity can open on top
     * while the home screen is still built underneath. After that it registers with the
     * application, inflates the layout, wires the views, checks for updates and starts
     * DownloadService.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            // A link that opens the app can carry "num", "p", "id" and "Ym" and go straight to one
            // issue. It does so only when all three of "num", "p" and "id" are integers; any other
            // link just opens the home screen.
            if (String.valueOf(data.getQueryParameter("num")).matches("\\d{1,9}")
                    && String.valueOf(data.getQueryParameter("p")).matches("\\d{1,9}")
                    && String.valueOf(data.getQueryParameter("id")).matches("\\d{1,9}")) {
                int num = Integer.parseInt(data.getQueryParameter("num"));
                int p = Integer.parseInt(data.getQueryParameter("p"));
                int id = Integer.parseInt(data.getQueryParameter("id"));
                String Ym = data.getQueryParameter("Ym");
                // All three addresses come from num alone. For example, num 145 and p 3 give paths
                // ending in cn/145/desc.json, cn/145.zip and cn/145/thumbnail/page3.jpg.
                String json = "http://www.magazine-portal.example/Upload/Magazine/cn/" + num + "/desc.json";
                String zip = "http://www.magazine-portal.example/Upload/Magazine/cn/" + num + ".zip";
                String image = "http://www.magazine-portal.example/Upload/Magazine/cn/" + num + "/thumbnail/page" + p + ".jpg";
                // Arguments are in the same order GridViewAdapter uses: json, zip, id, image,
                // issue number as text, Ym. Ym is not checked and may be null when the link lacks
                // it.
                Detail detail = new Detail(json, zip, id, image, num + "", Ym);
                Intent intent = new Intent(HomeActivity.this, JournalActivity.class);
                intent.putExtra("detail", detail);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                System.out.println();
            }
        }
        // Registers this activity with the application object, whose exit() is what a double back
        // press calls.
        BaseApplication.instance.addActivity(this);
        setContentView(R.layout.activity_home);
        initView();
        UpdateUtil.checkForUpdateSilence(this, "http://www.magazine-portal.example/Journal/Version", BaseConstants.SAVE_APK_PATH);
        // Called on every onCreate. Starting a service that is already running calls its
        // onStartCommand again but does not create a second instance.
        startService(new Intent(this, DownloadService.class));
    }

    /**
     * Binds the views, picks the grid column count, wires the refresh and click listeners, sends
     * the three initial requests and only then creates the adapter for zaZhiLists.
     */
    private void initView() {
        icAd = (ImageCycleView) findViewById(R.id.icAd);
        txtTimeTop = (TextView) findViewById(R.id.txtTimeTop);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgMine = (ImageView) findViewById(R.id.imgMine);
        imgAd = (ImageView) findViewById(R.id.imgAd);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mrlRefresh = (MaterialRefreshLayout) findViewById(R.id.mrlRefresh);
        exZaZhi = (CustomExpandableListView) findViewById(R.id.exZaZhi);
        scrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);
        scrollViewMain.smoothScrollBy(0, 0);
        // Tablets get 3 columns and phones 2. The override stops the grid from scrolling
        // vertically on its own, since the page scrolls as a whole inside scrollViewMain.
        if (BaseApplication.isPad(HomeActivity.this)) {
            manager = new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        } else {
            manager = new GridLayoutManager(this, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }

        Timber.d("@@@@@" + BaseApplication.isPad(HomeActivity.this));

        // Starts the banner at one third of the screen height. Advertisement later sets it again,
        // to one quarter on phones; for example, a 1920 px tall phone goes from 640 px to 480 px.
        ViewGroup.LayoutParams layoutParams = icAd.getLayoutParams();
        layoutParams.height = DisplayUtils.getScreenHeightPixels(this) / 3;
        icAd.setLayoutParams(layoutParams);
        // Removes the default expand arrow from group headers.
        exZaZhi.setGroupIndicator(null);
        // Toggles the group by hand and returns true so the list's own handling does not toggle it
        // a second time; expandGroup is passed false so it opens without animation.
        exZaZhi.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });
        mrlRefresh.setProgressColors(new int[]{getResources().getColor(R.color.color_back)});
        // Load-more starts on; each successful list response then turns it on or off depending on
        // the size of the page.
        mrlRefresh.setLoadMore(true);
        mrlRefresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                isRefresh = true;
                getJournalList();
                Advertisement();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                pageIndex++;
                isRefresh = false;
                getJournalList();
            }
        });
        // First load runs with pageIndex 1 and isRefresh false, which appends page 1 to the still
        // empty list.
        getJournalList();
        Advertisement();
        getJournalYears();
        homeExpandAdapter = new HomeExpandAdapter(zaZhiLists);
        exZaZhi.setAdapter(homeExpandAdapter);
        imgSearch.setOnClickListener(this);
        imgMine.setOnClickListener(this);
    }

    /**
     * Hands adLists itself to the carousel, which also reads it by position when a banner is
     * tapped; images are loaded through initXutils.
     */
    private void SetGuangGao() {
        //            设置资源，并开始轮播
        icAd.setImageResources(adLists, new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                // A banner with an empty url still shows its image, but tapping it does nothing;
                // any other url is opened with ACTION_VIEW.
                if (!adLists.get(position).getUrl().equals("")) {
                    Uri uri = Uri.parse(adLists.get(position).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }

            @Override
            public void displayImage(String url, ImageView imageView) {
                initXutils(imageView, url);
            }
        });
    }

    /**
     * Sends one page request with the current filter and paging fields. Its callback either
     * replaces or appends zaZhiLists, depending on isRefresh, and ends both the refresh and
     * load-more indicators on every outcome except cancellation.
     */
    private void getJournalList() {
        progressbar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams("http://www.magazine-portal.example/Journal/getJournalList");
        params.addBodyParameter("year", year);
        params.addBodyParameter("month", month);
        params.addBodyParameter("pageIndex", pageIndex + "");
        params.addBodyParameter("pageSize", pageSize + "");
        // Fixed values sent with every list request, alongside the app version name.
        params.addBodyParameter("category", "1");
        params.addBodyParameter("domain", "耐材杂志");
        params.addBodyParameter("srcVal", "2");
        params.addBodyParameter("version", BaseApplication.VersionName);
        Log.d("参数打印：", params.toString());
        x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressbar.setVisibility(View.GONE);
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(result).getString("data");
                        JSONArray array = JSONArray.parseArray(data);
                        List<GetJournalLists.DataBean> list = JSON.parseArray(array.toJSONString(), GetJournalLists.DataBean.class);
                        // Clearing happens only after a successful response arrives, so the old
                        // list stays on screen while a refresh is loading.
                        if (isRefresh) {
                            zaZhiLists.clear();
                            zaZhiListsChild.clear();
                        }
                        // A page shorter than pageSize (16) is taken as the last one, so pulling
                        // up to load more is switched off. A full page switches it back on.
                        if (list.size() < pageSize) {
                            mrlRefresh.setLoadMore(false);
                        } else {
                            mrlRefresh.setLoadMore(true);
                        }
                        zaZhiLists.addAll(list);

                        // Expands every group, old ones included, because a collapsed group would
                        // hide its whole grid; groups can then be collapsed only by tapping them.
                        for (int i = 0; i < zaZhiLists.size(); i++) {
                            exZaZhi.expandGroup(i);
                        }
                        System.out.println("@@@zaZhiLists.size() = " + zaZhiLists.size());
                        // Both indicators are finished because the code does not track whether a
                        // refresh or a load-more started this request.
                        homeExpandAdapter.notifyDataSetChanged();
                        mrlRefresh.finishRefresh();
                        mrlRefresh.finishRefreshLoadMore();
                    } else {
                        // A failed status during a refresh empties the list, so results for an
                        // earlier filter do not stay on screen. During load-more the list already
                        // shown is kept, and the server's Msg is shown as a toast.
                        if (isRefresh) {
                            zaZhiLists.clear();
                        }
                        homeExpandAdapter.notifyDataSetChanged();
                        mrlRefresh.finishRefresh();
                        mrlRefresh.finishRefreshLoadMore();
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null body leaves the list unchanged and shows the generic server_fail
                    // message.
                    homeExpandAdapter.notifyDataSetChanged();
                    mrlRefresh.finishRefresh();
                    mrlRefresh.finishRefreshLoadMore();
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }
                Timber.d("@@@@@@@@@@@" + result);
                System.out.println("@@@@@@@@@@@result" + result);
                Timber.d("@@@@@@@@@@@zaZhiLists" + zaZhiLists.size());
                System.out.println("@@@@@@@@@@@zaZhiLists" + zaZhiLists.size());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Timber.d("@@@@@@@@@@请求失败" + ex);
                progressbar.setVisibility(View.GONE);
                homeExpandAdapter.notifyDataSetChanged();
                mrlRefresh.finishRefresh();
                mrlRefresh.finishRefreshLoadMore();
                Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests the years for category 1. On success it stores them in years and puts the first one
     * in the header with 年 appended; for example, a first year Y shows as "Y年". Failures are only
     * logged.
     */
    private void getJournalYears() {
        RequestParams params = new RequestParams("http://www.magazine-portal.example/Journal/getJournalYears");
        params.addBodyParameter("category", "1");

        x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Timber.d("@@@@@@@@" + result);
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(result).getString("data");
                        JSONArray array = JSONArray.parseArray(data);
                        years = JSON.parseArray(array.toJSONString(), Year.class);
                        txtTimeTop.setText(years.get(0).getYear() + "年");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Timber.d("@@@@@@@@ onError " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reloads the banner list and chooses between the carousel and the static imgAd. Whichever one
     * is shown gets one third of the screen height on tablets and one quarter on phones; a 1600 px
     * tall phone, for example, gets 400 px.
     */
    private void Advertisement() {
        RequestParams params = new RequestParams("http://www.magazine-portal.example/Journal/Advertisement");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("category", "1");
        x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Timber.d("@@@@@@@@@@" + result);
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(result).getString("data");
                        JSONArray array = JSONArray.parseArray(data);
                        List<Advertisement> list = JSON.parseArray(array.toJSONString(), Advertisement.class);
                        // adLists is emptied and refilled rather than replaced, because the
                        // carousel's click handler reads this same list object.
                        if (adLists.size() > 0) {
                            adLists.clear();
                        }
                        adLists.addAll(list);
                        // At least one banner: the carousel is filled and shown and the static
                        // image is hidden.
                        if (list.size() > 0) {
                            SetGuangGao();
                            icAd.setVisibility(View.VISIBLE);
                            imgAd.setVisibility(View.GONE);
                            ViewGroup.LayoutParams layoutParams = icAd.getLayoutParams();
                            if (BaseApplication.isPad(HomeActivity.this)) {
                                layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 3;
                                icAd.setLayoutParams(layoutParams);
                            } else {
                                layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 4;
                                icAd.setLayoutParams(layoutParams);
                            }
                        } else {
                            // Success with an empty list falls back to the static image, sized the
                            // same way.
                            imgAd.setVisibility(View.VISIBLE);
                            icAd.setVisibility(View.GONE);
                            ViewGroup.LayoutParams layoutParams = imgAd.getLayoutParams();
                            if (BaseApplication.isPad(HomeActivity.this)) {
                                layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 3;
                                imgAd.setLayoutParams(layoutParams);
                            } else {
                                layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 4;
                                imgAd.setLayoutParams(layoutParams);
                            }
                        }
                    } else {
                        // A non-success status takes the same fallback as an empty list; Msg is
                        // read but not shown.
                        imgAd.setVisibility(View.VISIBLE);
                        icAd.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = imgAd.getLayoutParams();
                        if (BaseApplication.isPad(HomeActivity.this)) {
                            layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 3;
                            imgAd.setLayoutParams(layoutParams);
                        } else {
                            layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 4;
                            imgAd.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // A null body also falls back to the static image.
                    imgAd.setVisibility(View.VISIBLE);
                    icAd.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = imgAd.getLayoutParams();
                    if (BaseApplication.isPad(HomeActivity.this)) {
                        layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 3;
                        imgAd.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.height = DisplayUtils.getScreenHeightPixels(HomeActivity.this) / 4;
                        imgAd.setLayoutParams(layoutParams);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only visibility changes; imgAd keeps whatever height its layout or an
                // earlier response gave it.
                Timber.d("@@@@@@@@@@" + ex);
                imgAd.setVisibility(View.VISIBLE);
                icAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSearch:
                startActivityForResult(new Intent(HomeActivity.this, SelectTimeActivity.class), timeCode);
                break;
            case R.id.imgMine:
                openActivity(MineActivity.class);
                break;
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // This loader's zip name is fixed; it does not depend on the chosen issue.
        return new JieyaLoader(this, "145.zip");
    }

    /**
     * The unzip loader's result is only logged; nothing on screen changes.
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        Log.d("解压成功", "onLoadFinished: " + data);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Decides between three outcomes. If the zip url already has a DownloadInfo row, it shows the
     * "loading" toast. If no DownloadedInfo row matches the json url, it queues a download.
     * Otherwise it shows the "already downloaded" toast.
     */
    public void donwload(Detail detail) {
        // Same database name and version as GridViewAdapter uses, so both read the same tables.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
        try {
            if (db.selector(DownloadInfo.class).where("url", "=", detail.getZip()).findFirst() == null) {
                // A null from findAll goes straight to the start-download branch, the same result
                // as when no row matches the json url.
                if (db.findAll(DownloadedInfo.class) != null) {
                    if (db.selector(DownloadedInfo.class).where("url", "=", detail.getJson()).findFirst() == null) {
                        // Builds a DownloadInfo from the Detail and posts it inside an operate
                        // with type 1 on the default EventBus; this method does not start the
                        // transfer itself.
                        Toast.makeText(x.app(), String.format(getString(R.string.startdownload), detail.getJournalISSN()), Toast.LENGTH_LONG).show();
                        DownloadInfo downloadInfo = new DownloadInfo();
                        operate operate1 = new operate();
                        downloadInfo.setUrl(detail.getZip());
                        downloadInfo.setLabel(detail.getJson());
                        downloadInfo.setUrlimg(detail.getImage());
                        downloadInfo.setNumber(detail.getJournalISSN());
                        downloadInfo.setChanId(detail.getId() + "");
                        downloadInfo.setYm(detail.getYm());
                        downloadInfo.setAutoResume(true);
                        // The file is named after the issue number; for example, number 145 is
                        // saved as NCZZDownloads/145.zip under the app's external cache directory.
                        downloadInfo.setFileSavePath(getExternalCacheDir() + "/NCZZDownloads/" + detail.getJournalISSN() + ".zip");
                        downloadInfo.setUrlimg(detail.getImage());
                        operate1.setDownloadInfo(downloadInfo);
                        operate1.setOperattype(1);
                        EventBus.getDefault().post(operate1);
                    } else {
                        Toast.makeText(x.app(), R.string.yixiazai, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(x.app(), String.format(getString(R.string.startdownload), detail.getJournalISSN()), Toast.LENGTH_LONG).show();
                    DownloadInfo downloadInfo = new DownloadInfo();
                    operate operate1 = new operate();
                    downloadInfo.setUrl(detail.getZip());
                    downloadInfo.setLabel(detail.getJson());
                    downloadInfo.setAutoResume(true);
                    downloadInfo.setUrlimg(detail.getImage());
                    downloadInfo.setFileSavePath(getExternalCacheDir() + "/NCZZDownloads/" + detail.getJournalISSN() + ".zip");
                    downloadInfo.setUrlimg(detail.getImage());
                    downloadInfo.setNumber(detail.getJournalISSN());
                    downloadInfo.setChanId(detail.getId() + "");
                    downloadInfo.setYm(detail.getYm());
                    operate1.setDownloadInfo(downloadInfo);
                    operate1.setOperattype(1);
                    EventBus.getDefault().post(operate1);
                }
            } else {
                Toast.makeText(x.app(), R.string.loading, Toast.LENGTH_LONG).show();
            }
        } catch (DbException e) {
            // A database error is only printed; the user sees no toast and nothing is queued.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == timeCode && resultCode == RESULT_OK) {
            if (data != null) {
                year = data.getStringExtra("year");
                month = data.getStringExtra("month");
                isRefresh = true;
                pageIndex = 1;
                if (year != null && month != null) {
                    // Strips the unit characters. A month of "3月" splits to "3" and is then padded
                    // to "03"; a year of "不限" has no 年, so split leaves it whole.
                    String[] strings1 = year.split("年");
                    String[] strings2 = month.split("月");
                    year = strings1[0];
                    month = strings2[0];
                    if (month.length() == 1) {
                        month = "0" + month;
                    }
                }
                Timber.d("@@@@@@@@@month" + month);
                System.out.println("@@@@@@@@@month" + month);
                Timber.d("@@@@@@@@@year" + year);
                System.out.println("@@@@@@@@@year" + year);
                // 不限 means no year filter, and the request then sends an empty year.
                if (year.equals("不限")) {
                    year = "";
                }
                getJournalList();
            } else {
                // With no data the list is requested again with the current filter and paging
                // fields left as they were.
                getJournalList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * Adds the bundle's extras only when a bundle is given, and always uses the slide-in
     * animation.
     */
    protected void openActivity(Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent(this, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit), Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                BaseApplication.instance.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills one group's grid of issues. SecondBeans holds the group's issues, and the whole group
     * list plus groupPosition are passed in so each cell can reach the same issue through
     * zaZhiLists.
     */
    class GridViewAdapter extends BaseAdapter {

        List<GetJournalLists.DataBean.MDataBean> SecondBeans = new ArrayList<>();
        private List<GetJournalLists.DataBean> zaZhiLists = new ArrayList<>();
        private int groupPosition;

        public GridViewAdapter(List<GetJournalLists.DataBean.MDataBean> strings, List<GetJournalLists.DataBean> zaZhiLists, int groupPosition) {
            super();
            this.SecondBeans = strings;
            this.zaZhiLists = zaZhiLists;
            this.groupPosition = groupPosition;
        }

        @Override
        public int getCount() {
            // A null issue list counts as an empty grid.
            return SecondBeans == null ? 0 : SecondBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return SecondBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh cell on every call instead of reusing convertView, so each call
            // also runs its own database lookup.
            View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_child, parent, false);
            ImageView imgItemZaZhi = (ImageView) view.findViewById(R.id.imgItemZaZhi);
            ImageView xiazai = (ImageView) view.findViewById(R.id.xiazai);
            TextView txtQiShu = (TextView) view.findViewById(R.id.txtQiShu);
            TextView txtTime = (TextView) view.findViewById(R.id.txtTime);

            txtQiShu.setText("第" + SecondBeans.get(position).getNumber() + "期");
            txtTime.setText(SecondBeans.get(position).getYm() + "");
            // Every address comes from the issue's url field. For example, a url U gives paths
            // ending in U/desc.json and U.zip, and the cover always comes from
            // U/thumbnail/page1.jpg.
            final String json = "http://www.magazine-portal.example/" + zaZhiLists.get(groupPosition).getMData().get(position).getUrl() + "/desc.json";
            final String zip = "http://www.magazine-portal.example/" + zaZhiLists.get(groupPosition).getMData().get(position).getUrl() + ".zip";
            final Detail detail = new Detail(json, zip, zaZhiLists.get(groupPosition).getMData().get(position).getId(), "http://www.magazine-portal.example/" + zaZhiLists.get(groupPosition).getMData().get(position).getUrl() + "/thumbnail/page1.jpg", zaZhiLists.get(groupPosition).getMData().get(position).getNumber() + "", zaZhiLists.get(groupPosition).getMData().get(position).getYm());
            DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
            try {
                // A DownloadedInfo row matching this issue's json url means it is already
                // downloaded: the icon shows as finished and gets no click handler. Otherwise the
                // icon starts a download for a logged-in user, or opens the login screen.
                if (db.selector(DownloadedInfo.class).where("url", "=", detail.getJson()).findFirst() == null) {
                    xiazai.setImageResource(R.mipmap.xiazaia);
                    xiazai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BaseApplication.isLogin) {
                                donwload(detail);
                            } else {
                                HomeActivity.this.openActivity(LoginsActivity.class);
                            }
                        }
                    });
                } else {
                    xiazai.setImageResource(R.mipmap.wancheng);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Cover width is the screen width minus a margin, split by the column count. For
            // example, a 1080 px wide phone with 40 dp at 120 px gives (1080 - 120) / 2 = 480 px,
            // and a height of 480 × 1.343 = 644 px after truncation.
            RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) imgItemZaZhi.getLayoutParams();

            if (BaseApplication.isPad(HomeActivity.this)) {
                int gridViewW = (DisplayUtils.getScreenWidthPixels(HomeActivity.this) - DisplayUtils.dp2px(HomeActivity.this, 60)) / 3;
                wlp.height = (int) (gridViewW * 1.346);
                wlp.width = gridViewW;
            } else {
                int gridViewW1 = (DisplayUtils.getScreenWidthPixels(HomeActivity.this) - DisplayUtils.dp2px(HomeActivity.this, 40)) / 2;
                wlp.height = (int) (gridViewW1 * 1.343);
                wlp.width = gridViewW1;
            }
            imgItemZaZhi.setLayoutParams(wlp);
            // A null url leaves the freshly inflated image empty rather than loading a broken
            // address.
            if (SecondBeans.get(position).getUrl() != null) {
                ImageLoader.getInstance().displayImage("http://www.magazine-portal.example/" + SecondBeans.get(position).getUrl() + "/thumbnail/page1.jpg", imgItemZaZhi);
            }
            imgItemZaZhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an issue needs a logged-in user; otherwise the login screen opens
                    // instead.
                    if (BaseApplication.isLogin) {
                        Intent intent = new Intent(HomeActivity.this, JournalActivity.class);
                        intent.putExtra("detail", detail);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        Timber.d("@@@@@@@@ 点击 json  " + detail.getJson() + "  zip  " + detail.getZip() + "  id  " + detail.getId() + "  image  " + detail.getImage());
                    } else {
                        startActivity(new Intent(HomeActivity.this, LoginsActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Each group has exactly one child, which is the grid of all that group's issues, so getChild
     * returns a placeholder and group positions serve as ids.
     */
    class HomeExpandAdapter extends BaseExpandableListAdapter {
        private List<GetJournalLists.DataBean> parameters = new ArrayList<>();

        public HomeExpandAdapter(List<GetJournalLists.DataBean> parameters) {
            this.parameters = parameters;
        }

        @Override
        public int getGroupCount() {
            return parameters == null ? 0 : parameters.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parameters.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflates a new header each time and shows the group's year text from getY.
            View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_group, parent, false);
            GroupViewHolder holder = new GroupViewHolder(view);
            holder.txtYear.setText(parameters.get(groupPosition).getY());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A group with no issues hides its grid; otherwise a new GridViewAdapter is built each
            // time the child view is requested.
            convertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_child_grid, parent, false);
            MyGridView gv = (MyGridView) convertView.findViewById(R.id.gvParameter);
            if (parameters.get(groupPosition).getMData().size() == 0) {
                gv.setVisibility(View.GONE);
            } else {
                gv.setVisibility(View.VISIBLE);
                gv.setAdapter(new GridViewAdapter(parameters.get(groupPosition).getMData(), parameters, groupPosition));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        class GroupViewHolder {
            private TextView txtYear;

            /**
             * Looks up txtTimeTop inside the group layout, not in the activity's own header.
             */
            public GroupViewHolder(View view) {
                txtYear = (TextView) view.findViewById(R.id.txtTimeTop);
            }
        }
    }

    public interface ItemClickListener {

        void onItemClick(View v, int position);
    }

    // 初始化图片资源
    private void initXutils(ImageView imageView, String s) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)//是否忽略gif图
                .setFailureDrawableId(R.mipmap.llxtt)//加载失败后显示的图片
                .setLoadingDrawableId(R.mipmap.llxtt)//加载中显示的图片
                .build();//配置参数
        // Binds the url into the view with the options built above; the carousel calls this for
        // each banner image it displays.
        x.image().bind(imageView, s, imageOptions);
    }
}
