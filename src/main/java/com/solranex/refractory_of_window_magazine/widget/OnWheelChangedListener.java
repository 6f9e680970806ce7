package com.solranex.refractory_of_window_magazine.widget;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    /**
     * Called once per change of the current item with the old and new index. It is never called
     * when the index stays the same.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
