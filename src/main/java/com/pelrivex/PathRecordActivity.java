/*
 * Shows one object's historical track on an AMap map and can replay it. The start and stop fields
 * default to the last 24 hours and are changed through two date pickers. Search sends the object
 * id and the range in seconds to an HTTP endpoint. The JSON reply is parsed into Position objects,
 * and consecutive points with identical coordinates are dropped. The result is drawn as a blue
 * polyline with start, end and moving role markers. Start runs a TraceRePlay on a thread pool that
 * moves the role marker point by point. The replay looks up each point's timestamp in mPositions,
 * which shares its indices with mOriginLatLngList.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.util.TraceRePlay;
import com.pelrivex.view.CustomDatePicker;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.Position;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PathRecordActivity extends Activity implements View.OnClickListener,AMap.OnMapLoadedListener{
    private MapView mapView;
    private AMap aMap;
    private TitleBarView mTitleBarView;
    private Menu menu;
    private PopupMenu popupMenu;
    private Button btnStart;
    /**
     * Built from mPositions in the same order, so replay index i always matches mPositions.get(i).
     */
    private List<LatLng> mOriginLatLngList;
    private List<Position> mPositions;  //保存每次选定的节点
    private TextView timeStartText;
    private TextView timeStopText;
    /**
     * Held in milliseconds and divided by 1000 only when the search request is built.
     */
    private long startTime;
    private long stopTime;
    private CustomDatePicker timeStartDatePicker,timeStopDatePicker;
    private Polyline mOriginPolyline;
    private Marker mOriginStartMarker;
    private Marker mOriginEndMarker;
    private Marker mOriginRoleMarker;
    private TraceRePlay mRePlay;
    private ExecutorService mThreadPool;
    /**
     * Formats addtime values, which the code treats as seconds and multiplies by 1000 before
     * formatting.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    private String oName;
    private int oId,type,position_type;
    private Button btnSearch;
    /**
     * Raw coordinate strings of the last kept point, used to skip a following point at the same
     * place.
     */
    String lastLonString = "";
    String lastLatString = "";
    /**
     * Read from the "userInfo" preferences and empty if nothing was stored there.
     */
    private String serverip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_record);
        // The order matters: init uses the title bar found by findView, and initDatePicker writes
        // into the time text views found there too.
        findView();
        init();
        popupMenuInit();
        initDatePicker();
        mapInit(savedInstanceState);
    }
    /**
     * Besides closing the screen, shutdownNow interrupts any replay task still running on the
     * pool.
     */
    public void onBackClick(View v) {
        finish();
        if (null != mThreadPool) {
            mThreadPool.shutdownNow();
        }
    }
    //管理Activity
    @Override
    protected void onResume() {
        MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
        // MapView needs the activity's resume, pause and destroy calls passed on to it.
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mThreadPool) {
            mThreadPool.shutdownNow();
        }
    }
    private void findView() {
        mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        timeStartText = (TextView) findViewById(R.id.timeStartText);
        timeStopText = (TextView) findViewById(R.id.timeStopText);
        btnStart.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        timeStartText.setOnClickListener(this);
        timeStopText.setOnClickListener(this);
    }
    private void init(){
        serverip = getSharedPreferences("userInfo",MODE_PRIVATE)
                .getString("serverip","");

        Intent intent = getIntent();
        // A missing id leaves oId at 0, which makes the search click do nothing because it
        // requires oId > 0.
        oId = intent.getIntExtra("id",0);
        type = intent.getIntExtra("type",0);
        position_type = intent.getIntExtra("position_type",0);
        // position_type becomes the type segment of the request URL. The separate type field only
        // chooses the car or walk icon.
        oName = intent.getStringExtra("name");
        mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE, View.INVISIBLE);
        mTitleBarView.setTitleText(R.string.pathRecord);
        // The pool size scales with the CPU count; for example, 4 cores give 4 * 2 + 3 = 11
        // threads. Each Start press submits one more replay task to it.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 3);
    }

    private void initDatePicker(){
        stopTime = System.currentTimeMillis();
        // The default range is the 24 hours before now: 24*3600*1000 = 86,400,000 ms, which fits
        // in int arithmetic before widening.
        startTime = stopTime -24*3600*1000;
        SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
        String start = minuteFormat.format(new Date(startTime));
        String stop = minuteFormat.format(new Date(stopTime));
        timeStartText.setText(start);
        timeStopText.setText(stop);

        // Each picker allows times from 2010-01-01 00:00 up to the moment it was created. The
        // String callback updates the text field, and the long callback stores the time and runs
        // checkTime, which only shows a warning.
        timeStartDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                timeStartText.setText(time);
            }

            @Override
            public void handle(long time) {
                startTime = time;
                checkTime();
            }
        }, "2010-01-01 00:00", stop,"请选择开始时间");
        timeStartDatePicker.showSpecificTime(true);
        timeStartDatePicker.setIsLoop(true);
        timeStopDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                timeStopText.setText(time);
            }
            @Override
            public void handle(long time) {
                stopTime = time;
                checkTime();
            }
        }, "2010-01-01 00:00", stop,"请选择结束时间");
        timeStopDatePicker.showSpecificTime(true);
        timeStopDatePicker.setIsLoop(true);
    }
    private boolean checkTime(){
        // Equal start and stop times are rejected as well, and a false result blocks the search.
        if(startTime>=stopTime){
            ToastUtil.showToast(this,"开始时间不能小于结束时间！");
            return false;
        }
        return true;
    }
    private void popupMenuInit(){
        popupMenu= new PopupMenu(this, findViewById(R.id.title_rel_right));
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.path_record_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                item.getItemId();
                return false;
            }
        });
        // The right title button opens the popup menu anchored at title_rel_right.
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
    }
    private void mapInit(Bundle savedInstanceState) {
        mapView = (MapView)findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        // The map is fetched and configured only once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            mapUISetting();
            aMap.setOnMapLoadedListener(this);
        }
    }
    private void mapUISetting() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setScaleControlsEnabled(true);
    }


    private void onReturnPathRecord(List<Position> list){
        // At least three points are needed: no points and one or two points each show a different
        // message. In both cases the earlier track stays on the map because the clear below is not
        // reached.
        if(list.size()<=0){
            ToastUtil.showToast(this,"没有符合要求的数据！");
            return;
        }else if(list.size()<=2){
            ToastUtil.showToast(this,"轨迹点位过少！");
            return;
        }
        mPositions = list;
        // Clearing removes every earlier polyline and marker before the new track is drawn.
        aMap.clear();
        mOriginLatLngList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            Position position = list.get(i);
            LatLng ll = new LatLng(position.getLat(), position.getLon());
            mOriginLatLngList.add(ll);
        }

        // The first point's time is in seconds; for example, addtime 1,000 becomes 1,000,000 ms
        // before it is formatted as the role marker's first snippet.
        long l = list.get(0).getAddtime();
        l = l*1000;
        String time = simpleDateFormat.format(new Date(l));
        LatLng start = mOriginLatLngList.get(0);
        LatLng end = mOriginLatLngList.get(mOriginLatLngList.size()-1);
        addOriginTrace(start, end, mOriginLatLngList, time);
    }


    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // Returns an empty builder result when no track is loaded. addOriginTrace only runs after
        // onReturnPathRecord has filled the list with at least three points.
        if (null == mOriginLatLngList) {
            return b.build();
        }
        for (int i = 0; i < mOriginLatLngList.size(); i++) {
            b.include(mOriginLatLngList.get(i));
        }
        return b.build();
    }

    private void startMove() {
        // Any running replay is stopped first, so two replays never move the same marker. With no
        // track loaded, rePlayTrace returns null and mRePlay becomes null.
        if (null != mRePlay) {
            mRePlay.stopTrace();
        }

        mRePlay = rePlayTrace(mOriginLatLngList, mOriginRoleMarker);
    }
    private void addOriginTrace(LatLng start,LatLng end,List<LatLng> list,String time) {
        mOriginPolyline = aMap.addPolyline(new PolylineOptions().color(Color.BLUE).addAll(list));
        mOriginStartMarker = aMap.addMarker(new MarkerOptions().position(start)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

        mOriginEndMarker = aMap.addMarker(new MarkerOptions().position(end)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

        try {
            // The camera is fitted to every track point with 50 px padding. A failure here is only
            // logged, and the track is still drawn.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapDescriptor bitmapDescriptor;
        // Object type 1 uses the car icon, and every other value uses the walk icon.
        if(type==1){
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car));
        }else{
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walk));
        }
        // The role marker starts on the first point with the object's name and first timestamp.
        // This is the marker that startMove later animates.
        mOriginRoleMarker = aMap.addMarker(new MarkerOptions().position(start)
                .title(oName)
                .snippet(time)
                .icon(bitmapDescriptor));
        mOriginRoleMarker.showInfoWindow();
    }
    private TraceRePlay rePlayTrace(List<LatLng> originLatLngList, final Marker updateMarker) {
        if (null == originLatLngList) {
            return null;
        }

        // The step value passed to TraceRePlay depends on the point count n. Below 200 it is 100.
        // From 200 to 500 it is 10000/n, for example 250 gives 40. Above 500 it is 20000/n, for
        // example 1000 gives 20. Integer division keeps n * step near 10000 or 20000 for longer
        // tracks.
        int duration = 0;
        if (originLatLngList.size() < 200) {
            duration = 100;
        } else {
            if (originLatLngList.size() >= 200 && originLatLngList.size() <= 500) {
                duration = 10000/originLatLngList.size();
            } else {
                duration = 20000/originLatLngList.size();
            }
        }

        TraceRePlay replay = new TraceRePlay(originLatLngList, duration, new TraceRePlay.TraceRePlayListener() {

            @Override
            public void onTraceUpdating(LatLng latLng,int position) {
                // position indexes mPositions, which stays aligned with the replayed list. The
                // snippet then shows the timestamp of the point the marker has just reached.
                if (null != updateMarker) {
                    updateMarker.setPosition(latLng);
                    long l = mPositions.get(position).getAddtime();
                    l = l*1000;
                    String time = simpleDateFormat.format(new Date(l));
                    updateMarker.setSnippet(time);
                    updateMarker.showInfoWindow();
                }
            }

            @Override
            public void onTraceUpdateFinish() {
            }
        });

        // The replay runs on the pool. The returned object lets startMove and the search click
        // stop it.
        mThreadPool.execute(replay);
        return replay;
    }

    @Override
    public void onMapLoaded() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnStart:
                startMove();
                break;
            case R.id.timeStartText:
                timeStartDatePicker.show(timeStartText.getText().toString());
                break;
            case R.id.timeStopText:
                timeStopDatePicker.show(timeStopText.getText().toString());
                break;
            case R.id.btnSearch:
                // The current replay is stopped before a new query, so it does not keep moving a
                // marker over a track that is about to be cleared.
                if(mRePlay != null){
                    mRePlay.stopTrace();
                }
                // Nothing happens when the range is invalid or no object id was given.
                // Milliseconds are divided down to whole seconds and cast to int for the URL.
                if(checkTime()&&oId>0) {
                    getHistoricalPositions(position_type, oId, (int) (startTime / 1000), (int) (stopTime / 1000));
                }
                break;
        }
    }
    private void getHistoricalPositions(int type, int objectId, int timeStart, int timeStop){
        // The URL path holds the type, object id, start and stop, all as integers. The port comes
        // from the static MainActivity.webPort.
        String urlString = String.format("http://%s:%d/location/getHistoricalPositions/%d/%d/%d/%d", serverip, MainActivity.webPort,type,objectId,timeStart,timeStop);
        LogUnti.d("url="+ urlString);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlString).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(PathRecordActivity.this, "获取数据出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread. Parsing and drawing are then
                // posted to the UI thread because they touch views and the map.
                final String resultStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnReturnHistorcicalPositions(resultStr);
                    }
                });
            }
        });
    }
    //处理getHistoricalPositions函数返回的数据
    private void OnReturnHistorcicalPositions(String responseStr){
        // A null or empty body is reported as "no matching data" without being parsed.
        if(responseStr==null || responseStr.equals("")){
            ToastUtil.showToast(this, "没有符合要求的数据！");
            return;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // These options relax JSON parsing so that single quotes and raw control characters
            // inside strings are accepted.
            objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
            // The reply is expected to be a JSON array of objects. Each object is read as a map of
            // string fields named lat, lon, type, objectid and addtime.
            List<Map> resultValue = objectMapper.readValue(responseStr, List.class);
            List<Position> list = new ArrayList<>();
            lastLonString = "";//每次查询重新比较，不与上次查询的最后一点比较
            lastLatString = "";
            for (int i=0;i<resultValue.size();i++){
                Map<String,String> positionMap = resultValue.get(i);
                Position position = new Position();
                String lat = positionMap.get("lat");
                String lon = positionMap.get("lon");
                String type =positionMap.get("type");
                String objectid = positionMap.get("objectid");
                String addtime = positionMap.get("addtime");
                // Only neighbouring repeats are skipped: points A, A, B, A become A, B, A. The
                // comparison uses the raw strings, so "1.0" and "1" count as different places.
                if(lon.equals(lastLonString) && lat.equals(lastLatString)){ //相邻两个位置的经纬度一样，则不保存这个位置
                    continue;
                }else{  //保存经纬度，区分相邻两个位置的经纬度不一样的情况
                    lastLonString=lon;
                    lastLatString=lat;
                }
                position.setType(Integer.parseInt(type));
                position.setObjectid(Integer.parseInt(objectid));
                position.setAddtime(Integer.parseInt(addtime));
                position.setLat(Double.parseDouble(lat));
                position.setLon(Double.parseDouble(lon));
                list.add(position);
            }
            // The size check in onReturnPathRecord runs after duplicates are removed. A reply
            // whose points all sit at one place therefore counts as a single point.
            onReturnPathRecord(list);
        } catch (JsonParseException e) {
            ToastUtil.showToast(this, "获取数据出错1");
            LogUnti.e("转换错误！");
            e.printStackTrace();
        }catch (JsonMappingException e){
            ToastUtil.showToast(this, "获取数据出错2");
            LogUnti.e("转换错误！");
            e.printStackTrace();
        }catch (IOException ex){
            ToastUtil.showToast(this, "获取数据出错3");
            LogUnti.e("转换错误！");
            ex.printStackTrace();
        }
    }
}
