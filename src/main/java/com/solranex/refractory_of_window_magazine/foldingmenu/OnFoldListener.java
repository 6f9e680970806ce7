/*
 * Callbacks reporting a fold's start angle, end angle, and in-progress angle with progress.
 */
package com.solranex.refractory_of_window_magazine.foldingmenu;

public interface OnFoldListener {
	void onStartFold(float angle);
	void onEndFold(float angle);
	void onFoldingState(float angle, float progress);
}
