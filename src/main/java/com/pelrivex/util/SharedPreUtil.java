/*
 * Stores a UserConfig and a UserData, each turned into a string by SerializableUtil, in one
 * private SharedPreferences file for each name. initSharedPreference must run before getInstance
 * and replaces the shared instance, which drops the cached config. UserConfig is kept in memory
 * after its first read, while UserData is read again on every call and putMessage rewrites it
 * whole. Every public instance method synchronizes on the instance.
 */
package com.pelrivex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivex.bean.MessageBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.bean.UserData;
import com.pelrivex.common.SerializableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个服务器和账号一个配置文件，UserConfig和UserData序列化为文本保存
 */
public class SharedPreUtil {

	private static final String KEY_USER_CONFIG = "userConfig";
	private static final String KEY_USER = "user";

	private static SharedPreUtil s_SharedPreUtil = null;

	/**
	 * name一般为"服务器ip-账号"；替换之前的实例，调用前getInstance返回null
	 */
	public static synchronized void initSharedPreference(Context context, String name) {
		s_SharedPreUtil = new SharedPreUtil(context, name);
	}

	public static synchronized SharedPreUtil getInstance() {
		return s_SharedPreUtil;
	}

	private SharedPreferences msp;
	private UserConfig userConfig;

	private SharedPreUtil(Context context, String name) {
		msp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 各界面共用同一个UserConfig：第一次调用时读取，之后返回同一对象；
	 * 没有保存过或读取失败时为新的UserConfig（保留其默认值）
	 */
	public synchronized UserConfig getUserConfig() {
		if (userConfig == null) {
			Object stored = readObject(KEY_USER_CONFIG);
			// A stored object of another class is treated like a missing one.
			userConfig = stored instanceof UserConfig ? (UserConfig) stored : new UserConfig();
		}
		return userConfig;
	}

	public synchronized void putUserConfig(UserConfig userConfig) {
		// The cache is updated before writing, so later getUserConfig calls return this object
		// even if serializing fails.
		this.userConfig = userConfig;
		writeObject(KEY_USER_CONFIG, userConfig);
	}

	/**
	 * 没有保存过或读取失败时返回新的UserData（消息列表为null）
	 */
	public synchronized UserData getUser() {
		// Nothing is cached here: each call deserializes again and returns a new object.
		Object stored = readObject(KEY_USER);
		if (stored instanceof UserData) {
			return (UserData) stored;
		}
		return new UserData();
	}

	/**
	 * 保存一条消息记录：同一对象（objId和type相同）只保留一条，最新的放在最后，条数为原来的加一
	 */
	public synchronized void putMessage(MessageBean messageBean) {
		UserData userData = getUser();
		List<MessageBean> list = new ArrayList<MessageBean>();
		int count = 0;
		if (userData.getMessageList() != null) {
			for (MessageBean bean : userData.getMessageList()) {
				// Entries for other objects keep their order; the matching entry is dropped and
				// its count carried over. Example: a stored count of 2 gives the new bean 3,
				// placed last. With several matches, the last match's count is used.
				if (bean.getObjId() != messageBean.getObjId() || bean.getType() != messageBean.getType()) {
					list.add(bean);
				} else {
					count = bean.getNewsCount();
				}
			}
		}
		messageBean.setNewsCount(count + 1);
		list.add(messageBean);
		userData.setMessageList(list);
		writeObject(KEY_USER, userData);
	}

	/**
	 * 清空消息记录
	 */
	public synchronized void cleanMessage() {
		UserData userData = getUser();
		userData.setMessageList(new ArrayList<MessageBean>());
		writeObject(KEY_USER, userData);
	}

	private Object readObject(String key) {
		// A missing key reads as an empty string and so as no stored object.
		String str = msp.getString(key, "");
		if (str.length() == 0) {
			return null;
		}
		try {
			return SerializableUtil.str2Obj(str);
		} catch (Exception e) {
			// A failure to deserialize is logged and returned as null, so the getters fall back to
			// new objects.
			e.printStackTrace();
			return null;
		}
	}

	private void writeObject(String key, Object value) {
		try {
			// apply writes to disk asynchronously but updates the in-memory preferences at once,
			// so a read right after sees the new value.
			msp.edit().putString(key, SerializableUtil.obj2Str(value)).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
