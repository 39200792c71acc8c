/*
 * Runs AMap location updates while the service exists and broadcasts filtered positions to this
 * app only. onCreate registers for the map-setting broadcast and starts locating with options
 * built from the stored UserConfig. That broadcast either stops the service or applies a new mode
 * and interval and restarts locating. The listener sends a position only on the first fix, after a
 * move of at least radius, or after timeOut has passed since the last broadcast.
 */
package com.pelrivex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.model.MapSettingModel;
import com.pelrivex.util.LatLonUtil;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SharedPreUtil;

/**
 * 定位服务
 */
public class LocationService extends Service {
    /**
     * Position broadcasts carry the double extras "lat" and "lon".
     */
    public static final String BROADCAST_ON_LOCATION="com.pelrivex.location.onlocation";


    /**
     * radius is compared with the result of LatLonUtil.getDistance, and timeOut is in milliseconds
     * (30000).
     */
    private double radius=5;//合法的移动范围
    private double timeOut=30*1000;//经过多长时间之后重新获取坐标信息
    private AMapLocationClient locationClient=null;
    /**
     * init replaces this with getDefaultOption; the receiver edits this same object, and
     * startLocation re-applies it, so changes survive a stop and start.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcastReceiver();
        startLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Locating is stopped before the client is destroyed, and destroyLocation also nulls
        // locationOption.
        stopLocation();
        destroyLocation();
        LogUnti.e("停止了定位service");
        unregisterReceiver(mBroadcastReceiver);
    }

    private void init(){
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationOption = getDefaultOption();
        //给locationClient设定配置
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so a settings broadcast must carry
            // isLocationEnable=true or the service stops itself.
            boolean isLocationEnable=intent.getBooleanExtra("isLocationEnable",false);
            if(!isLocationEnable){
                //需要停止定位
                stopSelf();
                return;
            }
            int locationMode=intent.getIntExtra("locationMode", MapSettingModel.LOCATION_MODE_BATTERY_SAVING);
            // This interval is used as milliseconds as given, with a default of 5000, whereas
            // getDefaultOption multiplies the stored value by 1000.
            int locationInterval=intent.getIntExtra("locationInterval",5000);
            locationOption.setLocationMode(MapSettingModel.getLocationMode(locationMode));
            locationOption.setInterval(locationInterval);
            // The client picks up the changed option only through this stop and restart.
            stopLocation();
            startLocation();
        }
    };

    private void registerBroadcastReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(MapSettingModel.BROADCAST_MAP_SETTING_CHANGED);
        //只接收本应用发出的设置广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists from Android 13; older versions restrict senders with a
            // package-specific permission string instead.
            registerReceiver(mBroadcastReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver,intentFilter,getPackageName()+".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",null);
        }
    }



    /**
     * 获取默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        UserConfig userConfig= SharedPreUtil.getInstance().getUserConfig();
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // The stored interval is in seconds; for example, 10 becomes 10000 ms.
        mOption.setInterval(userConfig.getLocationInterval()*1000);//可选，设置定位间隔
        mOption.setLocationMode(MapSettingModel.getLocationMode(userConfig.getLocationMode()));//可选，设置定位模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // This is a static setter, so it applies to all AMap location options, not just mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位

        return mOption;
    }

    /**
     * 开始定位
     */
    private void startLocation(){
        // The first call creates the client through init.
        if(locationClient==null){
            //还未初始化，需要先初始化
            init();
        }
        //还原定位配置
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        LogUnti.e("开始了定位，定位时间间隔="+locationOption.getInterval());
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        //停止定位，但可以重新开启定位
        locationClient.stopLocation();
    }

    /**
     * 销毁locationClient
     */
    private void destroyLocation(){
        if(locationClient!=null){
            //以生命周期的形式进行销毁
            locationClient.onDestroy();
            // Nulling the client means a later startLocation would run init again.
            locationClient=null;
            locationOption=null;
        }
    }


    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // These fields persist across updates because the listener is a single instance; lastLat
        // of 0 means there has been no fix yet.
        private double lastLat=0;//上一次定位的纬度
        private double lastLon=0;//上一次定位的经度
        private double lastTime=System.currentTimeMillis();//上一次发送广播的时间
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // Any fix that is not broadcast still becomes the new last position. So several
                // moves shorter than radius each, within 30s, send nothing, while the first fix,
                // any move of at least radius, or a fix 30s after the last broadcast goes on to be
                // sent.
                double distance= LatLonUtil.getDistance(lastLon,lastLat,loc.getLongitude(),loc.getLatitude());
                //判断这次移动的距离是否在合法范围之外
                if(lastLat==0||!(distance<radius)||(System.currentTimeMillis()-lastTime)>=timeOut){
                    //在合法范围之外
                    lastLat=loc.getLatitude();
                    lastLon=loc.getLongitude();
                }else {
                    // The last position moves even though nothing is sent, so the next distance is
                    // measured from this fix.
                    lastLat=loc.getLatitude();
                    lastLon=loc.getLongitude();
                    return;
                }
                //开始发送广播
                if(loc.getLatitude()==0||loc.getLongitude()==0){
                    return;
                }
                // Fixes with a zero latitude or longitude are dropped before this point and do not
                // reset the broadcast clock.
                lastTime=System.currentTimeMillis();
                Intent intent=new Intent(BROADCAST_ON_LOCATION);
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("lat",loc.getLatitude());
                intent.putExtra("lon",loc.getLongitude());
                sendBroadcast(intent);

            }else{
                LogUnti.e("定位失败，loc is null");
            }
        }
    };



}
