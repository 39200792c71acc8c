/*
 * A settings panel that inflates its layout, loads the saved UserConfig and wires three
 * CustomSpinners (code rate, definition, deflection) and a camera-switch button to a
 * CameraSurface. Each spinner choice is pushed to the surface, copied into the same config object,
 * saved through SharedPreUtil and applied by stopping and restarting the camera. The constructors
 * only fill in the spinner labels from the saved config; paramInit must then hand over the
 * surface, because until then every handler returns without touching the camera or the config.
 */
package com.pelrivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.ActionItem;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.common.TitlePopup;
import com.pelrivex.util.SharedPreUtil;

public class CameraSettingView extends LinearLayout implements View.OnClickListener{
	
	private LinearLayout linCameraSetting;
	private Button btnSelectCamera;
	
	
	private CameraSurface mycameraSurface;
	private UserConfig userConfig;
	
	//码率
	private CustomSpinner codeRateSpinner;
	//清晰度
	private CustomSpinner definitionSpinner;
	//摄像头偏转
	private CustomSpinner cameraDeflectionSpinner;	
	
	private Context context;
	public CameraSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CameraSettingView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void findView(){
		codeRateSpinner = (CustomSpinner)findViewById(R.id.codeRateSpinner);
		definitionSpinner = (CustomSpinner)findViewById(R.id.definitionSpinner);
		cameraDeflectionSpinner = (CustomSpinner)findViewById(R.id.cameraDeflectionSpinner);
		btnSelectCamera = (Button)findViewById(R.id.btnSelectCamera);
		linCameraSetting = (LinearLayout)findViewById(R.id.linCameraSetting);
		// setAlpha takes 0 to 255, so 100 leaves the panel background about 39% opaque.
		linCameraSetting.getBackground().setAlpha(100);
		
		btnSelectCamera.setOnClickListener(this);
	}
	
	/**
	 * Stores the surface that all handlers act on and sets the button label from it, so the label
	 * shows the surface's facing rather than the saved one.
	 */
	public void paramInit(CameraSurface mycameraSurface){
		this.mycameraSurface = mycameraSurface;
		
		textInit();
	}
	
	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.common_camera_seeting, this);
        
		// Read once; every handler changes this one object and writes it back whole, so each save
		// also carries the other settings.
		userConfig = SharedPreUtil.getInstance().getUserConfig();
		
		findView();
		
		//码率
		TitlePopup codeRateTitlePopup = new TitlePopup(context);
		codeRateTitlePopup.addAction(new ActionItem(128, "128kbps"));
		codeRateTitlePopup.addAction(new ActionItem(256, "256kbps"));
		codeRateTitlePopup.addAction(new ActionItem(384, "384kbps"));
		codeRateTitlePopup.addAction(new ActionItem(512, "512kbps"));
		codeRateTitlePopup.addAction(new ActionItem(768, "768kbps"));
		codeRateTitlePopup.addAction(new ActionItem(1024, "1mbps"));
		codeRateTitlePopup.addAction(new ActionItem(1536, "1.5mbps"));
		codeRateTitlePopup.addAction(new ActionItem(2048, "2mbps"));
		codeRateTitlePopup.addAction(new ActionItem(3072, "3mbps"));
		codeRateTitlePopup.addAction(new ActionItem(4096, "4mbps"));
		// Each item's index is the rate itself, e.g. picking "1.5mbps" passes 1536 to
		// setCurrentCodeRate and stores 1536 in the config.
		codeRateSpinner.setParam(codeRateTitlePopup, new CustomSpinner.CustomSpinnerListner() {
			
			@Override
			public void onCustomSpinnerItemClick(ActionItem item) {
				if(mycameraSurface == null){
					return;
				}
				// Picking the rate already in use returns early, so the camera is not restarted
				// for nothing.
				if (mycameraSurface.getCurrentCodeRate() == item.getIndex()) {
					return;
				}
				
				mycameraSurface.setCurrentCodeRate(item.getIndex());
				userConfig.setCurrentCodeRate(item.getIndex());
				
				SharedPreUtil.getInstance().putUserConfig(userConfig);
				
				// Stop then start so the surface restarts using the new rate.
				mycameraSurface.StopCamera();
				mycameraSurface.StartCamera();
			}
		});
		// A saved 0 shows the 384kbps label; this only sets the label, since the surface is not
		// attached yet. A saved value missing from the list makes setSelection return false and
		// leaves the layout's text.
		if(userConfig.getCurrentCodeRate() == 0){
			codeRateSpinner.setSelection(384);
		}else{
			codeRateSpinner.setSelection(userConfig.getCurrentCodeRate());
		}
		
		
		
		//清晰度
		TitlePopup definitionTitlePopup = new TitlePopup(context);
		// Indexes are not in list order: the second item carries 4. setSelection matches by index,
		// so a saved 4 shows the second label and a saved 1 the third.
		definitionTitlePopup.addAction(new ActionItem(0, "极速"));
		definitionTitlePopup.addAction(new ActionItem(4, "流畅"));
		definitionTitlePopup.addAction(new ActionItem(1, "标清"));
		definitionTitlePopup.addAction(new ActionItem(2, "高清"));
		definitionTitlePopup.addAction(new ActionItem(3, "超清"));
		definitionSpinner.setParam(definitionTitlePopup, new CustomSpinner.CustomSpinnerListner() {
			
			@Override
			public void onCustomSpinnerItemClick(ActionItem item) {
				if(mycameraSurface == null){
					return;
				}
				if (mycameraSurface.getCurrentdefinition() == item.getIndex()) {
					return;
				}
				
				mycameraSurface.setCurrentdefinition(item.getIndex());
				userConfig.setCurrentCameraDefinition(item.getIndex());
				
				SharedPreUtil.getInstance().putUserConfig(userConfig);

				mycameraSurface.StopCamera();
				mycameraSurface.StartCamera();
			}
		});
	    // No fallback here: a saved 0 simply matches the first item.
	    definitionSpinner.setSelection(userConfig.getCurrentCameraDefinition());
	    
	    
	    //摄像头偏转
	    TitlePopup cameraDeflectionTitlePopup = new TitlePopup(context);
	    cameraDeflectionTitlePopup.addAction(new ActionItem(0, "0"));
	    cameraDeflectionTitlePopup.addAction(new ActionItem(90, "90"));
	    cameraDeflectionTitlePopup.addAction(new ActionItem(180, "180"));
	    cameraDeflectionTitlePopup.addAction(new ActionItem(270, "270"));
	    cameraDeflectionSpinner.setParam(cameraDeflectionTitlePopup, new CustomSpinner.CustomSpinnerListner() {
			
			@Override
			public void onCustomSpinnerItemClick(ActionItem item) {
				if(mycameraSurface == null){
					return;
				}
				
				// Unlike the other two spinners there is no same-value check, so picking the
				// current angle still restarts the camera.
				mycameraSurface.setCurrentCameraDeflection(item.getIndex());
				userConfig.setCurrentCameraDeflection(item.getIndex());

				SharedPreUtil.getInstance().putUserConfig(userConfig);

				mycameraSurface.StopCamera();
				mycameraSurface.StartCamera();
			}
		});
	    cameraDeflectionSpinner.setSelection(userConfig.getCurrentCameraDeflection());

	}

	/**
	 * Only facing values 1 and 0 set a label; any other value leaves the button text as it was.
	 */
	private void textInit(){
		if(mycameraSurface == null){
			return;
		}
		switch (mycameraSurface.getCurrentCameraFacing()) {
		//前置
		case 1:	
			btnSelectCamera.setText("前置");
			break;
		//后置	
		case 0:	
			btnSelectCamera.setText("后置");
			break;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnSelectCamera:
			if(mycameraSurface == null){
				return;
			}
			// The surface switches itself, while the config value is flipped on its own: 1 becomes
			// 0 and anything else becomes 1.
			mycameraSurface.cameraFacingChanged();
			if(userConfig.getCurrentCameraFacing() == 1){
				userConfig.setCurrentCameraFacing(0);
			}else{
				userConfig.setCurrentCameraFacing(1);
			}
			SharedPreUtil.getInstance().putUserConfig(userConfig);
			// Relabel the button from the surface's new facing.
			textInit();
			
			break;
		}
	}
}
