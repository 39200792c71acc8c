/*
 * Shows one video layout that plays four channels requested from the HCVSA monitor module, with
 * the screen kept on. onCreate builds the VideoPlay renderer on the layout and then posts the
 * refresh and the channel opening so they run after the view is laid out. onDestroy closes the
 * same four channel IDs and releases the renderer before unregistering from the bus.
 */
package com.pelrivex;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;

import hcvs.myhcvsa.MyHCVSA;
import hcvs.videorender.VideoPlay;

public class TestActivity extends Activity implements VideoPlay.VideoPlayEvent {
    private RelativeLayout videoLayout;

    private UserConfig userConfig;

    private VideoPlay videoPlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BusProvider.getInstance().register(this);
        findView();
        init();

        // Posting defers this work until the layout has been attached and measured, so UIRefresh
        // runs on a laid-out view rather than inside onCreate.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                videoPlay.UIRefresh(1);
                openChannel();

            }
        });
    }

    @Override
    protected void onDestroy() {
        closeChannel();
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * 查找控件
     */
    private void findView() {
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
    }

    /**
     * 初始化
     */
    private void init() {
        userConfig = SharedPreUtil.getInstance().getUserConfig();

       videoPlay = new VideoPlay(this, videoLayout, 1);
        videoPlay.setVideoPlayEvent(this);

    }

    private void openChannel() {
        // The second argument runs 0 to 3 across these calls. The IDs 5, 6, 549 and 550 are the
        // ones closeChannel closes, so the two lists have to change together.
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0, 0, 5, 0, false);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0, 1, 6, 0, false);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0, 2, 549, 0, false);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0, 3, 550, 0, false);
    }

    private void closeChannel() {
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(5);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(6);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(549);
        MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(550);
        // The renderer is released only after all four close requests have been issued.
        videoPlay.finalize();
    }

    @Override
    public void onWindowResize(int width, int height) {

    }
}
