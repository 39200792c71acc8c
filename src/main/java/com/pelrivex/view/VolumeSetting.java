/*
 * Shows a centred popup with two sliders and three buttons for audio settings: the play slider
 * drives the system music stream, while the capture slider and the AEC toggle feed the MyHCVSA
 * instance. The handset and default buttons switch AudioManager between an in-call mode with the
 * speakerphone off and MODE_NORMAL with it on. The constructor loads UserConfig from SharedPreUtil
 * and pushes the saved capture level and AEC flag to MyHCVSA before wiring the views. Each change
 * is written back to UserConfig and persisted.
 */
package com.pelrivex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.SystemMethod;

import hcvs.myhcvsa.MyHCVSA;

public class VolumeSetting extends PopupWindow implements View.OnClickListener
{
	private Context mContext;
	private AudioManager audioManager;

	private View contentView;
	private SeekBar audioPlaySeekBar;
	private SeekBar audioCaptureSeekBar;

	private RelativeLayout relBtnDefaultValue;
	private RelativeLayout relBtnAEC;
	private RelativeLayout relBtnHandset;

	/**
	 * Play level in AudioManager's own units, from 0 up to the music stream's maximum volume.
	 */
	private int audioPlayVolume;
	/**
	 * Capture level on a 0 to 100 scale, matching the capture slider's maximum.
	 */
	private int audioCaptureVolume;
	private boolean bAudioAEC;

	private UserConfig userConfig;

	public VolumeSetting(Context context)
	{
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public VolumeSetting(Context context, int width, int height)
	{
		mContext = context;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);

		// PopupWindow needs a background for outside touches to dismiss it on older Android
		// versions; an alpha of 100 makes it translucent.
		setBackgroundDrawable(new BitmapDrawable());
		getBackground().setAlpha(100);

		contentView = LayoutInflater.from(mContext).inflate(R.layout.common_volume_setting, null);
		contentView.getBackground().setAlpha(200);
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setContentView(contentView);

		userConfig = SharedPreUtil.getInstance().getUserConfig();

		audioCaptureVolume = userConfig.getAudioCaptureVolume();
		// A stored -1 means no capture level has been saved yet, so 50 is used, the midpoint of
		// the 0 to 100 slider.
		if (audioCaptureVolume == -1)
		{
			audioCaptureVolume = 50;
		}

		bAudioAEC = userConfig.isAudioAEC();

		// The saved values reach MyHCVSA before the popup is shown, so they apply even if the user
		// never touches a slider.
		MyHCVSA.getHCVSA().SetCaptureControlVolume(audioCaptureVolume);		
		MyHCVSA.getHCVSA().SetAudioAEC(bAudioAEC);

		// findView must run first because UIInit and the listeners use the views it looks up.
		findView();
		UIInit();
	}

	private void findView()
	{
		relBtnDefaultValue = (RelativeLayout) contentView.findViewById(R.id.relBtnDefaultValue);
		relBtnAEC = (RelativeLayout) contentView.findViewById(R.id.relBtnAEC);
		relBtnHandset = (RelativeLayout) contentView.findViewById(R.id.relBtnHandset);
		audioPlaySeekBar = (SeekBar) contentView.findViewById(R.id.audioPlaySeekBar);
		audioCaptureSeekBar = (SeekBar) contentView.findViewById(R.id.audioCaptureSeekBar);

		relBtnDefaultValue.setOnClickListener(this);
		relBtnAEC.setOnClickListener(this);
		relBtnHandset.setOnClickListener(this);
	}

	/**
	 * Paints the AEC button green or red from bAudioAEC, and reads the music stream's current and
	 * maximum volume so the play slider uses AudioManager's scale. It also fixes the capture
	 * slider at 0 to 100 and refreshes the mode buttons; onClick calls it again after toggling AEC
	 * to redraw the button.
	 */
	private void UIInit()
	{
		if (bAudioAEC)
		{
			relBtnAEC.setBackgroundResource(R.drawable.common_rel_button2_green);
		}
		else
		{
			relBtnAEC.setBackgroundResource(R.drawable.common_rel_button2_red);
		}

		audioManager = (AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE));
		int audioPlayMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioPlayVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		audioPlaySeekBar.setMax(audioPlayMaxVolume);
		audioPlaySeekBar.setProgress(audioPlayVolume);
		audioPlaySeekBar.setOnSeekBarChangeListener(new audioPlaySeekBarChangeListener());

		audioCaptureSeekBar.setMax(100);
		audioCaptureSeekBar.setProgress(audioCaptureVolume);
		audioCaptureSeekBar.setOnSeekBarChangeListener(new audioCaptureSeekBarChangeListener());
		
		audioModeChanged();
	}

	/**
	 * Each progress change goes straight to the music stream with flags 0, so no system volume UI
	 * appears. audioPlayVolume is then read back from AudioManager rather than taken from
	 * progress.
	 */
	class audioPlaySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			audioPlayVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// MyHCVSA gets the level, and it is saved, only when the finger lifts, so dragging
			// does not persist every step.
			audioPlayVolume = seekBar.getProgress();
			setVolume();
		}
	}
	
	/**
	 * Intermediate progress values are ignored; the capture level is taken only on release.
	 */
	class audioCaptureSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			audioCaptureVolume = seekBar.getProgress();
			setVolume();
		}
	}

	/**
	 * Green marks the active route: handset when the mode is MODE_IN_COMMUNICATION or
	 * MODE_IN_CALL, default in any other mode.
	 */
	private void audioModeChanged()
	{
		if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
				|| audioManager.getMode() == AudioManager.MODE_IN_CALL)
		{

			relBtnHandset.setBackgroundResource(R.drawable.common_rel_button2_green);
			relBtnDefaultValue.setBackgroundResource(R.drawable.common_rel_button2);
		}
		else
		{
			relBtnHandset.setBackgroundResource(R.drawable.common_rel_button2);
			relBtnDefaultValue.setBackgroundResource(R.drawable.common_rel_button2_green);
		}
	}

	/**
	 * Pushes both the play and the capture level to MyHCVSA and stores both in UserConfig, so a
	 * call after changing either slider keeps the two in step.
	 */
	private void setVolume()
	{
		MyHCVSA.getHCVSA().SetPlayControlVolume(audioPlayVolume);		
		userConfig.setAudioPlayVolume(audioPlayVolume);
		SharedPreUtil.getInstance().putUserConfig(userConfig);
		
		MyHCVSA.getHCVSA().SetCaptureControlVolume(audioCaptureVolume);	
		userConfig.setAudioCaptureVolume(audioCaptureVolume);
		SharedPreUtil.getInstance().putUserConfig(userConfig);		
	}	

	public void show(View parent)
	{
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.relBtnDefaultValue:
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				setVolume();
				audioModeChanged();
				break;
			case R.id.relBtnHandset:
				// MODE_IN_COMMUNICATION is used from Lollipop on and MODE_IN_CALL below it;
				// audioModeChanged treats both as handset.
				if (SystemMethod.getSDKVersionNumber() >= Build.VERSION_CODES.LOLLIPOP)
				{
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
				else
				{
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				audioManager.setSpeakerphoneOn(false);
				setVolume();
				audioModeChanged();
				break;
			case R.id.relBtnAEC:
				// The flag is flipped, applied to MyHCVSA and saved, and then UIInit redraws the
				// button colour.
				bAudioAEC = !bAudioAEC;
				MyHCVSA.getHCVSA().SetAudioAEC(bAudioAEC);
				userConfig.setAudioAEC(bAudioAEC);
				SharedPreUtil.getInstance().putUserConfig(userConfig);
				UIInit();				
				break;
			default:
		}
	}	
}
