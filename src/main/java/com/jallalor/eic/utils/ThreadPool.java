/*
 * Declares a single start method through which implementers begin their work.
 */
package com.jallalor.eic.utils;

public interface ThreadPool {

	public void start();
}
