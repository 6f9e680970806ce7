/*
 * Lets a signed-in user move their account to a new phone number in two steps: first request a
 * verification code for the new number, then submit that code together with the login password.
 * Clicks on the code link and on the save button both reach onClick. onClick checks the fields and
 * then calls GetVerifyCode2 or ModifyUserName, each of which posts through xUtils and reads the
 * JSON reply with fastjson. A successful code request starts a TimeCount that locks the code link
 * for a minute, and onDestroy cancels it. A save that fails with ErrorCode "1" opens the login
 * popup built by Go_Login instead of showing a message.
 */
package com.solranex.refractory_of_window_magazine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.Md5;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePhotoNumActivity extends BaseActivity {

    private TextView txtGetVerificationcCode;
    private EditText editLoginPassword, editNewPhoneNumber, editVerificationcode;
    private Button btnSave;
    private LinearLayout activity_change_photo_num;
    /**
     * The single running countdown for the code link. It is replaced after each successful code
     * request and cancelled in onDestroy.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_photo_num);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(R.string.change_phone_num);
        editLoginPassword = (EditText) findViewById(R.id.editLoginPassword);
        editNewPhoneNumber = (EditText) findViewById(R.id.editNewPhoneNumber);
        editVerificationcode = (EditText) findViewById(R.id.editVerificationcode);
        btnSave = (Button) findViewById(R.id.btnSave);
        activity_change_photo_num=(LinearLayout)findViewById(R.id.activity_change_photo_num);
        txtGetVerificationcCode = (TextView) findViewById(R.id.txtGetVerificationcCode);
        // Both listeners are this activity, so the two clicks are told apart by view id in
        // onClick.
        txtGetVerificationcCode.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * 发送服务器，获取验证码
     **/
    private void GetVerifyCode2() {
        RequestParams params = new RequestParams("http://api.example/App/GetVerifyCode2");
        params.addBodyParameter("mobile", editNewPhoneNumber.getText().toString().trim());
        // vcode is the Md5 digest of the trimmed new number followed by a fixed suffix, and it is
        // sent next to the plain number.
        String vcode = Md5.md5(editNewPhoneNumber.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER");
        params.addBodyParameter("vcode", vcode);
        params.addBodyParameter("domain", "\u8010\u6750\u6742\u5fd7");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                if (responseInfo != null) {
                    // The reply is parsed once per key, and status and Msg are read as top-level
                    // fields.
                    String status = JSON.parseObject(responseInfo).getString("status");
                    String Msg = JSON.parseObject(responseInfo).getString("Msg");
                    if (status.equals("success")) {
                        // Any earlier timer is cancelled first so that two countdowns never write
                        // to the same label.
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        // 60000 ms in total with 1000 ms ticks, so the label counts down about
                        // sixty times before onFinish re-enables the link.
                        timeCount = new TimeCount(60000, 1000);
                        timeCount.start();
                    } else {
                        // On failure the server's own Msg text is shown.
                        Toast.makeText(BaseApplication.instance, Msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null body is reported with the same server_fail text as a network error.
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 请求更换手机号码
     **/

    private void ModifyUserName() {
        RequestParams params = new RequestParams("http://api.example/App/ModifyUserName");
        // UserId is turned into a string by concatenating it with the empty literal.
        params.addBodyParameter("compid", "" + BaseApplication.UserId);
        params.addBodyParameter("rcode", BaseApplication.UserRcode);
        params.addBodyParameter("code", editVerificationcode.getText().toString().trim());
        // The new phone number is sent in the username field.
        params.addBodyParameter("username", editNewPhoneNumber.getText().toString().trim());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    String data = JSON.parseObject(result).getString("data");
                    String ErrorCode = JSON.parseObject(result).getString("ErrorCode");
                    // The literal-first equals keeps a reply without status on the failure branch.
                    if ("success".equals(status)) {
                        // The returned data string goes to SetUserInfo, so the stored user info
                        // follows what the server reports after the change.
                        BaseApplication.instance.SetUserInfo(data);
                        CustomToast.showToast(getResources().getString(R.string.Saved_successfully));
                        // A worker thread waits 500 ms so the success toast can appear before
                        // finish() closes the screen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // ErrorCode "1" leads to the login prompt, and any other failure shows the
                        // server's Msg.
                        if ("1".equals(ErrorCode)) {
                            Go_Login();
                        } else {
                            CustomToast.showToast(Msg);
                        }

                    }
                } else {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }
                // The raw reply is logged on every success callback, including an empty one.
                Timber.d("@@@@@@@@@@" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtGetVerificationcCode: //获取验证码
                // A code is requested only when the trimmed new number is non-empty. Otherwise the
                // the_email string is shown.
                if (TextUtils.isEmpty(editNewPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.the_email), Toast.LENGTH_LONG).show();
                } else {
                    GetVerifyCode2();
                }
                break;
            case R.id.btnSave: //保存
                // The fields are checked in order: password, new number, verification code. Only
                // the first empty one is reported.
                if (TextUtils.isEmpty(editLoginPassword.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(editNewPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.new_email), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(editVerificationcode.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.verification_code), Toast.LENGTH_LONG).show();
                } else {
                    // The trimmed password is hashed with Md5.md5 and must equal
                    // BaseApplication.UserRcode, which is also the value ModifyUserName sends as
                    // rcode. On a mismatch no request is made.
                    String md5PswInput = Md5.md5(editLoginPassword.getText().toString().trim());
                    if (!md5PswInput.equals(BaseApplication.UserRcode)) {
                        Toast.makeText(BaseApplication.instance, getResources().getString(R.string.Password_wrong), Toast.LENGTH_LONG).show();
                    } else {
                        ModifyUserName();
                    }
                }
                break;
        }
    }

    /****
     * 没登录调转到登录界面
     ****/

    private void Go_Login() {

        View views = getLayoutInflater().inflate(R.layout.go_login, null, false);
        // The popup fills the screen, has a transparent background and is created focusable, so
        // the prompt covers the form.
        final PopupWindow popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is anchored to the root layout found in initView, which therefore has to run
        // before Go_Login.
        popupWindow.showAsDropDown(activity_change_photo_num);
        // Focusability is changed only after the popup is already showing.
        popupWindow.setFocusable(false);

        TextView txtCancel = (TextView) views.findViewById(R.id.txtCancel);
        TextView txtLogin = (TextView) views.findViewById(R.id.txtLogin);

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //前往登录
        txtLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Dismisses the prompt and opens LoginsActivity. This screen is not finished.
                openActivity(LoginsActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later ticks from writing to views of a destroyed activity.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so every tick and the finish can reach txtGetVerificationcCode in the
     * enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Puts back the idle look: the code text at size 16 in blue, and clickable again.
            txtGetVerificationcCode.setText(getResources().getString(R.string.code));
            txtGetVerificationcCode.setTextSize(16);
            txtGetVerificationcCode.setTextColor(Color.parseColor("#3CA0F6"));
            txtGetVerificationcCode.setClickable(true);//重新获得点击
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickability is turned off on every tick, so it stays off from the first tick until
            // onFinish.
            txtGetVerificationcCode.setClickable(false);//防止重复点击
            // Integer division drops the remainder, so 45300 ms left shows as 45 seconds.
            txtGetVerificationcCode.setText(millisUntilFinished / 1000 + "秒后重试");
            txtGetVerificationcCode.setTextColor(Color.parseColor("#BDBDBD"));
            // The smaller grey text marks the waiting state and is undone in onFinish.
            txtGetVerificationcCode.setTextSize(14);
        }
    }
}
