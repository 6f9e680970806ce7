/*
 * Generic view contract whose only method receives a presenter of type T.
 */
package com.solranex.refractory_of_window_magazine.base;

public interface BaseView <T> {
    void setPresenter(T presenter);
}
