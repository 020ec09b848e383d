package com.norsavik.android.reader;

/**
 * The reader's screens share the app's base activity: presenter created by setPresenter() and
 * attached in onCreate, detached in onDestroy, network errors shown as a toast.
 */
public abstract class BaseActivity<P> extends com.norsavik.android.sfreader.ui.BaseActivity<P> {
}
