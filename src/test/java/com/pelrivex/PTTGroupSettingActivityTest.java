/*
 * Drives the PTT and broadcast target pickers from the main screen's tabs, and checks that a
 * single check saves the target, closes the picker and updates the tab's current-target label.
 * openFromMenu opens a picker from a fragment's title menu and follows the activity it starts.
 * shownTab finds the picker's visible tab. The first test keeps one main screen and its fragments
 * across both pickers, so the PTT label can be checked again after the broadcast save. The second
 * test recreates the picker and checks that each tab keeps one fragment.
 */
package com.pelrivex;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.fragment.BroadcastFragment;
import com.pelrivex.fragment.ContactFragment;
import com.pelrivex.fragment.PTTFragment;
import com.pelrivex.util.SharedPreUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.Cms;
import standin.Host;

import static com.pelrivex.Screens.loginAs;
import static com.pelrivex.Screens.rows;
import static com.pelrivex.Screens.tab;
import static com.pelrivex.Screens.tapRow;
import static com.pelrivex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PTTGroupSettingActivityTest {

	@Rule
	public final Host host = new Host();

	/**
	 * The popup menu is not clicked as a view. Its listener is called with the item found by id in
	 * the latest popup, and Host.follow returns the activity the main screen then started.
	 */
	private static Activity openFromMenu(MainActivity main, Fragment f, int item) {
		f.getView().findViewById(R.id.title_rel_right).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		return Host.follow(main);
	}

	private static Fragment shownTab(Activity setting) {
		// Returns the first fragment that is not hidden, so the picker must hide its inactive tab
		// rather than remove it. It returns null when every fragment is hidden.
		for (Fragment f : ((PTTGroupSettingActivity) setting).getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void oneCheckSavesThePTTOrBroadcastTargetAndTheTabsShowIt() {
		Cms.get().peer("wang").online();
		MainActivity main = loginAs("admin", "admin123");
		ContactFragment contacts = tab(main, R.id.buttonContactRel, ContactFragment.class);
		tapRow(contacts, "总部（1）");
		tapRow(contacts, "指挥中心（2）");
		BroadcastFragment broadcast = tab(main, R.id.buttonBroadcast, BroadcastFragment.class);
		PTTFragment ptt = tab(main, R.id.buttonPTT, PTTFragment.class);

		Activity setting = openFromMenu(main, ptt, R.id.PTTSetting);
		Fragment departs = shownTab(setting);
		// The picker opens with its top nodes collapsed, though the same nodes were expanded on
		// the contact tab, so it does not share that tab's expansion state.
		assertEquals("[总部（1）, 分局（1）]", rows(departs).toString());
		tapRow(departs, "总部（1）");
		tapRow(departs, "指挥中心（2）");
		// Expanding the two nodes in turn lists the two users under the second one, ahead of the
		// sibling node that follows.
		assertEquals("[总部（1）, 指挥中心（2）, 王强, 李娜, 分局（1）]", rows(departs).toString());
		tapRow(departs, "王强");
		assertTrue(setting.isFinishing());
		assertEquals("王强", text(ptt, R.id.textCurrentTalkUser));

		tab(main, R.id.buttonBroadcast, BroadcastFragment.class);
		setting = openFromMenu(main, broadcast, R.id.IPBroadcastSetting);
		// The title button switches the picker to its group tab. The idle lets that fragment
		// change run before shownTab reads it.
		setting.findViewById(R.id.btn_titleRight).performClick();
		Host.idle();
		Fragment groups = shownTab(setting);
		assertEquals("[巡逻组]", rows(groups).toString());
		// Tapping the group row only expands it to its members. The group itself is chosen through
		// the checkbox on its row.
		tapRow(groups, "巡逻组");
		assertEquals("[巡逻组, 王强, 张伟, 李娜]", rows(groups).toString());
		((ListView) groups.getView().findViewById(R.id.id_tree)).getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
		Host.idle();
		assertTrue(setting.isFinishing());
		assertEquals("巡逻组", text(broadcast, R.id.textCurrentTalkUser));
		// The PTT target chosen earlier is left unchanged by the broadcast save.
		assertEquals("王强", text(ptt, R.id.textCurrentTalkUser));

		UserConfig saved = SharedPreUtil.getInstance().getUserConfig();
		// The four saved values are joined into one string, so a single assertion checks both the
		// PTT type and id and the broadcast type and id.
		assertEquals("4 103 5 1", saved.getPTTGroupType() + " " + saved.getPTTObjectId() + " "
				+ saved.getBroadcastType() + " " + saved.getBroadcastObjectId());
	}

	@Test
	public void aRecreatedScreenKeepsOneFragmentPerTab() {
		loginAs("admin", "admin123");
		ActivityController<PTTGroupSettingActivity> c = Robolectric.buildActivity(PTTGroupSettingActivity.class).setup();
		c.get().findViewById(R.id.btn_titleRight).performClick();
		Host.idle();
		// The picker is recreated after switching tabs. It must reuse the restored fragments
		// rather than add new ones, which leaves exactly two, with one visible.
		c.recreate();
		Host.idle();
		assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
		assertTrue(shownTab(c.get()) != null);
	}
}
