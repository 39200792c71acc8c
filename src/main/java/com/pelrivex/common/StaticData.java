/*
 * Process-wide static store for the user and group lists and for SparseArray maps of channels,
 * nodes and devices. The list and map getters create an empty container on first access. The by-id
 * lookups and the online/offline updates return early when the user list has never been created or
 * set. Presence is tracked through each user's session ID: userOffline resets it to 0, and
 * userOnline only fills in a session ID that is 0.
 */
package com.pelrivex.common;

import android.util.SparseArray;

import com.pelrivex.bean.UserBean;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.VirtualNode;

import java.util.ArrayList;
import java.util.List;

public class StaticData {

	public static int MY_USERRIGHT;
	
	private static List<UserBean> userBeans;
	
	private static List<UserBean> groupBeans;
	
	private static SparseArray<Channel> channels;
	private static SparseArray<VirtualNode> nodes;
	private static SparseArray<Device> devices;


	
	/**
	 * Creates an empty list on first access. setUserBeans stores the caller's list object, and if
	 * it stores null, the next call here creates a new empty list.
	 */
	public static List<UserBean> getUserBeans() {
		if (userBeans == null) {
			userBeans = new ArrayList<>();
		}
		return userBeans;
	}

	public static void setUserBeans(List<UserBean> userBeans) {
		StaticData.userBeans = userBeans;
	}

	/**
	 * Linear scan that returns the first match. A null id throws when the list is non-empty.
	 */
	public static UserBean getUserBeanById(String id) {
		if (userBeans == null || userBeans.size() == 0) {
			return null;
		}
		
		for (int i = 0; i < userBeans.size(); i++) {
			if (id.equals(userBeans.get(i).getId())) {
				return userBeans.get(i);
			}
		}
		return null;
	}

	public static List<UserBean> getGroupBeans() {
		if (groupBeans == null) {
			groupBeans = new ArrayList<>();
		}
		return groupBeans;
	}

	public static void setGroupBeans(List<UserBean> groupBeans) {
		StaticData.groupBeans = groupBeans;
	}

	/**
	 * Same first-match linear scan as getUserBeanById, but over the group list, and a null groupId
	 * throws when that list is non-empty.
	 */
	public static UserBean getGroupBeanById(String groupId){
		if (groupBeans == null || groupBeans.size() == 0) {
			return null;
		}
		
		for (int i = 0; i < groupBeans.size(); i++) {
			if (groupId.equals(groupBeans.get(i).getId())) {
				return groupBeans.get(i);
			}
		}
		return null;
	}
	
	// ids are "<number>-<type>", type 4 for users and 3 for groups
	public static void userOnline(int userNumber, int sessionID, int groupNumber, String nickname){
		if (userBeans == null) {
			return;
		}
		// Example: userNumber 12 and groupNumber 3 give the id "12-4" in group "3-3".
		String userId = userNumber + "-4";
		UserBean userBean = getUserBeanById(userId);
		if (userBean == null) {
			// getUserBeans returns userBeans itself here, because the null case returned above, so
			// the new user joins the shared list.
			userBean = new UserBean(userId, groupNumber + "-3", nickname, 4);
			userBean.setSessionid(sessionID);
			getUserBeans().add(userBean);
		}else{
			// An existing nonzero session ID is kept, so a second online event with another
			// session does not replace the first.
			if (userBean.getSessionid() == 0) {
				userBean.setSessionid(sessionID);
			}
		}
	}
	
	public static void userOffline(String userID, int sessionID){
		if (userBeans == null) {
			return;
		}
		
		UserBean userBean = getUserBeanById(userID);
		if (userBean != null) {
			// Only an offline event for the matching session clears it; an event for a different
			// session leaves the user's current session in place.
			if (userBean.getSessionid() == sessionID) {
				userBean.setSessionid(0);
			}
		}
	}
	
	public static SparseArray<Channel> getChannels() {
		if (channels == null) {
			channels = new SparseArray<>();
		}
		return channels;
	}

	public static SparseArray<VirtualNode> getNodes() {
		if (nodes == null) {
			nodes = new SparseArray<>();
		}
		return nodes;
	}

	public static SparseArray<Device> getDevices() {
		if (devices == null) {
			devices = new SparseArray<>();
		}
		return devices;
	}

	
}
