/*
 * Lets the user edit the server port, device ID and video source flag loaded from the shared
 * UserConfig, and writes them back only when something changed and the numbers pass validation.
 * onCreate binds the views, and then init fills them from the stored config before attaching the
 * listeners. Text edits and spinner selections set the isChanged flag. The right title button
 * reads that flag, parses and checks the fields, updates the same UserConfig object and stores it
 * through SharedPreUtil before finishing.
 */
package com.pelrivex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.SpinnerItem;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.TitleBarView;

import java.util.ArrayList;

/**
 * Edits the server port, device ID and video source kept in UserConfig. The title bar's right
 * button saves, and the left one leaves without saving.
 */
public class PhoneDBSetting extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    private TitleBarView mTitleBarView;
    private EditText textServerPort;
    private EditText textDeviceID;
    private Spinner videoSourceSpinner;
    private ArrayAdapter<SpinnerItem> videoSourceAdapter;
    private ArrayList<SpinnerItem> videoSourceList;

    private UserConfig userConfig;

    /**
     * Set by onTextChanged and onItemSelected. While it is still false, the save button just
     * closes the screen without parsing or storing anything.
     */
    private boolean isChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_dbsetting);
        findView();
        init();
    }

    /**
     * 查找控件
     */
    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        textServerPort = (EditText) findViewById(R.id.textServerPort);
        textDeviceID = (EditText) findViewById(R.id.textDeviceID);
        videoSourceSpinner = (Spinner) findViewById(R.id.videoSourceSpinner);
    }

    /**
     * 初始化事件
     */
    private void init() {
        // This same UserConfig instance is changed later in onClick and passed back to
        // putUserConfig, so any fields not edited here are stored as they were loaded.
        userConfig = SharedPreUtil.getInstance().getUserConfig();

        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.db_setting);
        mTitleBarView.setBtnRight(R.drawable.skin_title_save);

        // The fields are filled before addTextChangedListener is attached below, so loading the
        // stored values does not mark the screen as changed.
        textServerPort.setText(String.valueOf(userConfig.getDbServerPort()));
        textDeviceID.setText(String.valueOf(userConfig.getDbDeviceID()));
        mTitleBarView.setBtnLeftOnclickListener(this);
        mTitleBarView.setBtnRightOnclickListener(this);
        textServerPort.addTextChangedListener(this);
        textDeviceID.addTextChangedListener(this);

        videoSourceList = getVideoSourceSpinnerList();
        videoSourceAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.common_my_spinner, videoSourceList);
        videoSourceAdapter.setDropDownViewResource(R.layout.common_my_spinner_item);
        videoSourceSpinner.setAdapter(videoSourceAdapter);
        // The stored video source is used directly as a list position, which works only because
        // each item's key matches its position in getVideoSourceSpinnerList.
        videoSourceSpinner.setSelection(userConfig.getDbVideoSource(), true);
        videoSourceSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;

            case R.id.title_rel_right:
                if(!isChanged) {
                    finish();
                    return;
                }
                String strPort = textServerPort.getText().toString();
                int nDeviceID, nPort;
                // Both fields are parsed in one try, so a blank or non-numeric value in either
                // one, such as an empty device ID, shows the same toast and returns with nothing
                // saved.
                try {
                    nDeviceID = Integer.parseInt(textDeviceID.getText().toString());
                    nPort = Integer.parseInt(strPort);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(this, "请输入正确的端口号和设备ID");
                    return;
                }
                // Both bounds are inclusive: 1 and 65535 pass, while 0 or 70000 show the toast and
                // keep the screen open for correction.
                if( nPort > 65535 || nPort  < 1 ) {
                    ToastUtil.showToast(this, "端口号必须在1~65535之间");
                    return;
                }
                // Zero is rejected along with negatives, so the smallest accepted device ID is 1.
                if(nDeviceID <= 0) {
                    ToastUtil.showToast(this, "设备ID不能小于0");
                    return;
                }

                // The port, device ID and video source are written back here. The whole UserConfig
                // object is then stored in one call.
                userConfig.setDbServerPort(nPort);
                userConfig.setDbDeviceID(nDeviceID);
                userConfig.setDbVideoSource(Common.getSpinnerCurrentKey(videoSourceSpinner));
                SharedPreUtil.getInstance().putUserConfig(userConfig);

                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.videoSourceSpinner) {
            isChanged = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 视频下载源选项
     * @return
     */
    private ArrayList<SpinnerItem> getVideoSourceSpinnerList() {
        // Keys must stay equal to their positions (0 first, 1 second), because init selects by the
        // stored value while onClick saves the selected key.
        ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
        list.add(new SpinnerItem(0, "禁用"));
        list.add(new SpinnerItem(1, "启用"));
        return list;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any keystroke in either field counts as a change, even one that restores the original
        // text.
        isChanged = true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
