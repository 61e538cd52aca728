/*
 * Holds a list of string-keyed maps and one separate map of the same shape for replay data; it is
 * not Serializable, and accessors store and return references unchanged.
 */
package com.jallalor.eic.infor;

import java.util.List;
import java.util.Map;

public class ReplayInfo {
	private List<Map<String, Object>> list_replay;
	private Map<String, Object> map_replay;

	public List<Map<String, Object>> getList_replay() {
		return list_replay;
	}

	public void setList_replay(List<Map<String, Object>> list_replay) {
		this.list_replay = list_replay;
	}

	public Map<String, Object> getMap_replay() {
		return map_replay;
	}

	public void setMap_replay(Map<String, Object> map_replay) {
		this.map_replay = map_replay;
	}

}
