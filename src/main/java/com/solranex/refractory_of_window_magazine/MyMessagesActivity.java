/*
 * Shows the user's messages, fetched from the server, in a RecyclerView and lets the user mark
 * entries and delete them on the server. getMessageList fills the shared myMessages list, and
 * MyAdapter reads that list directly. Each MyMessages object carries its own selection flag, which
 * the row checkboxes, the select-all bar and the delete bar all read or write. Tapping txtEdit
 * toggles a selection mode (ISShowSelect) that decides whether rows draw checkboxes. Deleting
 * posts the chosen ids through removeMessage, which on success calls getMessageList again so the
 * list matches the server.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.MyMessages;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMessagesActivity extends BaseActivity {
    private TextView txtEdit, txtNoContent;

    private RecyclerView recyclerViewMyMessagesList;
    /**
     * Backing list for MyAdapter. getMessageList clears and refills this same instance, so the
     * adapter never needs a new reference.
     */
    private List<MyMessages> myMessages = new ArrayList<MyMessages>();
    private MyAdapter myAdapter;

    private ImageView imgSelectAll;
    private LinearLayout llSelectAll, llDelete, llBottom;
    /**
     * ISShowSelect decides whether rows show checkboxes; ISALL records whether select-all is on,
     * which decides what the next tap on the select-all bar does.
     */
    private boolean ISShowSelect, ISALL;
    /**
     * success is the status value that server replies are compared with; ids holds the
     * comma-joined ids of the most recent delete request.
     */
    private String success = "success", ids = "";

    /**
     * Preferences file in which the size of the last successfully loaded list is stored, under the
     * key "MyMessagesCount".
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_messages);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    @Override
    protected void initView() {
        // The base setup runs first; txtTitle, used just below, is inherited from BaseActivity.
        super.initView();
        txtNoContent = (TextView) findViewById(R.id.txtNoContent);
        //设置Title
        txtTitle.setText(R.string.myMyMessages);

        //编辑
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        // Shown on this screen because it acts as the toggle into and out of selection mode.
        txtEdit.setVisibility(View.VISIBLE);
        //RecyclerView
        recyclerViewMyMessagesList = (RecyclerView) findViewById(R.id.recyclerViewMyMessagesList);
        //设置布局管理器
        recyclerViewMyMessagesList.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        myAdapter = new MyAdapter();
        recyclerViewMyMessagesList.setAdapter(myAdapter);
        //设置增加或删除条目的动画
        recyclerViewMyMessagesList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyMessagesList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        imgSelectAll = (ImageView) findViewById(R.id.imgSelectAll);
        llSelectAll = (LinearLayout) findViewById(R.id.llSelectAll);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        // et is kept open so getMessageList can commit the message count after each successful
        // load.
        sp = getSharedPreferences("MyMessagesCount", Context.MODE_PRIVATE);
        et = sp.edit();

        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle resets select-all to off and its icon to the unselected image, but
                // leaves the per-message flags as they were.
                ISALL=false;
                imgSelectAll.setImageResource(R.mipmap.quan);
                // The current mode is read from the button's own label. If it shows the delete
                // string, the label becomes cancel, the bottom bar appears and checkboxes are
                // enabled; otherwise the reverse happens.
                if (txtEdit.getText().toString().equals(getResources().getString(R.string.delete))) {
                    txtEdit.setText(getResources().getString(R.string.cancel));
                    llBottom.setVisibility(View.VISIBLE);
                    ISShowSelect = true;
                } else {
                    txtEdit.setText(getResources().getString(R.string.delete));
                    llBottom.setVisibility(View.GONE);
                    ISShowSelect = false;
                }
                // A full rebind is needed because every row must show or hide its checkbox
                // according to ISShowSelect.
                myAdapter.notifyDataSetChanged();
            }
        });

        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips ISALL and writes the new value into every message's flag, overwriting
                // individual picks. For example, with 2 of 5 rows checked and ISALL false, one tap
                // marks all 5 and the next tap clears all 5.
                if (ISALL) {
                    ISALL = false;
                    imgSelectAll.setImageResource(R.mipmap.quan);
                    for (MyMessages myMessages1 : myMessages) {
                        myMessages1.setSelect(false);
                    }
                } else {
                    ISALL = true;
                    imgSelectAll.setImageResource(R.mipmap.lanse);
                    for (MyMessages myMessages1 : myMessages) {
                        myMessages1.setSelect(true);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so that ids from an earlier delete are not sent again.
                ids = "";
                // Only the size of ISS is used, to tell whether at least one message is selected.
                List<Boolean> ISS = new ArrayList<Boolean>();
                for (MyMessages myMessages1 : myMessages) {
                    if (myMessages1.isSelect()) {
                        ISS.add(true);
                    }
                }
                if (ISS.size() > 0) {
                    for (MyMessages myMessages1 : myMessages) {
                        if (myMessages1.isSelect()) {
                            // Prepending puts the ids in reverse list order with a trailing comma.
                            // For example, selected ids 3 and then 7 give "7,3,".
                            ids = myMessages1.getId() + "," + ids;
                        }
                    }
                    removeMessage(ids);
                } else {
                    // If nothing is selected, no request is sent and only a toast appears.
                    new MyToast(getResources().getString(R.string.NoSelectToast));
                }
                Timber.d("测试：" + ids);
            }
        });

        getMessageList();

    }


    /**
     * Requests the whole list as one page (pageIndex 1, pageSize 9999) for the current user id and
     * category. It replaces the contents of myMessages with the parsed reply, and onFinished then
     * switches between the list and the empty-state text.
     */
    private void getMessageList() {
        RequestParams requestParams = new RequestParams("http://www.magazine-api.example/Journal/getMessageList");
        requestParams.addQueryStringParameter("compid", BaseApplication.UserId + "");
        requestParams.addQueryStringParameter("category", BaseApplication.category);
        requestParams.addQueryStringParameter("pageIndex", "1");
        requestParams.addQueryStringParameter("pageSize", "9999");


        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Timber.d(result);
                // Several fields are parsed from the reply, but only status and data decide what
                // happens below.
                String status = JSON.parseObject(result).getString("status");
                String data = JSON.parseObject(result).getString("data");
                String Msg = JSON.parseObject(result).getString("Msg");
                String IntegralMsg = JSON.parseObject(result).getString("IntegralMsg");
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                int ErrorCode = JSON.parseObject(result).getIntValue("ErrorCode");

                if (success.equals(status)) {
                    // Cleared before refilling so that a reload, such as the one after a deletion,
                    // does not duplicate entries.
                    myMessages.clear();
                    // A success reply with an empty data field leaves the list empty and does not
                    // update the stored count.
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray jsonArray = JSONArray.parseArray(data);
                        // The array is written back to JSON and parsed again as typed MyMessages
                        // objects.
                        String mysers = jsonArray.toJSONString();
                        myMessages.addAll(JSON.parseArray(mysers, MyMessages.class));
                        // commit() writes the count synchronously before the adapter is refreshed.
                        et.putInt("MyMessagesCount", myMessages.size());
                        et.commit();
                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    // Any non-success status empties the list, so onFinished shows the empty-state
                    // text.
                    myMessages.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the list keeps its previous contents; onFinished still runs
                // and sets visibility from them.
                new MyToast(getResources().getString(R.string.server_fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the empty-state text and the list's
                // visibility always follow the final list size.
                if (myMessages.size() > 0) {
                    txtNoContent.setVisibility(View.GONE);
                    recyclerViewMyMessagesList.setVisibility(View.VISIBLE);
                } else {
                    txtNoContent.setVisibility(View.VISIBLE);
                    recyclerViewMyMessagesList.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Posts the comma-joined ids together with the user's id and rcode. On success it reloads the
     * whole list, which replaces the message objects and so clears every selection flag. On
     * failure it shows the server's Msg.
     */
    private void removeMessage(String msgIdss) {
        RequestParams requestParams = new RequestParams("http://www.magazine-api.example/Journal/removeMessage");
        requestParams.addQueryStringParameter("compid", BaseApplication.UserId + "");
        requestParams.addQueryStringParameter("rcode", BaseApplication.UserRcode);
        requestParams.addQueryStringParameter("msgId", msgIdss);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String status = JSON.parseObject(result).getString("status");
                String data = JSON.parseObject(result).getString("data");
                String Msg = JSON.parseObject(result).getString("Msg");
                String IntegralMsg = JSON.parseObject(result).getString("IntegralMsg");
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                int ErrorCode = JSON.parseObject(result).getIntValue("ErrorCode");
                if (success.equals(status)) {
                    getMessageList();
                } else {
                    new MyToast(Msg);
                }
                Timber.d(result);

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
     * Binds myMessages rows using the activity's fields directly, so selection mode and flags set
     * elsewhere are picked up on each rebind.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtMagazineTitle, txtMagazineContent, txtMagazineTime;
            CheckBox checkBoxSelect;

            public MyViewHolder(View itemView) {
                super(itemView);
                txtMagazineTitle = (TextView) itemView.findViewById(R.id.txtMagazineTitle);
                txtMagazineTime = (TextView) itemView.findViewById(R.id.txtMagazineTime);
                txtMagazineContent = (TextView) itemView.findViewById(R.id.txtMagazineContent);
                checkBoxSelect = (CheckBox) itemView.findViewById(R.id.checkBoxSelect);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyViewHolder(LayoutInflater.from(MyMessagesActivity.this).inflate(R.layout.list_item_mymessages, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
            // Rows are recycled, so both the checkbox visibility and its checked state are set
            // explicitly on every bind.
            if (ISShowSelect) {
                viewHolder.checkBoxSelect.setVisibility(View.VISIBLE);
                if (myMessages.get(position).isSelect()) {
                    viewHolder.checkBoxSelect.setChecked(true);
                } else {
                    viewHolder.checkBoxSelect.setChecked(false);
                }

                // The listener is installed again on each bind and captures the position at bind
                // time. A tap flips that message's flag and rebinds every row.
                viewHolder.checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (myMessages.get(position).isSelect()) {
                            myMessages.get(position).setSelect(false);
                        } else {
                            myMessages.get(position).setSelect(true);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Outside selection mode the checkbox is hidden, but the message's flag keeps its
                // value.
                viewHolder.checkBoxSelect.setVisibility(View.GONE);
            }

            // Text fields are filled in both modes from the message at this position.
            viewHolder.txtMagazineContent.setText(myMessages.get(position).getContent());
            viewHolder.txtMagazineTime.setText(myMessages.get(position).getReleaseTime());
            viewHolder.txtMagazineTitle.setText(myMessages.get(position).getTitle());

        }

        @Override
        public int getItemCount() {
            // The row count always equals the current size of the shared list.
            return myMessages.size();
        }
    }
}
