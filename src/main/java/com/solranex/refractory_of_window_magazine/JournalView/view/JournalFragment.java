package com.solranex.refractory_of_window_magazine.JournalView.view;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.JieyaLoader;
import com.solranex.refractory_of_window_magazine.JournalView.contract.JournalContract;
import com.solranex.refractory_of_window_magazine.JournalView.model.JournalViewAdapter;
import com.solranex.refractory_of_window_magazine.JournalView.presenter.JournalPresenter;
import com.solranex.refractory_of_window_magazine.MineActivity;
import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.utils.ACache;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

/**
 * The reader screen: it shows the journal pages in a pager, tracks the current page for
 * collecting, sharing and reading history, and shows download progress sent over EventBus.
 */
public class JournalFragment extends Fragment implements JournalContract.View, LoaderManager.LoaderCallbacks<String> {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Presenter 引用
     */
    private JournalContract.Presenter presenter;
    /**
     * 左侧图标
     */
    private ImageView imgBack;
    /**
     * 标题
     */
    private TextView txtTitle;
    private ViewPager viewPager;
    private ViewPager viewpagerDateil;
    /**
     * 传递过来的期刊信息
     */
    private Detail detail;
    private RelativeLayout llBottomLayout;
    private ImageView imgDirectory;
    private ImageView imgShare;
    private ImageView imgCollect;
    private int page;
    private DownloadedInfo info;
    private ImageView imgDownload;
    private ProgressBar jiazaijindu;
    private String chanId;
    private RelativeLayout rlTopLayout;
    private ProgressBar bar;
    private ImageView imgMine;
    private ACache aCache;
    private LinearLayout linearLayoutTitle;
    private int jumpPage;

    public JournalFragment() {
        // Required empty public constructor
    }

    /**
     * 保存阅读历史记录
     */
    private void setSearch(String journalString) {
        //如果不为空
        if (!TextUtils.isEmpty(journalString)) {
            //根据key获取阅读记录
            List<String> list = aCache.getAsList("yuedulishi");
            //如果为空，创建新的
            if (list == null) {
                list = new ArrayList<>();
            }
            //遍历判断 并移除重复的元素
            for (int i = 0; i < list.size(); i++) {
                // Any history entry whose text contains this ym is dropped, so each issue
                // keeps one entry that moves to the front. After a removal the same index is
                // checked again, since the next element has moved into it.
                if (list.get(i).contains(detail.getYm())) {
                    list.remove(i--);
                }
            }
            //添加到首位
            list.add(0, journalString);
            //存回到缓存中
            aCache.putList("yuedulishi", list);
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JournalFragment.
     */
    public static JournalFragment newInstance(String param1, String param2) {
        JournalFragment fragment = new JournalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered from onCreate and unregistered in onDestroy, so progress
        // events can arrive while no view exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        aCache = ACache.get(getActivity());
        //   获取传递过来的期刊信息
        detail = (Detail) getActivity().getIntent().getSerializableExtra("detail");
        // The journal is saved to history as soon as it is opened, using the page it was passed
        // with.
        setSearch(JSON.toJSONString(detail));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_journal,container, false);
        //   获取传递过来的期刊信息
        detail = (Detail) getActivity().getIntent().getSerializableExtra("detail");
        viewPager = view.findViewById(R.id.viewpagerDateil);
        rlTopLayout = view.findViewById(R.id.rlTopLayout);
        llBottomLayout = view.findViewById(R.id.llBottomLayout);

        viewPager.setOffscreenPageLimit(0);


        bar=view.findViewById(R.id.barDownload);

        imgBack = view.findViewById(R.id.imgBack);
        txtTitle = view.findViewById(R.id.txtTitle);
        llBottomLayout = view.findViewById(R.id.llBottomLayout);
        imgDirectory = view.findViewById(R.id.imgDirectory);
        imgShare = view.findViewById(R.id.imgShare);
        imgCollect = view.findViewById(R.id.imgCollect);
        imgDownload = view.findViewById(R.id.imgDownload);
        imgMine=view.findViewById(R.id.imgMine);
        linearLayoutTitle=view.findViewById(R.id.linearLayoutTitle);
        BaseApplication.sp=getActivity().getSharedPreferences("browsePage",Context.MODE_PRIVATE);
        // A stored page other than 0 means reading stopped part way through, so the user is asked
        // whether to jump back to it.
        if (detail.getPage()!=0){
            final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_FS);
            View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_yuedulishi, null);
            dialog.setContentView(dialog_view);
            TextView tv_number = (TextView) dialog_view.findViewById(R.id.tv_number);
            TextView tv_quxiao = (TextView) dialog_view.findViewById(R.id.tv_quxiao);
            TextView tv_hujiao = (TextView) dialog_view.findViewById(R.id.tv_hujiao);
            tv_number.setText("您上次阅读到第"+detail.getPage()+"页，是否跳转？");
            tv_quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_hujiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the pager has no pages yet, showDetail makes the jump once they arrive.
                    jumpPage = detail.getPage();
                    viewPager.setCurrentItem(jumpPage);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        //   下载请求
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.donwload();
            }
        });

        //    设置分享
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page index 1 cannot be shared or collected; the directory button also jumps to
                // index 1.
                if (page != 1) {
                    presenter.share(page);
                } else {
                    Toast.makeText(x.app(), R.string.noshare, Toast.LENGTH_LONG).show();
                }
            }
        });
        //    设置返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        //    设置收藏
        imgCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the presenter is always a JournalPresenter, which is the one
                // JournalActivity builds.
                JournalPresenter presenter1 = (JournalPresenter) presenter;
                if (page != 1) {
                    if (presenter1.isCollect) {
                        presenter.Uncollect(page);
                    } else {
                        presenter.collect(page);
                    }
                } else {
                    Toast.makeText(x.app(), R.string.nocollect, Toast.LENGTH_LONG).show();
                }
            }
        });
        imgMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        imgDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                page = position;
                JournalPresenter presenter1 = (JournalPresenter) presenter;
                // The collect id is cleared on every page change so a stale id from the previous
                // page is never sent in Uncollect before isCollection answers.
                presenter1.collectId = 0;


                presenter.isCollection(position);
                imgCollect.setImageResource(R.mipmap.shoucang);
                presenter.browse(position);
                // Saving the current position back into detail keeps the history entry pointing at
                // the last page viewed.
                detail.setPage(position);
                String s = JSON.toJSONString(detail);
                Log.d("打印：",s);
                setSearch(s);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The presenter must be set before onCreateView, otherwise nothing loads and chanId stays
        // null, which makes progress() throw.
        if (presenter != null) {
            presenter.start();
            presenter.isCollection(0);
            chanId = ((JournalPresenter) presenter).chanId;
            presenter.browse(0);
        }
        return view;
    }

    @Override
    public void showDetail(JournalViewAdapter data) {
        //   设置查看详情的适配器
        viewPager.setAdapter(data);
        viewPager.setCurrentItem(jumpPage);
        data.setToSing(new JournalViewAdapter.ToSing() {
            @Override
            public void go(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void isShow() {
                if (rlTopLayout.getVisibility() == View.VISIBLE) {
                    rlTopLayout.setVisibility(View.GONE);
                    llBottomLayout.setVisibility(View.GONE);
                } else {
                    rlTopLayout.setVisibility(View.VISIBLE);
                    llBottomLayout.setVisibility(View.VISIBLE);
                }

            }
        });


    }

    @Override
    public void showCollect(boolean isCollect) {
        if (isCollect) {
            imgCollect.setImageResource(R.mipmap.yishou);
        } else {
            imgCollect.setImageResource(R.mipmap.shoucang);
        }
    }



    @Override
    public void unZip(DownloadedInfo data) {
        info=data;
        // Loader id 3 is reused, so calling this again hands back the existing loader unless it
        // was destroyed; forceLoad runs it again with the new info.
        getActivity().getLoaderManager().initLoader(3, null, this).forceLoad();
    }

    @Override
    public void showTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void setPresenter(JournalContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new JieyaLoader(getActivity(),info);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {

        //解压完成后重新加载
        if ("1".equals(data)){
            presenter.start();
        }

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * 刷新进度条状态
     */
    @Subscribe
    public void progress(DownloadInfo info) {
        if (!chanId.equals(info.getChanId())) {
            return;
        }
        if (info.getProgress() == 100) {
            bar.setVisibility(View.GONE);
            presenter.downloaded();
        }
        bar.setProgress(info.getProgress());


    }
}
