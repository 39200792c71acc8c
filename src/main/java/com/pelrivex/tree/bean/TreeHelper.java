/*
 * Turns a list of annotated data objects into Node instances by reflection and links them by
 * matching pId to id. It then lays them out in depth-first preorder from each root, expanding
 * nodes down to a given depth. filterVisibleNode then keeps only the nodes whose ancestors are all
 * expanded, which gives the rows a list shows.
 */
package com.pelrivex.tree.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 由带注解的数据生成树节点，排序并过滤可见节点
 */
public class TreeHelper {

	/**
	 * 把数据转为节点，按树的先序（深度优先）排列，并展开到defaultExpandLevel级（0不展开，1展开根节点）
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> result = new ArrayList<Node>();
		List<Node> nodes = convetData2Node(datas);
		// Roots are visited in data order, and each root's whole subtree is emitted before the
		// next root.
		for (Node node : nodes) {
			if (node.isRoot()) {
				// Roots start at level 1, so defaultExpandLevel 1 expands only the roots and 2
				// expands the roots and their children.
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	/**
	 * 过滤出可见的节点：根节点，或者所有祖先都展开的节点
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			boolean visible = true;
			// Checks every ancestor, not only the parent; a root has none and is always kept.
			for (Node p = node.getParent(); p != null; p = p.getParent()) {
				if (!p.isExpand()) {
					visible = false;
					break;
				}
			}
			if (visible) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 读取注解字段生成节点，并按pId建立父子关系
	 */
	private static <T> List<Node> convetData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			String id = null;
			String pId = null;
			String label = null;
			int type = 0;
			// Also walks superclasses so that inherited annotated fields are found; a superclass
			// field is read after the subclass field with the same annotation and overwrites it.
			for (Class<?> c = t.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getAnnotation(TreeNodeId.class) != null) {
						f.setAccessible(true);
						// A null field value becomes the text "null" here, whereas a null label
						// below stays null.
						id = String.valueOf(f.get(t));
					} else if (f.getAnnotation(TreeNodePid.class) != null) {
						f.setAccessible(true);
						pId = String.valueOf(f.get(t));
					} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
						f.setAccessible(true);
						Object value = f.get(t);
						label = value == null ? null : value.toString();
					} else if (f.getAnnotation(TreeNodeType.class) != null) {
						f.setAccessible(true);
						// The type field must hold a Number; a null value throws
						// NullPointerException.
						type = ((Number) f.get(t)).intValue();
					}
				}
			}
			nodes.add(new Node(id, pId, label, type));
		}

		// 设置父子关系，子节点按数据中的顺序排列
		for (Node n : nodes) {
			// Each node takes the first other node in list order whose id equals its pId; a null
			// pId matches nothing, and the nested loop is quadratic in the number of nodes.
			for (Node m : nodes) {
				if (m != n && m.getId() != null && m.getId().equals(n.getpId())) {
					n.setParent(m);
					m.getChildren().add(n);
					break;
				}
			}
		}
		return nodes;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		// Example with defaultExpandLevel 2: roots (level 1) and their children (level 2) are
		// expanded, grandchildren are not. Nothing here clears the flag.
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}
}
