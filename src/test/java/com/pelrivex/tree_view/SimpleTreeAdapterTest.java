/*
 * Builds SimpleTreeAdapter from six UserBeans given in scrambled order, with a child listed before
 * its parent, and checks that they become a depth-first node list linked by pId. Row clicks on the
 * ListView expand and collapse departments, and defaultExpandLevel decides which ones start open.
 * Nodes added later (asyncLoadNode, addTreeNodeToEnd) take their place under their department, and
 * removeTreeNode by id takes a department's users with it.
 */
package com.pelrivex.tree_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.ListView;

import com.pelrivex.bean.UserBean;
import com.pelrivex.tree.bean.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleTreeAdapterTest {

	/**
	 * The ids of every node in order, visible or not.
	 */
	private static List<String> ids(List<Node> nodes) {
		List<String> ids = new ArrayList<String>();
		for (Node node : nodes) {
			ids.add(node.getId());
		}
		return ids;
	}

	/**
	 * The ids of the rows the adapter shows now, that is, only the nodes under expanded
	 * departments.
	 */
	private static List<String> visibleIds(SimpleTreeAdapter<UserBean> adapter) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((Node) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * A new adapter over the same six beans each call, so the tests do not share state.
	 */
	private static SimpleTreeAdapter<UserBean> adapter(ListView tree, int defaultExpandLevel) throws Exception {
		// 子节点排在父节点之前，树仍按pId连接
		List<UserBean> beans = Arrays.asList(
				new UserBean("10-4", "2-3", "Li", 4),
				new UserBean("1-3", "0", "HQ", 3),
				new UserBean("2-3", "1-3", "Ops", 3),
				new UserBean("11-4", "1-3", "Wang", 4),
				new UserBean("5-5", "0", "Patrol", 5),
				new UserBean("12-4", "5-5", "Zhao", 4));
		SimpleTreeAdapter<UserBean> adapter = new SimpleTreeAdapter<UserBean>(tree,
				RuntimeEnvironment.getApplication(), beans, defaultExpandLevel);
		// Setting the adapter lets performItemClick positions map onto the visible rows.
		tree.setAdapter(adapter);
		return adapter;
	}

	@Test
	public void annotatedBeansBecomeADepthFirstTreeThatRowClicksExpandAndCollapse() throws Exception {
		ListView tree = new ListView(RuntimeEnvironment.getApplication());
		SimpleTreeAdapter<UserBean> adapter = adapter(tree, 1);

		// Depth-first order: HQ, its child Ops, Li under Ops, Wang under HQ, then Patrol and Zhao.
		List<Node> all = adapter.getmAllNodes();
		assertEquals(Arrays.asList("1-3", "2-3", "10-4", "11-4", "5-5", "12-4"), ids(all));
		assertNull(all.get(0).getParent());
		assertSame(all.get(1), all.get(2).getParent());
		assertSame(all.get(0), all.get(3).getParent());
		// Li sits at depth 2, counting roots as 0 and Ops as 1; its name and type come from the
		// bean.
		assertEquals(2, all.get(2).getLevel());
		assertEquals("Li", all.get(2).getName());
		assertEquals(4, all.get(2).getType());

		// 展开一级：根节点展开，"Ops"部门未展开
		assertEquals(Arrays.asList("1-3", "2-3", "11-4", "5-5", "12-4"), visibleIds(adapter));

		// 点击"Ops"展开
		tree.performItemClick(null, 1, 1);
		// Clicking row 1 (Ops) expands it, and Li appears between Ops and Wang.
		assertEquals(Arrays.asList("1-3", "2-3", "10-4", "11-4", "5-5", "12-4"), visibleIds(adapter));

		// 点击"HQ"折叠，子部门一并折叠
		tree.performItemClick(null, 0, 0);
		// HQ is row 0; collapsing it hides Ops, Wang and Li, leaving Patrol's branch.
		assertEquals(Arrays.asList("1-3", "5-5", "12-4"), visibleIds(adapter));
		tree.performItemClick(null, 0, 0);
		// Re-expanding HQ shows Ops closed again, not in the expanded state it had before the
		// collapse.
		assertEquals(Arrays.asList("1-3", "2-3", "11-4", "5-5", "12-4"), visibleIds(adapter));
	}

	@Test
	public void nodesAddedAndRemovedLaterKeepTheirPlaceUnderTheirDepartment() throws Exception {
		ListView tree = new ListView(RuntimeEnvironment.getApplication());
		// Level 2 starts with Ops open as well, so row 1 is an open Ops later on.
		SimpleTreeAdapter<UserBean> adapter = adapter(tree, 2);

		// 点击过的部门下新增用户，排在该部门所有下级之后
		adapter.asyncLoadNode(0, "13-4", "1-3", "Sun", 4, 0);
		// Sun belongs to HQ, so it goes after all of HQ's descendants (Ops, Li, Wang) and before
		// Patrol.
		assertEquals(Arrays.asList("1-3", "2-3", "10-4", "11-4", "13-4", "5-5", "12-4"), ids(adapter.getmAllNodes()));

		// 用户按id下线后，同部门再上线的用户紧跟在部门之后
		adapter.removeTreeNode("10-4");
		adapter.asyncLoadNode(1, "14-4", "2-3", "Zhou", 4, 0);
		// After Li is removed, Zhou joins Ops directly after the Ops row.
		assertEquals(Arrays.asList("1-3", "2-3", "14-4", "11-4", "13-4", "5-5", "12-4"), ids(adapter.getmAllNodes()));

		// 下线后移到末尾的用户仍属于其部门，部门折叠时一并隐藏
		Node qian = new Node("15-4", "2-3", "Qian", 4);
		adapter.addTreeNodeToEnd(qian);
		// The node's level is derived from its parent, Ops at 1, giving 2.
		assertEquals(2, qian.getLevel());
		tree.performItemClick(null, 1, 1);
		// Collapsing Ops hides both Zhou and Qian, even though Qian is stored at the end of the
		// list.
		assertEquals(Arrays.asList("1-3", "2-3", "11-4", "13-4", "5-5", "12-4"), visibleIds(adapter));

		// 按id移除部门，其下用户一并移除
		adapter.removeTreeNode("2-3");
		assertEquals(Arrays.asList("1-3", "11-4", "13-4", "5-5", "12-4"), ids(adapter.getmAllNodes()));
		// The visible rows match the whole list, since every remaining department is open.
		assertEquals(Arrays.asList("1-3", "11-4", "13-4", "5-5", "12-4"), visibleIds(adapter));
	}
}
