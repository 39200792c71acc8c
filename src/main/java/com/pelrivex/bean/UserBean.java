package com.pelrivex.bean;

import com.pelrivex.tree.bean.TreeNodeId;
import com.pelrivex.tree.bean.TreeNodeLabel;
import com.pelrivex.tree.bean.TreeNodePid;
import com.pelrivex.tree.bean.TreeNodeType;

/**
 * 联系人树的数据：部门、用户、用户组。id为"编号-类型"，如部门"1-3"、用户"10-4"、组"5-5"；根节点pId为"0"
 */
public class UserBean {

	@TreeNodeId
	private String id;
	@TreeNodePid
	private String pId;
	@TreeNodeLabel
	private String name;
	/** 3部门 4用户 5用户组 */
	@TreeNodeType
	private int type;
	/** 用户的会话id，0为离线 */
	private int sessionid;

	public UserBean(String id, String pId, String name, int type) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSessionid() {
		return sessionid;
	}

	public void setSessionid(int sessionid) {
		this.sessionid = sessionid;
	}
}
