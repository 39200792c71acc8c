/*
 * Builds the settings screen, in which spinners and rows let the user change call and audio
 * options, log out, clear cached messages or open the phone database screen. onCreateView runs
 * configInit, then findView, then init, in that order: configInit loads the saved UserConfig and
 * caches its positions, findView looks up the views, and init fills each spinner and attaches its
 * listeners. Most spinners write their choice back into the same UserConfig object and save it
 * through SharedPreUtil. The audio mode is stored separately, as a key in the "userInfo"
 * preferences file. A user type change is also passed to the host activity through
 * OnSettingChangedListener.
 */
package com.pelrivex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrivex.MainActivity;
import com.pelrivex.PhoneDBSetting;
import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.common.SpinnerItem;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.TitleBarView;

import hcvs.myhcvsa.MyHCVSA;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * mContext and mainActivity both point to the host activity; configInit sets them, and
	 * everything after it relies on them.
	 */
	private Context mContext;
	private MainActivity mainActivity;
	private SharedPreferences sharedPreferences;

	private View mBaseView;

	private ArrayAdapter<String> responseAdapter;
	private ArrayAdapter<String> talkTypeAdapter;
	private ArrayAdapter<String> encodeTypeAdapter;
	private ArrayAdapter<String> decodeTypeAdapter;
	private ArrayAdapter<String> engineSamplesPerSecAdapter;
	private ArrayAdapter<SpinnerItem> userTypeAdapter;
	private ArrayAdapter<SpinnerItem> audioModeAdapter;
	/**
	 * These lists map a spinner position to a stored key; listeners look up the key by position
	 * instead of saving the position itself.
	 */
	private ArrayList<SpinnerItem> userTypeArrayList;
	private ArrayList<SpinnerItem> audioModeArrayList;

	/**
	 * For these label arrays, the array index is the value saved in UserConfig, so a stored 1
	 * selects the second label.
	 */
	private static final String[] responseStrings = { "手动接收", "自动接收" };
	private static final String[] talkTypeStrings = { "双工", "单工" };
	private static final String[] engineSamplesPerSecStrings = { "8KHz",
			"16KHz" };
	private static final String[] encodeTypeString = { "软编码", "硬编码" };
	private static final String[] decodeTypeString = { "软解码", "硬解码" };

	private RelativeLayout logoutLayout;
	private RelativeLayout clearCacheRel;
	private RelativeLayout phoneDBSetting;
	private Spinner responseSpinner;
	private Spinner talkTypeSpinner;
	private Spinner encodeTypeSpinner;
	private Spinner decodeTypeSpinner;
	private Spinner userTypeSpinner;
	private Spinner audioModeSpinner;
	private Spinner engineSamplesPerSecSpinner;

	/**
	 * Filled from UserConfig in configInit and used only to set each spinner's first selection in
	 * init.
	 */
	private int responsePosition;
	private int talkTypePosition;
	private int encodeType;
	private int decodeType;
	private int engineSamplesPerSecPosition;

	private TitleBarView mTitleBarView;

	/**
	 * One shared instance: each spinner listener changes its own field on it and saves the whole
	 * object again.
	 */
	private UserConfig userConfig;

	private OnSettingChangedListener onSettingChangedListener;

	/**
	 * The host activity implements this to learn when the user type changes.
	 */
	public interface OnSettingChangedListener {
		public void onUserTypeChanged(int userType);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity is cast to the listener here; if the cast fails, the exception is
			// ignored and the field stays unset.
			onSettingChangedListener = (OnSettingChangedListener) activity;
		} catch (Exception e) {
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. The three calls after it must keep this order,
		// because findView needs mBaseView and init needs both the views and the values that
		// configInit cached.
		mBaseView = inflater.inflate(R.layout.fragment_setting, null);
		configInit();
		findView();
		init();
		return mBaseView;
	}

	private void configInit() {
		mContext = getActivity();
		// This assumes the fragment is hosted by MainActivity; the logout dialog later calls
		// mainActivity.logout().
		mainActivity = (MainActivity) mContext;
		userConfig = SharedPreUtil.getInstance().getUserConfig();
		responsePosition = userConfig.getResponsePosition();
		talkTypePosition = userConfig.getTalkTypePosition();
		encodeType = userConfig.getEncodeType();
		decodeType = userConfig.getDecodeType();
		// Unset (-1) or out-of-range (2) positions fall back to the second entry
		engineSamplesPerSecPosition = (userConfig
				.getEngineSamplesPerSecPosition() == -1 || userConfig
				.getEngineSamplesPerSecPosition() == 2) ? 1 : userConfig
				.getEngineSamplesPerSecPosition();

	}

	/**
	 * Of the rows found here, only phoneDBSetting uses this fragment's onClick; init gives logout
	 * and clear-cache their own listener classes.
	 */
	private void findView() {
		mTitleBarView = mBaseView.findViewById(R.id.title_bar);
		logoutLayout = mBaseView
				.findViewById(R.id.loginOutRel);
		clearCacheRel = mBaseView
				.findViewById(R.id.clearCacheRel);
		phoneDBSetting = mBaseView
				.findViewById(R.id.phoneDBSetting);
		responseSpinner = mBaseView
				.findViewById(R.id.responseSpinner);
		talkTypeSpinner = mBaseView
				.findViewById(R.id.talkTypeSpinner);
		encodeTypeSpinner = mBaseView
				.findViewById(R.id.encodeTypeSpinner);
		decodeTypeSpinner = mBaseView
				.findViewById(R.id.decodeTypeSpinner);
		userTypeSpinner = mBaseView
				.findViewById(R.id.userTypeSpinner);
		audioModeSpinner = mBaseView
				.findViewById(R.id.audioModeSpinner);
		engineSamplesPerSecSpinner = mBaseView
				.findViewById(R.id.engineSamplesPerSecSpinner);
		phoneDBSetting.setOnClickListener(this);
	}

	private void init() {

		// The audio mode lives in this file rather than in UserConfig.
		sharedPreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// Of the four title-bar parts, only the second is shown.
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText(R.string.setting);

		logoutLayout.setOnClickListener(new logoutLayoutClickListener());
		clearCacheRel.setOnClickListener(new clearCacheRelClickListener());

		responseAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_my_spinner, responseStrings);
		responseAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		responseSpinner.setAdapter(responseAdapter);
		// A saved position of 1 selects the second entry; the value is used as an index directly,
		// so it must be 0 or 1 for these two-entry lists.
		responseSpinner.setSelection(responsePosition, true);

		talkTypeAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_my_spinner, talkTypeStrings);
		talkTypeAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		talkTypeSpinner.setAdapter(talkTypeAdapter);
		talkTypeSpinner.setSelection(talkTypePosition, true);

		engineSamplesPerSecAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_my_spinner, engineSamplesPerSecStrings);
		engineSamplesPerSecAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		engineSamplesPerSecSpinner.setAdapter(engineSamplesPerSecAdapter);
		// For example, a stored -1 becomes 1 in configInit and selects the second entry, "16KHz",
		// while a stored 0 selects "8KHz".
		engineSamplesPerSecSpinner.setSelection(engineSamplesPerSecPosition,
				true);

		encodeTypeAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_my_spinner, encodeTypeString);
		encodeTypeAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		encodeTypeSpinner.setAdapter(encodeTypeAdapter);
		encodeTypeSpinner.setSelection(encodeType, true);

		decodeTypeAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_my_spinner, decodeTypeString);
		decodeTypeAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		decodeTypeSpinner.setAdapter(decodeTypeAdapter);
		decodeTypeSpinner.setSelection(decodeType, true);

		userTypeArrayList = new ArrayList<SpinnerItem>();
		// User type keys match their positions: position 0 has key 0 and position 1 has key 1.
		userTypeArrayList.add(new SpinnerItem(0, "后端人员"));
		userTypeArrayList.add(new SpinnerItem(1, "前端人员"));
		userTypeAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.common_my_spinner, userTypeArrayList);
		userTypeAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		userTypeSpinner.setAdapter(userTypeAdapter);
		// The selection is made by the saved key, not by position, via
		// Common.setSpinnerItemSelectedByKey.
		Common.setSpinnerItemSelectedByKey(userTypeSpinner,
				userConfig.getUserType());

		audioModeArrayList = new ArrayList<SpinnerItem>();
		// Keys are in reverse order of positions: position 0 has key 1 and position 1 has key 0.
		// Code must therefore read getKey() and never use the position as the mode value.
		audioModeArrayList.add(new SpinnerItem(1, "Opensl ES"));
		audioModeArrayList.add(new SpinnerItem(0, "AudioTrack"));
		audioModeAdapter = new ArrayAdapter<SpinnerItem>(mContext,
				R.layout.common_my_spinner, audioModeArrayList);
		audioModeAdapter
				.setDropDownViewResource(R.layout.common_my_spinner_item);
		audioModeSpinner.setAdapter(audioModeAdapter);
		Common.setSpinnerItemSelectedByKey(audioModeSpinner,
				sharedPreferences.getInt("audioPlayMode", 1));

		audioModeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						SharedPreferences.Editor edit = sharedPreferences
								.edit();
						// The key is written, not the position: choosing position 1 saves 0.
						// commit() writes the change synchronously before the toast asks for an
						// app restart.
						edit.putInt("audioPlayMode", audioModeArrayList
								.get(position).getKey());
						edit.commit();
						Toast.makeText(mContext, "修改语音格式后需重启APP才能生效！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		userTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The key is saved first, then the host activity is told about it. With
						// these keys, the key equals the position.
						userConfig.setUserType(userTypeArrayList.get(position)
								.getKey());
						SharedPreUtil.getInstance().putUserConfig(userConfig);
						onSettingChangedListener
								.onUserTypeChanged(userTypeArrayList.get(
										position).getKey());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		responseSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// This and the talk-type, encode and decode handlers save the raw position
						// into UserConfig, which configInit reads back as the index to select next
						// time.
						userConfig.setResponsePosition(position);
						SharedPreUtil.getInstance().putUserConfig(userConfig);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		talkTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						userConfig.setTalkTypePosition(position);
						SharedPreUtil.getInstance().putUserConfig(userConfig);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		engineSamplesPerSecSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Unlike the other UserConfig handlers, this one also passes the new rate
						// to the audio engine at once. Common.getEngineSamplesPerSec turns the
						// position into the value the engine takes, and the toast still asks for a
						// restart.
						userConfig.setEngineSamplesPerSecPosition(position);
						SharedPreUtil.getInstance().putUserConfig(userConfig);
						MyHCVSA.getHCVSA().SetAudioEngineSamplesPerSec(
								Common.getEngineSamplesPerSec(position));
						Toast.makeText(mContext, "修改语音格式后需重启APP才能生效！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		encodeTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						userConfig.setEncodeType(position);
						SharedPreUtil.getInstance().putUserConfig(userConfig);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		decodeTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						userConfig.setDecodeType(position);
						SharedPreUtil.getInstance().putUserConfig(userConfig);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Shows a confirm dialog; only the positive button calls MainActivity.logout(), and both
	 * buttons close the dialog.
	 */
	class logoutLayoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(
					R.string.is_logout));
			builder.setTitle(mContext.getResources().getString(
					R.string.login_out));
			builder.setPositiveButton(
					mContext.getResources().getString(R.string.logout),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mainActivity.logout();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(
					mContext.getResources().getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}
	}

	/**
	 * Asks for confirmation before clearCache runs; cancelling only closes the dialog.
	 */
	class clearCacheRelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(
					R.string.are_you_sure));
			builder.setTitle(mContext.getResources().getString(
					R.string.clean_cache));
			builder.setPositiveButton(
					mContext.getResources().getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clearCache();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(
					mContext.getResources().getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Clears the stored messages in two places: through SharedPreUtil and through the database
	 * helper.
	 */
	private void clearCache() {
		SharedPreUtil.getInstance().cleanMessage();
		MyDBHelper.getMyDbHelper().delMessage();
	}

	@Override
	public void onClick(View v) {
		// Only the phone database row is registered with this handler, so every other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.phoneDBSetting:
			startActivity(new Intent(mContext, PhoneDBSetting.class));
			break;

		default:
			break;
		}
	}

}
