/*
 * Account-settings menu that opens the basic-info, change-phone and change-password screens, and
 * signs the user out after confirmation. Every tap goes through onClick, which calls super.onClick
 * and then switches on the view id.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;

public class BasicInformationActivity extends BaseActivity {
	private RelativeLayout relativeLayoutBasicInfo ,relativeLayoutChangePhone,
			relativeLayoutChangePassword;
	private Button btnInforSave;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_information);
		BaseApplication.instance.addActivity(this);
		initView();
	}
	protected void initView() {
		super.initView();
		txtTitle.setText(R.string.baseinfo);
		relativeLayoutBasicInfo=(RelativeLayout) findViewById(R.id.relativeLayoutBasicInfo);
		relativeLayoutChangePhone=(RelativeLayout) findViewById(R.id.relativeLayoutChangePhone);
		relativeLayoutChangePassword =(RelativeLayout) findViewById(R.id.relativeLayoutChangePassword);
		btnInforSave=(Button) findViewById(R.id.btnInforSave);
		
		relativeLayoutChangePassword.setOnClickListener(this);
		relativeLayoutBasicInfo.setOnClickListener(this);
		relativeLayoutChangePhone.setOnClickListener(this);
		btnInforSave.setOnClickListener(this);
	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relativeLayoutBasicInfo://基本信息
			// A userType of 1 opens the personal form; any other value opens the company form.
			if (BaseApplication.userType==1) {
				openActivity(BasicInfoPersonActivity.class);
			}else {
				openActivity(BasicInfoComActivity.class);
			}
			break;
		case R.id.relativeLayoutChangePhone://更换手机号码
			openActivity(ChangePhotoNumActivity.class);
			break; 
		case R.id.relativeLayoutChangePassword://更换密码
			openActivity(ChangePasswordActivity.class);
			break;
		// The btnInforSave button signs the user out. It asks for confirmation first: Confirm
		// calls logout on the application and then closes this screen, while Cancel has a null
		// listener and only dismisses the dialog.
		case R.id.btnInforSave://安全退出
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.Notice));
			builder.setMessage(getResources().getString(R.string.sign_out));
			builder.setPositiveButton(getResources().getString(R.string.Confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BaseApplication.instance.logout();
							finish();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null);
			builder.create().show();
			
			
			break;
		default:
			break;
		}
	}
}
