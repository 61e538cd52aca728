/*
 * Pairs two lists of string-keyed maps, one named normal and one named fault; each setter stores
 * the given list reference as is. Unlike its neighbours, this class does not implement
 * Serializable.
 */
package com.jallalor.eic.infor;

import java.util.List;
import java.util.Map;

public class CheckSerializable {
	private List<Map<String, Object>> list_normal;
	private List<Map<String, Object>> list_fault;
    public List<Map<String, Object>> getList_fault() {
		return list_fault;
	}

	public void setList_fault(List<Map<String, Object>> list_fault) {
		this.list_fault = list_fault;
	}

	public List<Map<String, Object>> getList_normal() {
		return list_normal;
	}

	public void setList_normal(List<Map<String, Object>> list_normal) {
		this.list_normal = list_normal;
	}
}
