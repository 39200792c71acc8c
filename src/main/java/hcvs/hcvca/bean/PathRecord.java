/*
 * Track record filled field by field through setters, with no constructor arguments.
 */
package hcvs.hcvca.bean;

import java.util.ArrayList;

/**
 * 轨迹记录
 */
public class PathRecord {

	private int type;
	private int id;
	private int sn;
	/**
	 * Stored apart from positions, so nothing here keeps it equal to the list's size.
	 */
	private int number; // 点数
	/**
	 * The list given to setPositions is kept by reference, not copied.
	 */
	private ArrayList<Position> positions;

	public void setType(int type) {
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPositions(ArrayList<Position> positions) {
		this.positions = positions;
	}
}
