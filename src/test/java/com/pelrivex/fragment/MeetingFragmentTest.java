/*
 * Runs the meeting tab of MainActivity under Robolectric against the Cms object, checking the room
 * rows it renders and that a pull gesture asks for the list again. The login preferences are
 * written before the activity starts. The test then opens the tab and lets queued work run with
 * Host.idle. Next it brings a peer online in room 1 and pulls the list down. The row helper reads
 * through the shared list field, so that field must be assigned before the first call.
 */
package com.pelrivex.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentTest {

	@Rule
	public final Host host = new Host();

	private ListView list;

	/**
	 * Index i is a laid-out child, not an adapter position, so only rows currently on screen can
	 * be read.
	 */
	private String row(int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void roomsArriveWithHostAndCountAndPullAsksAgain() {
		// The preferences are committed before Host.start so the activity can read them when it
		// launches.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("serverip", "127.0.0.1").putInt("port", 9901)
				.putString("account", "admin").putString("password", "admin123").commit();
		MainActivity main = Host.start(MainActivity.class);
		main.findViewById(R.id.buttonDeynaimicRel).performClick();
		Host.idle();
		list = (ListView) main.findViewById(R.id.meetingListView);
		assertEquals(2, list.getChildCount());
		assertEquals("例会", row(0, R.id.meetingName));
		assertEquals("主持人:张伟", row(0, R.id.meetingHost));
		assertEquals("0人在线", row(0, R.id.meetingUserCount));
		assertEquals("机要会议", row(1, R.id.meetingName));
		assertEquals("主持人:李娜", row(1, R.id.meetingHost));

		Cms.get().peer("li").online().enterMeeting(1);
		View pull = main.findViewById(R.id.refresh_view);
		// The drag distance is three times the height of the view holding the pull state label, so
		// the pull goes well past that header.
		float far = 3 * ((View) pull.findViewById(R.id.pull_to_refresh_layout_state).getParent()).getHeight();
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp and one x value; only y grows by far, which makes
		// the gesture a straight downward pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10 + far, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10 + far, 0));
		// the pull moves the emptied list before the rooms are answered
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		// No answer has been processed before idling, so the list has no rows at this point.
		assertEquals(0, list.getChildCount());
		Host.idle();
		assertEquals(2, list.getChildCount());
		assertEquals("1人在线", row(0, R.id.meetingUserCount));
		// The log holds two RequestMeetingList entries: one from opening the tab and one from the
		// pull.
		int asked = 0;
		for (String s : Cms.get().log) {
			asked += s.equals("RequestMeetingList") ? 1 : 0;
		}
		assertEquals(2, asked);
	}
}
