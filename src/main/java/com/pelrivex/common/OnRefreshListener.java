/*
 * Callback with one method, onRefresh, for code that reacts to a refresh.
 */
package com.pelrivex.common;

public interface OnRefreshListener {
    void onRefresh();
}
