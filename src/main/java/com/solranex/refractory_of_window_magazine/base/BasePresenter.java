/*
 * Declares one method, start, that every implementing presenter must provide.
 */
package com.solranex.refractory_of_window_magazine.base;

public interface BasePresenter {
    void start();
}
