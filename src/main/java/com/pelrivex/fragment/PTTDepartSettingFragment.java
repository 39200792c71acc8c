/*
 * Lets the user pick one push-to-talk or broadcast target from a department and user tree built
 * from StaticData.getUserBeans(). The host activity's type field picks which UserConfig pair is
 * read on start and written on selection: 0 for the PTT group, 1 for broadcast. Departments (type
 * 3) load first, then online users (session id > 0), then offline ones, each in source order.
 * Checking a box clears all others, saves the choice, sends the PTTSettingOK broadcast and closes
 * the activity.
 */
package com.pelrivex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.StaticData;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.tree.bean.TreeListViewAdapter;
import com.pelrivex.tree_view.SimpleTreeAdapter;
import com.pelrivex.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 选择群组对讲模式的界面
 */
public class PTTDepartSettingFragment extends Fragment {

	private View mBaseView;
	private Context mContext;

	private SimpleTreeAdapter<UserBean> mAdapter;
	private List<UserBean> mUserDatas = new ArrayList<UserBean>();
	private ListView mTree;

	private UserConfig userConfig;

	private PTTGroupSettingActivity pttGroupSettingActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		pttGroupSettingActivity = (PTTGroupSettingActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_ptt_departsetting, null);
		findView();
		init();
		// 初始化部门树
		treeInit();
		return mBaseView;
	}

	private void findView() {
		mTree = mBaseView.findViewById(R.id.id_tree);
	}

	private void init() {
		userConfig = SharedPreUtil.getInstance().getUserConfig();
	}

	private void treeInit() {
		try {
			// Starts from an empty list; every node is added below with position -1.
			mAdapter = new SimpleTreeAdapter<UserBean>(mTree, mContext,
					mUserDatas, 0);
			List<UserBean> staticUserBeans = StaticData.getUserBeans();
			List<UserBean> userBeans_online = new ArrayList<UserBean>();
			List<UserBean> userBeans_offline = new ArrayList<UserBean>();
			// 部门直接加载，用户按在线、离线分开，在线的排在前面
			for (int i = 0; i < staticUserBeans.size(); i++) {
				UserBean userBean = staticUserBeans.get(i);
				if (userBean.getType() == 3) {
					mAdapter.asyncLoadNode(-1, userBean.getId(),
							userBean.getpId(), userBean.getName(),
							userBean.getType(), userBean.getSessionid());
					continue;
				}
				if (userBean.getSessionid() > 0) {
					userBeans_online.add(userBean);
				} else {
					userBeans_offline.add(userBean);
				}
			}
			for (int i = 0; i < userBeans_online.size(); i++) {
				mAdapter.asyncLoadNode(-1, userBeans_online.get(i).getId(),
						userBeans_online.get(i).getpId(), userBeans_online
								.get(i).getName(), userBeans_online.get(i)
								.getType(), userBeans_online.get(i)
								.getSessionid());
			}
			for (int i = 0; i < userBeans_offline.size(); i++) {
				mAdapter.asyncLoadNode(-1, userBeans_offline.get(i).getId(),
						userBeans_offline.get(i).getpId(), userBeans_offline
								.get(i).getName(), userBeans_offline.get(i)
								.getType(), userBeans_offline.get(i)
								.getSessionid());
			}
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(final Node node, int position) {
					int nodeType = node.getType();
					if (nodeType == 4) {
						// Tapping a user row (type 4) clicks its checkbox. getChildAt counts only
						// on-screen rows, so position 12 with first visible 10 is child 2.
						View childView = mTree.getChildAt(position - mTree.getFirstVisiblePosition());
						CheckBox box = childView
								.findViewById(R.id.itemCheckBox);
						box.performClick();
					}
				}
			});
			mAdapter.setOnTreeCheckBoxListener(new SimpleTreeAdapter.OnTreeCheckBoxListener() {
				@Override
				public void onTreeCheckBoxChanged(int position,
						CompoundButton compoundButton, boolean isChecked) {
				}

				@Override
				public void onTreeCheckBoxClick(int position,
						CompoundButton compoundButton) {
					// 单选：先清除所有选中状态
					List<Node> nodes = mAdapter.getmAllNodes();
					Node node = (Node) mAdapter.getItem(position);
					for (int i = 0; i < nodes.size(); i++) {
						nodes.get(i).setChecked(false);
					}
					// Unchecking the only checked box leaves nothing checked, and save then stores
					// type 3 with id 0.
					node.setChecked(compoundButton.isChecked());
					mAdapter.notifyDataSetChanged();
					save();
				}
			});
			// Restores the saved target from the settings pair chosen by the activity's type.
			int groupType = 0, groupId = 0;
			if (pttGroupSettingActivity.type == 0) {
				groupType = userConfig.getPTTGroupType();
				groupId = userConfig.getPTTObjectId();
			} else if (pttGroupSettingActivity.type == 1) {
				groupType = userConfig.getBroadcastType();
				groupId = userConfig.getBroadcastObjectId();
			}
			List<Node> nodes = mAdapter.getmAllNodes();
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).setCheckAble(true);
				if (groupId != 0) {
					// A saved id 7 with type 4 matches node "7-4", whose parent is expanded so the
					// check is visible. A groupId of 0 means nothing is restored.
					if (nodes.get(i).getId().equals(groupId + "-" + groupType)) {
						nodes.get(i).setChecked(true);
						mAdapter.expandOrCollapse(nodes.get(i).getParent());
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTree.setAdapter(mAdapter);
	}

	/**
	 * The first checked node wins. With none checked, it saves type 3 and id 0. A checked id
	 * without a '-' returns before saving or finishing.
	 */
	private void save() {
		List<Node> nodes = mAdapter.getmAllNodes();
		int groupType = 3;
		int groupId = 0;
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).isChecked() == true) {
				String nodeId = nodes.get(i).getId();
				if (nodeId.indexOf("-") < 0)
					return;
				String[] idAndType = nodeId.split("[-]");
				groupId = Integer.parseInt(idAndType[0]);
				groupType = Integer.parseInt(idAndType[1]);
				break;
			}
		}
		if (pttGroupSettingActivity.type == 0) {
			userConfig.setPTTGroupType(groupType);
			userConfig.setPTTObjectId(groupId);
		} else if (pttGroupSettingActivity.type == 1) {
			userConfig.setBroadcastType(groupType);
			userConfig.setBroadcastObjectId(groupId);
		}
		SharedPreUtil.getInstance().putUserConfig(userConfig);
		Intent intent = new Intent();
		// Tells listeners of this action that the PTT or broadcast setting changed.
		intent.setAction("com.pelrivex.action.PTTSettingOK");
		mContext.sendBroadcast(intent);
		pttGroupSettingActivity.finish();
	}
}
