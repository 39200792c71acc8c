/*
 * Shows four checkboxes (me, users, devices, channels) loaded from the shared UserConfig. When the
 * title bar's right button is pressed, it writes their states back through SharedPreUtil and
 * returns MAP_FILTER_OK to the caller. The left button closes the screen without saving and
 * without that result code.
 */
package com.pelrivex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.TitleBarView;

public class MapUserFilterActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	private TitleBarView mTitleBarView; // title
	/**
	 * Result code set only by save(); a caller that started this screen for a result can test for
	 * it to know the filter flags were rewritten.
	 */
	public static final int MAP_FILTER_OK=1;
	private UserConfig userConfig;
	private CheckBox showUserCheckBox,showDeviceCheckBox,showChannelCheckBox,showMeCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_user_filter);
		findView();
		init();
	}
	
	@Override
	protected void onResume() {
		// Registers this screen as the current one in MyActivityManager each time it comes to the
		// front.
		MyActivityManager.getInstance().setCurrentActivity(this);
		super.onResume();
	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		showMeCheckBox=(CheckBox)findViewById(R.id.showMeCheckBox);
		showUserCheckBox=(CheckBox)findViewById(R.id.showUserCheckBox);
		showDeviceCheckBox=(CheckBox)findViewById(R.id.showDeviceCheckBox);
		showChannelCheckBox=(CheckBox)findViewById(R.id.showChannelCheckBox);
	}

	private void init() {
		userConfig=SharedPreUtil.getInstance().getUserConfig();
		
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(getResources().getString(R.string.map_setting));
		mTitleBarView.setBtnRight(R.drawable.skin_title_save);
		mTitleBarView.setBtnLeftOnclickListener(this);
		mTitleBarView.setBtnRightOnclickListener(this);
		
		showMeCheckBox.setChecked(userConfig.isShowMe());
		showUserCheckBox.setChecked(userConfig.isShowUser());
		showDeviceCheckBox.setChecked(userConfig.isShowDevice());
		showChannelCheckBox.setChecked(userConfig.isShowChannel());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rel_right:
			save();
			break;
		case R.id.title_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	}
	
	
	private void save(){
		userConfig.setShowMe(showMeCheckBox.isChecked());
		userConfig.setShowUser(showUserCheckBox.isChecked());
		userConfig.setShowDevice(showDeviceCheckBox.isChecked());
		userConfig.setShowChannel(showChannelCheckBox.isChecked());
		
		SharedPreUtil.getInstance().putUserConfig(userConfig);
		Intent intent=new Intent();
		// The intent carries no extras, so the caller has to read UserConfig again to see the new
		// flags.
		setResult(MAP_FILTER_OK, intent);
		finish();
	}

}
