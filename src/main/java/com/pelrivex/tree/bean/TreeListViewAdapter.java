package com.pelrivex.tree.bean;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * ListView的适配器
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** 存储所有可见的Node */
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	/** 存储所有的Node */
	protected List<Node> mAllNodes;

	/** 点击的回调接口 */
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}
	
	
	/**长按对应的回调函数*/
	private OnTreeNodeLongClickListener onTreeNodeLongClickListener;

	public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener) {
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	/**
	 * @param mTree
	 *            显示树的ListView
	 * @param context
	 * @param datas
	 *            所有的数据
	 * @param defaultExpandLevel
	 *            默认展开几级树
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		/** 对所有的Node进行排序 */
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		/** 过滤出可见的Node */
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);

		/** 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Runs before the listener so that the listener sees mNodes already rebuilt for
				// the new expand state.
				expandOrCollapse(position);

				if (onTreeNodeClickListener != null) {
					if (mNodes.size() <= 0) {
						Log.i("fff", "mNodes的大小小于0");
						return;
					}
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
			}
		});

		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (onTreeNodeLongClickListener != null) {
					onTreeNodeLongClickListener.onClick(mNodes.get(position), position);
				}
				// Returning true consumes the long press, so no ordinary item click follows it,
				// even when no listener is set.
				return true;
			}
		});

	}

	/**
	 * 
	 * @Method: expandNodeByPosition
	 * @Description: 通过position 和 expand 来选择展开 or 折叠该节点及其所有父节点
	 * @param position
	 * @param expand
	 */
	public void expandNodeByPosition(int position, boolean expand) {
		// Here position indexes mAllNodes, the full sorted list, not the visible rows.
		Node node = mAllNodes.get(position);
		expandNode(node, expand);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		// 刷新视图
		this.notifyDataSetChanged();
	}

	/**
	 * 
	 * @Method: getVisibleNodePositionByPosition
	 * @Description: 根据整颗树上面的一个position，得到在显示的mNodes的position
	 * @param position
	 * @return
	 */
	public int getVisibleNodePositionByPosition(int position) {
		// The result is 0 both for the first visible row and when the node is not currently
		// visible.
		Node findnode = mAllNodes.get(position);
		int visiblepostion = 0;
		if (findnode == null) {
			return position;
		}
		for (int i = 0; i < this.mNodes.size(); i++) {
			Node mynode = this.mNodes.get(i);
			if (mynode == findnode) {
				visiblepostion = i;
			}
		}
		return visiblepostion;
	}

	/**
	 * @Method: expandNode
	 * @Description: 往上几级，直接展开/折叠
	 * @param node
	 * @param expand
	 */
	public void expandNode(Node node, boolean expand) {
		if (node == null) {
			return;
		}
		// Leaves keep their state, and every ancestor is set to the same value, so expand true
		// makes the node reachable from the root.
		if (node.isLeaf() == false) {
			node.setExpand(expand);
		}

		Node parent = node.getParent();
		if (parent == null) {
			return;
		}
		expandNode(parent, expand);
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		Node n = mNodes.get(position);
		if (n != null) {// 排除传入参数错误异常
			if (n.isLeaf()) {
				return;
			}
			// 否则，点击的时候展开或者整合
			n.setExpand(!n.isExpand());
			// getCount and getView read mNodes, so it must be rebuilt before notifyDataSetChanged.
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			// 刷新视图
			this.notifyDataSetChanged();
		}
		return;
	}

	/**
	 * 展开或关闭某节点，并依次切换其所有父节点
	 * @param n
	 */
	public void expandOrCollapse(Node n) {

		if (n != null) {// 排除传入参数错误异常
			if (n.isLeaf()) {
				return;
			}
			// 否则，点击的时候展开或者整合
			n.setExpand(!n.isExpand());
			// Each ancestor is toggled, not set, so a collapsed parent opens and an open one
			// closes. This overload leaves the view refresh to the caller.
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);

			// 父节点也一并切换展开状态
			if (n.getParent() != null) {
				expandOrCollapse(n.getParent());
			}

		}
		return;

	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the visible row index, so it shifts whenever rows above it expand or collapse.
		return position;
	}

	/**
	 * 由子类生成条目视图，并按节点层级设置缩进
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** 获取当前的node */
		Node node = mNodes.get(position);

		/** 由子类生成要显示的布局 */
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级设置内边距
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		// Left padding is level times 30 px, so level 2 gives 60. It replaces any padding the
		// layout from getConvertView had.
		return convertView;
	}

	/**
	 * 获取数据源方法
	 */
	public List<Node> getmAllNodes() {
		return mAllNodes;
	}

	/**
	 * @Method: asyncLoadNode
	 * @Description: 添加树节点，position为-1时按pid查找父节点插入，否则作为pid对应节点的子节点插入；节点已存在时返回null
	 * 
	 * @param position
	 * @param id
	 * @param pid
	 * @param lable
	 * @param type
	 * @param devciceType
	 */

	public Node asyncLoadNode(int position, String id, String pid, String lable, int type, int devciceType) {

		// A node counts as a duplicate only when both id and pid match, so the same id under
		// another parent is added again. pid must not be null.
		for (int i = 0; i < this.mAllNodes.size(); i++) {
			if (this.mAllNodes.get(i).getId().equals(id) && pid.equals(this.mAllNodes.get(i).getpId())) {
				return null;
			}
		}

		// Any other position value only selects the second branch; its number is not used.
		if (position == -1) {
			Node node = new Node(id, pid, lable, type);
			node.setDeviceType(devciceType);
			Node parent = this.findParent(node);
			int index = this.mAllNodes.indexOf(parent);
			if (parent != null) {
				// 如果当前有父节点
				node.setParent(parent);
				parent.getChildren().add(node);
                //计算一下 当前需要插入在那个位置
				int childLength = getChilldrensSize(parent, 0);
				this.mAllNodes.add(index + childLength, node);
				
			} else {
				// 如果没有父节点，表示为根节点，只有类型为0、3、5时才加入

				if (type == 0 || type == 3 || type == 5) {
					// A parentless node of any other type is still returned but kept out of
					// mAllNodes.
					this.mAllNodes.add(node);
				}
			}
			this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			this.notifyDataSetChanged();
			return node;

		} else {
			// 以pid对应的节点作为新节点的父节点
			Node curnode = hasNodes(pid);
			if (curnode == null) {
				return null;
			} else {
				int index = this.mAllNodes.indexOf(curnode);
				Node mynode = new Node(id, curnode.getId(), lable, type);
				mynode.setDeviceType(devciceType);
				mynode.setParent(curnode);
				curnode.getChildren().add(mynode);
				// The offset counts all descendants, including the new one, so the node goes after the
				// last of them. A parent at 4 with two earlier leaf children gives 7.
				this.mAllNodes.add((index + getChilldrensSize(curnode, 0)), mynode);
				// The parent is expanded so that the new child appears in mNodes.
				curnode.setExpand(true);
				this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
				this.notifyDataSetChanged();
				return mynode;
			}
		}

	}

	/**
	 * @Method: getChilldrensSize
	 * @Description: 统计当前节点下的子节点数量，方便节点插入
	 * @param node
	 * @param sum
	 * @return
	 */
	private int getChilldrensSize(Node node, int sum) {
		if (node == null) {
			return sum;
		}
		List<Node>  childNodes = node.getChildren();
		sum += childNodes.size();
		for(int i=0; i<childNodes.size(); i++){
			Node temp = childNodes.get(i);
			if(temp != null){
			    sum = getChilldrensSize(temp, sum);
			}
		}
		return sum;
	}

	/**
	 * @Method: hasNodes
	 * @Description: 判断节点是否存储在整个树上面
	 * @param pid
	 * @return
	 */
	public Node hasNodes(String pid) {

		for (int i = 0; i < this.mAllNodes.size(); i++) {
			if (this.mAllNodes.get(i).getId().equals(pid)) {
				return this.mAllNodes.get(i);
			}
		}
		return null;
	}

	/**
	 * @Method: removeTreeNode
	 * @Description: 移除某个节点
	 * @param node
	 */
	public void removeTreeNode(Node node) {
		if (node != null) {
			Node parent = this.findParent(node);
			if (parent != null) {
				this.mAllNodes.remove(node);
				parent.getChildren().remove(node);
				this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
				this.notifyDataSetChanged();
			}
		}
	}
	public void removeTreeNode(String id){
		for (int i=0; i<this.mAllNodes.size(); i++){
			Node node = this.mAllNodes.get(i);
			if(node.getId().equals(id))
			{
				// Only the first entry with this id is removed, together with its descendants, which
				// follow it in mAllNodes, and it leaves its parent's children.
				this.mAllNodes.subList(i, i + getChilldrensSize(node, 0) + 1).clear();
				if (node.getParent() != null) {
					node.getParent().getChildren().remove(node);
				}
				this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * @Method: cleanTreeNodes
	 * @Description: 清除所有的树上面的节点
	 */
	public void cleanTreeNodes() {
		this.mAllNodes.removeAll(mAllNodes);
		this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		this.notifyDataSetChanged();
	}

	/**
	 * @Method: addTreeNode
	 * @Description: 将节点挂到其父节点下，如果父节点不存在，添加失败
	 * @param node
	 */
	public boolean addTreeNode(Node node) {
		Node parent = this.findParent(node);
		if (parent != null) {
			node.setParent(parent);
			parent.getChildren().add(node);
			int index = this.mAllNodes.indexOf(parent);
			// The node goes directly after its parent, ahead of the existing children.
			this.mAllNodes.add(index + 1, node);
			this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			this.notifyDataSetChanged();
			return true;
		} else {
			return false;
		}
	}

	public void addTreeNodeToEnd(Node node) {
		Node parent = this.findParent(node);
		if (parent != null) {
			// The descendants are counted before the add, so the +1 covers the new node. A parent at
			// 4 with two leaf children inserts at 7.
			int sum = getChilldrensSize(parent, 0) + 1;
			int index = this.mAllNodes.indexOf(parent);
			node.setParent(parent);
			parent.getChildren().add(node);
			this.mAllNodes.add(index + sum, node);
			this.mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			this.notifyDataSetChanged();
		} else {
			return;
		}
	}

	public Node findParent(Node node) {
		String pid = node.getpId();
		for (int i = 0; i < this.mAllNodes.size(); i++) {
			Node mynode = this.mAllNodes.get(i);
			// Returns the first node whose id equals pid. A null pid matches nothing.
			if (mynode.getId().equals(pid)) {
				return mynode;
			}
		}
		return null;
	}

	/**
	 * 获取要显示的布局
	 * 
	 * @param node
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getConvertView(Node node, int position,
			View convertView, ViewGroup parent);

	/**
	 * 节点点击的响应
	 *
	 */
	public interface OnTreeNodeClickListener {
		public void onClick(Node node, int position);
	}

	/**
	 * 节点长按的响应
	 *
	 */
	public interface OnTreeNodeLongClickListener {
		public void onClick(Node node, int position);
	}
}
