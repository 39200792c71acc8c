/*
 * Collects a problem report made of an event type, address, description, time and an optional
 * image path, and sends it through the HCVSA user session module. init asks that module for the
 * list of event types. Each reply reaches OnReturnEventInfo over the Otto bus and is appended to
 * the spinner's list, so the bus registration in onCreate has to come before init and be removed
 * in onDestroy. The event time starts at the current time and can be changed with a date picker.
 * save converts both times to seconds, sends the event and closes the screen.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.otto.Subscribe;
import com.pelrivex.common.Common;
import com.pelrivex.common.SpinnerItem;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SystemMethod;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.CustomDatePicker;
import com.pelrivex.view.TitleBarView;

import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnReturnEventInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UploadProblemActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private TitleBarView mTitleBarView;
    private Spinner problemSpinner;
    private ArrayAdapter<SpinnerItem> problemAdapter;
    private ArrayList<SpinnerItem> problemArrayList;
    private Button btnSave;
    private EditText editAddr;
    private EditText editDescription;
    private EditText textTime;
    private String filePath;

    private String serverIP;
    private SharedPreferences sharedPreferences;
    /**
     * Milliseconds since the epoch. It is set to the current time in timeInit, replaced by the
     * picker's long callback, and divided by 1000 in save.
     */
    private long event_time;
    // 事件时间选择器
    private CustomDatePicker timeDatePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_problem);
        BusProvider.getInstance().register(this);
        findView();
        init();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * 查找控件
     */
    private void findView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        problemSpinner = (Spinner) findViewById(R.id.problemSpinner);
        btnSave = (Button) findViewById(R.id.btnSave);
        editAddr = (EditText) findViewById(R.id.editAddr);
        editDescription = (EditText) findViewById(R.id.editDescription);
        textTime = (EditText) findViewById(R.id.textTime);
        btnSave.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void init() {
        sharedPreferences = getSharedPreferences("userInfo",  Context.MODE_PRIVATE);
        serverIP = sharedPreferences.getString("serverip", "");

        // The event types come back through the bus subscriber OnReturnEventInfo, which relies on
        // problemArrayList and problemAdapter created in spinnerInit.
        MyHCVSA.getHCVSA().getUserSessionMoudle().GetEventInfo();
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("事件上报");

        spinnerInit();
        timeInit();
        filePath = getIntent().getStringExtra("imgPath");
        // The image is shown only when the imgPath extra names an existing file and decoding
        // returns a bitmap. filePath itself is kept either way and sent by save, and it is null
        // when the extra is missing.
        if(filePath != null && new File(filePath).exists()) {
            Bitmap bitmap = SystemMethod.getdecodeBitmap(filePath);
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 回调事件列表
     * @param event
     */
    @Subscribe
    public void OnReturnEventInfo(OnReturnEventInfo event) {
        // Each reply adds one item, keyed by the event's ID and appended in arrival order, with no
        // check for an ID that is already in the list.
        problemArrayList.add(new SpinnerItem(event.getId(), event.getName()));
        problemAdapter.notifyDataSetChanged();
    }

    /**
     * 事件时间初始化
     */
    private void timeInit() {
        event_time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String strcurrentDate = simpleDateFormat.format(new Date(event_time));

        textTime.setText(strcurrentDate);
        textTime.setOnClickListener(this);
        // The string callback only updates the displayed text, while event_time, the value that
        // save sends, changes only through the long callback. The selectable range runs from the
        // fixed start up to the current minute formatted above.
        timeDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                textTime.setText(time);
            }

            @Override
            public void handle(long time) {
                event_time = time;
            }

        }, "2010-01-01 00:00", strcurrentDate, "请选择时间");
        // 显示时和分
        timeDatePicker.showSpecificTime(true);
        // 允许循环滚动
        timeDatePicker.setIsLoop(true);
    }

    /**
     * 初始化问题下拉框
     */
    private void spinnerInit() {
        problemArrayList = new ArrayList<SpinnerItem>();
        problemAdapter = new ArrayAdapter<SpinnerItem>(this, R.layout.common_my_spinner, problemArrayList);
        problemAdapter.setDropDownViewResource(R.layout.common_my_spinner_item);
        problemSpinner.setAdapter(problemAdapter);
        problemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                save();
                break;

            case R.id.textTime:
                // The picker opens at the time currently shown in the field, which is in the same
                // yyyy-MM-dd HH:mm form as the picker's bounds.
                timeDatePicker.show(textTime.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 保存并上传事件
     */
    private void save() {
        int userID = MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyUserid();
        // Both times go out as whole seconds in an int, so integer division turns 90500 ms into
        // 90.
        int upload_time = (int) (System.currentTimeMillis() / 1000);
        int parent_id = 0;
        String address = editAddr.getText().toString();
        String  description = editDescription.getText().toString();

        int event_id = Common.getSpinnerCurrentKey(problemSpinner);

        int status = 2;

        // Status 2 and parent_id 0 are the same for every report, and userID comes from the
        // current session.
        MyHCVSA.getHCVSA().getUserSessionMoudle().SendEvent(status, userID, parent_id, upload_time, (int)(event_time / 1000), event_id, address, description, filePath);
        // The screen closes and the success toast appears right after SendEvent is called, without
        // waiting for any result from it.
        finish();
        ToastUtil.showToast(this, "上传成功！");
    }
}
