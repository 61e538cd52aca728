/*
 * Static pixel spacing shared by the chart drawing code; the values are mutable public statics.
 */
package com.jallalor.eic.utils;

/**
 * 曲线图的边距（像素）：四边留 yLeftLength，y 轴刻度文字的 x 位置是 ytextplace
 */
public class SurfviceUtils {
	public static int yLeftLength = 50;// 边距50
	public static int ytextplace = 25;
}
