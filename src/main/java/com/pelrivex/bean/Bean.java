package com.pelrivex.bean;

import com.pelrivex.tree.bean.TreeNodeId;
import com.pelrivex.tree.bean.TreeNodeLabel;
import com.pelrivex.tree.bean.TreeNodePid;
import com.pelrivex.tree.bean.TreeNodeType;

/**
 * 设备树的数据：节点、设备、通道。id为"编号-类型"，根节点pId为"0"
 */
public class Bean {

	@TreeNodeId
	private String id;
	@TreeNodePid
	private String pId;
	@TreeNodeLabel
	private String label;
	/** 0节点 1设备 2通道 */
	@TreeNodeType
	private int type;

	public Bean(String id, String pId, String label, int type) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.type = type;
	}
}
