/*
 * Keeps one process-wide record of the current user's session. The record is loaded from
 * GlobalSharedPreferences, written back after each change, and broadcast to registered listeners.
 * Password, third-party-code and guest logins are Rx chains: each trades a login token for the
 * enterprise list, then on the main thread fills in the user bean and fires onAccountChanged. The
 * profile sync then copies server profile fields into the same bean and fires onUserInfoUpdate.
 * Single-field setters persist but fire only onUserInfoUpdate. Account-level changes go through
 * changeUserAndNotify so listeners learn the new login state.
 */
package com.norsavik.android.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQUserInfoDatabase;
import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.core.model.bean.LoginResultBean;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    /**
     * Callbacks run in registration order on the thread that makes the change. The register
     * method's contains check means a listener is held at most once.
     */
    private List<OnUserLoginChangedListener> loginChangedListeners = new ArrayList<>();

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls cheap, and the
     * second check inside the lock stops two threads from both building an instance.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * volatile is what makes the double-checked pattern sound: without it, another thread could
     * see a non-null reference to an object that is not fully constructed.
     */
    private static volatile UserManager instance;
    private UserInfoBean user;
    /**
     * 登录接口返回的临时token，仅用于获取企业列表
     */
    private String tempToken = "";

    /**
     * The constructor is private, so getInstance is the only way to get a UserManager, and the
     * persisted user is read once at construction.
     */
    private UserManager() {
        user = GlobalSharedPreferences.getInstance().getUserInfo();
    }

    /**
     * Returns the cached mutable bean itself and re-reads preferences only if the cache is null.
     * Edits made by callers therefore change the live session at once, but they are not saved
     * until updateUser or changeUserAndNotify runs.
     */
    public synchronized UserInfoBean getUser() {
        if (user == null) {
            user = GlobalSharedPreferences.getInstance().getUserInfo();
        }
        return user;
    }

    //保存user，只通知监听者用户信息已更新
    public synchronized void updateUser() {
        GlobalSharedPreferences.getInstance().saveUserInfo(getUser());
        for (OnUserLoginChangedListener listener : loginChangedListeners) {
            listener.onUserInfoUpdate();
        }
    }

    /**
     * Persists the bean and passes each listener the login state read after saving. Callers use
     * this when the account itself changes rather than one profile field.
     */
    public synchronized void changeUserAndNotify() {
        GlobalSharedPreferences.getInstance().saveUserInfo(getUser());
        for (OnUserLoginChangedListener listener : loginChangedListeners) {
            listener.onAccountChanged(getLoginState());
        }
    }

    /**
     * Overwrites the six session fields, persists and notifies first, then starts an asynchronous
     * profile fetch. Listeners therefore see onAccountChanged with the new state before the later
     * onUserInfoUpdate from that fetch.
     */
    public void changeUser(int loginState, String loginToken, String phoneNumber,
                           String eid, String company, boolean hasMulti) {
        UserInfoBean userInfo = getUser();
        userInfo.setLoginState(loginState);
        userInfo.setLoginToken(loginToken);
        userInfo.setPhoneNumber(phoneNumber);
        userInfo.setEid(eid);
        userInfo.setCompany(company);
        userInfo.setHasMulti(hasMulti);
        changeUserAndNotify();
        getUserInfoFromServer();
    }

    /**
     * Each of these single-field setters writes to the cached bean and calls updateUser. They
     * persist the change but fire only onUserInfoUpdate.
     */
    public void setUserToken(String token) {
        getUser().setLoginToken(token);
        updateUser();
    }

    public void setUserSex(int sex) {
        getUser().setSex(sex);
        updateUser();
    }

    public String getTempToken() {
        return tempToken;
    }

    /**
     * The temporary token lives only in memory: it is not written to preferences, so it is lost
     * when the process restarts, and exitLogin leaves it as it is.
     */
    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public void setHasMulti(boolean hasMulti) {
        getUser().setHasMulti(hasMulti);
        updateUser();
    }

    /**
     * This goes through updateUser, so listeners get onUserInfoUpdate, not onAccountChanged. A
     * caller that needs the account-change callback must use changeUser or changeUserAndNotify
     * instead.
     */
    public void setLoginState(int loginState) {
        getUser().setLoginState(loginState);
        updateUser();
    }

    public void setEid(String eid) {
        getUser().setEid(eid);
        updateUser();
    }

    public void setCompany(String company) {
        getUser().setCompany(company);
        updateUser();
    }

    public int getLoginState() {
        return getUser().getLoginState();
    }

    public String getUserToken() {
        return getUser().getLoginToken();
    }

    public String getPhoneNumber() {
        return getUser().getPhoneNumber();
    }

    public String getEid() {
        return getUser().getEid();
    }

    public boolean hasMulti() {
        return getUser().isHasMulti();
    }

    /**
     * True only for login state 1 with a non-empty accId. For example, state 1 with accId "a1"
     * gives true; the guest state 3 gives false even with an accId set.
     */
    public boolean isNimLogin() {
        return getLoginState() == 1 && !TextUtils.isEmpty(getUser().getAccId());
    }

    public void registerOnUserLoginListener(OnUserLoginChangedListener onUserLoginListener) {
        if (!loginChangedListeners.contains(onUserLoginListener))
            loginChangedListeners.add(onUserLoginListener);
    }

    /**
     * Only listeners that were registered are removed; unknown ones are ignored.
     */
    public void unRegisterOnUserLoginListener(OnUserLoginChangedListener onUserLoginListener) {
        if (loginChangedListeners.contains(onUserLoginListener))
            loginChangedListeners.remove(onUserLoginListener);
    }

    /**
     * Cold chain: nothing is sent until someone subscribes. handleResult unwraps the login
     * response into a LoginResultBean, whose token fetches the enterprise list. Only the final
     * doOnNext runs on the main thread. With one enterprise the session is filled in and saved,
     * and with it the phone and password. With three, only hasMulti=true is set on the in-memory
     * bean, without saving, and the caller gets the list to choose from. With zero, hasMulti
     * becomes false and nothing is saved.
     */
    public Observable<ArrayList<EnterpriseBean>> doLogin(String phoneNum, String password) {
        return RetrofitHelper.getInstance().getZqswApis().login(phoneNum, password)
                .compose(RxUtils.handleResult())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<LoginResultBean, ObservableSource<ArrayList<EnterpriseBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<EnterpriseBean>> apply(LoginResultBean loginResultBean) throws Exception {
                        String token = loginResultBean.getToken();
                        return RetrofitHelper.getInstance().getZqswApis().getEnterpriseList(token).compose(RxUtils.handleResult());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<EnterpriseBean>>() {
                    @Override
                    public void accept(ArrayList<EnterpriseBean> enterpriseList) throws Exception {
                        UserInfoBean user = getUser();
                        user.setHasMulti(enterpriseList.size() > 1);
                        if (enterpriseList.size() == 1) {
                            EnterpriseBean enterprise = enterpriseList.get(0);
                            user.setPhoneNumber(phoneNum);
                            user.setPassword(password);
                            user.setHasMulti(false);
                            user.setLoginState(1);
                            user.setEid(enterprise.getId());
                            user.setCompany(enterprise.getName());
                            user.setLoginToken(enterprise.getEnterpriseToken());
                            changeUserAndNotify();
                        }
                    }
                });
    }

    //游客登录
    public Observable<EnterpriseBean> doGuestLogin() {
        return RetrofitHelper.getInstance().getZqswApis().guestLogin()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ApiResponse<LoginResultBean>, Observable<ApiResponse<ArrayList<EnterpriseBean>>>>() {
                    @Override
                    public Observable<ApiResponse<ArrayList<EnterpriseBean>>> apply(ApiResponse<LoginResultBean> loginResultBeanApiResponse) throws Exception {
                        String token = loginResultBeanApiResponse.getData().getToken();
                        return RetrofitHelper.getInstance().getZqswApis().getEnterpriseList(token);
                    }
                })
                .flatMap(new Function<ApiResponse<ArrayList<EnterpriseBean>>, Observable<EnterpriseBean>>() {
                    @Override
                    public Observable<EnterpriseBean> apply(ApiResponse<ArrayList<EnterpriseBean>> apiResponse) throws Exception {
                        ArrayList<EnterpriseBean> enterpriseBeans = apiResponse.getData();
                        if (enterpriseBeans.size() > 0)
                            return Observable.just(enterpriseBeans.get(0));
                        else
                            return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<EnterpriseBean>() {
                    @Override
                    public void accept(EnterpriseBean enterpriseBean) throws Exception {
                        UserInfoBean user = getUser();
                        user.setHasMulti(false);
                        user.setLoginState(3);
                        user.setEid(enterpriseBean.getId());
                        user.setCompany(enterpriseBean.getName());
                        user.setLoginToken(enterpriseBean.getEnterpriseToken());
                        changeUserAndNotify();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(throwable.toString());
                    }
                });

    }

    /**
     * Copies the server profile into the cached bean, including the phone number, which now comes
     * from the server's mobile field. The local user database is written only for login state 1,
     * so guest sessions (state 3) are never recorded there. updateUser then persists the bean and
     * fires onUserInfoUpdate.
     */
    public Observable<NimUserInfo> doUserInfoSync() {
        return RetrofitHelper.getInstance().getZqswApis().getNimUserInfo()
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .doOnNext(new Consumer<NimUserInfo>() {
                    @Override
                    public void accept(NimUserInfo userInfo) throws Exception {
                        UserInfoBean user = getUser();
                        user.setDepartmentalName(userInfo.getDepartmentalName());
                        user.setDepartmentalId(userInfo.getDepartmentalId());
                        user.setPhoneNumber(userInfo.getMobile());
                        user.setSex(userInfo.getSex());
                        user.setUserHead(userInfo.getUserHead());
                        user.setUserName(userInfo.getUserName());
                        user.setUserId(userInfo.getUserId());
                        user.setEnterpriseUserId(userInfo.getEnterpriseUserId());
                        user.setAccId(userInfo.getAccId());
                        user.setToken(userInfo.getToken());
                        user.setEmail(userInfo.getEmail());
                        user.setStudyRank(userInfo.getHonor());
                        user.setStudyScore(userInfo.getCredit());
                        user.setReadTime(userInfo.getReadTime());
                        if (user.getLoginState() == 1) {
                            ZQUserInfoDatabase.insertOrUpdateUser(user.getPhoneNumber(),
                                    user.getLoginToken(),
                                    user.getUserHead(),
                                    user.getEid(),
                                    user.getCompany(),
                                    user.isHasMulti());
                        }
                        updateUser();
                    }
                });
    }

    /**
     * Follows the same token-to-enterprise-list steps as doLogin, but starts from a third-party
     * code and never sets a phone number or password on the bean.
     */
    public Observable<ArrayList<EnterpriseBean>> doThirdLogin(String code) {
        return RetrofitHelper.getInstance().getZqswApis().thirdLogin(code)
                .compose(RxUtils.handleResult())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<LoginResultBean, ObservableSource<ArrayList<EnterpriseBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<EnterpriseBean>> apply(LoginResultBean loginResultBean) throws Exception {
                        String token = loginResultBean.getToken();
                        return RetrofitHelper.getInstance().getZqswApis().getEnterpriseList(token).compose(RxUtils.handleResult());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<EnterpriseBean>>() {
                    @Override
                    public void accept(ArrayList<EnterpriseBean> enterpriseList) throws Exception {
                        UserInfoBean user = getUser();
                        user.setHasMulti(enterpriseList.size() > 1);
                        if (enterpriseList.size() == 1) {
                            EnterpriseBean enterprise = enterpriseList.get(0);
                            user.setHasMulti(false);
                            user.setLoginState(1);
                            user.setEid(enterprise.getId());
                            user.setCompany(enterprise.getName());
                            user.setLoginToken(enterprise.getEnterpriseToken());
                            changeUserAndNotify();
                        }
                    }
                });
    }

    /**
     * onAccountChanged gets the login state after an account switch, login or logout.
     * onUserInfoUpdate carries no data, so listeners read the new values back through getUser.
     */
    public interface OnUserLoginChangedListener {
        void onAccountChanged(int loginState);

        void onUserInfoUpdate();
    }

    /**
     * Fire-and-forget: the returned Disposable is dropped, so the request cannot be cancelled.
     * Success and failure are only logged, and the real state change happens inside
     * doUserInfoSync's doOnNext.
     */
    @SuppressLint("CheckResult")
    public void getUserInfoFromServer() {
        doUserInfoSync().compose(RxUtils.io_main()).subscribe(new Consumer<NimUserInfo>() {
            @Override
            public void accept(NimUserInfo nimUserInfo) throws Exception {
                ZQLogger.v(nimUserInfo.toString());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ZQLogger.e(throwable.toString());
            }
        });
    }

    /**
     * The profile fetch is chained only after doGuestLogin emits an enterprise. If the guest
     * enterprise list is empty, no sync happens and no error is raised.
     */
    @SuppressLint("CheckResult")
    public void guestLogin() {
        doGuestLogin().subscribe(new Consumer<EnterpriseBean>() {
            @Override
            public void accept(EnterpriseBean enterpriseBean) throws Exception {
                getUserInfoFromServer();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ZQLogger.e(throwable.toString());
            }
        });
    }

    /**
     * Replaces the session with a new, blank bean, then persists it and notifies. Listeners
     * receive whatever login state a new UserInfoBean starts with.
     */
    public void exitLogin() {
        user = new UserInfoBean();
        changeUserAndNotify();
    }


}
