/*
 * Shows downloaded magazine issues from the local "download" database in a two-column grid, with
 * an edit mode for deleting them. EventBus drives it: String events switch edit mode on or off and
 * clear selection, and download-state events reload the list once a download finishes. The
 * myDownloads field is shared by the click handlers, the adapter and every reload, and each reload
 * replaces it and updates the empty-state text. In edit mode a tap toggles an item's selection
 * flag, and select-all and delete act on those flags.
 */
package com.solranex.refractory_of_window_magazine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.MyToast;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadInfo;
import com.solranex.refractory_of_window_magazine.xutils.download.DownloadState;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadedFragment extends Fragment {
    private RecyclerView recyclerViewDownloadedList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView imgSelectAll;
    private LinearLayout llSelectAll, llDelete, llBottom;
    /**
     * Records shown in the grid. Each reload replaces this list from the database rather than
     * editing it, and a query may leave it null, so readers guard against null.
     */
    private List<DownloadedInfo> myDownloads = new ArrayList<>();
    private MyAdapter myAdapter;
    private TextView txtNoContent;
    private DbManager db;
    /**
     * Set only by the String-event handler; while true, tapping a cover toggles its selection
     * instead of opening the issue.
     */
    private boolean ISEDIT;
    /**
     * Lets the select-all button know which way to toggle; each String event resets it to false
     * along with the icon.
     */
    private boolean ISALL;


    /**
     * Passes the two strings through the arguments bundle, so they survive fragment re-creation;
     * onCreate reads them back.
     */
    public static DownloadedFragment newInstance(String param1, String param2) {
        DownloadedFragment fragment = new DownloadedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_downloaded, container, false);
        // Must be opened here, before onResume runs its query on it.
        db = x.getDb(new DbManager.DaoConfig()
                .setDbName("download")
                .setDbVersion(1));
        try {
            // On a DbException the field keeps its previous value: the empty list on first
            // creation, or the old list if the view is re-created.
            myDownloads = db.selector(DownloadedInfo.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        txtNoContent = (TextView) view.findViewById(R.id.txtNoContent);
        recyclerViewDownloadedList = (RecyclerView) view.findViewById(R.id.recyclerViewDownloadedList);
        imgSelectAll = (ImageView) view.findViewById(R.id.imgSelectAll);
        llSelectAll = (LinearLayout) view.findViewById(R.id.llSelectAll);
        llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
        llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
        // Two columns, matching the half-screen cover width computed in onBindViewHolder.
        recyclerViewDownloadedList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerViewDownloadedList.setItemAnimator(new DefaultItemAnimator());
        myAdapter = new MyAdapter();
        recyclerViewDownloadedList.setAdapter(myAdapter);
        // A null or empty result shows the no-content text in place of the grid.
        if (myDownloads != null) {
            if (myDownloads.size() > 0) {
                txtNoContent.setVisibility(View.GONE);
                recyclerViewDownloadedList.setVisibility(View.VISIBLE);
            } else {
                txtNoContent.setVisibility(View.VISIBLE);
                recyclerViewDownloadedList.setVisibility(View.GONE);
            }
        } else {
            txtNoContent.setVisibility(View.VISIBLE);
            recyclerViewDownloadedList.setVisibility(View.GONE);
        }
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects one entry per selected record. Only whether it is non-empty matters, so
                // a null list or no selection falls through to the toast.
                List<Boolean> re = new ArrayList<>();
                if (myDownloads != null) {
                    for (DownloadedInfo myDownload : myDownloads) {
                        if (myDownload.isSelect()) {
                            re.add(true);
                        }
                    }
                }
                if (re.size() > 0) {
                    for (DownloadedInfo myDownload : myDownloads) {
                        if (myDownload.isSelect()) {
                            try {
                                // The row is deleted first; if that throws, this record's files
                                // are kept and the loop moves on to the next record.
                                db.delete(myDownload);
                                // The main path may be a file or a directory; deleteFile handles
                                // both, recursing through directories.
                                if (!TextUtils.isEmpty(myDownload.getPath())) {
                                    File file = new File(myDownload.getPath());
                                    deleteFile(file);
                                }
                                if (!TextUtils.isEmpty(myDownload.getZippath())) {
                                    File file = new File(myDownload.getZippath());
                                    // The zip path is removed only when it is a plain file, so a
                                    // directory found there is left in place.
                                    if (file.isFile()) {
                                        deleteFile(file);
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        // Reloading from the database, rather than removing items from the list,
                        // makes the grid show exactly the rows that remain, including any whose
                        // delete failed.
                        myDownloads = db.selector(DownloadedInfo.class).findAll();
                        myAdapter.notifyDataSetChanged();
                        if (myDownloads != null) {
                            if (myDownloads.size() > 0) {
                                txtNoContent.setVisibility(View.GONE);
                                recyclerViewDownloadedList.setVisibility(View.VISIBLE);
                            } else {
                                txtNoContent.setVisibility(View.VISIBLE);
                                recyclerViewDownloadedList.setVisibility(View.GONE);
                            }
                        } else {
                            txtNoContent.setVisibility(View.VISIBLE);
                            recyclerViewDownloadedList.setVisibility(View.GONE);
                        }
                        llBottom.setVisibility(View.GONE);
                        // Under EventBus's default posting mode this reaches this fragment's own
                        // Edit subscriber synchronously. Edit then clears every selection and
                        // leaves edit mode unless the string equals the localized delete text.
                        EventBus.getDefault().post("a");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With nothing selected, only the toast is shown and edit mode stays on.
                    new MyToast(getResources().getString(R.string.NoSelectToast));
                }
            }
        });
        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles select-all. The icon and every item's flag are changed together so that
                // they agree; a null list has no items to flag.
                if (myDownloads == null) {
                    return;
                }
                if (ISALL) {
                    ISALL = false;
                    imgSelectAll.setImageResource(R.mipmap.quan);
                    for (DownloadedInfo myDownload : myDownloads) {
                        myDownload.setSelect(false);
                    }
                } else {
                    ISALL = true;
                    imgSelectAll.setImageResource(R.mipmap.lanse);
                    for (DownloadedInfo myDownload : myDownloads) {
                        myDownload.setSelect(true);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-queried on every resume, so rows added or deleted while the fragment was away
            // appear. The adapter reads the field directly, so the notify must come after the
            // assignment.
            myDownloads = db.selector(DownloadedInfo.class).findAll();
            myAdapter.notifyDataSetChanged();
            txtNoContent.setVisibility(myDownloads != null && myDownloads.size() > 0 ? View.GONE : View.VISIBLE);
            recyclerViewDownloadedList.setVisibility(myDownloads != null && myDownloads.size() > 0 ? View.VISIBLE : View.GONE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory and everything under it, depth-first. Children go first
     * because File.delete cannot remove a non-empty directory. A null listFiles result, returned
     * on an I/O error, is treated like an empty directory. A path that is neither a file nor a
     * directory is ignored, and failed deletes are not reported.
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFile.length; i++) {
                deleteFile(childFile[i]);
            }
            file.delete();
        }
    }

    @Subscribe
    public void Edit(String a) {
        ISALL = false;
        imgSelectAll.setImageResource(R.mipmap.quan);
        if (myDownloads != null) {
            for (DownloadedInfo myDownload : myDownloads) {
                myDownload.setSelect(false);
            }
        }
        if (getResources().getString(R.string.delete).equals(a)) {
            ISEDIT = true;
            llBottom.setVisibility(View.VISIBLE);
        } else {
            ISEDIT = false;
            llBottom.setVisibility(View.GONE);
        }
        myAdapter.notifyDataSetChanged();
        Timber.d("ed" + a);
    }

    @Subscribe
    public void downLoadInfo(DownloadInfo info) {
        Timber.d("dltag" + info.getState().value());
        // Only a finished download triggers a reload of the downloaded list from the database.
        if (info.getState().value() == DownloadState.FINISHED.value()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                myDownloads = db.selector(DownloadedInfo.class).findAll();
                Timber.d("dltag" + myDownloads.size() + "size");
                // Installs a new adapter over the reloaded list; setAdapter makes the RecyclerView
                // drop its old holders and bind every visible item again.
                myAdapter = new MyAdapter();
                recyclerViewDownloadedList.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                txtNoContent.setVisibility(myDownloads != null && myDownloads.size() > 0 ? View.GONE : View.VISIBLE);
                recyclerViewDownloadedList.setVisibility(myDownloads != null && myDownloads.size() > 0 ? View.VISIBLE : View.GONE);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView. EventBus throws when an already-registered
        // subscriber registers again, so a re-created view could not register if this were
        // skipped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the fragment's myDownloads field directly, so any change to that field or to its
     * selection flags shows only after a notify call.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.list_item_downloaded, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // two covers per row, 60dp of horizontal spacing in total
            int coverWidth = (DisplayUtils.getScreenWidthPixels(getActivity()) - DisplayUtils.dp2px(getActivity(), 60)) / 2;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imgMagazineCover.getLayoutParams();

            // Height is 1.343 times the width, truncated. For a 1080 px screen where 60dp converts
            // to 180 px, the width is (1080 - 180) / 2 = 450 and the height is 604.
            layoutParams.height = (int) (coverWidth * 1.343);
            layoutParams.width = coverWidth;
            holder.imgMagazineCover.setLayoutParams(layoutParams);
            // The background image gets the same params object, so it is exactly the cover's size.
            holder.imgBg.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(myDownloads.get(position).getUrlimg(), holder.imgMagazineCover);
            // Wraps getNumber() in the 第…期 label; for example, 5 becomes 第5期.
            holder.txtMagazinePhase.setText("第" + myDownloads.get(position).getNumber() + "期");
            holder.txtMagazineDate.setText("" + myDownloads.get(position).getYm());
            // The selection flag controls both the background image and the check mark. Both are
            // set in each branch because recycled holders may still show a previous item's state.
            if (myDownloads.get(position).isSelect()) {
                holder.imgBg.setVisibility(View.VISIBLE);
                holder.imgMagazineSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imgBg.setVisibility(View.GONE);
                holder.imgMagazineSelect.setVisibility(View.GONE);
            }
            // position is captured at bind time. Every change in this fragment calls
            // notifyDataSetChanged, which rebinds the rows and refreshes the captured index.
            holder.rlMagazineBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ISEDIT) {
                        if (myDownloads.get(position).isSelect()) {
                            myDownloads.get(position).setSelect(false);
                        } else {
                            myDownloads.get(position).setSelect(true);
                        }
                        // Redraws all items so the toggled overlay shows; the select-all icon and
                        // flag are not updated here.
                        notifyDataSetChanged();
                    } else {
                        // Outside edit mode, the record's fields are copied into a Detail, which
                        // is passed to JournalActivity as a serializable extra under the key
                        // "detail".
                        Intent intent = new Intent(getActivity(), JournalActivity.class);
                        Bundle bundle = new Bundle();
                        Detail detail = new Detail();
                        detail.setJson(myDownloads.get(position).getUrl());
                        detail.setJournalISSN(myDownloads.get(position).getNumber());
                        detail.setYm(myDownloads.get(position).getYm());
                        detail.setImage(myDownloads.get(position).getUrlimg());
                        // Integer.parseInt throws NumberFormatException when chanId is null or not
                        // a decimal integer, so the record needs a numeric id for the issue to
                        // open.
                        detail.setId(Integer.parseInt(myDownloads.get(position).getChanId()));
                        Timber.d(myDownloads.get(position).getPath());
                        bundle.putSerializable("detail", detail);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            Timber.d("getItemCount");
            // A null list reports zero items, so no row is bound and onBindViewHolder's unguarded
            // get calls are never reached.
            return myDownloads != null ? myDownloads.size() : 0;
        }

        /**
         * Looks up the row's views once when it is inflated, so rebinding a recycled row needs no
         * new findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlMagazineBg;
            TextView txtMagazinePhase, txtMagazineDate;
            ImageView imgMagazineCover, imgMagazineSelect, imgBg;

            public MyViewHolder(View itemView) {
                super(itemView);
                rlMagazineBg = (RelativeLayout) itemView.findViewById(R.id.rlMagazineBg);
                imgBg = (ImageView) itemView.findViewById(R.id.imgBg);
                txtMagazinePhase = (TextView) itemView.findViewById(R.id.txtMagazinePhase);
                imgMagazineCover = (ImageView) itemView.findViewById(R.id.imgMagazineCover);
                imgMagazineSelect = (ImageView) itemView.findViewById(R.id.imgMagazineSelect);
                txtMagazineDate = (TextView) itemView.findViewById(R.id.txtMagazineDate);
            }
        }
    }

}
