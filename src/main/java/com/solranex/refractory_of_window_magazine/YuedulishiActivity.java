/*
 * Shows the reading history: JSON strings cached by ACache under "yuedulishi" are parsed into
 * Detail objects and laid out as a two-column grid of covers. The edit button's label switches the
 * screen between browse mode, where tapping a cover opens JournalActivity, and edit mode, where
 * taps toggle a per-item select flag and a bottom bar offers select-all and delete. Delete removes
 * the same indices from the parsed list and the raw string list, then writes the strings back to
 * the cache. Both lists are expected to stay in the same order.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.utils.ACache;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import com.solranex.refractory_of_window_magazine.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读历史
 * */
public class YuedulishiActivity extends BaseActivity {

    private TextView txtEdit, txtNoContent;
    private RecyclerView recyclerView;
    /**
     * Parsed history entries; the adapter holds this same list object, so changes here appear
     * after a notifyDataSetChanged call.
     */
    private List<Detail> details = new ArrayList<Detail>();
    private List<Detail> details1 = new ArrayList<Detail>();
    private LinearLayout llSelectAll, llBottom, llDelete;//删除的全选
    private ImageView imgSelectAll;
    /**
     * ISEDIT makes cover taps select instead of open; ISALL tracks the select-all toggle so a
     * second tap clears everything.
     */
    private boolean ISEDIT, ISALL;
    private int size;
    private HomeAdapter adapter;
    /**
     * Raw JSON strings in the same order as details, so index i in one list matches index i in the
     * other.
     */
    private List<String> yuedulishi = new ArrayList<>();//字符串列表
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuedulishi);
        BaseApplication.instance.addActivity(this);
        aCache = ACache.get(YuedulishiActivity.this);
        yuedulishi = aCache.getAsList("yuedulishi");
        // A missing or empty cache entry leaves details empty, and initView then shows the
        // empty-state text.
        if (yuedulishi != null && yuedulishi.size() > 0) {
            for (String str : yuedulishi) {
                Detail detail = JSON.parseObject(str, Detail.class);
                details.add(detail);
            }
        }
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("阅读历史");
        txtEdit = findViewById(R.id.txtEdit);
        txtNoContent = findViewById(R.id.txtNoContent);
        recyclerView = findViewById(R.id.recyclerView);
        imgSelectAll = findViewById(R.id.imgSelectAll);
        llSelectAll = findViewById(R.id.llSelectAll);
        llBottom = findViewById(R.id.llBottom);
        llDelete = findViewById(R.id.llDelete);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new HomeAdapter(details);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        txtEdit.setVisibility(View.VISIBLE);
        // Whether the empty-state text or the grid is visible is decided here from the loaded
        // list.
        if (details.size() == 0) {
            txtNoContent.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            txtNoContent.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        //全选的点击事件
        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all flips ISALL and sets every entry's select flag to match, swapping the
                // icon between the two mipmaps.
                if (ISALL) {
                    ISALL = false;
                    imgSelectAll.setImageResource(R.mipmap.quan);
                    for (Detail detail : details) {
                        detail.setSelect(false);
                    }
                } else {
                    ISALL = true;
                    imgSelectAll.setImageResource(R.mipmap.lanse);
                    for (Detail detail : details) {
                        detail.setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        //删除的点击事件
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First pass only checks whether anything is selected, so an empty selection shows
                // a toast instead of changing the lists or the cache.
                List<Boolean> booleans = new ArrayList<>();
                for (int i = details.size() - 1; i >= 0; i--) {
                    if (details.get(i).isSelect()) {
                        booleans.add(true);
                    }
                }
                if (booleans.size() > 0) {
                    // Walking from the end means removing index i never shifts an index still to
                    // be visited; with items 1 and 3 selected out of 5, index 3 goes first and
                    // then 1, and both are still correct.
                    for (int i = details.size() - 1; i >= 0; i--) {
                        if (details.get(i).isSelect()) {
                            details.remove(i);
                            // The same index is dropped from the string list so the list saved
                            // below matches what remains on screen.
                            yuedulishi.remove(i);
                        }
                    }
                    // After deleting, the button goes back to the delete label and Edit("取消")
                    // leaves edit mode and clears the selections.
                    txtEdit.setText(getResources().getString(R.string.delete));
                    Edit("取消");
                    aCache.putList("yuedulishi", yuedulishi);
                    adapter.notifyDataSetChanged();
                } else {
                    new MyToast(getResources().getString(R.string.NoSelectToast));
                }

            }
        });
        //编辑的点击事件
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read from the button text: if it shows the delete label, a click
                // enters edit mode and relabels the button to cancel; otherwise it leaves edit
                // mode.
                if (txtEdit.getText().toString().equals(getResources().getString(R.string.delete))) {
                    txtEdit.setText(getResources().getString(R.string.cancel));
                    Edit("删除");
                } else {
                    txtEdit.setText(getResources().getString(R.string.delete));
                    Edit("取消");
                }
            }
        });
    }

    // 切换编辑状态，清空选中
    private void Edit(String EDIT) {
        // Both entering and leaving edit mode clear every selection and the select-all state; only
        // the exact string "删除" turns edit mode on and shows the bottom bar.
        ISALL = false;
        imgSelectAll.setImageResource(R.mipmap.quan);
        for (Detail detail : details) {
            detail.setSelect(false);
        }
        if (EDIT.equals("删除")) {
            ISEDIT = true;
            llBottom.setVisibility(View.VISIBLE);
        } else {
            ISEDIT = false;
            llBottom.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    //杂志的adapter
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

        /**
         * Holds the list given to the constructor; for this screen that is the activity's details
         * list itself.
         */
        private List<Detail> zaZhiLists = new ArrayList<>();

        public HomeAdapter(List<Detail> zaZhiLists) {
            this.zaZhiLists = zaZhiLists;
        }

        public void addAll(List<Detail> zaZhiLists) {
            this.zaZhiLists = zaZhiLists;
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(YuedulishiActivity.this).inflate(R.layout.list_item_yuedulishi, parent, false);
            return new HomeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, final int position) {
            // Cover size comes from the screen width minus 40dp, split three ways on a pad and two
            // ways otherwise, with height about 1.34 times the width. If the screen is 1080px wide
            // and 40dp is 120px, a phone cover is (1080-120)/2=480 wide and (int)(480*1.343)=644
            // high.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgItemZaZhi.getLayoutParams();
            int width;
            if (BaseApplication.isPad(YuedulishiActivity.this)) {
                width = ((DisplayUtils.getScreenWidthPixels(YuedulishiActivity.this) - DisplayUtils.dp2px(YuedulishiActivity.this, 40)) / 3);
                lp.height = (int) ((width) * 1.346);
                lp.width = width;
            } else {
                width = ((DisplayUtils.getScreenWidthPixels(YuedulishiActivity.this) - DisplayUtils.dp2px(YuedulishiActivity.this, 40)) / 2);
                lp.height = (int) ((width) * 1.343);
                lp.width = width;
            }
            // The overlay and the cover share one LayoutParams object, so the selection overlay is
            // exactly the size of the cover.
            holder.imgBg.setLayoutParams(lp);
            holder.txtTime.setText(zaZhiLists.get(position).getYm());
            holder.txtQiShu.setText("第" + zaZhiLists.get(position).getJournalISSN() + "期");
            holder.imgItemZaZhi.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(zaZhiLists.get(position).getImage(), holder.imgItemZaZhi);
            // The overlay and check mark follow the entry's select flag and are re-applied on
            // every bind, because recycled views keep their old visibility.
            if (details.get(position).isSelect()) {
                holder.imgBg.setVisibility(View.VISIBLE);
                holder.imgMagazineSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imgBg.setVisibility(View.GONE);
                holder.imgMagazineSelect.setVisibility(View.GONE);
            }
            holder.rlMagazineBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap toggles this entry and redraws the list. Otherwise it
                    // opens JournalActivity with the Detail as the "detail" extra, which
                    // JournalActivity reads back with getSerializableExtra.
                    if (ISEDIT) {
                        if (details.get(position).isSelect()) {
                            details.get(position).setSelect(false);
                        } else {
                            details.get(position).setSelect(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(YuedulishiActivity.this, JournalActivity.class);
                        intent.putExtra("detail", details.get(position));
                        startActivity(intent);//推送效果
                        // The slide-left transition has to follow startActivity so that it applies
                        // to the screen just launched.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero items.
            return zaZhiLists == null ? 0 : zaZhiLists.size();
        }

        /**
         * Caches each item's views once so that binding only updates them; the cover view found by
         * imgMagazineCover is kept as imgItemZaZhi.
         */
        class HomeViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgItemZaZhi, imgMagazineSelect, imgBg;
            private TextView txtTime, txtQiShu;
            private RelativeLayout rlMagazineBg;

            public HomeViewHolder(View itemView) {
                super(itemView);
                rlMagazineBg = itemView.findViewById(R.id.rlMagazineBg);
                imgItemZaZhi = itemView.findViewById(R.id.imgMagazineCover);
                imgBg = itemView.findViewById(R.id.imgBg);
                imgMagazineSelect = itemView.findViewById(R.id.imgMagazineSelect);
                txtQiShu = itemView.findViewById(R.id.txtQiShu);
                txtTime = itemView.findViewById(R.id.txtTime);
            }
        }


    }
}
