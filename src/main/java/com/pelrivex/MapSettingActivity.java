/*
 * Edits the location settings held in the shared UserConfig: whether location is on, a mode picked
 * from a spinner and an interval typed as a number. Turning the switch off hides the mode and
 * interval panel. Saving writes the config back through SharedPreUtil, starts LocationService when
 * location is on, broadcasts the new values under the com.pelrivex.map.settingChanged action and
 * closes the screen.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.SpinnerItem;
import com.pelrivex.model.MapSettingModel;
import com.pelrivex.service.LocationService;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.TitleBarView;

public class MapSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	private TitleBarView mTitleBarView; // title
	private LinearLayout locationSettingLin;
	private Switch locationSwich;
	private Spinner locationModeSpinner;
	private ArrayAdapter<SpinnerItem> locationModeAdapter;
	private EditText locationIntervalText;
	private UserConfig userConfig;
	private MapSettingModel mapSettingModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_setting);
		findView();
		init();
		
	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		locationSwich=(Switch)findViewById(R.id.locationSwich);
		locationModeSpinner=(Spinner)findViewById(R.id.locationModeSpinner);
		locationIntervalText=(EditText)findViewById(R.id.locationIntervalText);
		locationSettingLin=(LinearLayout)findViewById(R.id.locationSettingLin);
		// The listener is attached before UIInit sets the switch, so a loaded state that differs
		// also updates the panel.
		locationSwich.setOnCheckedChangeListener(this);
	}

	private void init() {
		userConfig=SharedPreUtil.getInstance().getUserConfig();
		mapSettingModel=new MapSettingModel(this);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.INVISIBLE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.map_param);
		mTitleBarView.setBtnRight(R.drawable.skin_title_save);
		mTitleBarView.setBtnLeftOnclickListener(this);
		mTitleBarView.setBtnRightOnclickListener(this);
		
		// The adapter must be set before UIInit selects the stored mode by its key.
		spinnerInit();
		UIInit();
	}
	
	private void spinnerInit(){
		locationModeAdapter=mapSettingModel.getLocationModeAdapter();
		locationModeSpinner.setAdapter(locationModeAdapter);
	}
	
	private void UIInit(){
		locationSwich.setChecked(userConfig.isLocationEnable());
		// setChecked notifies the listener only when the state changes, so the panel is set here
		// explicitly to match even when the switch already held the stored value.
		isShowSetting(userConfig.isLocationEnable());
		locationIntervalText.setText(userConfig.getLocationInterval()+"");
		Common.setSpinnerItemSelectedByKey(locationModeSpinner, userConfig.getLocationMode());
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
        int id = button.getId();
        switch (id) {
		case R.id.locationSwich:
			isShowSetting(isChecked);
			break;
		default:
			break;
		}
	}
	
	private void isShowSetting(boolean isChecked){
		if(isChecked){
			locationSettingLin.setVisibility(View.VISIBLE);
		}else{
			locationSettingLin.setVisibility(View.GONE);
		}
	}
	
	private void save(){
		boolean isLocationEnable=locationSwich.isChecked();
		int locationMode=Common.getSpinnerCurrentKey(locationModeSpinner);
		int locationInterval;
		try {
			// A blank or non-numeric interval shows a toast and returns before anything is saved,
			// leaving the screen open.
			locationInterval=Integer.parseInt(locationIntervalText.getText().toString());
		} catch (NumberFormatException e) {
			ToastUtil.showToast(this, "请输入正确的定位间隔");
			return;
		}
		
		userConfig.setLocationEnable(isLocationEnable);
		userConfig.setLocationMode(locationMode);
		userConfig.setLocationInterval(locationInterval);
		SharedPreUtil.getInstance().putUserConfig(userConfig);
		if(isLocationEnable){//定位服务已停止时重新启动
			startService(new Intent(this, LocationService.class));
		}
		Intent intent=new Intent("com.pelrivex.map.settingChanged");
		intent.putExtra("isLocationEnable", isLocationEnable);
		intent.putExtra("locationMode", locationMode);
		// UserConfig keeps the number as typed, while the broadcast carries it multiplied by 1000,
		// e.g. 30 is stored as 30 and sent as 30000.
		intent.putExtra("locationInterval", locationInterval*1000);
		sendBroadcast(intent);
		finish();
	}

}
