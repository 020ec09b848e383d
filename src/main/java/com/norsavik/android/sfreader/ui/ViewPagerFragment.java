/*
 * Turns the ViewPager's user-visible hints and the view lifecycle into a single
 * onFragmentVisible(isVisible, isFirst) callback for subclasses. A hint can arrive before the view
 * exists, so onViewCreated reports visibility itself when no hint was handled with a view present.
 * setFragmentVisible records the last reported state and clears isFirst after the first visible
 * report. Login changes with flag 1 or 3 call the subclass again as a first visible call.
 */
package com.norsavik.android.sfreader.ui;

import android.os.Bundle;
import android.view.View;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.mvp.BasePresenter;

/**
 * 处理ViewPager与Fragment的调用顺序的不一致的问题
 */

public abstract class ViewPagerFragment<T extends BasePresenter> extends BaseFragment<T> implements UserManager.OnUserLoginChangedListener{

    protected View rootView; //根view
    private boolean isFragmentVisible;//View对用户是否可见
    private boolean hasCreatedView;//是否已经执行onViewCreate
    private boolean isFirst;//是否是第一次执行onFragmentVisible

    /**
     * setUserVisibleHint可能在onCreateView之前调用，
     * 调用这个方法的时候，有可能还没有初始化View
     * @param isVisibleToUser 当view对用户可见时就会调用
     *                        当view被移除屏幕时也会调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive while rootView is unset are dropped here; onViewCreated then reports
        // the visible state from getUserVisibleHint instead.
        if(rootView == null){
            return;
        }
        // Records that a hint was handled with a view present, so a later onViewCreated does not
        // report visibility a second time.
        hasCreatedView = true;
        if(isVisibleToUser){
            setFragmentVisible(true);
        }else if(isFragmentVisible){
            setFragmentVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so the first visible report after it carries isFirst as true.
        hasCreatedView = false;
        isFragmentVisible = false;
        isFirst = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!hasCreatedView && getUserVisibleHint()){
            setFragmentVisible(true);
        }
    }

    /**
     * 通知可见性变化，并在第一次可见后清除isFirst标记
     * @param isVisible
     */
    private void setFragmentVisible(boolean isVisible){
        onFragmentVisible(isVisible,isFirst);
        isFragmentVisible = isVisible;
        // isFirst is passed before it is cleared, so the first visible call gets true and later
        // ones false; hidden reports leave it as it was.
        if(isVisible)isFirst = false;
    }

    @Override
    public void onUserInfoUpdate() {

    }

    /**
     * 登录成功、自动登录成功等都再次去请求数据
     * @param flag -
     */
    @Override
    public void onAccountChanged(int flag) {
        // Calls the subclass as if first shown, without touching isFirst or isFragmentVisible;
        // other flag values do nothing.
        if(flag==1||flag==3)
            this.onFragmentVisible(true, true)
        ;
    }

    /**
     * 在这里实现fragment是否对用户可见的逻辑判断
     * @param isVisible true.对用户可见
     *                  false.对用户不可见
     * @param isFirst true.第一次可见
     *                false.
     */
     protected abstract void onFragmentVisible(boolean isVisible , boolean isFirst);

}
