package com.jallalor.eic.share;

public class IsFinishCurrentPage {
	public static final int FINISH_YES=0;
	public static final int FINISH_NO=1;
}
