/*
 * Shows a map with the phone's own location and clustered markers for users, devices and channels
 * fetched from a web server, with search and a popup action sheet for each marker. Fragment
 * lifecycle calls drive the map view, the location client and the orientation sensor helper. A
 * Timer polls user and device positions every five seconds while either kind is shown, and bus
 * events add or remove single user markers. Each fetched object becomes a Node and RegionItem pair
 * that is kept in one of three SparseArrays keyed by object id, in mAllNodes for the search view,
 * and in the ClusterOverlay that draws it; adds and removes touch all three together. Changes from
 * the filter activity re-read the config flags, start polling, reload channels or drop markers,
 * then recluster.
 */
package com.pelrivex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;
import com.pelrivex.MainActivity;
import com.pelrivex.MapSettingActivity;
import com.pelrivex.MapUserFilterActivity;
import com.pelrivex.PathRecordActivity;
import com.pelrivex.R;
import com.pelrivex.UserConversationActivity;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.BitmapDesFactory;
import com.pelrivex.common.Common;
import com.pelrivex.common.StaticData;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.until.map.Cluster;
import com.pelrivex.until.map.ClusterClickListener;
import com.pelrivex.until.map.ClusterItem;
import com.pelrivex.until.map.ClusterOverlay;
import com.pelrivex.until.map.ClusterRender;
import com.pelrivex.until.map.RegionItem;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SensorEventHelper;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.ActionSheetCenterDialog;
import com.pelrivex.view.MySearchView;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.Position;
import hcvs.hcvca.bean.User;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.UserOffline;
import hcvs.myhcvsa.UserOnline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the map's location source and location listener, its camera listener, the search view's
 * listener, and the cluster overlay's renderer and click listener, so most public methods below
 * are callbacks invoked by those components.
 */
public class MapFragment extends Fragment implements LocationSource,AMapLocationListener,AMap.OnCameraChangeListener
        ,MySearchView.SearchViewListener,ClusterRender,ClusterClickListener{
    private Context mContext;
    private PopupMenu popupMenu;
    private TitleBarView mTitleBarView;
    private MainActivity mainActivity;
    private View mBaseView;

    private AMapLocationClient mlocationClient;//定位客户端
    private AMapLocationClientOption mLocationOption;//定位参数

    private SensorEventHelper mSensorHelper;// 用来处理方向传感器
    private Marker mLocMarker;// 自身实时位置图标
    /**
     * Set on the first successful fix to create the own-location marker; onPause resets it so the
     * first fix after resuming binds the marker to the newly created sensor helper.
     */
    private boolean mFirstFix = false;
    /**
     * Starts true and is cleared after the first centering, so the camera jumps to the own
     * location once per fragment instance and later fixes leave the user's view alone.
     */
    private boolean mFirstLoadMap=true;
    /**
     * The last centering update, replayed in activate when the map turns the location layer on
     * again.
     */
    private CameraUpdate mCameraUpdate;
    private OnLocationChangedListener mListener;//定位监听器
    /**
     * Updated at the end of every camera move; its zoom is reused when the first fix centers the
     * map.
     */
    private CameraPosition mCameraPosition;//镜头视图

    /**
     * Handed to the search view by reference in init, so a search position indexes this very list
     * and every add or remove here changes what onSearch resolves.
     */
    private List<Node> mAllNodes;//存储所有节点的链表
    private Menu menu;
    private ActionSheetCenterDialog actionSheetCenterDialog;
    private BitmapDesFactory bitmapDesFactory;
    /**
     * Keyed by the server's object id; the matching node id string is "<objectid>-<type>", with
     * type 2 for channels, 4 for users and 1 for devices.
     */
    private SparseArray<RegionItem> channelRegionItemSparseArray;//存放所有通道区域对象
    private SparseArray<RegionItem> userRegionItemSparseArray;//存放所有用户区域对象
    private SparseArray<RegionItem> deviceRegionItemSparseArray;//存放所有设备区域对象
    private MySearchView searchView;
    private UserConfig userConfig;//用户配置信息
    /**
     * Copies of the UserConfig flags; mapSettingChanged compares them against the config to find
     * out which kinds were switched on or off.
     */
    private boolean isShowUser;
    private boolean isShowDevice;
    private boolean isShowChannel;
    private String serverip;
    /**
     * Created in init on the thread that runs onCreateView; network callbacks and parsing threads
     * post here so map and list changes happen on that thread.
     */
    private Handler handler;
    /**
     * Non-null only while polling is scheduled; timerInit and timerUnit together keep at most one
     * Timer alive.
     */
    private Timer timer;
    private ClusterOverlay mClusterOverlay;//区域参数

    private MapView mapView;
    private AMap aMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for bus events (OnUserOnline/OnUserOffline); unregistered in onDestroyView.
        BusProvider.getInstance().register(this);
        // Order matters: findView must run before init, which configures the title bar and search
        // view, and mapInit must create the cluster overlay before channelInit, whose response
        // adds items to it.
        mContext=getActivity();
        mainActivity= (MainActivity) getActivity();
        mBaseView=inflater.inflate(R.layout.fragment_map, null);
        findView();
        popupMenuInit();
        init();
        mapInit(savedInstanceState);
        channelInit();//通道初始化
        timerInit();
        return mBaseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding destroys the location client outright and cancels polling; showing again builds a
        // fresh client in startLocation, while timerInit schedules polling only if users or
        // devices are enabled.
        if(hidden){//隐藏定时获取位置
            stopLocation();
            destroyLocation();
            timerUnit();
        }else//显示打开定位并显示定时获取位置
        {
            startLocation();
            timerInit();
        }
        super.onHiddenChanged(hidden);
    }

    private void findView(){
        mTitleBarView=mBaseView.findViewById(R.id.title_bar);
        searchView=mBaseView.findViewById(R.id.searchView);
    }
    private void popupMenuInit(){
        // Anchored on the right-hand title bar button, which opens it in the click listener set
        // below.
        popupMenu=new PopupMenu(mContext,mBaseView.findViewById(R.id.title_rel_right));
        menu=popupMenu.getMenu();
        mainActivity.getMenuInflater().inflate(R.menu.map_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){//Menu 点击事件
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.mapParam://地图参数
                        Intent intent = new Intent(mContext,MapSettingActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.mapSetting://设置
                        Intent intent2 = new Intent(mContext,MapUserFilterActivity.class);
                        // Request code 1 is the only one onActivityResult handles; the parameter
                        // screen is started without a result.
                        startActivityForResult(intent2, 1);
                        break;
                }
                // Returning false reports the item click as not consumed.
                return false;
            }
        });
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {//弹出Menu事件
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    private void init() {
        handler=new Handler();
        mAllNodes = new ArrayList<>();
        bitmapDesFactory=new BitmapDesFactory(mContext);
        channelRegionItemSparseArray=new SparseArray<>();
        userRegionItemSparseArray=new SparseArray<>();
        deviceRegionItemSparseArray=new SparseArray<>();
        // The visibility flags are copied from this config once here; later changes are only
        // noticed when mapSettingChanged compares them again.
        userConfig= SharedPreUtil.getInstance().getUserConfig();
        // An empty string results when no server address was saved, and it goes into every request
        // URL built below.
        serverip=mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("serverip","");
        mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.map);
        isShowUser=userConfig.isShowUser();
        isShowDevice=userConfig.isShowDevice();
        isShowChannel=userConfig.isShowChannel();
        searchView.setSearchViewListener(this);
        // The list is shared, not copied, so nodes added later become searchable without another
        // call.
        searchView.setNodesList(mAllNodes);
    }

    /**
     * 设置定时更新用户及设备位置
     */
    private void timerInit()
    {
        // Only users and devices are polled; channels load once through channelInit, so with both
        // flags off no Timer is created.
        if(!isShowUser && !isShowDevice) return;
        // The null check stops a second Timer from being scheduled; callers that need a fresh
        // schedule call timerUnit first.
        if(timer==null)
        {
            timer=new Timer();
            // The task first runs after 1 second and then every 5 seconds on the Timer's own
            // thread; it rereads the flags on each run, so turning a kind off stops its requests
            // without rescheduling.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(isShowUser)
                        requestPosition(0);
                    if(isShowDevice)
                        requestPosition(1);
                }
            },1000,5000);
        }
    }
    /**
     * cancel stops further runs, and nulling the field lets the next timerInit build a new Timer.
     */
    private void timerUnit(){
        if (timer!=null)
        {
            timer.cancel();
            timer=null;
        }
    }
    private void channelInit(){
        // Channels are fetched only while none are held, so re-enabling them after
        // removeAllChannel emptied the array triggers a reload, while repeated calls with channels
        // present do nothing.
        if(channelRegionItemSparseArray.size()>0) return;
        if(!isShowChannel) return;
        String url = String.format("http://%s:%d/location/getChannelLatLon",serverip,MainActivity.webPort);//地址带有参数
        OkHttpClient client = new OkHttpClient();/*开启请求网络连接客户端*/
        // The current session's own user id is posted as the form field "userid".
        FormBody formBody = new FormBody.Builder().add("userid",String.valueOf(MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyUserid())).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on OkHttp's worker thread; a failure is dropped, leaving no
        // channels on the map until channelInit runs again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            //异步
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                onReturnChannelLonLat(data);

            }
        });
    }
    private void onReturnChannelLonLat(final String data){
        // An empty body or the literal text "null" means the server returned no channels, so
        // nothing is parsed.
        if (data == null || data.equals("")||data.equals("null"))
            return;
        // Parsing runs on a separate thread after the OkHttp callback; each item is put into the
        // lists and the overlay on the main thread, where the search and the filters read them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Jackson maps the JSON array to a raw List of Maps; every field is expected
                    // to arrive as a string and is parsed into a number below.
                    List list = mapper.readValue(data,List.class);
                    for (int i=0;i<list.size();i++) {
                        Map map =(Map) list.get(i);
                        Channel channel = new Channel();
                        final String latstr = (String) map.get("lat");
                        final String lonstr = (String) map.get("lon");
                        final String id = (String) map.get("id");
                        final String name= (String) map.get("name");
                        final String devicetype= (String) map.get("device_type");
                        final String deviceid= (String) map.get("deviceid");
                        final String type= (String) map.get("type");
                        final String channelNo = (String) map.get("channel");
                        // A NumberFormatException or ClassCastException from these conversions is
                        // not among the caught types, so it ends the loop and the parsing thread.
                        final double lon = Double.parseDouble(lonstr);
                        final double lat = Double.parseDouble(latstr);

                        // A zero latitude or longitude is treated as "no position", e.g. lat "0"
                        // with lon "116.4" skips that channel entirely.
                        if(lon==0||lat==0) continue;

                        channel.setId(Integer.parseInt(id));
                        channel.setName(name);
                        channel.setLat(lat);
                        channel.setLon(lon);
                        channel.setDevice_type(Integer.parseInt(devicetype));
                        channel.setDeviceid(Integer.parseInt(deviceid));
                        channel.setType(Integer.parseInt(type));
                        channel.setChannel(Integer.parseInt(channelNo));

                        Node node=new Node();
                        // The id string carries the channel id before the dash, e.g. channel 17
                        // becomes "17-2", which showAlert and onSearch split to get 17 back.
                        node.setId(channel.getId()+"-"+2);
                        node.setType(2);
                        node.setName(channel.getName());
                        node.setDeviceType(channel.getDevice_type());
                        node.setObject(channel);
                        node.setObj_id(channel.getId());

                        final LatLng latLng=new LatLng(lat,lon,false);
                        RegionItem regionItem=new RegionItem(latLng);
                        regionItem.setNode(node);
                        regionItem.setTitle(channel.getName());
                        // The three collections and the overlay are changed on the handler's
                        // thread so they are updated together.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                channelRegionItemSparseArray.put(channel.getId(),regionItem);
                                mAllNodes.add(node);
                                mClusterOverlay.addClusterItem(regionItem);
                            }
                        });
                    }
                } catch (JsonParseException e) {
                    // JSON failures only log and print; channels parsed before the failure stay on
                    // the map.
                    LogUnti.e("转换错误！");
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    LogUnti.e("转换错误！");
                    e.printStackTrace();
                } catch (IOException e) {
                    LogUnti.e("转换错误！");
                    e.printStackTrace();
                }
            }
        }).start();

    }
    private void mapInit(Bundle savedInstanceState){
        mapView=mBaseView.findViewById(R.id.map);
        // MapView needs each lifecycle step forwarded; this onCreate pairs with the onResume,
        // onPause, onSaveInstanceState and onDestroy calls below.
        mapView.onCreate(savedInstanceState);
        // Listeners and UI settings are applied only when the map object has not been obtained
        // yet.
        if (aMap==null)
        {
            aMap=mapView.getMap();
            setUpMap();
            mapUISetting();
        }
        // The helper rotates the own-location marker with the phone's heading; it is registered
        // here and again in onResume after onPause has discarded it.
        mSensorHelper = new SensorEventHelper(mContext);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        mapOptionInit();
        // The cluster distance is 50 dp converted to pixels; this fragment is both renderer and
        // click listener, so getDrawAble and onClick below decide cluster icons and taps.
        mClusterOverlay=new ClusterOverlay(aMap, null, Common.dip2px(mContext,50f), mContext);
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }
    private void mapUISetting(){//定义地图UI
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//设置地图默认的倾斜手势是否打开，默认true打开
        aMap.getUiSettings().setRotateGesturesEnabled(false);//设置地图默认的旋转手势是否打开，默认true打开
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // With this fragment as location source, the map calls activate and deactivate below when
        // it turns the location layer on or off.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnCameraChangeListener(this);//监听地图缩放
    }
    private void mapOptionInit(){
        if (mLocationOption==null)
        {
            mLocationOption = new AMapLocationClientOption();//定义定位参数
        }

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setGpsFirst(false);//设置是否优先返回GPS定位结果
        mLocationOption.setHttpTimeOut(30000);//设置连接超时时间  单位毫秒
        // With a 2000 ms interval and continuous mode, onLocationChanged fires about every two
        // seconds while the client runs.
        mLocationOption.setInterval(2000);    //设置定位间隔 单位毫秒
        mLocationOption.setNeedAddress(true); //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setOnceLocation(false); //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocationLatest(false);//设置是否获取单次精确定位结果
        // This setter is static, so the protocol choice applies to every location client, not just
        // this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置定位协议
        mLocationOption.setSensorEnable(false);//设置是否使用传感器
        mLocationOption.setWifiScan(true); //设置是否开启wifi扫描 如果设置为false时同时会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mLocationOption.setLocationCacheEnable(true); //设置是否使用缓存定位，默认为true
    }
    /**
     * 开始定位。
     */
    private void startLocation(){
        // The client is created lazily and again after destroyLocation has nulled it, each time
        // with this fragment as its listener.
        if (mlocationClient==null)
        {
            mlocationClient = new AMapLocationClient(mContext.getApplicationContext());
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.setLocationListener(this);//设置定位回调监听
        }
        // The options are reapplied on every start, so edits to mLocationOption take effect on the
        // next startLocation.
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }
    /**
     * 停止定位
     */
    private void stopLocation(){
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
        }
    }
    /**
     * 销毁定位。
     */
    private void destroyLocation(){
        // Destroying and nulling the client means the next startLocation must build a new one.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause nulls the helper, so it is rebuilt here before registering; the own marker is
        // reattached on the next first fix.
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(mContext);
        }
        mSensorHelper.registerSensorListener();
        startLocation();//开始定位
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mapView.onPause();
        // deactivate stops and destroys the location client; clearing mFirstFix makes the next fix
        // after resume rerun the marker and sensor binding branch.
        deactivate();
        mFirstFix = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that onCreateView later passes to mapInit.
        mapView.onSaveInstanceState(outState);

    }
    @Override
    public void onDestroyView() {
        // The timer and the bus registration both start in onCreateView.
        timerUnit();
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.onDestroy();
        }
        // The cluster overlay is torn down after the map view and location client.
        mClusterOverlay.onDestroy();
    }

    /**
     * 定位回调函数
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null listener means the map has not activated this source, so fixes are ignored until
        // activate runs.
        if (mListener == null || amapLocation == null) {
            return;
        }
        // An error code of 0 marks a successful fix; any other code falls to the error branch
        // below.
        if (amapLocation != null
                && amapLocation.getErrorCode() == 0) {
            final LatLng location=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
            // The first fix creates the marker and hands it to the sensor helper for rotation;
            // later fixes only move it.
            if (!mFirstFix) {
                mFirstFix = true;
                addMarker(location);// 添加定位图标
                mSensorHelper.setCurrentMarker(mLocMarker);// 定位图标旋转
                mLocMarker.setPosition(location);
                // After the first centering, a first fix following a resume returns here and keeps
                // the current view.
                if (!mFirstLoadMap) return;
                // The zoom comes from the last finished camera move, else 12; e.g. if the user had
                // zoomed to 15 before the first fix, the map centers at zoom 15.
                mCameraUpdate= CameraUpdateFactory.newLatLngZoom(location,mCameraPosition==null? 12f:mCameraPosition.zoom);
                aMap.moveCamera(mCameraUpdate);
                mFirstLoadMap=false;
            }
            else {
                mLocMarker.setPosition(location);
            }
        }
        else {
            // A failed fix logs and toasts the error code and text, so while fixes keep failing a
            // toast appears about every two seconds.
            String errText = "2222定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
            Log.e("AmapErr", errText);
            ToastUtil.showToast(mContext,errText);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is kept only as the flag checked in onLocationChanged; positions are drawn
        // with mLocMarker rather than passed to it.
        mListener = listener;
        // Replays the last centering when the map reactivates the source, if the map and an
        // earlier update exist.
        if (aMap!=null && mCameraUpdate!=null)
            aMap.moveCamera(mCameraUpdate);
    }

    @Override
    public void deactivate() {
        // Unlike a plain stop, this destroys the client, so reactivation needs startLocation to
        // build a new one.
        stopLocation();
        destroyLocation();
    }
    private void addMarker(LatLng latlng) {
        // An existing marker is only moved, so at most one own-location marker is added per
        // fragment instance.
        if (mLocMarker != null) {
            mLocMarker.setPosition(latlng);
            return;
        }
        MarkerOptions options = new MarkerOptions();
        // The icon is scaled to 50 by 50 dp, and the anchor below centers it on the position.
        options.icon(bitmapDesFactory.getBitmapDescriptor(R.drawable.navi_map_gps_locked
                ,Common.dip2px(mContext,50), Common.dip2px(mContext, 50)));
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
        // A z-index of -1 places it beneath markers drawn with a higher z-index.
        mLocMarker.setZIndex(-1f);
        // Visibility follows the "show me" setting and is updated again in mapSettingChanged.
        mLocMarker.setVisible(userConfig.isShowMe());
    }

    /**
     * marker点击事件
     * @param node
     */
    private void showAlert(final Node node){
        // Node ids look like "<id>-<type>"; e.g. "42-4" gives id 42, while ids with no dash or an
        // id of 0 or less open no dialog.
        if(node==null) return;
        final String value=node.getId();
        if (value.indexOf("-")<0) return;
        final int id= Integer.parseInt(value.split("[-]")[0]);
        if(id<=0) return;
        // Type 1 is a device, 2 a channel and 4 a user; any other type opens nothing.
        switch (node.getType()){
            case 1://设备
                actionSheetCenterDialog=new ActionSheetCenterDialog(mContext).builder()
                        .addSheetItem("轨迹回放", ActionSheetCenterDialog.SheetItemColor.GRAY, new ActionSheetCenterDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Device nodes carry a Device object, as built in returnPosition.
                                Device device=(Device)node.getObject();
                                Intent intent =new Intent(mContext,PathRecordActivity.class);
                                // PathRecordActivity gets type 1 with position_type 1 for devices
                                // and type 4 with position_type 0 for users, matching
                                // requestPosition's codes of 1 for devices and 0 for users.
                                intent.putExtra("type",1);
                                intent.putExtra("position_type",1);
                                intent.putExtra("name",device.getName());
                                intent.putExtra("id",device.getId());
                                startActivity(intent);
                            }
                        });
                actionSheetCenterDialog.show();
                break;
            case 2://通道
                actionSheetCenterDialog=new ActionSheetCenterDialog(mContext).builder()
                        .addSheetItem("打开视频", ActionSheetCenterDialog.SheetItemColor.GRAY, new ActionSheetCenterDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, VideoMonitorActivity.class);
                                // The channel id comes from the node id string, not from the
                                // Channel object.
                                intent.putExtra("channelid", id);
                                intent.putExtra("name", node.getName());
                                startActivity(intent);
                            }
                        });
                actionSheetCenterDialog.show();
                break;
            case 4://用户
                actionSheetCenterDialog=new ActionSheetCenterDialog(mContext).builder()
                        .addSheetItem("发起会话", ActionSheetCenterDialog.SheetItemColor.GRAY, new ActionSheetCenterDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // User nodes carry a UserBean whose sessionid is 0 when the user
                                // is offline.
                                UserBean user=(UserBean)node.getObject();
                                Intent intent=new Intent();
                                intent.setClass(mContext, UserConversationActivity.class);

                                intent.putExtra("type", 4);//发起用户信息时type为4
                                intent.putExtra("sessionid",user.getSessionid());//对方的sessionid
                                intent.putExtra("ortherUserName", node.getName());//对方用户名
                                intent.putExtra("ortherUserId",Integer.toString(id));//对方的id

                                startActivity(intent);

                                // The conversation screen opens either way; an offline user only
                                // adds a warning toast.
                                if(user.getSessionid()==0)//离线用户
                                    Toast.makeText(mContext,"该用户不在线，不能接受您的消息!",Toast.LENGTH_SHORT).show();
                            }
                        }).addSheetItem("轨迹回放", ActionSheetCenterDialog.SheetItemColor.GRAY, new ActionSheetCenterDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                UserBean userBean=(UserBean) node.getObject();
                                Intent intent =new Intent(mContext,PathRecordActivity.class);
                                intent.putExtra("type",4);
                                intent.putExtra("position_type",0);
                                intent.putExtra("name",userBean.getName());
                                intent.putExtra("id",id);
                                startActivity(intent);
                            }
                        });
                actionSheetCenterDialog.show();
                break;
            default:break;
        }
    }

    /**
     * 移动镜头到某点并播放跳跃动画
     * @param marker 地图上的点
     */
    private void moveToMarker(Marker marker){//移动地图
        // Centers at zoom 14 on the marker and then plays the bounce from jumpPoint.
        if(marker==null) return;
        CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLngZoom(marker.getPosition(),14f);
        aMap.moveCamera(cameraUpdate);
        jumpPoint(marker);

    }

    /**
     * 跳跃动画
     * @param marker
     */
    private void jumpPoint(final Marker marker){
        // The marker starts 100 screen pixels above its real spot, converted back to a LatLng, and
        // falls to its position over 1500 ms with a bounce, one frame every 16 ms.
        final Handler handler=new Handler();
        final long start= SystemClock.uptimeMillis();
        Projection projection=aMap.getProjection();//地图投影
        final LatLng markerLatlng=marker.getPosition();//目标点
        Point point=projection.toScreenLocation(markerLatlng);
        // Screen y grows downward, so an offset of -100 moves the start point up.
        point.offset(0,-100);//向上100 个像素点
        final LatLng startLatLng=projection.fromScreenLocation(point);
        final Interpolator interpolator=new BounceInterpolator();//Interpolator 动画插值器   BounceInterpolator 行为定义数字：控制值的反弹
        handler.post(new Runnable() {
            @Override
            public void run() {
                 long elapsed=SystemClock.uptimeMillis() - start;
                 // Elapsed time is scaled to the 1500 ms span, e.g. 750 ms gives input 0.5, and
                 // the bounce interpolator maps that to the blend weight t.
                 float t=interpolator.getInterpolation(elapsed/1500f);
                 // Linear blend: t of 0 leaves the marker at the start point, t of 1 puts it on
                 // its real position.
                 double lng=t*markerLatlng.longitude+(1-t)*startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Frames keep being posted while t is below 1, so the animation ends once the
                // interpolator reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished pan or zoom restarts polling, so a request with the new visible bounds
        // follows about one second later.
        mCameraPosition=cameraPosition;
        timerUnit();
        timerInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, the filter screen, is handled.
        switch (requestCode)
        {
            case 1://地图设置修改返回
                // A result without an Intent is ignored, so the settings are not re-read.
                if(intent==null) return;
                mapSettingChanged();
                break;
        }
    }
    private void mapSettingChanged(){//地图参数修改
        // Each flag is compared with userConfig; only a changed flag triggers work, turning one on
        // restarts polling or reloads channels, and turning one off removes its markers.
        if(mLocMarker!=null)
            mLocMarker.setVisible(userConfig.isShowMe());
        /*
         * 用户信息显示修改
         */
        if(isShowUser !=userConfig.isShowUser())//显示用户信息改变
        {
            isShowUser =userConfig.isShowUser();
            if(isShowUser)//开启显示
            {
                // timerUnit comes first because timerInit does nothing while a Timer exists.
                timerUnit();
                timerInit();
            }else //关闭显示
            {
                // Polling may continue for devices; the task checks isShowUser on each run, so no
                // user requests are sent.
                removeAllUserMarker();
            }
        }
        /*
         * 设备信息显示修改
         */
        if(isShowDevice !=userConfig.isShowDevice())//显示设备信息改变
        {
            isShowDevice=userConfig.isShowDevice();
            if(isShowDevice)//开启显示
            {
                timerUnit();
                timerInit();
            }else //关闭显示
            {
                removeAllDeviceMarker();
            }
        }
        /*
         * 通道信息显示修改
         */
        if(isShowChannel !=userConfig.isShowChannel())//显示通道信息改变
        {
            isShowChannel=userConfig.isShowChannel();
            // channelInit reloads only because removeAllChannel emptied the array when channels
            // were turned off.
            if(isShowChannel)//开启显示
                channelInit();
            else //关闭显示
                removeAllChannel();
        }

        /*
         * 聚合
         */
        mClusterOverlay.assignClusters();


    }
    private void removeAllChannel(){
        // The loop ends only because each removeRegionItem call deletes the entry at index 0,
        // which happens when the overlay reports the item removed.
        while (channelRegionItemSparseArray.size()>0)
        {
            removeRegionItem(2, channelRegionItemSparseArray.keyAt(0));
        }
    }
    private void removeAllUserMarker(){
        while (userRegionItemSparseArray.size()>0)
        {
            removeRegionItem(4, userRegionItemSparseArray.keyAt(0));
        }
    }
    private void removeAllDeviceMarker(){
        while (deviceRegionItemSparseArray.size()>0)
        {
            removeRegionItem(1, deviceRegionItemSparseArray.keyAt(0));
        }
    }
    /**
     * Type codes match node types: 1 device, 2 channel, 4 user; any other code does nothing.
     */
    private void removeRegionItem(int markerType,int objectid){
        SparseArray<RegionItem> sparseArray=null;
        switch (markerType)
        {
            case 1://device
                sparseArray=deviceRegionItemSparseArray;
                break;
            case 2://channel;
                sparseArray=channelRegionItemSparseArray;
                break;
            case 4://user
                sparseArray=userRegionItemSparseArray;
                break;
            default: return;
        }
        RegionItem regionItem=sparseArray.get(objectid);
        if(regionItem==null) return;
        // The node list and the array are cleared only when the overlay confirms removal, so all
        // three stay in step.
        if(mClusterOverlay.removeItem(regionItem))
        {
            mAllNodes.remove(regionItem.getNode());//移除链表数据
            sparseArray.remove(objectid);
        }
    }

    @Override
    public void onSearch(int position) {
        Node node=null;
        try{
          node=mAllNodes.get(position);
        }catch (IndexOutOfBoundsException e){

        }
        if(node==null){
            ToastUtil.showToast(mContext,"抱歉！未找到数据！");
            return;
        }
        String value=node.getId();
        if (value.indexOf("-")<0) return;
        // The object id is the part before the dash, e.g. "8-1" gives device 8 looked up below.
        int id= Integer.parseInt(value.split("[-]")[0]);
        SparseArray<RegionItem> sparseArray=null;
        switch (node.getType()){
            case 1:
                sparseArray=deviceRegionItemSparseArray;
                break;
            case 2:
                sparseArray=channelRegionItemSparseArray;
                break;
            case 4:
                sparseArray=userRegionItemSparseArray;
                break;
            default:return;
        }
        // An id with no region item, such as one already removed, returns without moving the
        // camera.
        final RegionItem regionItem=sparseArray.get(id);
        if(regionItem!=null)
        {
            // Centers on the item at zoom 17.
            CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLngZoom(regionItem.getPosition(),17f);
            aMap.moveCamera(cameraUpdate);
        }else
        {
            return;
        }
        // The marker is fetched 300 ms after the camera move rather than at once; if the item
        // still has no marker then, nothing is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Marker marker=regionItem.getMarker();
                if(marker!=null){
                    jumpPoint(marker);
                    marker.showInfoWindow();
                    showAlert(regionItem.getNode());
                }
            }
        },300);
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItemList) {
        if (clusterItemList.size()==1)
        {
            RegionItem regionItem=(RegionItem)clusterItemList.get(0);
            marker.setInfoWindowEnable(true);
            marker.showInfoWindow();
            Node node=regionItem.getNode();
            if(node!=null)
                showAlert(node);
        }else
        {
            // The bounds cover every item in the cluster, and the zero padding fits them edge to
            // edge.
            LatLngBounds.Builder builder=new LatLngBounds.Builder();
            for(ClusterItem clusterItem:clusterItemList){
                builder.include(clusterItem.getPosition());
            }
            final LatLngBounds latLngBounds=builder.build();//可视区域
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
        }
    }

    /**
     * One map caches both single-item icons, keyed by drawable resource id, and the three cluster
     * circles, keyed 2, 3 and 4.
     */
    private Map<Integer,Drawable> mBackDrawAbles=new HashMap<>();
    @Override
    public Drawable getDrawAble(int clusterNum,Cluster cluster) {
        // This size is passed as the radius, so cluster circles are twice it across.
        int size=Common.dip2px(mContext, 60f);
        // Drawables are cached: a single item by its type's icon id, 2 for 2–4 items, 3 for 5–9
        // and 4 for 10 or more. Alpha rises with the tier (159, 199, 235).
        if(clusterNum==1){
            RegionItem regionItem = (RegionItem)cluster.getClusterItems().get(0);
            // The icon depends on node type and device type; for user nodes the device type slot
            // holds the session id, as set in returnPosition.
            int imageId = Common.getImageIdByDeviceType(regionItem.getNode().getType(),regionItem.getNode().getDeviceType());
            Drawable drawable=mBackDrawAbles.get(imageId);
            if(drawable==null){
                drawable =mContext.getResources().getDrawable(imageId);
                mBackDrawAbles.put(imageId,drawable);
            }
            return drawable;
        }

        else if(clusterNum < 5){//普通等级
            Drawable drawable=mBackDrawAbles.get(2);
            if(drawable==null){
                drawable=new BitmapDrawable(null,drawCircle(size, Color.argb(159, 210, 154, 6)));
                mBackDrawAbles.put(2,drawable);
            }
            return drawable;
        }else if(clusterNum < 10){
            Drawable drawable=mBackDrawAbles.get(3);
            if(drawable==null){
                drawable=new BitmapDrawable(null,drawCircle(size, Color.argb(199, 217, 114, 0)));
                mBackDrawAbles.put(3,drawable);
            }
            return drawable;
        }else{
            Drawable drawable=mBackDrawAbles.get(4);
            if(drawable==null){
                drawable=new BitmapDrawable(null,drawCircle(size, Color.argb(235, 215, 66, 2)));
                mBackDrawAbles.put(4,drawable);
            }
            return drawable;
        }
    }
    private Bitmap drawCircle(int radius, int color) {
        // The bitmap side is twice the radius, e.g. 60 dp at a density of 2 gives radius 120 px
        // and a 240 by 240 bitmap.
        int size=radius*2;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(0, 0, size, size);
        paint.setColor(color);
        // 保证是个圆
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }
    /**
     * 用户上线
     * @param userid
     * @param sessionid
     */
    public void userOnline(int userid,int sessionid)
    {
        // Does nothing while users are hidden; otherwise asks for one position with type 0, the
        // user id and the session id in the URL path.
        if(!isShowUser) return;
        String url = String.format("http://%s:%d/location/requestGetPosition/%d/%d/%d",serverip,MainActivity.webPort,0,userid,sessionid);//地址带有参数
        OkHttpClient client = new OkHttpClient();/*开启请求网络连接客户端*/
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            //异步
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed on the handler's thread so the marker is added there.
                final String data = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnReturnUserPosition(data);
                    }
                });
            }
        });
    }

    /**
     * 用户下线
     * @param userid
     * @param sessiond
     */
    public void userOffline(int userid,int sessiond){
        // Removes the user's marker by user id; the session id is not used.
        if(!isShowUser) return;
        removeRegionItem(4,userid);
    }
    private void OnReturnUserPosition(final String data)
    {
        LogUnti.i("OnReturnUserPosition:data="+data);
        // An empty body is ignored; the text "null" parses to a null Position and returns below.
        if(data==null||data.equals("")) return;
        ObjectMapper objectMapper =new ObjectMapper();
        try {
            Position position=objectMapper.readValue(data,Position.class);
            if(position==null) return;
            returnPosition(1,position,false);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        } catch (JsonMappingException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }
    public void returnPosition(int type,Position position,boolean bool){
        // A zero latitude or longitude means no position, so nothing is added or moved.
        if(position.getLat()==0||position.getLon()==0) return;
        // Type 0 is a user position, type 1 a device position; other types are ignored.
        if(position.getType()==0)
        {
            String id=position.getObjectid()+"-4";
            UserBean user= StaticData.getUserBeanById(id);
            if(user==null) return;
            // Offline users, with session id 0, and the current user, shown by the own-location
            // marker, get no marker.
            if(user.getSessionid()==0) return;
            if(position.getObjectid()==MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyUserid()) return;
            RegionItem regionItem=userRegionItemSparseArray.get(position.getObjectid());
            // An item that already exists only gets its position updated; no second node or
            // overlay item is added.
            if(regionItem!=null)
            {
                regionItem.setmLatLng(new LatLng(position.getLat(),position.getLon()));
                return;
            }
            Node node=new Node();
            node.setId(id);
            node.setType(4);
            node.setName(user.getName());
            // The session id is stored in the device type slot, which getDrawAble uses to pick the
            // icon.
            node.setDeviceType(user.getSessionid());
            node.setObject(user);
            node.setObj_id(position.getObjectid());

            LatLng latLng=new LatLng(position.getLat(),position.getLon());
            regionItem=new RegionItem(latLng);
            regionItem.setNode(node);
            regionItem.setTitle(node.getName());
            // The array, the search list and the overlay are filled together so removeRegionItem
            // can undo all three.
            userRegionItemSparseArray.put(position.getObjectid(),regionItem);
            mAllNodes.add(node);
            mClusterOverlay.addClusterItem(regionItem);
        }else if(position.getType()==1)
        {
            String id=position.getObjectid()+"-1";
            final RegionItem regionItem=deviceRegionItemSparseArray.get(position.getObjectid());
            if(regionItem!=null){
                regionItem.setmLatLng(new LatLng(position.getLat(),position.getLon()));
                return;
            }
            // Devices come from the static cache; an unknown id only toasts the name found by the
            // monitor module, or a not-found message, and adds no marker.
            SparseArray<Device> devices=StaticData.getDevices();
            Device device=devices.get(position.getObjectid());
            if(device==null) {
                Device device1=MyHCVSA.getHCVSA().getMonitorMoudle().FindDevice(position.getObjectid());
                if(device1!=null){
                    ToastUtil.showToast(mContext,"查找的设备名称="+device1.getName());
                }else
                ToastUtil.showToast(mContext,"没有设备信息！");
                return;
            }else
            {
                Node node=new Node();
                node.setId(id);
                node.setType(1);
                node.setName(device.getName());
                node.setDeviceType(device.getDevice_type());
                node.setObject(device);
                node.setObj_id(position.getObjectid());

                LatLng latLng=new LatLng(position.getLat(),position.getLon());
                RegionItem regionItem1=new RegionItem(latLng);
                regionItem1.setNode(node);
                regionItem1.setTitle(node.getName());
                deviceRegionItemSparseArray.put(position.getObjectid(), regionItem1);
                mAllNodes.add(node);
                mClusterOverlay.addClusterItem(regionItem1);
            }
        }
    }
    /**
     * Called from the Timer thread; 0 requests user positions and 1 device positions, with the ids
     * joined by commas.
     */
    private void requestPosition(int type){//0-用户；1-设备；
        String objectids="";
        switch (type)
        {
            case 0://请求用户位置
                List<UserBean> userBeans=StaticData.getUserBeans();
                // Only online type-4 users with a dashed id are sent, e.g. ids "12-4" and "30-4"
                // with live sessions give "12,30,".
                for(int i=0;i<userBeans.size();i++)
                    if(userBeans.get(i).getType()==4&&userBeans.get(i).getSessionid()>0
                            &&userBeans.get(i).getId().indexOf("-")>=0)
                        objectids += Integer.parseInt(userBeans.get(i).getId().split("[-]")[0]) + ",";
                break;
            case 1://请求设备位置
                SparseArray<Device> devices=StaticData.getDevices();
                // Every cached device id is sent, in the SparseArray's key order.
                for(int i=0;i<devices.size();i++)
                    objectids += devices.keyAt(i)+",";
                break;
            default:return;
        }
        // Strips the trailing comma, e.g. "5," becomes "5"; with no ids the string stays empty.
        if(objectids.length()>=2)
            objectids=objectids.substring(0, objectids.length()-1);
        // The map's top-left corner gives the minimum longitude and maximum latitude, and the
        // bottom-right corner the maximum longitude and minimum latitude, so only the visible area
        // is requested.
        Projection projection=aMap.getProjection();//地图投影

        LatLng leftLatlng=projection.fromScreenLocation(new Point(0,0));

        LatLng rightLatlng=projection.fromScreenLocation(new Point(mapView.getRight(),mapView.getBottom()));

        String url = String.format("http://%s:%d/location/getPositions",serverip,MainActivity.webPort);//地址带有参数
        OkHttpClient client = new OkHttpClient();/*开启请求网络连接客户端*/
        FormBody formBody = new FormBody.Builder()
                .add("type",String.valueOf(type))
                .add("objectids",objectids)
                .add("minLon",String.valueOf(leftLatlng.longitude))
                .add("maxLon",String.valueOf(rightLatlng.longitude))
                .add("minLat",String.valueOf(rightLatlng.latitude))
                .add("maxLat",String.valueOf(leftLatlng.latitude))
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            //异步
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnReturnPositions(data);
                    }
                });
            }
        });
    }
    private void OnReturnPositions(final String data)
    {
        LogUnti.d("OnReturnPositions"+data);
        // An empty body or the text "null" means no positions.
        if(data==null||data.equals("")||data.equals("null")) return;
        ObjectMapper objectMapper =new ObjectMapper();
        try {
            // Parsed as a list of maps whose values are strings converted below; a conversion
            // error is not among the caught types.
            List list =objectMapper.readValue(data,List.class);
            for(int i=0;i<list.size();i++)
            {
                Map map =(Map) list.get(i);
                Position position=new Position();
                final int addtime = Integer.parseInt((String) map.get("addtime"));
                final String latstr = (String) map.get("lat");
                final String lonstr = (String) map.get("lon");
                final String type = (String) map.get("type");
                final String objectid = (String) map.get("objectid");
                position.setType(Integer.parseInt(type));
                position.setObjectid(Integer.parseInt(objectid));
                position.setAddtime(addtime);
                position.setLat(Double.parseDouble(latstr));
                position.setLon(Double.parseDouble(lonstr));
                // Each entry is merged through returnPosition, which moves a known marker or adds
                // a new one.
                returnPosition(1,position,false);
            }
        } catch (JsonParseException e) {
            LogUnti.e("转换错误！");
            e.printStackTrace();
            return;
        } catch (JsonMappingException e) {
            LogUnti.e("转换错误！");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            LogUnti.e("转换错误！");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Called by the bus, registered in onCreateView, when a user-online event is posted.
     */
    @Subscribe
    public void OnUserOnline(UserOnline online){
        User user =online.getUser();
        if(user==null) return;
        userOnline(user.getId(),user.getSessionid());
    }
    @Subscribe
    public void OnUserOffline(UserOffline offline)
    {
        // A missing user ends here; otherwise the user's marker is removed by id.
        User user =offline.getUser();
        if(user==null) return;
        userOffline(user.getId(),user.getSessionid());
    }

}
