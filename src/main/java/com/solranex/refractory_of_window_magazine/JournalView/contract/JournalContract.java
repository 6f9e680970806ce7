/*
 * Defines the journal reader's presenter and view contract: the presenter takes page-based actions
 * such as collecting, checking collect state, sharing and browsing, and the view receives the page
 * adapter, the collected state, a downloaded item to unpack and a title.
 */
package com.solranex.refractory_of_window_magazine.JournalView.contract;

import com.solranex.refractory_of_window_magazine.JournalView.model.JournalViewAdapter;
import com.solranex.refractory_of_window_magazine.base.BasePresenter;
import com.solranex.refractory_of_window_magazine.base.BaseView;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;

public interface JournalContract {
    interface Presenter extends BasePresenter {

        void collect(int page);

        void donwload();

        void isCollection(int page);

        void Uncollect(int page);
        void downloaded();

        void share(int page);

        void browse(int page);
    }

    interface View extends BaseView<Presenter> {
        void showDetail(JournalViewAdapter mJournalViewAdapter);

        void showCollect(boolean isCollect);

        void unZip(DownloadedInfo download);

        void showTitle(String title);
    }
}
