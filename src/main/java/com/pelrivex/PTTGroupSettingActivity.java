/*
 * Hosts two settings fragments, one for departments and one for user groups, in R.id.fl_content,
 * and switches between them with the two title-bar tab buttons. The "type" extra picks whether the
 * push-to-talk or the broadcast setting in the stored UserConfig decides the first tab: a value of
 * 5 opens the user-group tab, anything else opens the department tab. The activity is registered
 * on the event bus from onCreate to onDestroy. Its two @Subscribe handlers pass group and
 * group-member results to the user-group fragment once that fragment exists.
 */
package com.pelrivex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.fragment.PTTDepartSettingFragment;
import com.pelrivex.fragment.PTTGroupSettingFragment;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;
import hcvs.myhcvsa.ReturnGroupInfo;
import hcvs.myhcvsa.ReturnGroupUserInfo;

public class PTTGroupSettingActivity extends FragmentActivity implements View.OnClickListener {
    private TitleBarView mTitleBarView;
    /**
     * setButton disables the selected tab so it cannot be clicked again, and re-enables the one
     * selected before it.
     */
    private View currentButton;	//保存当前选中的按钮
    private PTTDepartSettingFragment pttDepartSettingFragment;
    private PTTGroupSettingFragment pttGroupSettingFragment;
    public int type = 0;    //0ptt 1broadcast
    private UserConfig userConfig;

    //管理Activity
    @Override
    protected void onResume() {
        // Records this activity as the current one with the shared manager on every resume, not
        // only when it is first created.
        MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    private FragmentManager fm;
    public final static String SET_PTT_GROUP_OK = "com.pelrivex.action.PTTSettingOK"; //设置ptt组成功
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering makes the @Subscribe methods below receive events, and the unregister in
        // onDestroy balances it. An event that arrives before the user-group fragment exists is
        // dropped by the null checks in those handlers.
        BusProvider.getInstance().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pttgroup_setting);
        findView();
        init();
    }
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
    }
    private void init(){
        userConfig = SharedPreUtil.getInstance().getUserConfig();
        // A missing extra falls back to 0, so the push-to-talk setting then decides the first tab.
        // A type other than 0 or 1 clicks no tab, so no fragment is shown at start.
        type = getIntent().getIntExtra("type",0);
        fm = getSupportFragmentManager();
        // 重建时取回系统恢复的Fragment，避免重复添加
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PTTDepartSettingFragment) {
                pttDepartSettingFragment = (PTTDepartSettingFragment) fragment;
            } else if (fragment instanceof PTTGroupSettingFragment) {
                pttGroupSettingFragment = (PTTGroupSettingFragment) fragment;
            }
        }
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.INVISIBLE);
        mTitleBarView.setBtnRight(R.drawable.skin_title_save);
        mTitleBarView.getTitleLeft().setText("部门");
        mTitleBarView.getTitleRight().setText("用户组");
        mTitleBarView.setBtnLeftOnclickListener(this);
        mTitleBarView.setBtnRightOnclickListener(this);
        mTitleBarView.getTitleLeft().setOnClickListener(this);
        mTitleBarView.getTitleRight().setOnClickListener(this);
        // With type 0 and getPTTGroupType() returning 5, the right title is clicked, which runs
        // onClick, then showFragment(1), then setButton. The user-group fragment becomes the
        // visible tab.
        if(type == 0){
            if(userConfig.getPTTGroupType() == 5) {
                mTitleBarView.getTitleRight().performClick();
            }else {
                mTitleBarView.getTitleLeft().performClick();
            }
        }else if(type == 1){
            if(userConfig.getBroadcastType() == 5) {
                mTitleBarView.getTitleRight().performClick();
            }else {
                mTitleBarView.getTitleLeft().performClick();
            }
        }
    }
    /**
     * 隐藏所有Fragment
     * @param transaction
     */
    public void hideFragments(FragmentTransaction transaction) {
        // Both fragments are hidden first, so only the one shown by the switch below stays
        // visible.
        if (pttDepartSettingFragment != null) {
            transaction.hide(pttDepartSettingFragment);
        }
        if (pttGroupSettingFragment != null) {
            transaction.hide(pttGroupSettingFragment);
        }
    }
    private void setButton(View view){
        // Comparing ids means clicking the tab that is already current leaves it disabled rather
        // than toggling it.
        if(currentButton!=null && currentButton.getId()!=view.getId()){
            currentButton.setEnabled(true);
        }
        view.setEnabled(false);
        currentButton = view;
    }

    /**
     * 显示Fragment
     * ****1.获取Fragment事务
     * ****2.隐藏Fragment
     * ****3.根据用户点击的按钮显示指定的Fragment
     * ******3.1.获取指定的Fragment
     * ******3.2.如果Fragment在事务中则恢复显示
     * ******3.3.如果Fragment不在事务中添加到事务中
     * ****4.提交事务
     * @param index 0 部门Fragment
     * 1 用户组Fragment
     */
    public void showFragment(int index) {
        // 1.获取Fragment事务
        FragmentTransaction ft = fm.beginTransaction();
        // 2.隐藏Fragment
        hideFragments(ft);
        // 3.根据用户点击的按钮显示指定的Fragment
        switch (index) {

            case 0:	// 部门
                // 3.1.获取指定的Fragment
                if (pttDepartSettingFragment != null) {
                    // 3.2.如果Fragment在事务中则恢复显示
                    ft.show(pttDepartSettingFragment);
                } else {
                    // 3.3.如果Fragment不在事务中添加到事务中
                    pttDepartSettingFragment = new PTTDepartSettingFragment();
                    // Both fragments are added under the same tag, so they cannot be told apart by
                    // tag. The two fields, filled here or by the restore loop in init, are what
                    // track them.
                    ft.add(R.id.fl_content, pttDepartSettingFragment,
                            "MainActivity");
                }
                break;
            case 1:	// 用户组
                if (pttGroupSettingFragment != null) {
                    ft.show(pttGroupSettingFragment);
                } else {
                    pttGroupSettingFragment = new PTTGroupSettingFragment();
                    ft.add(R.id.fl_content, pttGroupSettingFragment,
                            "MainActivity");
                }
                break;

        }
        // 4.提交事务
        ft.commitAllowingStateLoss();
    }
    @Override
    public void onClick(View view) {
        // The back button closes the screen. Each tab button first switches the fragment and then
        // marks itself as the selected tab.
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.btn_titleLeft:
                showFragment(0);
                setButton(view);
                break;
            case R.id.btn_titleRight:
                showFragment(1);
                setButton(view);
                break;

        }
    }


    /**
     * The group result goes only to the user-group fragment. It is ignored when that fragment has
     * not been created yet or when the event carries no group.
     */
    @Subscribe
    public void ReturnGroupInfo(ReturnGroupInfo event) {
        Group mGroup = event.getGroup();
        if(pttGroupSettingFragment != null && mGroup != null){
            pttGroupSettingFragment.onReturnGroupInfo(mGroup);
        }
    }
    /**
     * The member result is forwarded under the same conditions as group results.
     */
    @Subscribe
    public void ReturnGroupUserInfo(ReturnGroupUserInfo event) {
        GroupMember mGroupMember = event.getGroupMember();
        if(pttGroupSettingFragment != null && mGroupMember != null){
            pttGroupSettingFragment.onReturnGroupUserInfo(mGroupMember);
        }
    }
}
