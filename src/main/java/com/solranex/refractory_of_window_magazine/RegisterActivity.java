/*
 * Registers a new account from a phone number, an SMS verification code and a password. Tapping
 * the code button validates the number and posts it, together with a Md5 digest of the number plus
 * a fixed suffix, to request a code. A success reply starts a 60-second TimeCount that disables
 * the button and shows the countdown. Tapping register checks that all three fields are filled and
 * posts them; success stores the returned user data in BaseApplication and closes the screen after
 * a short pause. When either request fails with ErrorCode "1", a popup offers to open the login
 * screen instead of showing the server message.
 */
package com.solranex.refractory_of_window_magazine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.Md5;
import com.solranex.refractory_of_window_magazine.utils.TelNumMatch;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {
    private TextView txtGetVerificationcCode;
    private EditText editPhoneNumber, editVerificationcode, editPassword;
    private CheckBox chBoxShowPassword;
    private Button btnRegister;
    private LinearLayout linearLayoutTitle;
    /**
     * Current countdown; it is replaced on each successful code request and cancelled in onDestroy
     * so it stops updating the label.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(R.string.register_title);

        editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        editVerificationcode = (EditText) findViewById(R.id.editVerificationcode);
        editPassword = (EditText) findViewById(R.id.editPassword);
        txtGetVerificationcCode = (TextView) findViewById(R.id.txtGetVerificationcCode);
        chBoxShowPassword = (CheckBox) findViewById(R.id.chBoxShowPassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);

        editVerificationcode.setOnClickListener(this);

        btnRegister.setOnClickListener(this);
        txtGetVerificationcCode.setOnClickListener(this);

        chBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switching the transformation method moves the caret, so it is put back after the
                // last character each time and typing continues at the end.
                if (isChecked) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                    editPassword.setSelection(editPassword.getText().toString().length());
                } else {

                    editPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                    editPassword.setSelection(editPassword.getText().toString().length());
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txtGetVerificationcCode:
                // The number is trimmed before it is checked. An empty number or one that
                // TelNumMatch rejects shows a toast, and no request is sent.
                if (TextUtils.isEmpty(editPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.the_email), Toast.LENGTH_SHORT).show();
                } else if (!TelNumMatch.isValidPhoneNumber(editPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.correct_email), Toast.LENGTH_SHORT).show();
                } else {
                    GetVerifyCode2();
                }


                break;
            case R.id.btnRegister:
                // Only checks that each trimmed field is non-empty; the number's format is not
                // checked again at this step.
                if (TextUtils.isEmpty(editPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.the_email), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(editVerificationcode.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.verification_code), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.your_password), Toast.LENGTH_SHORT).show();
                } else {
                    Register();
                }
                break;
        }
    }

    /**
     * Posts the trimmed phone, code and password along with the fixed src and domain values and
     * the app version. The name and mail fields are sent empty.
     */
    private void Register() {
        RequestParams requestParams = new RequestParams("http://www.magazine-api.example/App/register");
        requestParams.addBodyParameter("name", "");
        requestParams.addBodyParameter("mobile", editPhoneNumber.getText().toString().trim());
        requestParams.addBodyParameter("mail", "");
        requestParams.addBodyParameter("code", editVerificationcode.getText().toString().trim());
        requestParams.addBodyParameter("pwd", editPassword.getText().toString().trim());
        requestParams.addBodyParameter("src", "2");
        requestParams.addBodyParameter("domain", "耐材杂志");
        requestParams.addBodyParameter("version", BaseApplication.VersionName);


        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty response body is treated like a server failure.
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    String data = JSON.parseObject(result).getString("data");
                    String ErrorCode = JSON.parseObject(result).getString("ErrorCode");
                    if ("success".equals(status)) {
                        // The reply's data field is passed to BaseApplication as the new user's
                        // information.
                        BaseApplication.instance.SetUserInfo(data);
                        CustomToast.showToast(getResources().getString(R.string.Registration));
                        // A background thread waits 500 ms before finish(), leaving the success
                        // toast briefly on screen.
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
                        // ErrorCode is read as a string. The value "1" opens the login popup; any
                        // other value shows the server's Msg.
                        if (ErrorCode.equals("1")){
                            Go_Login();
                        }else {
                            CustomToast.showToast(Msg);
                        }
                    }
                } else {
                    CustomToast.showToast(getResources().getString(R.string.server_fail));
                }
                Timber.d("@@@@@@@@@@" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomToast.showToast(getResources().getString(R.string.server_fail));
                Timber.d("@@@@@@@@@@" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //倒计时计时器
    class TimeCount extends CountDownTimer {
        /**
         * GetVerifyCode2 creates it with 60000 and 1000, so onTick fires about once a second and
         * shows the remaining whole seconds (59, 58, and so on, from integer division of
         * milliseconds by 1000). onFinish then restores the label.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the original label, size and colour, and makes the button clickable again
            // so a new code can be requested.
            txtGetVerificationcCode.setText(R.string.code);
            txtGetVerificationcCode.setTextSize(16);
            txtGetVerificationcCode.setTextColor(Color.parseColor("#3CA0F6"));
            txtGetVerificationcCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Repeated on every tick, which keeps the button disabled for the whole countdown.
            txtGetVerificationcCode.setClickable(false);
            txtGetVerificationcCode.setText(millisUntilFinished / 1000 + "秒后重试");
            txtGetVerificationcCode.setTextColor(Color.parseColor("#BDBDBD"));
            txtGetVerificationcCode.setTextSize(14);
        }
    }


    /**
     * Asks the server to send an SMS code to the trimmed number. vcode is the Md5 helper's digest
     * of that number with a fixed suffix appended.
     */
    private void GetVerifyCode2() {
        RequestParams requestParams = new RequestParams("http://www.magazine-api.example/App/GetVerifyCode2");
        requestParams.addBodyParameter("mobile", editPhoneNumber.getText().toString().trim());
        requestParams.addBodyParameter("vcode", Md5.md5(editPhoneNumber.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER"));
        requestParams.addBodyParameter("domain", "耐材杂志");

        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    String ErrorCode = JSON.parseObject(result).getString("ErrorCode");
                    // Any running countdown is cancelled before a new one starts, so two timers
                    // never write to the same label.
                    if (status.equals("success")) {
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(60000, 1000);
                        timeCount.start();
                    } else {
                        if (ErrorCode.equals("1")){
                            Go_Login();
                        }else {
                            CustomToast.showToast(Msg);
                        }
                    }
                } else {
                    // A null body shows a long toast through the application context.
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
     * Shows a full-screen popup with a transparent background, anchored below the title bar.
     * Cancel only dismisses it; login dismisses it and opens LoginsActivity.
     */
    private void Go_Login() {

        View inflate = getLayoutInflater().inflate(R.layout.go_login, null, false);
        final PopupWindow popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(linearLayoutTitle);
        popupWindow.setFocusable(false);

        TextView txtCancel = (TextView) inflate.findViewById(R.id.txtCancel);
        TextView txtLogin = (TextView) inflate.findViewById(R.id.txtLogin);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openActivity(LoginsActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from touching the views of a destroyed activity.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
}
