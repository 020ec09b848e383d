/*
 * Declares an empty view interface, a BaseView with no extra methods, for the my-medal screen.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.mvp.BaseView;

public class MyMedalContract {

    interface View extends BaseView {

    }
}
