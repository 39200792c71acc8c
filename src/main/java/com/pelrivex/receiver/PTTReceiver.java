/*
 * Handles push-to-talk broadcasts. On a down action it first starts the welcome activity as a
 * launcher entry in a new task if the monitoring activity is not running, then notifies the
 * listener. On an up action it only notifies the listener.
 */
package com.pelrivex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivex.WellcomeActivity;
import com.pelrivex.service.WASService;

/**
 * 接收PTT广播的监听类
 */
public class PTTReceiver extends BroadcastReceiver {

    /**
     * Callback pair for the press and release of the talk key, registered through setListener.
     */
    public interface PTTListener{
        public void onPTTDown();
        public void onPTTUp();
    }

    public PTTListener listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();

        // The action strings are compared literally, and any other action is ignored.
        if(action.equals("android.intent.action.PTT.down")){
            //判断视频监控软件是否在运行着
            if(!WASService.isActivityRunning(context)){
                //视频监控程序不处于运行状态
                //则传入唤醒的目标组件
                Intent intentApp = new Intent(context.getApplicationContext(), WellcomeActivity.class);
                //标记该activity是一个入口程序
                intentApp.setAction(Intent.ACTION_MAIN);
                intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
                //如果要把目标应用所在的任务映射到前台，先在唤醒前应用中加上FLAG_ACTIVITY_NEW_TASK标记
                intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The launch happens before the listener callback, so onPTTDown may run while the
                // activity is still starting.
                context.startActivity(intentApp);
            }
            // With no listener set, a down press still brings the app up but nothing else reacts.
            if(listener!=null){
                listener.onPTTDown();
            }
        }else if(action.equals("android.intent.action.PTT.up")){
            if(listener!=null){
                listener.onPTTUp();
            }
        }
    }


    public void setListener(PTTListener listener) {
        this.listener = listener;
    }
}
