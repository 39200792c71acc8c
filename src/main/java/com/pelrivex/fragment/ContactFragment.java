/*
 * Shows a tree of departments and users that fills itself from server events posted on the Otto
 * bus by the MyHCVSA session module. onCreateView registers the fragment on the bus, builds the
 * tree adapter over mUserDatas, and then tells the host activity through UserListListener that the
 * list is ready. Department and user replies add nodes through asyncLoadNode. Online and offline
 * events move a user between a plain node with id "userid-4" and device type 0, and a session node
 * with id "userid-sessionid". Clicks on departments request their children, and search hits are
 * applied through a Handler message.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.squareup.otto.Subscribe;
import com.pelrivex.MainActivity;
import com.pelrivex.PathRecordActivity;
import com.pelrivex.R;
import com.pelrivex.UserConversationActivity;
import com.pelrivex.bean.UserBean;
import com.pelrivex.common.StaticData;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.tree.bean.TreeListViewAdapter;
import com.pelrivex.tree_view.SimpleTreeAdapter;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;
import com.pelrivex.view.ActionSheetCenterDialog;
import com.pelrivex.view.MySearchView;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.Depart;
import hcvs.hcvca.bean.User;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnCMSReturnDepart;
import hcvs.myhcvsa.OnCMSReturnUser;
import hcvs.myhcvsa.ReturnUserEnd;
import hcvs.myhcvsa.UserOffline;
import hcvs.myhcvsa.UserOnline;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment implements MySearchView.SearchViewListener {

    private View mBaseView;
    private MainActivity mainActivity;
    private Context mContext;
    private TitleBarView mTitleBarView;
    private MySearchView searchView;
    private ListView mTree;
    private PopupMenu popupMenu;
    private Menu menu;

    /**
     * Holds every tree node; lookups by id string (hasNodes, removeTreeNode) drive the online and
     * offline moves, so the id format built in asyncLoadNode and userOnline must match.
     */
    private TreeListViewAdapter<UserBean> mAdapter;
    /**
     * Initial data handed to the adapter; setmUserDatas only reassigns this field and makes no
     * call into mAdapter.
     */
    private List<UserBean> mUserDatas = new ArrayList<UserBean>();
    private UserListListener userListListener;
    /**
     * Row of the department last clicked for expansion, or -1 when there is none; asyncLoadNode
     * passes it to the adapter as the place to load children, and the search menu item scrolls to
     * it.
     */
    private int position = -1;
    private Handler myHandler = new MyHandler();
    private ActionSheetCenterDialog actionSheetCenterDialog;
    /**
     * This client's own session id, used to keep its own session out of the tree.
     */
    private int mySessionid;


    @Override
    public void onAttach(Activity activity) {
        // The cast fails unless the activity implements UserListListener; the catch rethrows with
        // the activity class name, and super.onAttach runs only after the check passes.
        try {
            userListListener = (UserListListener) activity;// 强制转换到接口
        } catch (Exception e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + "未实现接口：UserListListener");
        }
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // server events from the first view creation until the fragment is destroyed.
        BusProvider.getInstance().register(this);
        mContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_contact, null);
        // Order matters: findView must run first because init and menuInit use the views it looks
        // up, and init must build mAdapter before any event handler touches it.
        findView();
        init();
        menuInit();
        return mBaseView;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    private void findView() {
        mTitleBarView = mBaseView.findViewById(R.id.title_bar);
        mTree = mBaseView.findViewById(R.id.id_tree);
        searchView = mBaseView.findViewById(R.id.searchView);
    }

    private void menuInit() {
        // Anchored to the title bar's right area, which is the button whose click listener in init
        // shows this menu.
        popupMenu = new PopupMenu(mContext, mBaseView.findViewById(R.id.title_rel_right));
        menu = popupMenu.getMenu();
        mainActivity.getMenuInflater().inflate(R.menu.user_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The search item scrolls the last clicked department row to the top; returning
                // false leaves the click unconsumed.
                if (item.getItemId() == R.id.search) {
                    mTree.smoothScrollToPositionFromTop(position, 0);
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    private void init() {
        // OnCMSReturnUser compares against it to hide this client's own session, and reads it again:
        // after auto-login or a reconnect the session is only known then.
        mySessionid = MyHCVSA.getHCVSA().getUserSessionMoudle().GetMySessionid();
        mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE,
                View.INVISIBLE, View.INVISIBLE);
        mTitleBarView.setTitleText(R.string.contact_title);
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        try {
            // Any exception while building the adapter or its listeners is only printed, and
            // setAdapter below still runs with whatever mAdapter holds.
            mAdapter = new SimpleTreeAdapter<UserBean>(mTree, mContext, mUserDatas, 0);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(final Node node, int position) {
                    String IdAndType[] = null;
                    String idStr = node.getId();
                    // Ids without a dash are ignored; for "12-3" the split gives nodeId 12.
                    if (idStr.indexOf("-") < 0) {
                        return;
                    }
                    IdAndType = idStr.split("[-]");
                    int nodeId = Integer.parseInt(IdAndType[0]);
                    int nodeType = node.getType();
                    int devicetype = node.getDeviceType();
                    // Type 3 nodes are departments and type 4 nodes are users, matching the types
                    // passed to asyncLoadNode by the two CMS reply handlers.
                    switch (nodeType) {
                        case 3:
                            // 部门节点：首次点击时请求其下级信息
                            if (!node.isClicked() && !node.isOpened()) {
                                // The row is saved so that the reply events, which arrive later as
                                // OnCMSReturnDepart and OnCMSReturnUser, load their nodes under
                                // this department; setClicked(true) stops a second request.
                                ContactFragment.this.position = position;
                                MyHCVSA.getHCVSA().getUserSessionMoudle().RequestGetDepartInfo(nodeId);
                                node.setClicked(true);
                            }
                            break;
                        case 4:
                            // Only session nodes open a conversation: device type 0 marks a user
                            // with no session, and names containing "Local" carry the suffix
                            // OnUserOnline adds for address 0.0.0.0. The device type travels as
                            // the "sessionid" extra.
                            if (devicetype != 0 && node.getName().indexOf("Local") == -1) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, UserConversationActivity.class);
                                intent.putExtra("ortherUserName", node.getName());
                                intent.putExtra("ortherUserId", Integer.toString(nodeId));
                                intent.putExtra("type", nodeType);
                                intent.putExtra("sessionid", devicetype);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });
            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public void onClick(final Node node, int position) {
                    // Only user nodes get the action sheet; its item parses the id again, so
                    // "25-7" opens path playback for id 25.
                    if (node.getType() != 4) return;
                    actionSheetCenterDialog = new ActionSheetCenterDialog(mContext).builder()
                            .addSheetItem("轨迹回放", ActionSheetCenterDialog.SheetItemColor.GRAY,
                                    new ActionSheetCenterDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            String IdAndType[] = null;
                                            String idStr = node.getId();
                                            if (idStr.indexOf("-") < 0) {
                                                return;
                                            }
                                            IdAndType = idStr.split("[-]");
                                            int nodeId = Integer.parseInt(IdAndType[0]);
                                            if (node.getType() == 4) {
                                                Intent intent = new Intent(mContext, PathRecordActivity.class);
                                                intent.putExtra("type", 4);
                                                intent.putExtra("position_type", 0);
                                                intent.putExtra("name", node.getName());
                                                intent.putExtra("id", nodeId);
                                                startActivity(intent);
                                            }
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
        // The search view works on the adapter's full node list, so the index it later reports
        // through onSearch is a position in that list, not a visible row.
        searchView.setNodesList(mAdapter.getmAllNodes());
        userListListener.onUserListInitOK();//通知activity联系人列表生成好了
    }

    public List<UserBean> getmUserDatas() {
        return mUserDatas;
    }

    public void setmUserDatas(List<UserBean> mUserDatas) {
        this.mUserDatas = mUserDatas;
    }

    /**
     * Must be implemented by the host activity; onUserListInitOK is called at the end of init,
     * once per view creation.
     */
    public interface UserListListener {
        public void onUserListInitOK();
    }

    /**
     * Duplicates are checked against StaticData under "id-type", e.g. user 25 gives "25-4"; a
     * match is only logged. Otherwise the tree node id is "25-7" for a user with session 7, or
     * "25-4" without one, and the parent id becomes "pid-ptype", e.g. department 3 gives "3-3".
     * The StaticData record always uses "25-4", so a second session of the same user arriving here
     * is skipped.
     */
    private void asyncLoadNode(int nodeId, int nodePid, int nodeType, int nodePType, String nodeName, int devicetype) {
        if (StaticData.getUserBeanById(nodeId + "-" + nodeType) == null) {
            String ndid = null, nPid = null;
            if ((nodeType == 4) && (devicetype != 0)) ndid = nodeId + "-" + devicetype;
            else ndid = nodeId + "-" + nodeType;
            nPid = nodePid + "-" + nodePType;
            // The saved click position tells the adapter where to insert; it is -1 after
            // cleanTreeNodes.
            mAdapter.asyncLoadNode(position, ndid, nPid, nodeName, nodeType, devicetype);
            UserBean user = new UserBean(nodeId + "-" + nodeType, nodePid + "-" + nodePType, nodeName, nodeType);
            user.setSessionid(devicetype);
            StaticData.getUserBeans().add(user);
        } else {
            LogUnti.d("asyncLoadNode 发现存在的名称=" + nodeName + "id=" + nodeId + "，type=" + nodeType);
        }
    }

    /**
     * Only the adapter's nodes are cleared here; the StaticData user records are left as they are.
     */
    public void cleanTreeNodes() {
        position = -1;// 树已清空，之前点击的部门行不在了，重新按根节点加载
        mAdapter.cleanTreeNodes();
    }

    /**
     * For user 25 with session 7 in department 3: if plain node "25-4" exists, it is removed and,
     * unless "25-7" is already present, reused as "25-7" with device type 7; if not, a new node
     * "25-7" is created under "3-3". StaticData is updated only when the adapter reports the node
     * as added.
     */
    private void userOnline(int devicetype, int userid, int parentId, String username) {
        boolean isok = true;
        String userNodeId = userid + "-4";
        String sessionNodeId = null;
        sessionNodeId = userid + "-" + devicetype;
        Node userNode = mAdapter.hasNodes(userNodeId);
        if (userNode != null) {
            mAdapter.removeTreeNode(userNode);
            Node sessionNode = mAdapter.hasNodes(sessionNodeId);
            if (sessionNode != null) {
                return;
            }
            userNode.setId(sessionNodeId);//需要注意，要先设置ID和Sessionid
            userNode.setName(username);//用显示的
            userNode.setType(4);
            userNode.setDeviceType(devicetype);
            isok = mAdapter.addTreeNode(userNode);
        } else {
            Node sessionNode = mAdapter.hasNodes(sessionNodeId);
            if (sessionNode != null) {
                return;
            }
            Node node = new Node();
            node.setId(sessionNodeId);
            node.setpId(parentId + "-3");
            node.setName(username);
            node.setType(4);
            node.setDeviceType(devicetype);//有新session 设置为新session
            isok = mAdapter.addTreeNode(node);
        }
        if (isok)
            StaticData.userOnline(userid, devicetype, parentId, username);
    }

    //  devicetype=0 表示用户树节点
    //  type=4 且 devicetype=sessionid 表示用户设备树节点
    public void userOffline(int devicetype, int userid, int parentId, String username, int sessionNumber) {
        // sessionNumber counts the user's remaining sessions. When none remain, the session node
        // is turned back into plain node "25-4" and appended at the end, or just removed by id if
        // it is missing. Otherwise only this session's node is removed. StaticData.userOffline is
        // called with "25-4" in both branches.
        if (sessionNumber <= 0) {
            String sessionNodeId = userid + "-" + devicetype;
            Node sessionNode = mAdapter.hasNodes(sessionNodeId);
            if (sessionNode != null) {//移除session节点，并将此节点信息迁移到 用户树节点 。（即devicetype=0的树节点）
                mAdapter.removeTreeNode(sessionNode);
                sessionNode.setId(userid + "-4");//需要注意，要先设置ID和Sessionid
                sessionNode.setDeviceType(0);
                sessionNode.setName(username);//用显示的
                mAdapter.addTreeNodeToEnd(sessionNode);
            } else {
                mAdapter.removeTreeNode(sessionNodeId);
            }
        } else {
            String sessionNodeId = userid + "-" + devicetype;//sessionid
            mAdapter.removeTreeNode(sessionNodeId);
        }
        StaticData.userOffline(userid + "-" + 4, devicetype);
    }

    //搜索方块
    @Override
    public void onSearch(int positionInList) {
        // The hit is sent as a what=1 message instead of applied inline, so the tree is changed
        // where MyHandler handles messages.
        Message message = new Message();
        message.what = 1;
        message.arg1 = positionInList;
        myHandler.sendMessage(message);
    }

    /**
     * The no-argument constructor used by the field initializer binds to the Looper of the thread
     * that constructs the fragment.
     */
    class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int positionInList = msg.arg1;
                // The node is expanded before the lookup, so the visible-row position is taken
                // from the expanded tree; setSelection needs that visible row, not the full-list
                // index.
                mAdapter.expandNodeByPosition(positionInList, true);
                int positionInWhole = mAdapter.getVisibleNodePositionByPosition(positionInList);
                mTree.setSelection(positionInWhole);
            }
            super.handleMessage(msg);
        }
    }

    @Subscribe
    public void OnCMSReturnDepart(OnCMSReturnDepart OnCMSReturnDepartmodel) {
        Depart departInfo = OnCMSReturnDepartmodel.getDepart();
        // Shows the department name with its user count in full-width brackets, e.g. "Sales（12）".
        String name_number = departInfo.getName() + "（" + departInfo.getUser_number() + "）";
        asyncLoadNode(departInfo.getId(), departInfo.getParentid(), 3, 3, name_number, 0);      //异步加载树，Depart类中没有devicetype
    }

    @Subscribe
    public void OnCMSReturnUser(OnCMSReturnUser OnCMSReturnUserModel) {
        User userInfo = OnCMSReturnUserModel.getUser();
        mySessionid = MyHCVSA.getHCVSA().getUserSessionMoudle().GetMySessionid();
        // A session id of 0 turns the filter off, so nothing is hidden before this client has a
        // session.
        if (mySessionid != 0 && mySessionid == (userInfo.getSessionid())) {
            return;
        }
        asyncLoadNode(userInfo.getId(), userInfo.getDepartid(), 4, 3, userInfo.getName(), userInfo.getSessionid());      //异步加载树
    }

    @Subscribe
    public void OnUserOnline(UserOnline UserOnlinemode) {
        User userInfo = UserOnlinemode.getUser();
        String name = userInfo.getName();
        if (UserOnlinemode.getIp().equals("0.0.0.0")) {
            // This suffix is what stops the click handler from opening a conversation with the
            // entry.
            name = name + "（Local）";
        }
        userOnline(userInfo.getSessionid(), userInfo.getId(), userInfo.getDepartid(), name);
    }

    @Subscribe
    public void OnUserOffline(UserOffline UserOflinemode) {
        User userInfo = UserOflinemode.getUser();
        int userid = userInfo.getId();
        // The count is read when the event arrives and chooses between the two branches of
        // userOffline.
        int sessionNumber = MyHCVSA.getHCVSA().getUserSessionMoudle().GetSessionNumberByUserID(userid);
        userOffline(userInfo.getSessionid(), userInfo.getId(), userInfo.getDepartid(), userInfo.getName(), sessionNumber);
    }

    @Subscribe
    public void ReturnUserEnd(ReturnUserEnd ReturnUserEndmodel) {
    }
}
