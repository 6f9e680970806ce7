/*
 * Edits the company's basic profile. initView fills the form from the static fields on
 * BaseApplication. The type row opens SelectTypeActivity with request code 1 and takes back the
 * chosen name and id. Save posts the trimmed form to BaseConstants.Modify. A "success" status
 * stores the returned data through SetUserInfo and closes the screen; any other status shows the
 * server's message, and a network error shows the server-failure text.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 单位基本信息：单位类型经 SelectTypeActivity 选择，/App/Modify 保存。
 */
public class BasicInfoComActivity extends BaseActivity {

	private TextView txtUserNr, txtType;
	private EditText editCom, editName, editMail, editWeiXin, editAddress, editPostcode;
	private Button btnComSave;
	/**
	 * The unit type id as sent to the server. It starts as BaseApplication.type in text form, so 3
	 * becomes "3", and is replaced only when SelectTypeActivity returns a result.
	 */
	private String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info_com);
		// Registers this screen with the application instance's activity list.
		BaseApplication.instance.addActivity(this);
		initView();
	}

	protected void initView() {
		// Must follow setContentView so that BaseActivity can find txtTitle and imgBack in this
		// layout.
		super.initView();
		txtTitle.setText(R.string.basic_info);
		txtUserNr = (TextView) findViewById(R.id.txtUserNr);
		txtType = (TextView) findViewById(R.id.txtType);
		editCom = (EditText) findViewById(R.id.editCom);
		editName = (EditText) findViewById(R.id.editName);
		editMail = (EditText) findViewById(R.id.editMail);
		editWeiXin = (EditText) findViewById(R.id.editWeiXin);
		editAddress = (EditText) findViewById(R.id.editAddress);
		editPostcode = (EditText) findViewById(R.id.editPostcode);
		btnComSave = (Button) findViewById(R.id.btnComSave);

		// Both clicks land in onClick below, which calls super.onClick first so the back button
		// still closes the screen.
		btnComSave.setOnClickListener(this);
		txtType.setOnClickListener(this);

		// The mobile number is shown read-only and is not part of what Modify sends.
		txtUserNr.setText(BaseApplication.mobile);
		editCom.setText(BaseApplication.companyName);
		editName.setText(BaseApplication.UserName);
		editMail.setText(BaseApplication.mail);
		editWeiXin.setText(BaseApplication.weixin);
		editAddress.setText(BaseApplication.address);
		editPostcode.setText(BaseApplication.postcode);
		typeid = "" + BaseApplication.type;
		// 0 即“不限”，与 SelectTypeActivity 一样显示为空
		if (BaseApplication.type > 0) {
			// The stored type is used directly as an index into SelectTypeActivity.data, so it has
			// to stay within that array's bounds.
			txtType.setText(SelectTypeActivity.data[BaseApplication.type]);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnComSave://保存
				Modify();
				break;
			case R.id.txtType://选择单位类型
				// Request code 1 pairs with the check in onActivityResult.
				startActivityForResult(new Intent(this, SelectTypeActivity.class), 1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick gives a resultCode other than RESULT_OK, so the previous type text and
		// typeid stay as they were.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			txtType.setText(data.getStringExtra("type"));
			typeid = data.getStringExtra("typeid");
		}
	}

	/**
	 * 修改单位信息
	 */
	private void Modify() {
		// The company is identified by compid (the user id) and rcode. Every other field is read
		// from the form at the moment of saving, with surrounding spaces trimmed.
		RequestParams params = new RequestParams(BaseConstants.Modify);
		params.addBodyParameter("compid", "" + BaseApplication.UserId);
		params.addBodyParameter("rcode", BaseApplication.UserRcode);
		params.addBodyParameter("name", editName.getText().toString().trim());
		params.addBodyParameter("mail", editMail.getText().toString().trim());
		params.addBodyParameter("weixin", editWeiXin.getText().toString().trim());
		params.addBodyParameter("companyName", editCom.getText().toString().trim());
		// Sent as text. When nothing new was chosen it is still the stored type, e.g. "0".
		params.addBodyParameter("type", typeid);
		params.addBodyParameter("address", editAddress.getText().toString().trim());
		params.addBodyParameter("postcode", editPostcode.getText().toString().trim());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject object = JSON.parseObject(result);
				// Only the exact lowercase "success" counts. The cached user info is updated from
				// data before the screen closes, so screens opened later read the new values.
				if ("success".equals(object.getString("status"))) {
					BaseApplication.instance.SetUserInfo(object.getString("data"));
					CustomToast.showToast(getResources().getString(R.string.Saved_successfully));
					finish();
				} else {
					// The failure text is read from the capitalised Msg key.
					CustomToast.showToast(object.getString("Msg"));
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
}
