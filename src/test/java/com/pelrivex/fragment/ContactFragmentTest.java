/*
 * Robolectric test for the contacts tree. contacts() saves server, account and password the way
 * the login screen does, so MainActivity logs in on start, opens the contacts tab and returns the
 * tree's ListView. rows() renders the visible nodes as "name:id", and tap() clicks the first row
 * whose name starts with a given prefix. The test covers on-demand department loading, rows moving
 * when peers go offline or come online, and search selection.
 */
package com.pelrivex.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.tree.bean.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	@Rule
	public final Host host = new Host();

	/** Auto-login as the account (saved as the login screen saves it), then the contacts tab. */
	public static ListView contacts(String account, String password) {
		// commit() is synchronous, so the login data is stored before MainActivity starts and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("serverip", "127.0.0.1").putString("account", account)
				.putString("password", password).commit();
		FragmentActivity main = (FragmentActivity) Host.start(MainActivity.class);
		main.findViewById(R.id.buttonContactRel).performClick();
		Host.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContactFragment) {
				// Returns the first ContactFragment found; if none exists, the AssertionError
				// below fails the test.
				return (ListView) f.getView().findViewById(R.id.id_tree);
			}
		}
		throw new AssertionError("no contacts tab");
	}

	/** The visible rows as "name:id". */
	static String rows(ListView tree) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			Node n = (Node) tree.getAdapter().getItem(i);
			// Rows are joined by single spaces with none in front, e.g. "总部（1）:1-3 分局（1）:3-3".
			sb.append(i == 0 ? "" : " ").append(n.getName()).append(':').append(n.getId());
		}
		return sb.toString();
	}

	public static void tap(ListView tree, String name) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (((Node) tree.getAdapter().getItem(i)).getName().startsWith(name)) {
				// Matches by prefix, so a name with a counter suffix can be tapped by its bare
				// name; the click passes a null view with position and id both i.
				tree.performItemClick(null, i, i);
				Host.idle();
				return;
			}
		}
		// The message lists the current rows, to show what was visible when the name was missing.
		throw new AssertionError(name + " not in " + rows(tree));
	}

	@Test
	public void treeLeavesOutMySessionLoadsOnTapMovesPeersAndFinds() {
		Peer admin = Cms.get().peer("admin").online();
		Peer wang = Cms.get().peer("wang").online();
		ListView tree = contacts("li", "li123");
		// Before anything is expanded, only the two top-level departments show, and li, the
		// logged-in account, is not among them.
		assertEquals("总部（1）:1-3 分局（1）:3-3", rows(tree));

		tap(tree, "总部（1）");
		tap(tree, "指挥中心（2）");
		// Each department is fetched from the server when it is first tapped.
		assertTrue(Cms.get().got("RequestGetDepartInfo 1"));
		assertTrue(Cms.get().got("RequestGetDepartInfo 2"));
		assertEquals("总部（1）:1-3 张伟:101-" + admin.session + " 指挥中心（2）:2-3 王强:103-" + wang.session
				+ " 分局（1）:3-3", rows(tree));

		admin.offline();
		Peer zhao = Cms.get().peer("zhao").online();
		Host.idle();
		// After admin goes offline, 张伟 moves below 王强 and its id suffix changes to 4; zhao's
		// arrival adds no visible row yet.
		assertEquals("总部（1）:1-3 指挥中心（2）:2-3 王强:103-" + wang.session + " 张伟:101-4 分局（1）:3-3",
				rows(tree));

		View tab = (View) tree.getParent();
		((EditText) tab.findViewById(R.id.my_search_view_input)).setText("赵敏");
		tab.findViewById(R.id.my_search_view_btn).performClick();
		Host.idle();
		// The search selects position 5, the sixth row, which the split below picks out.
		assertEquals(5, tree.getSelectedItemPosition());
		// zhao's client reports 0.0.0.0
		assertEquals("赵敏（Local）:104-" + zhao.session, rows(tree).split(" ")[5]);
	}
}
