/*
 * Shared integer codes and paths for the app: user call states, right bit flags, bit-rate and
 * definition levels, file-session notification codes, storage paths, main-screen fragment ids,
 * display and layout selectors, hardware and channel type codes, and answer and talk modes.
 * Common.getDefinitionByCodeRate and Common.getImageIdByDeviceType read the definition and type
 * codes, and two arrays group hardware types into lists.
 */
package com.pelrivex.common;

import android.os.Environment;

public class MyConstant {

	// ! 用户状态宏
	// 空闲状态
	public static final int USER_AV_STATUS_FREE = 0;
	// 自己正在音频
	public static final int USER_AV_STATUS_AUDIO = 1;
	// 自己正在视频
	public static final int USER_AV_STATUS_VIDEO = 2;
	// 音频请求忙
	public static final int USER_AV_STATUS_AUDIO_CALL = 3;
	// 视频请求忙
	public static final int USER_AV_STATUS_VIDEO_CALL = 4;
	// 音频应答忙
	public static final int USER_AV_STATUS_AUDIO_MYCALL = 5;
	// 视频应答忙
	public static final int USER_AV_STATUS_VIDEO_MYCALL = 6;

	/**
	 * Each right flag below is a distinct single bit, so several fit in one int and any one can be
	 * tested with a bitwise AND; for example VIDEO_VIEW | PTZ_CTRL is 0x00030000.
	 */
	public static final int BC_VOICE = 0x04000000;

	public static final int VOICE_TALK = 0x02000000;

	public static final int REMOTE_CONFIG = 0x00800000;

	public static final int ACCESS_CTRL_ALARM = 0x01000000;

	public static final int LOG_VIEW = 0x00400000;

	public static final int ALARM_CTRL = 0x00100000;

	public static final int MATRIX_CTRL = 0x00200000;

	public static final int PTZ_CTRL = 0x00020000;

	public static final int VIDEO_VIEW = 0x00010000;

	public static final int APP_EDITTION = 0x40;

	public static final int VIDEO_DOWNLOAD = 0x00080000;

	public static final int VIDEO_PLAYBACK = 0x00040000;

	public static final int CONMMAND_RIGHT = 0x8;

	public static final int MEETING_RIGHT = 0x2;

	public static final int MESSENGER_RIGHT = 0x4;

	// -----------------定义码流值-----------------
	public static final int VIDEO_CODE_RATE_LOW = 128;
	public static final int VIDEO_CODE_RATE_MIDDLE = 512;
	public static final int VIDEO_CODE_RATE_HIGH = 1024;

	// -----------------定义画质-----------------
	public static final int VIDEO_DEFINITION_NO_VIDEO = -1;
	public static final int VIDEO_DEFINITION_SUPER = 3;
	public static final int VIDEO_DEFINITION_HIGH = 2;
	public static final int VIDEO_DEFINITION_STANDARD = 1;
	public static final int VIDEO_DEFINITION_SPEED = 0;

	// -----------------定义视频向服务器发送什么命令--open或是test----------------
	public static final int SEND_COMMAND = 1;

	// ！定义client发送会话连接错误时的通知码
	public static final int FILE_SESSION_CONNECTING_SERVER = 0x1;
	public static final int FILE_SESSION_CONNECTING_PROXY = 0x2;
	public static final int FILE_SESSION_SEND_BREAK = 0x3;
	public static final int FILE_SESSION_SEND_PERCENT = 0x4;
	public static final int FILE_SESSION_SEND_OVER = 0x5;
	public static final int FILE_SESSION_CONNECTING_SERVER_TIMEOUT = 0x6;

	// -----------------文件路径--------------------
	public static final String FILE_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/PelriVex";
	public static final String PIC_PATH =MyConstant.FILE_PATH+"/picture";

	// -----------------mainActivity切换界面的flag--------------------
	public static final int FRAGMENT_NEWS = 1;
	public static final int FRAGMENT_MONITOR = 2;
	public static final int FRAGMENT_CONTACT = 3;
	public static final int FRAGMENT_MEETING = 4;
	public static final int FRAGMENT_SETTING = 5;
	public static final int FRAGMENT_PHONE_DB = 6;
	public static final int FRAGMENT_PTT = 7;
	public static final int FRAGMENT_MAP = 8;
    public static final int FRAGMENT_BROADCAST = 9;

	// ---------- 视频预览界面的标识 ----------
	public static final int VIDEO_DISPLAY_TYPE0 = 0;
	public static final int VIDEO_DISPLAY_TYPE1 = 1;
	
	// ------------- 视频动作标识 --------------
	public static final int USER_ACTION_OPEN_CHANNEL = 1;
	public static final int USER_ACTION_VIDEO_REPLAY = 2;

	
	// ------------- 定义视频播放界面排列方式 -----------------

	public static final int USER_SCREEN_LAYOUT0 = 0;
	public static final int USER_SCREEN_LAYOUT1 = 1;
	public static final int USER_SCREEN_LAYOUT2 = 2;
	
	// -----------------硬件类型--------------------
	public static final int HARDWARE_EMBEDDED_DVR = 0;
	public static final int HARDWARE_EMBEDDED_NVR = 1;
	public static final int HARDWARE_GUN_IPC = 2;
	public static final int HARDWARE_PIN_DVR = 5;
	public static final int HARDWARE_PC_DVR = 7;
	public static final int HARDWARE_PC_NVR = 8;
	public static final int HARDWARE_V_DVS = 9;
	public static final int HARDWARE_BALL_IPC = 3;
	public static final int HARDWARE_HEMISPHERE_IPC = 4;
	public static final int HARDWARE_ALARM_HOST = 6;
	public static final int HARDWARE_DECODER = 10;
	public static final int HARDWARE_SZ_ZJT = 16;
	public static final int HARDWARE_MN_ZJT = 17;
	public static final int HARDWARE_INTERPHONE = 18;
	public static final int HARDWARE_IP_BROADCAST = 19;
	public static final int HARDWARE_CAR = 20;
	// -----------------用户分类值------------------
	public static final int USER_TYPE_0 = 0;
	public static final int USER_TYPE_1 = 1;
	// -----------------通道类型------------------
	public static final int CHANNEL_DEVICE_AV = 2;
	// 本地输出视音频通道
	public static final int HARDWARE_VIRTUAL_CHANNEL = 15;
	//输出通道
    public static final int HARDWARE_OUT_BNC = 11;
	/**
	 * 11..14 are also case labels in Common.getImageIdByDeviceType.
	 */
	public static final int HARDWARE_OUT_VGA = 12;
	public static final int HARDWARE_OUT_DVI = 13;
	public static final int HARDWARE_OUT_HDMI = 14;
	public static final int MAP_LOCATION_MAXIMUM_TIMEOUT = 60;

    // -----------------定义现场应答方式的全局变量--------------------
    public static final int CONFIG_RESPONSE_HAND = 0;
    public static final int CONFIG_RESPONSE_AUTO = 1;

    // -----------------定义现场对讲方式的全局变量--------------------
    public static final int CONFIG_TALK_TYPE_DUPLEX = 0;
    public static final int CONFIG_TALK_TYPE_SIMPLEX = 1;
    
    // -----------------支持的设备类型列表--------------------
    public static final int[] ARRAY_SUPORT_DEVICE_TYPE = new int[] {
            HARDWARE_EMBEDDED_DVR, HARDWARE_EMBEDDED_NVR, HARDWARE_GUN_IPC,
            HARDWARE_BALL_IPC, HARDWARE_HEMISPHERE_IPC, HARDWARE_PIN_DVR, HARDWARE_PC_DVR,
            HARDWARE_PC_NVR, HARDWARE_CAR
    };

    /**
     * The four IPC types include HARDWARE_PIN_DVR, which getImageIdByDeviceType also gives the gun
     * icon.
     */
    public static final int[] ARRAY_TYPE_IPC = new int[] {
        HARDWARE_GUN_IPC, HARDWARE_BALL_IPC,
        HARDWARE_HEMISPHERE_IPC, HARDWARE_PIN_DVR
    };
}
