/*
 * Implements the account hub screen. Its rows and panels all feed one click handler that opens
 * other screens, and most of those screens are only reachable after a login check against static
 * state in BaseApplication. Every time the screen resumes, it rebuilds the header from that login
 * state. When the user is logged in, it also fetches the message list and compares its size with a
 * count stored in shared preferences to show or hide a new-message badge. The screen also offers a
 * dial popup, a store-rating intent and a ShareSDK share sheet. initView must run before onResume,
 * because onResume uses the views and preferences that initView sets up.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.MyMessages;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Registers itself with the application's activity list on creation and routes every clickable
 * view to its own onClick override.
 */
public class MineActivity extends BaseActivity {

    private RelativeLayout relativeLayoutNew, relativeLayoutFeedback, relativeLayoutTele, relativeLayoutWomen, relativeLayoutFenxiang, relativeLayoutHaoping, relativeLayoutBanben;
    private LinearLayout linearLayoutDownload, linearLayoutCollect, linearLayoutMessage, ll_lishi, linearLayoutHead;
    private ImageView imgLogin;
    private TextView txtUserName, txtBaseDetail;

    private LinearLayout linearLayoutTitle;

    private ImageView imgNewMessage;

    /**
     * Cleared and refilled on each successful response; this class uses only its size, to decide
     * the badge.
     */
    private List<MyMessages> myMessages = new ArrayList<>();

    /**
     * Baseline message count read from preferences before each request, defaulting to 0; this
     * activity reads it but never writes it.
     */
    private int MyMessagesCount;
    /**
     * Compared against the response's status field to tell a successful reply from any other.
     */
    private String success = "success";
    /**
     * Assigned in initView, so getMessageList depends on initView having run first.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        setContentView(R.layout.activity_mine);
        // Adds this activity to the application-wide list kept by BaseApplication.
        BaseApplication.instance.addActivity(this);
        // Called here so the views and sp exist before onResume, which runs right after onCreate,
        // reads them.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The preferences file and the key read in getMessageList share the name MyMessagesCount.
        sp = getSharedPreferences("MyMessagesCount", MODE_PRIVATE);

        relativeLayoutNew = (RelativeLayout) findViewById(R.id.relativeLayoutNew);
        relativeLayoutFeedback = (RelativeLayout) findViewById(R.id.relativeLayoutFeedback);
        relativeLayoutTele = (RelativeLayout) findViewById(R.id.relativeLayoutTele);
        relativeLayoutWomen = (RelativeLayout) findViewById(R.id.relativeLayoutWomen);
        relativeLayoutFenxiang = (RelativeLayout) findViewById(R.id.relativeLayoutFenxiang);
        relativeLayoutHaoping = (RelativeLayout) findViewById(R.id.relativeLayoutHaoping);
        relativeLayoutBanben = (RelativeLayout) findViewById(R.id.relativeLayoutBanben);

        linearLayoutDownload = (LinearLayout) findViewById(R.id.linearLayoutDownload);
        linearLayoutCollect = (LinearLayout) findViewById(R.id.linearLayoutCollect);
        linearLayoutMessage = (LinearLayout) findViewById(R.id.linearLayoutMessage);
        ll_lishi = (LinearLayout) findViewById(R.id.ll_lishi);
        linearLayoutHead = (LinearLayout) findViewById(R.id.linearLayoutHead);

        imgLogin = (ImageView) findViewById(R.id.imgLogin);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);

        txtBaseDetail = (TextView) findViewById(R.id.txtBaseDetail);

        imgLogin = (ImageView) findViewById(R.id.imgLogin);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);

        imgNewMessage = (ImageView) findViewById(R.id.imgNewMessage);

        // Every listener registered below is this activity, so all taps arrive at the single
        // onClick switch.
        relativeLayoutNew.setOnClickListener(this);
        relativeLayoutFeedback.setOnClickListener(this);
        relativeLayoutTele.setOnClickListener(this);
        relativeLayoutWomen.setOnClickListener(this);
        relativeLayoutFenxiang.setOnClickListener(this);
        relativeLayoutHaoping.setOnClickListener(this);
        relativeLayoutBanben.setOnClickListener(this);

        linearLayoutDownload.setOnClickListener(this);
        linearLayoutCollect.setOnClickListener(this);
        linearLayoutMessage.setOnClickListener(this);
        linearLayoutHead.setOnClickListener(this);
        ll_lishi.setOnClickListener(this);

        // txtBaseDetail shares a switch branch with linearLayoutHead, so both open the same
        // screen.
        txtBaseDetail.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, so login or logout done in another screen shows
        // up here without restarting the activity.
        if (BaseApplication.isLogin) {
            // Only userType 1 shows an avatar; any other logged-in type hides the image entirely.
            if (BaseApplication.userType == 1) {
                // With an empty logo no load starts, and the view keeps whatever image it already
                // had.
                if (!"".equals(BaseApplication.logo)) {
                    display(imgLogin, BaseApplication.logo, true);
                }
                imgLogin.setVisibility(View.VISIBLE);
            } else {
                imgLogin.setVisibility(View.GONE);
            }
            txtUserName.setText(BaseApplication.UserName);
            // The message fetch happens only while logged in; the logged-out branch hides the
            // badge instead.
            getMessageList();
        } else {
            // The logged-out state restores the default avatar and replaces the name with the
            // login prompt string.
            imgLogin.setVisibility(View.VISIBLE);
            imgLogin.setImageResource(R.mipmap.touxiang);
            txtUserName.setText(R.string.mylogin);
            imgNewMessage.setVisibility(View.GONE);
        }
        Timber.d("@@@@"+BaseApplication.logo);
    }

    private void getMessageList() {
        // Read before the request goes out, so the callback compares against the stored value at
        // request time. For example, a stored 5 and a reply with 7 messages shows the badge, while
        // a reply with 5 hides it.
        MyMessagesCount = sp.getInt("MyMessagesCount", 0);
        RequestParams params = new RequestParams("http://www.magazine-site.example/Journal/getMessageList");
        params.addQueryStringParameter("compid", BaseApplication.UserId + "");
        params.addQueryStringParameter("category", BaseApplication.category);
        // Asks for page 1 with a page size of 9999, so the returned list stands for all messages
        // up to that many, which the size comparison relies on.
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "9999");
        // The callback runs after the request completes; its UI updates touch views owned by this
        // activity.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Timber.d(result);
                final String status = JSON.parseObject(result).getString("status");
                String data = JSON.parseObject(result).getString("data");
                String Msg = JSON.parseObject(result).getString("Msg");
                String IntegralMsg = JSON.parseObject(result).getString("IntegralMsg");
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                int ErrorCode = JSON.parseObject(result).getIntValue("ErrorCode");
                // Only status and data drive the screen; the other parsed fields are read but not
                // acted on.
                if (success.equals(status)) {
                    myMessages.clear();
                    // When data is empty, the list stays cleared and the badge keeps its previous
                    // visibility.
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray array = JSONArray.parseArray(data);
                        String arrayString = array.toJSONString();
                        myMessages.addAll(JSON.parseArray(arrayString, MyMessages.class));
                        if (myMessages.size() > MyMessagesCount) {
                            imgNewMessage.setVisibility(View.VISIBLE);
                        } else {
                            imgNewMessage.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-success status empties the list but leaves the badge as it was.
                    myMessages.clear();
                }
            }

            // Errors, cancellation and completion all do nothing, so a failed request leaves the
            // badge in its prior state.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showPopWindow() {
        View popupView = getLayoutInflater().inflate(R.layout.pop_phone, null, false);
        // The popup fills the screen and is created focusable, so taps go to it rather than the
        // activity while it is open.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent background drawable lets the inflated layout supply all visible styling.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        // Anchored under the title bar, so the popup appears below it.
        popupWindow.showAsDropDown(linearLayoutTitle);
        popupWindow.setFocusable(false);
        TextView txtQuxiao = (TextView) popupView.findViewById(R.id.txtQuxiao);
        TextView txtCall = (TextView) popupView.findViewById(R.id.txtCall);
        txtQuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the popup; no other state changes.
                popupWindow.dismiss();
            }
        });
        txtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4001234567"));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, before this screen's own switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.relativeLayoutNew:
                openActivity(NewEventActivity.class);
                break;
            case R.id.relativeLayoutTele:
                showPopWindow();
                break;
            case R.id.relativeLayoutFenxiang:
                showShare();
                break;
            case R.id.relativeLayoutHaoping:
                // Builds a store link from this app's own package name, so the rating page always
                // matches the installed app.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CustomToast.showToast(getResources().getString(R.string.no_market));
                }
                break;
            case R.id.relativeLayoutWomen:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.relativeLayoutFeedback:
                // Each gated branch uses the same pattern: the target screen when logged in,
                // otherwise LoginsActivity.
                if (BaseApplication.isLogin) {
                    openActivity(FeedBackActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
            case R.id.relativeLayoutBanben:
                openActivity(BanBenJiLuActivity.class);
                break;
            case R.id.linearLayoutDownload:
                if (BaseApplication.isLogin) {
                    openActivity(MyDownloadsActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
            case R.id.linearLayoutCollect:
                if (BaseApplication.isLogin) {
                    openActivity(MyCollectionsActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
            case R.id.ll_lishi:
                if (BaseApplication.isLogin) {
                    openActivity(YuedulishiActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
            case R.id.linearLayoutMessage:
                if (BaseApplication.isLogin) {
                    openActivity(MyMessagesActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
            case R.id.linearLayoutHead:
            case R.id.txtBaseDetail:
                if (BaseApplication.isLogin) {
                    openActivity(BasicInformationActivity.class);
                } else {
                    openActivity(LoginsActivity.class);
                }
                break;
        }
    }

    private void showShare() {
        // The SDK is initialised on every share tap, just before the share sheet is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("《耐材之窗》杂志APP");
        oks.setTitleUrl("http://www.magazine-site.example/App/MagazineDownload");//耐材之窗杂志下载页
        oks.setText("新版面，新体验");//分享内容
        oks.setImageUrl("http://www.magazine-site.example/content/app/magazine/nczz_logo.png");//分享图片

        // The link, comment and site fields repeat the title and text values for platforms that
        // read these fields instead.
        oks.setUrl("http://www.magazine-site.example/App/MagazineDownload");
        oks.setComment("新版面，新体验");
        oks.setSite("《耐材之窗》杂志APP");
        oks.setSiteUrl("http://www.magazine-site.example/App/MagazineDownload");

        // 启动分享GUI  
        oks.show(this);
    }

    /**
     * Loads url into imageView through the xUtils image loader, cropping to fill and making the
     * image circular when isCircle is true. The default avatar is shown while loading and if the
     * load fails; the bind is asynchronous and returns before the image arrives.
     */
    private void display(ImageView imageView, String url, boolean isCircle) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircular(isCircle)
                .setCrop(true)
                .setLoadingDrawableId(R.mipmap.touxiang)
                .setFailureDrawableId(R.mipmap.touxiang)
                .build();
        x.image().bind(imageView, url, imageOptions);
    }

}
