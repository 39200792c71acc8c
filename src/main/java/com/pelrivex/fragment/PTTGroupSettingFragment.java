/*
 * Shows a tree of groups and users in which only group nodes (type 5) can be checked. The single
 * checked group is stored as either the main PTT target or the broadcast target, chosen by the
 * host activity's type field (0 or 1). onCreateView builds the view and loads the saved
 * UserConfig. treeInit then fills the adapter, checks the previously saved target and attaches the
 * adapter to the list. A checkbox click keeps one node checked and calls save, which writes the
 * config, sends the PTTSettingOK broadcast and closes the host activity.
 */
package com.pelrivex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.StaticData;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.tree_view.SimpleTreeAdapter;
import com.pelrivex.util.SharedPreUtil;

import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class PTTGroupSettingFragment extends Fragment{
	private PTTGroupSettingActivity pttGroupSettingActivity;
	private Context mContext;
	private View mBaseView;
	private ListView mTree;
	/**
	 * Built in treeInit over the empty mUserDatas list; nodes are added afterwards through
	 * asyncLoadNode.
	 */
	private SimpleTreeAdapter<UserBean> mAdapter;
	private List<UserBean> mUserDatas = new ArrayList<>();
	private UserConfig userConfig;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		pttGroupSettingActivity = (PTTGroupSettingActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_ptt_groupsetting, null);
		findView();
		init();
		treeInit();
		return mBaseView;
	}
	private void findView() {
		mTree = mBaseView.findViewById(R.id.id_tree);
	}
	
	private void init(){
		userConfig = SharedPreUtil.getInstance().getUserConfig();
	}
	
	/**
	 * 树的初始化
	 */
	private void treeInit(){
		try {
			mAdapter = new SimpleTreeAdapter<>(mTree, mContext,
					mUserDatas, 0);
			List<UserBean> groupBeans = StaticData.getGroupBeans();
			List<UserBean> list_online = new ArrayList<UserBean>();
			List<UserBean> list_offline = new ArrayList<UserBean>();
			// Group nodes (type 5) are loaded at once, in list order. Every other entry is split
			// by whether StaticData holds a user with a positive session id, and that session id
			// (or 0 when offline) is written onto the shared bean, so online entries reach the
			// adapter before offline ones.
			for (int i = 0; i < groupBeans.size(); i++) {
				
				UserBean groupBean = groupBeans.get(i);
				
				if(groupBean.getType() == 5){
					mAdapter.asyncLoadNode(-1, groupBean.getId(), groupBean.getpId(), groupBean.getName(),
							groupBean.getType(), groupBean.getSessionid());
				}else{		
					UserBean userBean = StaticData.getUserBeanById(groupBean.getId());
					if (userBean != null 
							&& userBean.getSessionid()>0){
						groupBean.setSessionid(userBean.getSessionid());
						list_online.add(groupBean);
					}else {
						groupBean.setSessionid(0);
						list_offline.add(groupBean);
					}
				}
			}
			for (int i = 0; i < list_online.size(); i++) {
						
				mAdapter.asyncLoadNode(-1, list_online.get(i).getId(),
							list_online.get(i).getpId(), list_online.get(i).getName(),
							list_online.get(i).getType(), list_online.get(i).getSessionid());
			}
			for (int i = 0; i < list_offline.size(); i++) {
				
				mAdapter.asyncLoadNode(-1, list_offline.get(i).getId(),
						list_offline.get(i).getpId(), list_offline.get(i).getName(),
						list_offline.get(i).getType(), list_offline.get(i).getSessionid());
			}
			mAdapter.setOnTreeCheckBoxListener(new SimpleTreeAdapter.OnTreeCheckBoxListener() {
				
				@Override
				public void onTreeCheckBoxClick(int position, CompoundButton compoundButton) {
					// Unchecking every node before applying the clicked box's state makes the
					// choice single-select; unchecking the only checked node leaves none checked,
					// which save stores as object id 0.
					List<Node> allNodes = mAdapter.getmAllNodes();
					Node optionNode = (Node) mAdapter.getItem(position);
					
					for (int i = 0; i < allNodes.size(); i++) {
						allNodes.get(i).setChecked(false);
					}
					optionNode.setChecked(compoundButton.isChecked());
					
					mAdapter.notifyDataSetChanged();
					
					save();
				}
				
				@Override
				public void onTreeCheckBoxChanged(int position, CompoundButton compoundButton, boolean isChecked) {
					
				}
			});
			int type = 0;
			int id = 0;
			// Any other activity type leaves id at 0, so no node is pre-checked.
			if(pttGroupSettingActivity.type == 0){//主PTT
				type = userConfig.getPTTGroupType();
				id = userConfig.getPTTObjectId();
			}else if(pttGroupSettingActivity.type == 1){//广播
				type = userConfig.getBroadcastType();
				id = userConfig.getBroadcastObjectId();
			}
			List<Node> nodes = mAdapter.getmAllNodes();
			// Only group nodes get a checkbox; the saved target is matched by a node id of the
			// form object id, dash, type, e.g. id 12 with type 5 matches "12-5", and its parent is
			// expanded so the checked node can be seen.
			for (int i = 0; i < nodes.size(); i++) {		
				if (nodes.get(i).getType() == 5) {
					nodes.get(i).setCheckAble(true);
				} else {
					nodes.get(i).setCheckAble(false);
				}
				if (id != 0) {
					if (nodes.get(i).getId().equals(id + "-" + type)) {
						nodes.get(i).setChecked(true);
						mAdapter.expandOrCollapse(nodes.get(i).getParent());
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when building the tree threw, so the list still shows whatever nodes were
		// loaded before the exception.
		mTree.setAdapter(mAdapter);
	}
	
	public void onReturnGroupUserInfo(GroupMember groupMember) {
		
	}


	public void onReturnGroupInfo(Group group) {

	}
	
	private void save(){
		List<Node> nodes = mAdapter.getmAllNodes();
		int objectId = 0;
		int type = 5;
		for (int i = 0; i < nodes.size(); i++) {
			if(nodes.get(i).isChecked()){
				String nodeId = nodes.get(i).getId();
				// A checked node whose id has no dash ends save without storing anything,
				// broadcasting or closing the activity.
				if(nodeId.indexOf("-")<0){//未选择组群
					return;
				}
				// Only the first checked node counts; "34-5" gives objectId 34 and type 5. With no
				// node checked the defaults 0 and 5 are stored.
				String[] idAndType = nodeId.split("[-]");
				objectId = Integer.parseInt(idAndType[0]);
				type = Integer.parseInt(idAndType[1]);
				break;
			}
		}
		if(pttGroupSettingActivity.type == 0){//主PTT
			userConfig.setPTTGroupType(type);
			userConfig.setPTTObjectId(objectId);
		}else if(pttGroupSettingActivity.type == 1){//广播
			userConfig.setBroadcastType(type);
			userConfig.setBroadcastObjectId(objectId);
		}
		// The config is written back and the broadcast sent even when the activity type matched
		// neither branch above.
		SharedPreUtil.getInstance().putUserConfig(userConfig);
		
		Intent intent = new Intent();
		intent.setAction("com.pelrivex.action.PTTSettingOK");
		mContext.sendBroadcast(intent);
		pttGroupSettingActivity.finish();
	}
}
