/*
 * Callbacks that hand map data to a listener: a whole track record, or one position together with
 * a total count.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.PathRecord;
import hcvs.hcvca.bean.Position;

/**
 * 地图事件：轨迹和位置
 */
public interface MapEvent {

	public void ReturnPathRecordPosition(PathRecord path);

	public void ReturnPosition(int total, Position po);
}
