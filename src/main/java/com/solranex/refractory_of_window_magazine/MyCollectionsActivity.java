/*
 * Shows the user's collected magazine pages in a two-column grid and lets the user delete some of
 * them. initView wires the views and click handlers, then calls getCollect. getCollect posts a
 * request and, on success, replaces the shared myCollection list and refreshes MyAdapter. The text
 * of txtEdit doubles as the mode switch: it reads delete while browsing and cancel while editing,
 * and Edit keeps ISEDIT, the bottom bar and every item's select flag in step with it. In edit mode
 * a tap toggles an item's flag, and llDelete sends the selected ids to removeCollect, whose
 * success calls getCollect again to reload the list.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.MyCollections;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyCollectionsActivity extends BaseActivity {

    private TextView txtEdit;
    private TextView txtNoContent;
    private RecyclerView recyclerViewMyCollectionsList;
    private ImageView imgSelectAll;
    private LinearLayout llSelectAll;
    private LinearLayout llDelete;
    private LinearLayout llBottom;

    /**
     * Backing list shared by the adapter, the select-all and delete handlers and both network
     * callbacks; each successful load clears and refills it in place, so the adapter keeps reading
     * the same list object.
     */
    private List<MyCollections> myCollection = new ArrayList<>();

    /**
     * Value of the response's status field that marks success in both request callbacks.
     */
    private String success = "success";

    StringBuffer buffer;
    private String sss;
    /**
     * True after select-all has marked every item; Edit resets it whenever the mode changes.
     */
    private boolean ISALL = false;
    /**
     * True while in edit mode; the item click handler uses it to choose between toggling selection
     * and opening the page.
     */
    private boolean ISEDIT = false;
    private MyAdapter myAdapter;
    private String deleCollectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collections);
        //添加Activity到堆栈
        BaseApplication.instance.addActivity(this);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        txtNoContent = (TextView) findViewById(R.id.txtNoContent);
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        txtEdit.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.myCollections);

        imgSelectAll = (ImageView) findViewById(R.id.imgSelectAll);
        llSelectAll = (LinearLayout) findViewById(R.id.llSelectAll);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        txtEdit.setVisibility(View.VISIBLE);
        imgSelectAll = (ImageView) findViewById(R.id.imgSelectAll);
        llSelectAll = (LinearLayout) findViewById(R.id.llSelectAll);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);

        recyclerViewMyCollectionsList = (RecyclerView) findViewById(R.id.recyclerViewMyCollectionsList);
        recyclerViewMyCollectionsList.setLayoutManager(new GridLayoutManager(this, 2));
        myAdapter = new MyAdapter();
        recyclerViewMyCollectionsList.setAdapter(myAdapter);
        recyclerViewMyCollectionsList.setItemAnimator(new DefaultItemAnimator());

        // Switches between selecting and clearing every item and swaps the icon to match, then
        // redraws all rows so the overlays follow the flags.
        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ISALL) {
                    ISALL = false;
                    imgSelectAll.setImageResource(R.mipmap.quan);
                    for (MyCollections item : myCollection) {
                        item.setSelect(false);
                    }
                } else {
                    ISALL = true;
                    imgSelectAll.setImageResource(R.mipmap.lanse);
                    for (MyCollections item : myCollection) {
                        item.setSelect(true);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the mode state: a label of delete means browsing,
                // so a tap enters edit mode and relabels the button cancel; any other label leaves
                // edit mode.
                if (txtEdit.getText().toString().equals(getResources().getString(R.string.delete))) {
                    txtEdit.setText(getResources().getString(R.string.cancel));
                    Edit("删除");
                } else {
                    txtEdit.setText(getResources().getString(R.string.delete));
                    Edit("取消");
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                List list = new ArrayList();
                // Collects the ids of the selected items, walking from the end so they come out
                // last to first.
                for (int i = myCollection.size() - 1; i >= 0; i--) {
                    if (myCollection.get(i).isSelect()) {
                        list.add(myCollection.get(i).getId());
                    }
                }
                if (list.size() > 0) {
                    // List.toString gives a bracketed, comma-and-space list, and stripping the
                    // brackets and spaces leaves a bare comma list: ids 12 and 7 give [12, 7] and
                    // then 12,7, the form sent as collectIds.
                    String replace = list.toString().replace("[", "").replace("]", "").replace(" ", "");
                    removeCollect(replace);
                    // Edit mode is left at once, before the server answers; the list itself is
                    // only refreshed once removeCollect succeeds.
                    txtEdit.setText(getResources().getString(R.string.delete));
                    Edit("取消");
                } else {
                    new MyToast(getResources().getString(R.string.NoSelectToast));
                }
            }
        });
        // Loads the list only after the adapter and handlers exist, because its callback notifies
        // myAdapter.
        getCollect();
    }

    /**
     * Enters edit mode when str is the delete literal and leaves it for anything else. Either way
     * it first clears select-all and every item's flag, so a mode change never carries selections
     * over.
     */
    private void Edit(String str) {
        ISALL = false;
        imgSelectAll.setImageResource(R.mipmap.quan);
        for (MyCollections item : myCollection) {
            item.setSelect(false);
        }
        if (str.equals("删除")) {
            ISEDIT = true;
            llBottom.setVisibility(View.VISIBLE);
        } else {
            ISEDIT = false;
            llBottom.setVisibility(View.GONE);
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Binds myCollection to grid cells; each cell's selection overlay and click behaviour depend
     * on the item's select flag and on the activity's ISEDIT.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        Map<String, Object> map = new HashMap<>();

        public MyAdapter() {
            MyCollectionsActivity.this.buffer = new StringBuffer();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(MyCollectionsActivity.this).inflate(R.layout.list_item_mycollections, parent, false));
        }

        public void removeData() {

        }

        public void addData(int position) {
            notifyItemInserted(position);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Sizes the cover and overlay from the screen width minus 40dp: tablets split it by
            // three and scale height by 1.346, phones split it by two and scale by 1.343. For a
            // 1080px phone at density 3 the 40dp are 120px, so width is (1080-120)/2 = 480 and
            // height is (int)(480*1.343) = 644.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imgMagazineCover.getLayoutParams();
            if (BaseApplication.isPad(MyCollectionsActivity.this)) {
                int widthPixels = DisplayUtils.getScreenWidthPixels(MyCollectionsActivity.this);
                int centerLeft = DisplayUtils.dp2px(MyCollectionsActivity.this, 40);
                int width = (widthPixels - centerLeft) / 3;
                layoutParams.height = (int) (width * 1.346);
                layoutParams.width = width;
            } else {
                int widthPixels = DisplayUtils.getScreenWidthPixels(MyCollectionsActivity.this);
                int centerLeft = DisplayUtils.dp2px(MyCollectionsActivity.this, 40);
                int width = (widthPixels - centerLeft) / 2;
                layoutParams.height = (int) (width * 1.343);
                layoutParams.width = width;
            }
            holder.imgMagazineCover.setLayoutParams(layoutParams);
            // The overlay gets the same params object, so it covers exactly the cover image.
            holder.imgBg.setLayoutParams(layoutParams);
            // The image address is built from the item's imgUrl and page number; the same address
            // is passed to ShowMyCollectionActivity on click.
            ImageLoader.getInstance().displayImage("http://www.magazine-host.example/" + myCollection.get(position).getImgUrl() + "/page" + myCollection.get(position).getPage() + ".jpg", holder.imgMagazineCover);
            Timber.d("http://www.magazine-host.example/" + myCollection.get(position).getImgUrl() + "/page" + myCollection.get(position).getPage() + ".jpg");
            holder.txtMagazinePhase.setText("第" + myCollection.get(position).getJournalNumber() + "期");
            holder.imgRemoveCollect.setText(myCollection.get(position).getJournalDate());

            // Selected items show both the dimming overlay and the check mark; recycled holders
            // must be reset both ways, hence the else branch.
            if (myCollection.get(position).isSelect()) {
                holder.imgBg.setVisibility(View.VISIBLE);
                holder.imgMagazineSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imgBg.setVisibility(View.GONE);
                holder.imgMagazineSelect.setVisibility(View.GONE);
            }

            holder.rlMagazineBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In edit mode a tap flips the item's select flag and redraws; otherwise it
                    // opens the page image in ShowMyCollectionActivity through the img_url extra.
                    if (ISEDIT) {
                        if (myCollection.get(position).isSelect()) {
                            myCollection.get(position).setSelect(false);
                        } else {
                            myCollection.get(position).setSelect(true);
                        }
                        MyAdapter.this.notifyDataSetChanged();
                    } else {
                        startActivity(new Intent(MyCollectionsActivity.this, ShowMyCollectionActivity.class).putExtra("img_url", "http://www.magazine-host.example/" + myCollection.get(position).getImgUrl() + "/page" + myCollection.get(position).getPage() + ".jpg"));
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            return myCollection.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtMagazinePhase;
            ImageView imgMagazineCover;
            TextView imgRemoveCollect;

            /**
             * Field initialisers run after super(itemView) has set itemView, so this lookup finds
             * the row's view.
             */
            private RelativeLayout rlMagazineBg = (RelativeLayout) itemView.findViewById(R.id.rlMagazineBg);
            ImageView imgBg;
            ImageView imgMagazineSelect;

            public MyViewHolder(View itemView) {
                super(itemView);
                txtMagazinePhase = (TextView) itemView.findViewById(R.id.txtMagazinePhase);
                imgMagazineCover = (ImageView) itemView.findViewById(R.id.imgMagazineCover);
                imgRemoveCollect = (TextView) itemView.findViewById(R.id.imgRemoveCollect);
                imgBg = (ImageView) itemView.findViewById(R.id.imgBg);
                imgMagazineSelect = (ImageView) itemView.findViewById(R.id.imgMagazineSelect);
            }
        }
    }

    /**
     * Requests page 1 of the user's collections with a page size of 9999, so one request covers
     * lists up to that length. The request is identified by the user id, rcode, srcVal and app
     * version held in BaseApplication.
     */
    private void getCollect() {
        RequestParams params = new RequestParams("http://www.magazine-host.example/Journal/getCollect");
        params.addQueryStringParameter("compid", BaseApplication.UserId + "");
        params.addQueryStringParameter("rcode", BaseApplication.UserRcode);
        params.addQueryStringParameter("srcVal", BaseApplication.srcVal);
        params.addQueryStringParameter("version", BaseApplication.VersionName);
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "9999");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Timber.d("onSuccess" + result);
                String status = JSON.parseObject(result).getString("status");
                String data = JSON.parseObject(result).getString("data");
                String Msg = JSON.parseObject(result).getString("Msg");
                String IntegralMsg = JSON.parseObject(result).getString("IntegralMsg");
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                int ErrorCode = JSON.parseObject(result).getIntValue("ErrorCode");
                // On success the list is replaced with the parsed data; any other status empties
                // it, so a failed reload shows the empty state rather than stale items.
                if (success.equals(status)) {
                    myCollection.clear();
                    myCollection.addAll(parseData(data));
                    myAdapter.notifyDataSetChanged();
                } else {
                    myCollection.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Timber.d("onError:" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Timber.d("onCancelled");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the empty text and
                // the grid are toggled here from whatever the list holds; on error the list keeps
                // its previous contents.
                if (myCollection.size() > 0) {
                    txtNoContent.setVisibility(View.GONE);
                    recyclerViewMyCollectionsList.setVisibility(View.VISIBLE);
                } else {
                    txtNoContent.setVisibility(View.VISIBLE);
                    recyclerViewMyCollectionsList.setVisibility(View.GONE);
                }
                Timber.d("onFinished");
            }
        });
    }

    /**
     * Deletes the given comma-separated collection ids with category 1. Success reloads the list
     * through getCollect, a non-success status shows the server's Msg, and a transport error shows
     * the server_fail text.
     */
    private void removeCollect(String collectIds) {
        RequestParams params = new RequestParams("http://www.magazine-host.example/Journal/removeCollect");
        params.addQueryStringParameter("compid", BaseApplication.UserId + "");
        params.addQueryStringParameter("rcode", BaseApplication.UserRcode);
        params.addQueryStringParameter("srcVal", BaseApplication.srcVal);
        params.addQueryStringParameter("version", BaseApplication.VersionName);
        params.addQueryStringParameter("collectIds", collectIds);
        params.addQueryStringParameter("category", "1");
        Log.d("打印参数", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Timber.d("onSuccess" + result);
                String status = JSON.parseObject(result).getString("status");
                String data = JSON.parseObject(result).getString("data");
                String Msg = JSON.parseObject(result).getString("Msg");
                String IntegralMsg = JSON.parseObject(result).getString("IntegralMsg");
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                int ErrorCode = JSON.parseObject(result).getIntValue("ErrorCode");
                if (success.equals(status)) {
                    getCollect();
                } else {
                    new MyToast(Msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                new MyToast(getResources().getString(R.string.server_fail));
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
     * Parses data as a JSON array, writes it back to a JSON string and maps that string onto
     * MyCollections beans.
     */
    public static List<MyCollections> parseData(String data) {
        String textcontent = JSONArray.parseArray(data).toJSONString();
        return JSON.parseArray(textcontent, MyCollections.class);
    }
}
