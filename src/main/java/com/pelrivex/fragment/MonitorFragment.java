/*
 * Shows a device tree that is filled lazily from bus events. Clicking a leaf node (type 0) or
 * device (type 1) stores its list position and asks the monitor module for its children. The
 * replies come to the three @Subscribe methods, which insert them under that position and cache
 * the beans in StaticData. Tree ids are "objectId-type" strings, where type 2 is a channel:
 * clicking one opens the video page and saves a recent-access message. A long press on a device of
 * device type 20 offers track replay, search hits are expanded through a Handler, and the host
 * activity must implement DeviceListListener.
 */
package com.pelrivex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.pelrivex.MainActivity;
import com.pelrivex.PathRecordActivity;
import com.pelrivex.R;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.bean.Bean;
import com.pelrivex.bean.MessageBean;
import com.pelrivex.common.Common;
import com.pelrivex.common.MyConstant;
import com.pelrivex.common.StaticData;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.tree.bean.TreeListViewAdapter;
import com.pelrivex.tree_view.SimpleTreeAdapter;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.ActionSheetCenterDialog;
import com.pelrivex.view.MySearchView;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.VirtualNode;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnCMSReturnChannel;
import hcvs.myhcvsa.OnCMSReturnDevice;
import hcvs.myhcvsa.OnCMSReturnNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备监控Fragment
 */
public class MonitorFragment extends Fragment implements MySearchView.SearchViewListener {
	protected static final String TAG = "MainActivity";
	private View mBaseView;
	private TitleBarView mTitleBarView;

	private Context mContext;
	private MainActivity mainActivity;

	/**
	 * List position of the last leaf whose children were requested, or -1 before any click.
	 * asyncLoadNode inserts every reply at this position, so replies that arrive after a newer
	 * click go under the newer node.
	 */
	private int position = -1;

	public int getPosition() {
		return position;
	}

	private DeviceListListener deviceListListener;

	/**
	 * The host activity must implement DeviceListListener; otherwise a ClassCastException naming
	 * the activity class is thrown before the fragment attaches.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			this.deviceListListener = ((DeviceListListener) activity);
		} catch (Exception e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ "未实现接口：DeviceListListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Callback to the host activity, called once at the end of onCreateView after the adapter and
	 * search view are wired.
	 */
	public static interface DeviceListListener {
		public void onDeviceListInitOK();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; onSearch posts to it.
	 */
	private Handler myHandler = new MyHandler();
	private TreeListViewAdapter<Bean> mAdapter;
	/**
	 * Starts empty, so the tree holds only what asyncLoadNode later adds from bus events.
	 */
	private List<Bean> mDatas = new ArrayList<Bean>();
	private ListView mTree;

	private MySearchView searchView;

	private ActionSheetCenterDialog actionSheetCenterDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registration lets the OnCMSReturn* subscriber methods below receive bus events. It is
		// undone only in onDestroyView.
		BusProvider.getInstance().register(this);
		mContext = getActivity();
		mainActivity = (MainActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_monitor, null);
		findView();
		init();
		try {
			mAdapter = new SimpleTreeAdapter<Bean>(mTree, mContext, mDatas, 0);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					// Ids look like "15-1", meaning object 15 of type 1 (device); ids without a
					// '-' are ignored.
					String nodeid = node.getId();
					if (nodeid.indexOf("-") < 0)
						return;
					String[] nodeids = nodeid.split("[-]");
					int nodeObjID = Integer.parseInt(nodeids[0]);
					int nodeType = Integer.parseInt(nodeids[1]);
					switch (nodeType) {
					case 0:// 节点
						if (node.isLeaf()) {
							// Only a leaf triggers a request, and its position is kept so the
							// returned children are inserted beneath it.
							MonitorFragment.this.position = position;
							// 请求节点下的子节点
							MyHCVSA.getHCVSA().getMonitorMoudle()
									.RequestGetNodeInfo(nodeObjID, nodeType, 0);
						}
						break;
					case 1:// 设备
						if (node.isLeaf()) {
							MonitorFragment.this.position = position;
							// 请求设备下的子通道
							MyHCVSA.getHCVSA().getMonitorMoudle()
									.RequestGetNodeInfo(nodeObjID, nodeType, 0);
						}
						break;
					case 2:// 通道进入播放页面
						// A channel's parent supplies the device id; an IPC device node that now
						// carries its channel's id takes it from the channel. If the parent id has
						// no '-', deviceid stays 0.
						String parentid = node.getParent().getId();
						String parentname = node.getParent().getName();
						String name = node.getName();
						int deviceid = 0;
						if (node.getType() == 1) {
							// Reached when an IPC device node took over its channel's id; the
							// lookup works because OnCMSReturnChannel caches the channel under
							// that id.
							deviceid = StaticData.getChannels().get(nodeObjID).getDeviceid();
						} else if (parentid.indexOf("-") >= 0) {
							deviceid = Integer.parseInt(parentid.split("[-]")[0]);
						}
						Intent intent = new Intent();
						intent.setClass(MonitorFragment.this.mContext,
								VideoMonitorActivity.class);
						intent.putExtra("channelid", nodeObjID);
						intent.putExtra("deviceid", deviceid);
						// The shown name joins parent and node, for example "Gate-Cam1".
						intent.putExtra("name", parentname + "-" + name);
						// 该项true表示从设备树中点击打开此通道
						intent.putExtra("channeLIsOpen", true);
						MonitorFragment.this.startActivity(intent);

						// 保存到历史记录中
						String time = Common.getDataString();
						// Type 2 here is what NewsFragment's click handler treats as a channel
						// entry when the history is reopened.
						MessageBean messageBean = new MessageBean(nodeObjID,
								nodeType, parentname + "-" + name, time,
								"最近访问", node.getDeviceType());
						SharedPreUtil.getInstance().putMessage(messageBean);
						break;
					default:
						break;
					}
				}
			});

			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public void onClick(final Node node, final int position) {
					// Only device nodes (type 1) with device type 20 get the dialog; long presses
					// on anything else do nothing.
					if (node.getType() != 1)
						return;
					if (node.getDeviceType() != 20)
						return;
					actionSheetCenterDialog = new ActionSheetCenterDialog(
							mContext)
							.builder()
							.addSheetItem("轨迹回放", ActionSheetCenterDialog.SheetItemColor.GRAY,
									new ActionSheetCenterDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											String nodeid = node.getId();
											if (nodeid.indexOf("-") < 0)
												return;
											String[] nodeids = nodeid
													.split("[-]");
											int nodeObjID = Integer
													.parseInt(nodeids[0]);
											// The track page gets type 1, position_type 1, the
											// node name and the object id parsed from the node id
											// when the item is chosen.
											Intent intent = new Intent(
													mContext,
													PathRecordActivity.class);
											intent.putExtra("type", 1);
											intent.putExtra("position_type", 1);
											intent.putExtra("name",
													node.getName());
											intent.putExtra("id", nodeObjID);
											startActivity(intent);

										}
									});
					actionSheetCenterDialog.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		mTree.setAdapter(mAdapter);
		searchView.setSearchViewListener(this);
		// The search view works on the adapter's full node list, so the position it reports is an
		// index in that list, not a visible row.
		searchView.setNodesList(mAdapter.getmAllNodes());
		this.deviceListListener.onDeviceListInitOK();
		return mBaseView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register call in onCreateView, so bus events arrive only while the view
		// exists.
		BusProvider.getInstance().unregister(this);
		super.onDestroyView();
	}

	private void findView() {
		mTitleBarView = mBaseView.findViewById(R.id.title_bar);
		mTree = mBaseView.findViewById(R.id.id_tree);
		searchView = mBaseView.findViewById(R.id.searchView);
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText(R.string.monitor_title);
		mTitleBarView
				.setBtnRight(R.drawable.skin_conversation_title_right_btn);
	}

	public List<Bean> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<Bean> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * Turns a CMS object into a tree node with id "objId-type" under parent
	 * "parentObjID-parentType". A channel whose parent device node is absent is dropped. If the
	 * parent's device type is in ARRAY_TYPE_IPC, which binarySearch needs sorted ascending, the
	 * device node is renamed instead. Example: device "8-1" with channel 30 becomes "30-2", so
	 * clicking it opens channel 30.
	 */
	private void asyncLoadNode(int objId, int parentObjID, int type,
			int parentType, String name, int deviceType) {
		if (type == 2) {
			Node node = mAdapter.hasNodes(parentObjID + "-" + parentType);
			if (node == null)
				return;
			int parentDeviceType = node.getDeviceType();
			// IPC设备不单独显示通道，直接以通道id替换设备节点id
			if (Arrays.binarySearch(MyConstant.ARRAY_TYPE_IPC, parentDeviceType) >= 0) {
				node.setId(objId + "-" + type);
				return;
			}
		}
		// Inserted relative to the last clicked position.
		mAdapter.asyncLoadNode(this.position, objId + "-" + type, parentObjID
				+ "-" + parentType, name, type, deviceType);
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 is an index in the full node list: the node is expanded first so it becomes
			// visible, then mapped to its visible row for setSelection.
			if (msg.what == 1) {
				// 展开搜索到的节点并滚动到其可见位置
				int position_t = msg.arg1;
				mAdapter.expandNodeByPosition(position_t, true);
				position_t = mAdapter.getVisibleNodePositionByPosition(position_t);
				mTree.setSelection(position_t);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onSearch(int position) {
		// Expansion and scrolling are deferred to the handler instead of running inside the search
		// view's callback.
		Message m = new Message();
		m.what = 1;
		m.arg1 = position;
		myHandler.sendMessage(m);
	}

	@Subscribe
	public void OnCMSReturnNode(OnCMSReturnNode nodeOtto) {
		VirtualNode node = nodeOtto.getNode();
		if (node == null)
			return;
		String nodeName = node.getName() + "(" + node.getDevice_number() + "，"
				+ node.getChannel_number() + "）";
		asyncLoadNode(node.getId(), node.getParentid(), 0, 0, nodeName, -1);
		StaticData.getNodes().put(node.getId(), node);
	}

	@Subscribe
	public void OnCMSReturnDevice(OnCMSReturnDevice deviceOtto) {
		Device device = deviceOtto.getDevice();
		if (device == null)
			return;
		asyncLoadNode(device.getId(), device.getNodeid(), 1, 0,
				device.getName(), device.getDevice_type());
		StaticData.getDevices().put(device.getId(), device);
	}

	@Subscribe
	public void OnCMSReturnChannel(OnCMSReturnChannel channelOtto) {
		Channel channel = channelOtto.getChannel();
		if (channel == null)
			return;
		asyncLoadNode(channel.getId(), channel.getDeviceid(), 2, 1,
				channel.getName(), channel.getDevice_type());
		StaticData.getChannels().put(channel.getId(), channel);
	}
}
