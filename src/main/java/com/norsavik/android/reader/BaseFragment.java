package com.norsavik.android.reader;

/**
 * The reader's fragments share the app's base fragment: the presenter is created and attached in
 * onCreate, so subclasses can use it right after super.onCreate.
 */
public abstract class BaseFragment<P> extends com.norsavik.android.sfreader.ui.BaseFragment<P> {
}
