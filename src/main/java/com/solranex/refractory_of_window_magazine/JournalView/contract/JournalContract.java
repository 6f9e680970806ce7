package com.solranex.refractory_of_window_magazine.JournalView.contract;

import com.solranex.refractory_of_window_magazine.JournalView.model.JournalViewAdapter;
import com.solranex.refractory_of_window_magazine.base.BasePresenter;
import com.solranex.refractory_of_window_magazine.base.BaseView;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;

public interface JournalContract {
    interface Presenter extends BasePresenter {

        void collect(int typeid);

        void donwload();

        void isCollection(int typeid);

        void Uncollect(int id);
        void downloaded();

        void share(int type);

        void browse(int id);
    }

    interface View extends BaseView<Presenter> {
        void showDetail(JournalViewAdapter mJournalViewAdapter);

        void showCollect(boolean share);

        void unZip(DownloadedInfo download);

        void showTitle(String downloadName);
    }
}
