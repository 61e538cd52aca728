/*
 * Single-method callback whose implementers run their code in onResponse, which takes and returns
 * nothing.
 */
package com.jallalor.eic.utils;

/**
 * @category 主界面侧滑接口方法回调
 */
public interface SlidingAnimation {
    public void onResponse();
}
