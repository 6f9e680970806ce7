/*
 * Callback for collect requests, carrying a parsed result, a string result, or a numeric failure
 * type.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model;

import com.solranex.refractory_of_window_magazine.JournalView.model.entity.CollectBean;

public interface JournalCollectApi {
    void onSuccess(CollectBean entity);

    void onSuccess(String s);

    void onFails(int type);

}
