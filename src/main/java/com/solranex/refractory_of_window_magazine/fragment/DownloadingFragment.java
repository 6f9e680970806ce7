/*
 * Shows the download manager's list of magazine downloads in a two-column grid, with an edit mode
 * for selecting and deleting entries. The fragment listens on EventBus from onCreateView until
 * onDestroyView. A String event resets selection and switches edit mode on or off, and a
 * DownloadInfo event redraws the grid. Taps on a row post operate events carrying code 1, 2 or 3
 * with the tapped item, and deletion also posts the String "a". Selection is kept on each
 * DownloadInfo's own select flag, and the adapter reads the fragment's shared myDownloadings list
 * and ISEDIT flag on every bind.
 */
package com.solranex.refractory_of_window_magazine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.MyToast;
import com.solranex.refractory_of_window_magazine.xutils.bean.operate;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadManager;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadState;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadingFragment extends Fragment {
    private RecyclerView recyclerViewDownloadingList;

    private DownloadInfo info;
    //正在编辑
    private boolean ISEDIT;
    //全选
    private boolean ISALL;
    private ImageView imgSelectAll;
    private LinearLayout llSelectAll;
    private MyAdapter myAdapter;
    private LinearLayout llDelete;
    private LinearLayout llBottom;

    private TextView txtNoContent;
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Rows of the grid, indexed by adapter position; the listeners and subscribers read and mutate
     * this same list.
     */
    private List<DownloadInfo> myDownloadings;


    private String mParam1;
    private String mParam2;

    //获取下载实例
    private DownloadManager manager;

    public DownloadingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadingFragment.
     */
    public static DownloadingFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so the platform can restore them when it
        // recreates the fragment through the empty constructor.
        DownloadingFragment fragment = new DownloadingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // newInstance, so the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration happens when the view is built and unregistration when it is destroyed;
        // the subscribers touch views, so events must not arrive while these fields are unset.
        EventBus.getDefault().register(this);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_downloading, container, false);
        myDownloadings = new ArrayList<>();
        manager = DownloadManager.getInstance();
        // Replaces the empty list just created with the manager's list, so rows reflect whatever
        // the manager holds at view creation.
        myDownloadings = manager.getDownloadInfoList();

        txtNoContent = (TextView) view.findViewById(R.id.txtNoContent);
        recyclerViewDownloadingList = (RecyclerView) view.findViewById(R.id.recyclerViewDownloadingList);
        imgSelectAll = (ImageView) view.findViewById(R.id.imgSelectAll);
        llSelectAll = (LinearLayout) view.findViewById(R.id.llSelectAll);
        llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
        llBottom = (LinearLayout) view.findViewById(R.id.llBottom);

        // Two columns; onBindViewHolder divides the free width by 2 to size each cover to match.
        recyclerViewDownloadingList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        myAdapter = new MyAdapter();
        recyclerViewDownloadingList.setAdapter(myAdapter);

        //页面一开始展示 判断数据来展示页面
        if (myDownloadings.size() > 0) {
            txtNoContent.setVisibility(View.GONE);
            recyclerViewDownloadingList.setVisibility(View.VISIBLE);
        } else {
            txtNoContent.setVisibility(View.VISIBLE);
            recyclerViewDownloadingList.setVisibility(View.GONE);
        }
        //全选监听
        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is a toggle: ISALL flips and every item's select flag is set to the
                // new value, while the icon shows which state is active.
                if (ISALL) {
                    ISALL = false;
                    imgSelectAll.setImageResource(R.mipmap.quan);
                    for (DownloadInfo info1 : myDownloadings) {
                        info1.setSelect(false);
                    }
                } else {
                    ISALL = true;
                    imgSelectAll.setImageResource(R.mipmap.lanse);
                    for (DownloadInfo info1 : myDownloadings) {
                        info1.setSelect(true);
                    }
                }
                // A full refresh is needed because every row's selection overlay may have changed.
                myAdapter.notifyDataSetChanged();
            }
        });
        //删除监听
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the count matters here; a non-empty list means at least one item is
                // selected.
                List<Boolean> deleteList = new ArrayList<Boolean>();
                for (DownloadInfo info : myDownloadings) {
                    if (info.isSelect()) {
                        deleteList.add(true);
                    }
                }
                if (deleteList.size() > 0) {
                    //点击了,并且大于0
                    Iterator<DownloadInfo> iterator = myDownloadings.iterator();
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing inside a for-each loop would throw.
                    while (iterator.hasNext()) {
                        DownloadInfo info = iterator.next();
                        if (info.isSelect()) {
                            // The event is posted before removal so subscribers still receive the
                            // item being deleted.
                            EventBus.getDefault().post(new operate(2, info));
                            iterator.remove();
                        }
                    }
                    // Re-reads the manager's list so the grid matches the manager after the
                    // deletions.
                    myDownloadings = manager.getDownloadInfoList();
                    myAdapter.notifyDataSetChanged();
                    // Same empty-state rule as at creation: the "no content" text shows only when
                    // no rows remain.
                    if (myDownloadings.size() > 0) {
                        txtNoContent.setVisibility(View.GONE);
                        recyclerViewDownloadingList.setVisibility(View.VISIBLE);
                    } else {
                        txtNoContent.setVisibility(View.VISIBLE);
                        recyclerViewDownloadingList.setVisibility(View.GONE);
                    }
                    llBottom.setVisibility(View.GONE);
                    // This fragment is itself registered for String events, so isEdit also
                    // receives "a": unless it equals the delete label, selections are cleared and
                    // edit mode ends.
                    EventBus.getDefault().post("a");
                } else {
                    //没有选中需要删除的文件
                    new MyToast(getResources().getString(R.string.NoSelectToast));
                }
            }
        });
        return view;
    }

    /**
     * Every call first clears select-all and all item selections. Edit mode is then entered only
     * when the string equals the localized delete label; any other string, such as the "a" posted
     * after deletion, hides the bottom bar and leaves edit mode.
     */
    @Subscribe
    public void isEdit(String isEdit) {
        ISALL = false;
        imgSelectAll.setImageResource(R.mipmap.quan);
        for (DownloadInfo info1 : myDownloadings) {
            info1.setSelect(false);
        }
        if (getResources().getString(R.string.delete).equals(isEdit)) {
            llBottom.setVisibility(View.VISIBLE);
            ISEDIT = true;
        } else {
            llBottom.setVisibility(View.GONE);
            ISEDIT = false;
        }
        myAdapter.notifyDataSetChanged();
        Timber.d( "ing"+ isEdit);
    }

    /**
     * Any DownloadInfo posted on the bus redraws the whole grid, so progress bars and state icons
     * pick up the latest values held in myDownloadings.
     */
    @Subscribe
    public void downLoadInfo(DownloadInfo info) {
        this.info = info;
        myAdapter.notifyDataSetChanged();
        Timber.d( info.toString());

    }

    /**
     * Pairs with the register call in onCreateView; without it EventBus would keep this fragment
     * and deliver events to subscribers that touch destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Binds myDownloadings by position; each row shows cover, issue number, size and progress,
     * with tap behaviour that depends on ISEDIT.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.list_item_downloading, parent, false));
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Example: a 1080 px screen, with dp2px giving 180 px for 60 dp, yields itemScreen =
            // (1080 - 180) / 2 = 450 and a height of (int)(450 * 1.343) = 604.
            int screen = DisplayUtils.getScreenWidthPixels(getActivity());
            int paddings = DisplayUtils.dp2px(getActivity(), 60);
            int itemScreen = (screen - paddings) / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imgMagazineCover.getLayoutParams();
            layoutParams.height = (int) (itemScreen * 1.343);
            layoutParams.width = itemScreen;

            holder.imgMagazineCover.setLayoutParams(layoutParams);
            // The same params object sizes the overlay, so it covers the cover image exactly.
            holder.imgBg.setLayoutParams(layoutParams);

            ImageLoader.getInstance().displayImage(myDownloadings.get(position).getUrlimg(), holder.imgMagazineCover);
            Timber.d("imgurl2:"+myDownloadings.get(position).getUrlimg(),holder.imgMagazineCover);

            holder.txtMagazinePhase.setText("第" + myDownloadings.get(position).getNumber() + "期");


            // Integer division by 1048576 (bytes per MiB) truncates: 5,500,000 bytes gives 5, and
            // anything under 1 MiB gives 0, which is raised to 1 below so no item shows "0M".
            Integer cache = (int) (myDownloadings.get(position).getFileLength() / 1048576);

            if (cache < 1) {
                cache = 1;
            }

            holder.txtMagazineSize.setText(cache + "M");

            holder.pbDownload.setProgress(myDownloadings.get(position).getProgress());

            // In edit mode the overlay and mark appear only on selected rows, and a tap toggles
            // that row's selection instead of controlling the download.
            if (ISEDIT) {
                if (myDownloadings.get(position).isSelect()) {
                    holder.imgBg.setVisibility(View.VISIBLE);
                    holder.imgLoadingState.setVisibility(View.VISIBLE);
                    holder.imgLoadingState.setImageResource(R.mipmap.yishanchu);
                } else {
                    holder.imgBg.setVisibility(View.GONE);
                    holder.imgLoadingState.setVisibility(View.GONE);
                }

                // The listener captures the bind-time position; the full refresh after each tap
                // rebinds visible rows so the captured positions are renewed.
                holder.rlMagazineBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myDownloadings.get(position).isSelect()) {
                            myDownloadings.get(position).setSelect(false);
                        } else {
                            myDownloadings.get(position).setSelect(true);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                });


            } else {
                // Outside edit mode the overlay is always visible and the icon depends only on
                // whether the state is STARTED; every other state gets the second icon.
                holder.imgLoadingState.setVisibility(View.VISIBLE);
                holder.imgBg.setVisibility(View.VISIBLE);
                if (myDownloadings.get(position).getState().value() == DownloadState.STARTED.value()) {
                    holder.imgLoadingState.setImageResource(R.mipmap.zanting);
                } else {
                    holder.imgLoadingState.setImageResource(R.mipmap.jixu);
                }

                holder.rlMagazineBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // States are compared by value(): a STARTED item posts code 3, and any
                        // other state posts code 1, each with the tapped item.
                        if (myDownloadings.get(position).getState().value() == DownloadState.STARTED.value()) {
                            EventBus.getDefault().post(new operate(3, myDownloadings.get(position)));
                        } else {
                            EventBus.getDefault().post(new operate(1, myDownloadings.get(position)));

                        }
                        myAdapter.notifyDataSetChanged();
                        Timber.d(""+myDownloadings.get(position).getState().value());

                    }
                });
            }

        }


        @Override
        public int getItemCount() {
            // Guards against a null list so the adapter reports zero rows instead of throwing.
            return myDownloadings != null ? myDownloadings.size() : 0;
        }


        /**
         * Looks up each child view once when a row is inflated, so binding only sets values on
         * cached references.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            ProgressBar pbDownload;
            RelativeLayout rlMagazineBg;
            TextView txtMagazinePhase;
            TextView txtMagazineSize;
            ImageView imgMagazineCover;

            ImageView imgLoadingState;

            ImageView imgBg;

            public MyViewHolder(View itemView) {
                super(itemView);
                pbDownload = (ProgressBar) itemView.findViewById(R.id.pbDownload);
                rlMagazineBg = (RelativeLayout) itemView.findViewById(R.id.rlMagazineBg);
                txtMagazinePhase = (TextView) itemView.findViewById(R.id.txtMagazinePhase);
                txtMagazineSize = (TextView) itemView.findViewById(R.id.txtMagazineSize);
                imgMagazineCover = (ImageView) itemView.findViewById(R.id.imgMagazineCover);
                imgLoadingState = (ImageView) itemView.findViewById(R.id.imgLoadingState);
                imgBg = (ImageView) itemView.findViewById(R.id.imgBg);

            }
        }
    }
}
