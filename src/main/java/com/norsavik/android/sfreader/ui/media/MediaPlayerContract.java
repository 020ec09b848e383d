/*
 * Pairs the player screen with its presenter: getAudioBookDetail(id) loads a book and reports it
 * through the view's onAudioBookDetail.
 */
package com.norsavik.android.sfreader.ui.media;

import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface MediaPlayerContract {

    interface View extends BaseView{
        void onAudioBookDetail(Album data);
    }

    interface Presenter extends BasePresenter<View>{
        void getAudioBookDetail(long id);
    }
}
