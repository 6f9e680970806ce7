/*
 * Lets the signed-in user change their password. The save button runs a chain of local checks and
 * shows a toast for the first one that fails. Only when every check passes and the MD5 of the old
 * password equals the stored BaseApplication.UserRcode does ModifyPw post the change. On a
 * "success" reply, the returned data goes to SetUserInfo and the screen closes one second later.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.Md5;
import timber.log.Timber;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePasswordActivity extends BaseActivity {
	private Button btnSave;
	private EditText editPassword,editNewPassword,editNewPasswordQueRen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		BaseApplication.instance.addActivity(this);
		initView();
	}

	protected void initView() {
		super.initView();
		txtTitle.setText(R.string.change_password);

		editPassword = (EditText) findViewById(R.id.editPassword);
		editNewPassword = (EditText) findViewById(R.id.editNewPassword);
		editNewPasswordQueRen = (EditText) findViewById(R.id.editNewPasswordQueRen);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//验证
				if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
					Toast.makeText(BaseApplication.instance,
							getResources().getString(R.string.password), Toast.LENGTH_LONG)
							.show();
				} else if (TextUtils.isEmpty(editNewPassword.getText().toString()
						.trim())) {
					Toast.makeText(
							BaseApplication.instance,
							getResources().getString(
									R.string.new_password),
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(editNewPasswordQueRen.getText()
						.toString().trim())) {
					Toast.makeText(
							BaseApplication.instance,
							getResources().getString(
									R.string.password_again),
							Toast.LENGTH_LONG).show();
				} else if ( editPassword.getText()
						.toString().trim().equals(editNewPassword.getText()
								.toString().trim())){
					Toast.makeText(
							BaseApplication.instance,
							getResources().getString(
									R.string.password_error),
							Toast.LENGTH_LONG).show();
				}else if (!editNewPasswordQueRen.getText().toString().trim()
						.equals(editNewPassword.getText().toString().trim())) {
					Toast.makeText(
							BaseApplication.instance,
							getResources()
									.getString(R.string.password_not_match),
							Toast.LENGTH_LONG).show();
				} else {
					// This local gate relies on UserRcode holding the MD5 of the current password.
					// A wrong old password is rejected here, before any request is made.
					if ( BaseApplication.UserRcode.equals(Md5.md5(editPassword.getText().toString().trim()))) {
						ModifyPw();
					}else {
						Toast.makeText(
								BaseApplication.instance,
								getResources().getString(
										R.string.password_is_wrong),
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});
	}

	/**
	 * 修改密码
	 */
	private void ModifyPw() {
		// Sends the old and new passwords as trimmed plain text, along with UserId and UserRcode
		// to identify the account.
		RequestParams params = new RequestParams(
				"http://www.magazine.example/App/ModifyPw");
		params.addBodyParameter("compid", "" + BaseApplication.UserId);
		params.addBodyParameter("rcode", BaseApplication.UserRcode);
		params.addBodyParameter("oldpw", editPassword.getText().toString().trim());
		params.addBodyParameter("newpw", editNewPassword.getText().toString().trim());
		x.http().request(HttpMethod.POST, params,
				new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						Toast.makeText(BaseApplication.instance,
								getResources().getString(
										R.string.server_fail),
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							String status = JSON.parseObject(result).getString(
									"status");
							String Msg = JSON.parseObject(result).getString(
									"Msg");
							String data = JSON.parseObject(result).getString(
									"data");
							// After a successful change the server's Msg is shown, and the screen
							// closes only after a 1000 ms sleep on a background thread, so the
							// toast appears before the screen closes. On any other status the Msg
							// is shown and the form stays open.
							if (status.equals("success")) {
								BaseApplication.instance.SetUserInfo(data);
								Toast.makeText(BaseApplication.instance,
										Msg, Toast.LENGTH_LONG).show();
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(1 * 1000);
											ChangePasswordActivity.this.finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} }).start();
								
							} else {
								Toast.makeText(BaseApplication.instance,
										Msg, Toast.LENGTH_LONG).show();
							}
							// Only a non-null reply is logged at debug level.
							Timber.d("@@@@@@@@@" + result);
						} else {
							Toast.makeText(BaseApplication.instance,
									getResources().getString(
											R.string.server_fail),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}
}
