/*
 * Callback delivering a parsed journal detail, or a numeric failure type.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model;

import com.solranex.refractory_of_window_magazine.JournalView.model.entity.JournalDateilBean;

public interface JournalDateilApi {
    void onSuccess(JournalDateilBean mJournalDateilBean);

    void onFails(int i);
}
