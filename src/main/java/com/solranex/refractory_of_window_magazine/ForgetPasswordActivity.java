/*
 * Resets a forgotten password in two server round trips. The code link checks the phone field and
 * asks CheckUser2 to send a verification code. The save button then posts the phone, the code and
 * the new password to ResetPassword. After the server accepts a code request, a TimeCount
 * countdown kept in time locks the code link for 60 seconds; a new request cancels any earlier
 * countdown, and onDestroy cancels it too. Both responses are JSON: a "status" of "success" drives
 * the normal path, and otherwise the server's "Msg" text is shown.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class ForgetPasswordActivity extends BaseActivity {
    private EditText editPhoneNumber;
    private EditText editVerificationcode;
    private EditText editPassword;
    private TextView txtGetVerificationcCode;
    private CheckBox chBoxShowPassword;
    private Button btnSave;
    /**
     * The running resend countdown, or null until the first code request succeeds; each later
     * success replaces it.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        BaseApplication.instance.addActivity(this);
        // initView must run after setContentView, because findViewById looks views up in the
        // inflated layout.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(R.string.forgetpass);
        editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        editVerificationcode = (EditText) findViewById(R.id.editVerificationcode);
        editPassword = (EditText) findViewById(R.id.editPassword);
        txtGetVerificationcCode = (TextView) findViewById(R.id.txtGetVerificationcCode);
        chBoxShowPassword = (CheckBox) findViewById(R.id.chBoxShowPassword);
        btnSave = (Button) findViewById(R.id.btnSave);
        // This activity is the click listener for these views; onClick tells them apart by view
        // id.
        editVerificationcode.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        txtGetVerificationcCode.setOnClickListener(this);

        chBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it; in both cases the
                // cursor is put back at the end of the text after the transformation changes.
                if (isChecked) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editPassword.setSelection(editPassword.getText().toString().length());
                } else {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPassword.setSelection(editPassword.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtGetVerificationcCode:
                // The code request is sent only when the trimmed phone text is non-empty and
                // passes TelNumMatch; otherwise a toast names the first check that failed.
                if (TextUtils.isEmpty(editPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.the_email), Toast.LENGTH_SHORT).show();
                } else if (!TelNumMatch.isValidPhoneNumber(editPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.correct_email), Toast.LENGTH_SHORT).show();
                } else {
                    CheckUser2();
                }
                break;
            case R.id.btnSave:
                // Saving checks only that phone, code and new password are non-empty, in that
                // order, and reports the first empty one; the phone format is not checked again
                // here.
                if (TextUtils.isEmpty(editPhoneNumber.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.the_email));
                } else if (TextUtils.isEmpty(editVerificationcode.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.verification_code));
                } else if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.new_password));
                } else {
                    ResetPassword();
                }
                break;
        }
    }

    private void ResetPassword() {
        // All three fields are sent trimmed as form body parameters in a POST.
        RequestParams params = new RequestParams("http://www.magazine-app.example/App/ResetPassword");
        params.addBodyParameter("mobile", editPhoneNumber.getText().toString().trim());
        params.addBodyParameter("code", editVerificationcode.getText().toString().trim());
        params.addBodyParameter("NewPassWord", editPassword.getText().toString().trim());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A null body counts as a server failure, the same as a transport error.
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    final String data = JSON.parseObject(result).getString("data");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String integralmsg = JSON.parseObject(result).getString("IntegralMsg");
                    String totalcount = JSON.parseObject(result).getString("totalCount");
                    String errorcode = JSON.parseObject(result).getString("ErrorCode");

                    // On success the screen closes about 500 ms after the confirmation toast,
                    // using a separate thread that sleeps before calling finish.
                    if (status.equals("success")) {
                        CustomToast.showToast(getResources().getString(R.string.password_successfully));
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
                        // Any other status shows the server's own "Msg" text.
                        CustomToast.showToast(msg);
                    }
                } else {
                    CustomToast.showToast(getResources().getString(R.string.server_fail));
                }
                // The raw response is logged after either branch, including when it is null.
                Timber.d("@@@@@@@@" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request failure shows the same server-failure toast; cancel and finish
                // callbacks do nothing.
                CustomToast.showToast(getResources().getString(R.string.server_fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void CheckUser2() {
        RequestParams params = new RequestParams("http://www.magazine-app.example/App/CheckUser2");
        params.addBodyParameter("mobile", editPhoneNumber.getText().toString().trim());
        // vcode is the Md5 of the trimmed phone number followed by a fixed constant, and it is
        // worked out again for each request.
        params.addBodyParameter("vcode", Md5.md5(editPhoneNumber.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER"));
        params.addBodyParameter("domain", "耐材杂志");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    // The old timer is cancelled before it is replaced, so two countdowns never
                    // both write to the code link.
                    if (status.equals("success")) {
                        if (time != null) {
                            time.cancel();
                        }
                        // 60 * 1000 = 60000 ms in total, with a tick every 1000 ms, so about 60
                        // updates.
                        time = new TimeCount(60 * 1000, 1000);
                        time.start();
                    } else {
                        // These toasts use the application object as their context rather than
                        // this activity.
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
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

    @Override
    protected void onDestroy() {
        // The countdown is cancelled here so its callbacks stop touching the code link's views
        // once the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can reach the activity's code-link view directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the link unclickable and shows the whole seconds left; integer
            // division turns 59400 ms into 59.
            txtGetVerificationcCode.setClickable(false);
            txtGetVerificationcCode.setText(millisUntilFinished / 1000 + "秒后重试");
            txtGetVerificationcCode.setTextColor(getResources().getColor(R.color.color_code_start));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the link gets back its original label and colour and
            // becomes clickable again.
            txtGetVerificationcCode.setText(R.string.code);
            txtGetVerificationcCode.setTextColor(getResources().getColor(R.color.color_code_finish));
            txtGetVerificationcCode.setClickable(true);
        }
    }
}
