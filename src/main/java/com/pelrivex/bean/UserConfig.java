/*
 * Stores one user's settings as a Serializable object. The settings cover video monitoring, audio,
 * the database server link, push-to-talk and broadcast targets, chat mode, and location display.
 * Each field has a plain getter and setter with no range checks, so any int or boolean passed in
 * is kept as is. Fields without an initializer start at 0 or false. The others start at the
 * defaults written beside them, and three of those defaults are -1.
 */
package com.pelrivex.bean;

import java.io.Serializable;

public class UserConfig implements Serializable {
	/**
	 * A fixed id keeps serialized copies matched to this class by this number rather than by an id
	 * computed from its members.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * currentCodeRate and currentCameraDeflection have no initializer, so a new instance starts
	 * both at 0.
	 */
	private int				currentCodeRate;			//监控时候的当前视频码率
	private int				currentCameraDeflection;	//监控时候的当前视频偏转角
	private int				currentCameraDefinition	= 0;// 0 =auto
	private int				currentCameraFacing	= 1;	// 0 =后置1=前置
	private int				monitorStreamType;		//监控时候的领导视频码流
	/**
	 * monitorDisplayType and decodeType both start at 1 rather than the int default of 0.
	 */
	private int				monitorDisplayType		= 1;	// 显示类型0=screen,1=realsize
	private int				decodeType				= 1;	// h264=0，mjpeg=1,
	private int				encodeType;				// 留待后用
	/**
	 * monitorPtzSpeed, monitorIsMute, responsePosition and talkTypePosition start at 0;
	 * monitorIsMute is an int flag, not a boolean.
	 */
	private int				monitorPtzSpeed;
	private int				monitorIsMute;
	private int				responsePosition;			// 响应模式PushToTalkView
	private int				talkTypePosition;			// 高清语音引擎的参数
	/**
	 * engineSamplesPerSecPosition and both volume fields start at -1, which is outside the 0-100
	 * range noted for the volumes. Nothing in this class replaces it, so -1 stays until a setter
	 * is called.
	 */
	private int				engineSamplesPerSecPosition	= -1;	// 音频引擎采样频率
	private int				audioCaptureVolume	= -1;		// 麦克风音量(0-100)
	private int				audioPlayVolume		= -1;		// 扬声器音量(0-100)
	private boolean			audioAEC				= true;	// 语音引擎

	/**
	 * The 9904 port is returned until setDbServerPort changes it; dbDeviceID has no initializer
	 * and starts at 0.
	 */
	private int				dbServerPort			= 9904;
	private int				dbDeviceID;
	private int				dbVideoSource			= 0;		//不同于currentCameraFacing

	/**
	 * PTTGroupType and BroadcastType both default to 3, and their object ids to 0, so both start
	 * with the same type and target.
	 */
	private int				PTTGroupType			= 3;		// 3，7抓屏.0=音频，1视频，2，图像；3对讲
	private int				PTTObjectId			= 0;
	private int				BroadcastType			= 3;		// 3，7抓屏.0=音频，1视频，2，图像；3对讲
	private int				BroadcastObjectId		= 0;

	/**
	 * chatMod has no initializer, so a new instance starts at 0, the first mode listed beside it.
	 */
	private int				chatMod;					// 0=数字调度，1=音频呼叫，2=视频呼叫
	
	private int				userType;
	
	/**
	 * Location is on by default, and all four display flags start true, so every kind of location
	 * data is shown until a setter turns one off.
	 */
	private boolean			isLocationEnable		= true;	// 是否开启定位
	private int				locationMode			= 2;		// 定位模式
	private int				locationInterval		= 10;		// 定位频率
	private boolean			isShowMe				= true;	// 是否显示定位信息
	private boolean			isShowUser				= true;	// 是否显示定位人信息
	private boolean			isShowDevice			= true;	// 是否显示执法仪信息
	private boolean			isShowChannel			= true;	// 是否显示道路信息

	public int getCurrentCodeRate() {
		return currentCodeRate;
	}

	public void setCurrentCodeRate(int currentCodeRate) {
		this.currentCodeRate = currentCodeRate;
	}

	public int getCurrentCameraDeflection() {
		return currentCameraDeflection;
	}

	public void setCurrentCameraDeflection(int currentCameraDeflection) {
		this.currentCameraDeflection = currentCameraDeflection;
	}

	public int getMonitorStreamType() {
		return monitorStreamType;
	}

	public void setMonitorStreamType(int monitorStreamType) {
		this.monitorStreamType = monitorStreamType;
	}

	public int getMonitorDisplayType() {
		return monitorDisplayType;
	}

	public void setMonitorDisplayType(int monitorDisplayType) {
		this.monitorDisplayType = monitorDisplayType;
	}

	public int getMonitorPtzSpeed() {
		return monitorPtzSpeed;
	}

	public void setMonitorPtzSpeed(int monitorPtzSpeed) {
		this.monitorPtzSpeed = monitorPtzSpeed;
	}

	public int getMonitorIsMute() {
		return monitorIsMute;
	}

	public void setMonitorIsMute(int monitorIsMute) {
		this.monitorIsMute = monitorIsMute;
	}

	public int getResponsePosition() {
		return responsePosition;
	}

	public void setResponsePosition(int responsePosition) {
		this.responsePosition = responsePosition;
	}

	public int getTalkTypePosition() {
		return talkTypePosition;
	}

	public void setTalkTypePosition(int talkTypePosition) {
		this.talkTypePosition = talkTypePosition;
	}

	public int getCurrentCameraFacing() {
		return currentCameraFacing;
	}

	public void setCurrentCameraFacing(int currentCameraFacing) {
		this.currentCameraFacing = currentCameraFacing;
	}

	public int getAudioCaptureVolume() {
		return audioCaptureVolume;
	}

	public void setAudioCaptureVolume(int audioCaptureVolume) {
		this.audioCaptureVolume = audioCaptureVolume;
	}

	public int getAudioPlayVolume() {
		return audioPlayVolume;
	}

	public void setAudioPlayVolume(int audioPlayVolume) {
		this.audioPlayVolume = audioPlayVolume;
	}

	/**
	 * The getter keeps the field's name, so callers read isAudioAEC(), which is true on a new
	 * instance.
	 */
	public boolean isAudioAEC() {
		return audioAEC;
	}

	public void setAudioAEC(boolean audioAEC) {
		this.audioAEC = audioAEC;
	}

	public int getEngineSamplesPerSecPosition() {
		return engineSamplesPerSecPosition;
	}

	public void setEngineSamplesPerSecPosition(int engineSamplesPerSecPosition) {
		this.engineSamplesPerSecPosition = engineSamplesPerSecPosition;
	}

	public int getDecodeType() {
		return decodeType;
	}

	public void setDecodeType(int decodeType) {
		this.decodeType = decodeType;
	}

	public int getEncodeType() {
		return encodeType;
	}

	public void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	public int getDbServerPort() {
		return dbServerPort;
	}

	public void setDbServerPort(int dbServerPort) {
		this.dbServerPort = dbServerPort;
	}

	public int getDbDeviceID() {
		return dbDeviceID;
	}

	public void setDbDeviceID(int dbDeviceID) {
		this.dbDeviceID = dbDeviceID;
	}

	public int getDbVideoSource() {
		return dbVideoSource;
	}

	public void setDbVideoSource(int dbVideoSource) {
		this.dbVideoSource = dbVideoSource;
	}

	public int getCurrentCameraDefinition() {
		return currentCameraDefinition;
	}

	public void setCurrentCameraDefinition(int currentCameraDefinition) {
		this.currentCameraDefinition = currentCameraDefinition;
	}

	public int getPTTGroupType() {
		return PTTGroupType;
	}

	/**
	 * The field starts with a capital letter and the parameter with a lower-case one, so the
	 * parameter does not shadow the field and the assignment needs no this.
	 */
	public void setPTTGroupType(int pTTGroupType) {
		PTTGroupType = pTTGroupType;
	}

	public int getPTTObjectId() {
		return PTTObjectId;
	}

	public void setPTTObjectId(int pTTObjectId) {
		PTTObjectId = pTTObjectId;
	}

	public int getBroadcastType() {
		return BroadcastType;
	}

	/**
	 * As with PTTGroupType, the lower-case parameter differs from the capitalised field, so plain
	 * assignment reaches the field.
	 */
	public void setBroadcastType(int broadcastType) {
		BroadcastType = broadcastType;
	}

	public int getBroadcastObjectId() {
		return BroadcastObjectId;
	}

	public void setBroadcastObjectId(int broadcastObjectId) {
		BroadcastObjectId = broadcastObjectId;
	}

	public int getChatMod() {
		return chatMod;
	}

	public void setChatMod(int chatMod) {
		this.chatMod = chatMod;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isLocationEnable() {
		return isLocationEnable;
	}

	/**
	 * Boolean setters drop the is prefix of their field, here setLocationEnable for
	 * isLocationEnable, while the getters keep it.
	 */
	public void setLocationEnable(boolean isLocationEnable) {
		this.isLocationEnable = isLocationEnable;
	}

	public int getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(int locationMode) {
		this.locationMode = locationMode;
	}

	public int getLocationInterval() {
		return locationInterval;
	}

	public void setLocationInterval(int locationInterval) {
		this.locationInterval = locationInterval;
	}

	public boolean isShowMe() {
		return isShowMe;
	}

	public void setShowMe(boolean isShowMe) {
		this.isShowMe = isShowMe;
	}

	public boolean isShowUser() {
		return isShowUser;
	}

	public void setShowUser(boolean isShowUser) {
		this.isShowUser = isShowUser;
	}

	public boolean isShowDevice() {
		return isShowDevice;
	}

	public void setShowDevice(boolean isShowDevice) {
		this.isShowDevice = isShowDevice;
	}

	public boolean isShowChannel() {
		return isShowChannel;
	}

	public void setShowChannel(boolean isShowChannel) {
		this.isShowChannel = isShowChannel;
	}

}
