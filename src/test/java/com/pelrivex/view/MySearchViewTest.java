/*
 * Checks MySearchView's search over the node list it holds. Clicking the button reports the index
 * of the first node whose name matches the input, ignoring letter case, and a search with no match
 * shows a toast and makes no callback. The list is held by reference, so nodes added after
 * setNodesList are searched too.
 */
package com.pelrivex.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.pelrivex.R;
import com.pelrivex.tree.bean.Node;

@RunWith(RobolectricTestRunner.class)
public class MySearchViewTest {

	@Test
	public void searchReportsIndexOfFirstNameMatchOrToastsWhenNone() {
		MySearchView searchView = new MySearchView(RuntimeEnvironment.getApplication());
		final List<Integer> found = new ArrayList<Integer>();
		// Every reported position is collected in order, so both the count and the values can be
		// checked.
		searchView.setSearchViewListener(new MySearchView.SearchViewListener() {
			@Override
			public void onSearch(int position) {
				found.add(position);
			}
		});
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(new Node("1-3", "0", "总部", 3));
		nodes.add(new Node("2-4", "1-3", "张三", 4));
		nodes.add(new Node("7-1", "0", "East Gate(2，5）", 1));
		searchView.setNodesList(nodes);
		// 列表是引用：之后加入的节点也能搜到
		nodes.add(new Node("5-4", "1-3", "王五", 4));

		EditText input = (EditText) searchView.findViewById(R.id.my_search_view_input);
		input.setText("王五");
		searchView.findViewById(R.id.my_search_view_btn).performClick();
		input.setText("gate");
		searchView.findViewById(R.id.my_search_view_btn).performClick();
		// "王五" was added last and is found at index 3; "gate" matches "East Gate(…)" at index 2
		// despite the case difference.
		assertEquals("[3, 2]", found.toString());

		input.setText("赵六");
		searchView.findViewById(R.id.my_search_view_btn).performClick();
		// No match calls no callback, so the list still holds only the two earlier positions.
		assertEquals(2, found.size());
		// The toast reads "Sorry! No data found!".
		assertEquals("抱歉！未找到数据！", ShadowToast.getTextOfLatestToast());
	}
}
