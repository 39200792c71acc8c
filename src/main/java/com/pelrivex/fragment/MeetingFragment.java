/*
 * Lists meeting rooms and opens a video meeting when one is tapped. listViewInit binds a
 * SimpleAdapter to meetingList and asks the meeting module for the rooms. Each room then arrives
 * as its own ReturnMeetingRoomInfo event on the Otto bus and is appended as one row map.
 * Pull-to-refresh empties the list and asks again. Each row map also carries the room id and a
 * password flag, which the click handler reads back to decide whether to prompt for a password
 * before starting VideoMeetingActivity.
 */
package com.pelrivex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.otto.Subscribe;
import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.VideoMeetingActivity;
import com.pelrivex.bean.MeetingRoomBean;
import com.pelrivex.common.OnRefreshListener;
import com.pelrivex.common.PullToRefreshLayout;
import com.pelrivex.util.BusProvider;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvca.bean.MeetingRoom;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.ReturnMeetingRoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingFragment extends Fragment implements OnRefreshListener {

    private View mBaseView;
    private MainActivity mainActivity;
    private Context mContext;
    private TitleBarView mTitleBarView;
    /**
     * Backing list shared with simpleAdapter; each map holds the three shown keys plus
     * "meetingRoomId" and "isPassword", all stored as strings.
     */
    private List<Map<String, String>> meetingList;
    private SimpleAdapter simpleAdapter;
    private ListView meetingListView;
    private PullToRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before listViewInit sends the request, so the room events it triggers are
        // received; onDestroy unregisters.
        BusProvider.getInstance().register(this);
        mContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_meeting, null);
        // init needs the views found by findView, and listViewInit must create meetingList and the
        // adapter before any room event calls addMeetingList.
        findView();
        init();
        listViewInit();
        return mBaseView;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findView() {
        mTitleBarView = mBaseView.findViewById(R.id.title_bar);
        meetingListView = mBaseView.findViewById(R.id.meetingListView);
    }

    private void init() {
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE,
                View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.meeting_room);
        meetingListView.setOnItemClickListener(new meetingListItemClick());

        refreshLayout = mBaseView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
    }

    private void listViewInit() {
        meetingList = new ArrayList<Map<String, String>>();

        // Key i of each row map fills the view with id to[i] in the item layout.
        final String from[] = {"meetingName", "meetingHost", "meetingUserCount"};
        final int to[] = {R.id.meetingName, R.id.meetingHost, R.id.meetingUserCount};

        simpleAdapter = new SimpleAdapter(mContext, meetingList, R.layout.fragment_meeting_item, from, to);
        meetingListView.setAdapter(simpleAdapter);
        MyHCVSA.getHCVSA().getMeetingMoudle().RequestMeetingList(0);
    }

    @Override
    public void onRefresh() {
        // Removing the list from itself empties it, and the adapter is notified so old rows vanish
        // before the new replies are appended.
        meetingList.removeAll(meetingList);
        simpleAdapter.notifyDataSetChanged();
        MyHCVSA.getHCVSA().getMeetingMoudle().RequestMeetingList(0);
        // The indicator is closed as soon as the request is sent; rooms fill in afterwards as
        // their events arrive.
        refreshLayout.refreshFinish(0);
    }

    class meetingListItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes meetingList directly, since the adapter shows it in order; the ids
            // are parsed back from the strings addMeetingList stored.
            final Map<String, String> item = meetingList.get(position);
            final int roomId = Integer.valueOf(item.get("meetingRoomId"));
            final int isPassword = Integer.valueOf(item.get("isPassword"));
            final String name = item.get("meetingName");

            // Any nonzero flag asks for a password, and OK starts the meeting with the typed text
            // while cancel does nothing; without a flag the meeting starts with an empty password.
            if (isPassword != 0) {
                final EditText editText = new EditText(mContext);
                AlertDialog.Builder inputDialog =
                        new AlertDialog.Builder(mContext);
                inputDialog.setTitle("请输入密码").setView(editText)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String password = editText.getText().toString();
                                        Intent passwordIntent = new Intent(mContext, VideoMeetingActivity.class);
                                        passwordIntent.putExtra("roomid", roomId);
                                        passwordIntent.putExtra("name", name);
                                        passwordIntent.putExtra("password", password);
                                        startActivity(passwordIntent);
                                    }
                                }).setNegativeButton(
                        "取消",
                        null).show();
            } else {
                Intent intent = new Intent(mContext, VideoMeetingActivity.class);
                intent.putExtra("roomid", roomId);
                intent.putExtra("name", name);
                intent.putExtra("password", "");
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the shown strings, e.g. 5 online users give "5人在线", and notifies the adapter once per
     * room, so rows appear one by one.
     */
    private void addMeetingList(MeetingRoomBean meetingRoomBean) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("meetingName", meetingRoomBean.getRoomName());
        map.put("meetingHost", "主持人:" + (meetingRoomBean.getHostName()));
        map.put("meetingUserCount", Integer.toString(meetingRoomBean.getOnlineNumber()) + "人在线");
        map.put("meetingRoomId", Integer.toString(meetingRoomBean.getRoomId()));
        map.put("isPassword", Integer.toString(meetingRoomBean.getIsPassword()));
        meetingList.add(map);
        simpleAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void ReturnMeetingRoomInfo(ReturnMeetingRoomInfo ReturnMeetingRoomInfoModel) {
        // Called once per room; the server model is copied into a MeetingRoomBean, then added as a
        // row.
        MeetingRoom meetingRoom = ReturnMeetingRoomInfoModel.getMeetingRoom();
        MeetingRoomBean meetingRoomBean = new MeetingRoomBean(meetingRoom.getId(), meetingRoom.getOnlineNumber(), meetingRoom.getIsPassword(), meetingRoom.getRoomName(), meetingRoom.getHostName());
        addMeetingList(meetingRoomBean);
    }
}
