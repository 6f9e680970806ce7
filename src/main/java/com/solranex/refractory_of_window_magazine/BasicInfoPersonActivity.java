/*
 * Shows the signed-in person's profile, lets the user edit and save it, and lets them replace the
 * avatar. initView fills the form from static fields on BaseApplication, and onClick routes taps
 * either to Modify or to a picture picker. The picker result comes back through onActivityResult,
 * which compresses the image and passes it to AvatarUpload. Both network calls post the account's
 * UserId and UserRcode and parse a JSON reply; when its status is "success", they hand the "data"
 * string to BaseApplication.instance.SetUserInfo.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.BitmapUtil;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CircleImageView;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BasicInfoPersonActivity extends BaseActivity {

	private CircleImageView imgHead;
	private TextView txtUserNr;
	private EditText editMail, editWeiXin, editCom, editName;
	private Button btnPersonSave;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info_person);
		// initView must run after setContentView, because it looks up views in this layout.
		BaseApplication.instance.addActivity(this);
		initView();
	}

	protected void initView() {
		super.initView();
		txtTitle.setText(R.string.basic_info);
		imgHead = (CircleImageView) findViewById(R.id.imgHead);
		txtUserNr = (TextView) findViewById(R.id.txtUserNr);
		editMail = (EditText) findViewById(R.id.editMail);
		editWeiXin = (EditText) findViewById(R.id.editWeiXin);
		editCom = (EditText) findViewById(R.id.editCom);
		editName = (EditText) findViewById(R.id.editName);
		btnPersonSave = (Button) findViewById(R.id.btnPersonSave);

		// Both listeners point at this activity, so taps on the save button and on the avatar
		// reach onClick below, which calls super.onClick first.
		btnPersonSave.setOnClickListener(this);
		imgHead.setOnClickListener(this);

		// The form opens with the profile values already held in BaseApplication's static fields,
		// so no network call is needed to show it.
		editCom.setText(BaseApplication.companyName);
		editMail.setText(BaseApplication.mail);
		editWeiXin.setText(BaseApplication.weixin);
		txtUserNr.setText(BaseApplication.mobile);
		editName.setText(BaseApplication.UserName);

		// Only an exact empty logo string picks the bundled default image; any other value,
		// including null, is passed to ImageLoader.
		if (!"".equals(BaseApplication.logo)) {
			ImageLoader.getInstance().displayImage(BaseApplication.logo, imgHead);
			System.out.println("@@@ BaseApplication.logo = " + BaseApplication.logo);
		} else {
			imgHead.setImageResource(R.mipmap.touxiang);
		}

	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnPersonSave://保存
				Modify();
				break;

			case R.id.imgHead://更换头像
				Intent intent = new Intent();
				intent.setClass(this, SelectPicActivity.class);
				// Request code 1 must match the case in onActivityResult, which is where the
				// chosen picture comes back.
				startActivityForResult(intent, 1);
				break;
		}
	}

	/**
	 * 修改用户信息
	 */
	private void Modify() {
		// Posts every editable field, trimmed, together with UserId and UserRcode, which identify
		// the account to the server.
		RequestParams params = new RequestParams(
				"http://www.magazine.example/App/Modify");
		params.addBodyParameter("compid", "" + BaseApplication.UserId);
		params.addBodyParameter("rcode", BaseApplication.UserRcode);
		params.addBodyParameter("name", editName.getText().toString().trim());
		params.addBodyParameter("mail", editMail.getText().toString().trim());
		params.addBodyParameter("weixin", editWeiXin.getText().toString().trim());
		params.addBodyParameter("companyName", editCom.getText().toString().trim());
		x.http().request(HttpMethod.POST, params,
				new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						CustomToast.showToast(BasicInfoPersonActivity.this.getResources()
								.getString(R.string.server_fail));
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							String status = JSON.parseObject(result)
									.getString("status");

							String data = JSON.parseObject(result).getString(
									"data");
							String Msg = JSON.parseObject(result).getString(
									"Msg");
							String IntegralMsg = JSON.parseObject(result)
									.getString("IntegralMsg");
							String totalCount = JSON.parseObject(result)
									.getString("totalCount");
							String ErrorCode = JSON.parseObject(result)
									.getString("ErrorCode");
							// On "success" the reply's data goes to SetUserInfo and the screen
							// closes; any other status shows the server's Msg and leaves the form
							// open for another try.
							if (status.equals("success")) {
								BaseApplication.instance.SetUserInfo(data);
								CustomToast
										.showToast(BasicInfoPersonActivity.this
												.getResources()
												.getString(
														R.string.Saved_successfully));

								finish();
							} else {
								CustomToast.showToast(Msg);

							}

						} else {
							CustomToast.showToast(BasicInfoPersonActivity.this.getResources()
									.getString(R.string.server_fail));
						}
						// Logs the raw reply at debug level, including when it is null.
						Timber.d("@@@@@@@@@" + result);
					}
				});
	}

	/**
	 * 上传头像
	 */
	private void AvatarUpload(File file) {
		RequestParams params = new RequestParams(
				"http://www.magazine.example/App/AvatarUpload");
		params.addBodyParameter("compid", "" + BaseApplication.UserId);
		params.addBodyParameter("rcode", BaseApplication.UserRcode);
		// The picture is sent as a file body part under "filename", marked as a logo upload by
		// isLogoOrQRCode.
		params.addBodyParameter("isLogoOrQRCode", "true");
		params.addBodyParameter("filename", file);
		x.http().request(HttpMethod.POST, params,
				new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// Toasts here use the application context rather than this activity.
						Toast.makeText(
								BaseApplication.instance,
								BasicInfoPersonActivity.this.getResources()
										.getString(R.string.server_fail),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						if (result != null) {

							String data = JSON.parseObject(result).getString(
									"data");
							String status = JSON.parseObject(result).getString(
									"status");
							String Msg = JSON.parseObject(result)
									.getString("Msg");
							if (status.equals("success")) {
								BaseApplication.instance.SetUserInfo(data);
								Toast.makeText(
										BaseApplication.instance,
										BasicInfoPersonActivity.this
												.getResources()
												.getString(
														R.string.Saved_successfully),
										Toast.LENGTH_LONG).show();
								// BaseApplication.logo is read after SetUserInfo(data) has run, so
								// the avatar shows whatever logo that call leaves; an empty or
								// null logo keeps the current image.
								if (!TextUtils.isEmpty(BaseApplication.logo)) {
									ImageLoader.getInstance().displayImage(
											BaseApplication.logo, imgHead);
								}

							} else {
								Toast.makeText(BaseApplication.instance,
										Msg, Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(
									BaseApplication.instance,
									BasicInfoPersonActivity.this.getResources()
											.getString(R.string.server_fail),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// Only a RESULT_OK return for request 1 uploads anything, and a cancelled pick
				// does nothing. The picked path is compressed by BitmapUtil into a file named with
				// "image1" before upload.
				if (resultCode == RESULT_OK) {
					String photo_path = data.getStringExtra("photo_path");
					File file = BitmapUtil.getCompressedBitmapFile(this, photo_path, "image1");
					AvatarUpload(file);
				}
				break;

		}
	}

	/**
	 * Loads url into view through xUtils, cropped to fill (center crop) and optionally made
	 * circular. The default avatar is shown while loading and if loading fails.
	 */
	private void display(ImageView view, String url, boolean isCircle) {
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).setCircular(isCircle)
				.setCrop(true).setLoadingDrawableId(R.mipmap.touxiang)
				.setFailureDrawableId(R.mipmap.touxiang).build();
		x.image().bind(view, url, imageOptions);
	}

}
