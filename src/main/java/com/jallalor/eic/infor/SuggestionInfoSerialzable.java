package com.jallalor.eic.infor;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.Serializable;
import java.util.List;

public class SuggestionInfoSerialzable implements Serializable {
	/**
	 * Stays null here. Java serialization writes a null field without needing GeoCoder itself to
	 * be serializable.
	 */
	GeoCoder mSearch = null; // 定义提示信息的搜索实例

	/**
	 * @return the infos
	 */
	public List<GetSuggestionInfo> getInfos() {
		return infos;
	}

	/**
	 * @param infos
	 *            the infos to set
	 */
	public void setInfos(List<GetSuggestionInfo> infos) {
		this.infos = infos;
	}

	private List<GetSuggestionInfo> infos;
}
