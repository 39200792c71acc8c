/*
 * Holds one tree entry: its id, parent id, name and type, some UI state flags, and links to its
 * parent and children. Parent and child links are plain references set by the caller; TreeHelper
 * fills them by matching pId to id and appending to getChildren(). Depth and root status come only
 * from the parent chain, and collapsing a node collapses its whole subtree.
 */
package com.pelrivex.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：id、父id、名称、类型，以及展开、勾选和携带的数据
 */
public class Node {

	private String id;
	/** 根节点的pId为"0" */
	private String pId = "0";
	private String name;
	/** 节点类型：0节点 1设备 2通道 3部门 4用户 5用户组 */
	private int type;
	/** 设备类型；用户节点上是会话id */
	private int deviceType;
	private int obj_id;
	private Object object;

	/** 是否是展开状态 */
	private boolean isExpand = false;
	private boolean isChecked = false;
	private boolean checkAble = false;
	/** 是否已经点击过（部门第一次点击时请求子节点） */
	private boolean isClicked = false;
	private boolean isOpened = false;

	private List<Node> children = new ArrayList<Node>();
	private Node parent;

	public Node() {
	}

	public Node(String id, String pId, String name, int type) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getObj_id() {
		return obj_id;
	}

	public void setObj_id(int obj_id) {
		this.obj_id = obj_id;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Decided only by the parent link, not by pId, so a node whose pId matches no other node's id
	 * stays a root.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/** 父节点是否展开：根节点总是可见 */
	public boolean isParentExpand() {
		if (parent == null) {
			return false;
		}
		return parent.isExpand();
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** 得到当前节点的级别：根为0 */
	public int getLevel() {
		// Walks up the parent chain recursively, so a node two links below a root returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** 折叠时，子节点一并折叠 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Only collapsing recurses: setExpand(false) collapses every descendant, so re-expanding
		// this node shows only its direct children, while setExpand(true) leaves the children's
		// flags as they were.
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(isExpand);
			}
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isCheckAble() {
		return checkAble;
	}

	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Returns the live list, so a caller that adds to it, as TreeHelper does, changes this node's
	 * children directly.
	 */
	public List<Node> getChildren() {
		return children;
	}

	/**
	 * Replaces the list without setting each child's parent; isRoot and getLevel read parent, so
	 * the caller must set it separately.
	 */
	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}
}
