/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.jallalor.eic.adapter;

public class HistoryDetailPlaceAdapter {
}
