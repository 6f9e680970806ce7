/*
 * Signs a user in. It checks that the username and password fields are non-empty, then posts the
 * username, the Md5 of the password, fixed source and domain values and the app version. On a
 * "success" status it saves the username to the remembered-login preferences, hands the response's
 * "data" to BaseApplication.instance.SetUserInfo and closes. initView reads the remembered
 * username back to prefill the login field. Links open ForgetPasswordActivity and RegisterActivity
 * through openActivity.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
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
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginsActivity extends BaseActivity {
    private EditText editLogin;
    private EditText editPassword;
    private CheckBox chBoxShowPassword;
    private Button btnLogin;
    private TextView txtForgetPassword;
    private TextView txtRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logins);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(R.string.login_btn);
        editLogin = (EditText) findViewById(R.id.editLogin);
        editPassword = (EditText) findViewById(R.id.editPassword);
        chBoxShowPassword = (CheckBox) findViewById(R.id.chBoxShowPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
        txtRegister = (TextView) findViewById(R.id.txtRegister);
        // These views report clicks to this activity's onClick, which dispatches by view id.
        btnLogin.setOnClickListener(this);
        txtForgetPassword.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        chBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it, and the cursor is
                // kept at the end of the text either way.
                if (isChecked) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editPassword.setSelection(editPassword.getText().toString().length());
                } else {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPassword.setSelection(editPassword.getText().toString().length());
                }
            }
        });
        // The default is "" when nothing is stored yet, so on first use the field stays empty;
        // otherwise it is filled and the cursor moved to the end.
        String username = BaseApplication.sp_jizhumima.getString("UserName", "");
        if (!TextUtils.isEmpty(username)) {
            editLogin.setText(username);
            editLogin.setSelection(editLogin.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtForgetPassword:
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.btnLogin:
                // Fields are checked in order and only the first empty one is reported; no request
                // is sent until both are filled.
                if (TextUtils.isEmpty(editLogin.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.your_username));
                } else if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.your_password));
                } else {
                    Login();
                }
                break;
            case R.id.txtRegister:
                openActivity(RegisterActivity.class);
                break;
        }
    }

    private void Login() {
        RequestParams params = new RequestParams("http://www.magazine-app.example/App/Login");
        params.addBodyParameter("username", editLogin.getText().toString().trim());
        // Only the hash of the trimmed password is sent, so "pw " and "pw" produce the same value.
        params.addBodyParameter("password", Md5.md5(editPassword.getText().toString().trim()));
        params.addBodyParameter("source", "2");
        params.addBodyParameter("domain", "耐材杂志");
        params.addBodyParameter("version", BaseApplication.VersionName);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String json = JSON.parseObject(result).getString("data");
                    // Comparing from the literal side means a missing status falls to the else
                    // branch instead of throwing.
                    if ("success".equals(status)) {
                        // The username is remembered only after the server accepts the login, and
                        // commit writes it synchronously.
                        BaseApplication.editer_jizhumima.putString("UserName", editLogin.getText().toString().trim());
                        BaseApplication.editer_jizhumima.commit();
                        // The "data" field is passed on as a raw JSON string, without being parsed
                        // here.
                        BaseApplication.instance.SetUserInfo(json);
                        CustomToast.showToast(getResources().getString(R.string.Sign_in));
                        finish();
                    } else {
                        // A rejected login shows the server's "Msg" text as a long toast.
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }
                Timber.d("@@@@@@@" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure is logged before the same server-failure toast used for a null body.
                Timber.d("@@@@@@@" + ex);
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
}
