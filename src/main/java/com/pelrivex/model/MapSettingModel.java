/*
 * Converts the integer location-mode codes kept in settings to AMap location modes, and lazily
 * builds the spinner items and adapter that offer those modes. The item list and the adapter are
 * each created once per instance, and the adapter wraps the same list that getLocationModeList
 * returns. The action constant names the broadcast that announces changed map settings, which
 * LocationService registers for.
 */
package com.pelrivex.model;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.amap.api.location.AMapLocationClientOption;
import com.pelrivex.R;
import com.pelrivex.common.SpinnerItem;

import java.util.ArrayList;

public class MapSettingModel{
    /**
     * LocationService's receiver for this action reads the "isLocationEnable", "locationMode" and
     * "locationInterval" extras.
     */
    public static final String BROADCAST_MAP_SETTING_CHANGED="com.pelrivex.map.settingChanged";


    /**
     * These codes are stored in settings and used as the SpinnerItem ids; getLocationMode maps
     * each one to an AMap enum value.
     */
    public static final int LOCATION_MODE_BATTERY_SAVING=0;
    public static final int LOCATION_MODE_DEVICE_SENSORS=1;
    public static final int LOCATION_MODE_HIGHT_ACCURACY=2;

    private Context mContext;
    private ArrayAdapter<SpinnerItem> locationModeAdapter;
    private ArrayList<SpinnerItem> locationModeList;

    public MapSettingModel(Context context){
        mContext=context;
    }

    /**
     * 将int类型的位置模式转为AMapLocationMode模式
     */
    public static AMapLocationClientOption.AMapLocationMode getLocationMode(int locationMode){
        // Any unknown code falls back to Battery_Saving, so 7 gives the same mode as 0.
        switch (locationMode){
            case LOCATION_MODE_BATTERY_SAVING:
                return AMapLocationClientOption.AMapLocationMode.Battery_Saving;
            case LOCATION_MODE_DEVICE_SENSORS:
                return AMapLocationClientOption.AMapLocationMode.Device_Sensors;
            case LOCATION_MODE_HIGHT_ACCURACY:
                return AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
            default:
                return AMapLocationClientOption.AMapLocationMode.Battery_Saving;
        }
    }


    /**
     * 获取定位模式下拉列表项数据
     */
    public ArrayList<SpinnerItem> getLocationModeList(){
        // Items are added in code order 0, 1, 2, so a spinner position equals its mode code.
        if(locationModeList==null){
            locationModeList=new ArrayList<>();
            locationModeList.add(new SpinnerItem(LOCATION_MODE_BATTERY_SAVING,"低功耗模式"));
            locationModeList.add(new SpinnerItem(LOCATION_MODE_DEVICE_SENSORS,"仅设备模式"));
            locationModeList.add(new SpinnerItem(LOCATION_MODE_HIGHT_ACCURACY,"高精度模式"));
        }
        return locationModeList;
    }

    /**
     * 获取定位下拉列表适配器
     */
    public ArrayAdapter<SpinnerItem> getLocationModeAdapter(){
        // Created on first call with the constructor's context, over the cached item list.
        if(locationModeAdapter==null){
            locationModeAdapter=new ArrayAdapter<>(mContext, R.layout.common_my_spinner,getLocationModeList());
            locationModeAdapter.setDropDownViewResource(R.layout.common_my_spinner_item);
        }
        return locationModeAdapter;
    }


}
