/*
 * Drives the profile edit screen: it loads the user's audit state from the account API, sends
 * edits to avatar, name and description or to birthday, location and gender, and copies each
 * server answer into the shared AccountManager2 singleton and the attached AccountEditView.
 * onCreate fetches the singleton, derives userType and starts the audit request; callers fill the
 * pending fields and then call saveUserInfo or saveExtraUserInfo. Each of the three callbacks
 * folds server data into userAudit, copies changed values into accountUser, rebuilds a UserModel
 * snapshot from accountUser and pushes it to the view, choosing what to show by userType.
 * In-flight flags block a second request of the same kind until its callback resets them, and both
 * save methods share one flag.
 */
package com.ss.android.article.base.feature.user.account.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.google.gson.JsonObject;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.avatar.AvatarPicker;
import com.ss.android.account.http.IAccountApi;
import com.ss.android.account.http.RetrofitServiceCache;
import com.ss.android.account.model.AccountExtraEditResponse;
import com.ss.android.account.model.AccountResponseModel;
import com.ss.android.account.model.UserAuditModel;
import com.ss.android.account.model.UserModel;
import com.ss.android.article.base.feature.user.account.view.AccountEditView;
import com.ss.android.article.base.feature.user.location.model.LocationResult;
import com.ss.android.common.event.EventLogger;
import com.ss.android.mine.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for AccountEditView. accountUser is null until onCreate runs, and every save and audit
 * path checks it, so saves made before onCreate do nothing. The callbacks run on response and read
 * and write the same fields as the public methods, so all state lives on this single instance.
 */
public final class AccountEditPresenter extends AbsMvpPresenter<AccountEditView> {

    /**
     * Taken from the view in onCreate, and only when a view is attached at that moment; otherwise
     * it keeps its previous value, null on a fresh presenter.
     */
    public AvatarPicker accountConfig;
    /**
     * Shared account singleton, set in onCreate. The callbacks write server values into its fields
     * and then read them back to build the snapshot shown by the view, so it is the single source
     * for what the screen displays.
     */
    public AccountManager2 accountUser;
    /**
     * 包含昵称、头像、审核中信息
     */
    UserAuditModel userAudit;

    /**
     * 用户类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface USER_TYPE {
    }

    // 0: PGC, 1: 认证用户, 2: 普通
    public int userType = 2;
    /**
     * Set just before the audit request is enqueued and cleared on every exit of auditCallback:
     * success, API failure and onFailure. While it is true, onCreate does not start another audit
     * request.
     */
    boolean auditInFlight = false;
    /**
     * Kept so that onDestroy can cancel the audit request; it stays null if onCreate never met the
     * conditions for the request.
     */
    private Call<AccountResponseModel<UserAuditModel>> auditCall;
    private Callback<AccountResponseModel<UserAuditModel>> auditCallback;
    /**
     * Shared by saveUserInfo and saveExtraUserInfo, so while either save is running a call to the
     * other returns without sending anything. saveCallback and extraInfoCallback each clear it in
     * both onResponse and onFailure.
     */
    boolean saveInFlight = false;
    private Callback<AccountResponseModel<UserAuditModel>> saveCallback;
    private Callback<AccountExtraEditResponse> extraInfoCallback;
    /**
     * Together with pendingUserName and pendingDescription, these are the arguments of the
     * saveUserInfo request. saveCallback sets all three back to null after success, API failure or
     * transport failure, so a caller must fill them again before each save.
     */
    public String pendingAvatarUrl;
    public String pendingUserName;
    public String pendingDescription;
    /**
     * Read by saveExtraUserInfo together with pendingLocation and pendingGender; extraInfoCallback
     * resets birthday and gender to an empty string and location to null after every outcome.
     */
    public String pendingBirthday;
    /**
     * Its province field is sent under the key "province" and its area field under the key "city".
     */
    public LocationResult pendingLocation;
    public String pendingGender;


    /**
     * Builds the three callbacks once. They are anonymous inner classes, so they read and write
     * this presenter's fields directly, including userAudit, accountUser and the in-flight flags.
     */
    public AccountEditPresenter(Context ctx) {
        super(ctx);
        // Handles the answer to saveUserInfo: it merges the returned audit data, copies changed
        // values into accountUser, shows one success toast, refreshes the view and finally
        // releases saveInFlight.
        saveCallback = new Callback<AccountResponseModel<UserAuditModel>>() {
            @Override
            public final void onResponse(SsResponse<AccountResponseModel<UserAuditModel>> response) {
                boolean enableToast = true;
                boolean apiSuccess = false;

                //显示修改昵称，头像，昵称的请求结果
                if (response.body() != null && response.body().isApiSuccess()) {
                    apiSuccess = true;
                    UserAuditModel user = response.body().getData();
                    if (user != null) {
                        // The first successful answer is adopted as it is; later answers are
                        // merged into the existing object field by field, so values the server
                        // leaves out of an answer stay as they were.
                        if (userAudit == null) {
                            userAudit = user;
                        } else {
                            // mergeAuditModel and mergeUserModel change the existing objects in
                            // place and return them, so these setters mostly store the same
                            // reference back.
                            userAudit.setPgcAuditModel(mergeAuditModel(userAudit.getPgcAuditModel(), user.getPgcAuditModel()));
                            userAudit.setVerifiedAuditModel(mergeAuditModel(userAudit.getVerifiedAuditModel(), user.getVerifiedAuditModel()));
                            userAudit.setCurrentModel(mergeUserModel(userAudit.getCurrentModel(), user.getCurrentModel()));
                        }
                    }

                } else if (response.body() != null) {
                    // On an API failure, the data's description is used as the error text for a
                    // toast with the close icon; userAudit stays unchanged and no local field is
                    // copied below.
                    UserAuditModel user = response.body().getData();
                    if (user != null && !TextUtils.isEmpty(user.getDescription())) {
                        showToast(R.drawable.close_popup_textpage, user.getDescription());
                    }
                }

                // Each changed field overwrites this code, so only the last changed field gets a
                // toast. For example, if both the avatar and the name change, the value ends at 2
                // and only the name toast shows. Toasts and notifyUserInfoListeners fire only when at
                // least one local field really changed.
                int field = 0;
                // Local fields are only touched after a successful API answer. A null server value
                // never clears a local value, because each copy below first requires the server
                // value to be non-null.
                if (apiSuccess && userAudit != null) {
                    if (userAudit.getCurrentModel() != null) {
                        UserModel currentInfo = userAudit.getCurrentModel();
                        if (accountUser != null) {
                            // The server value replaces the local one when it is non-null and
                            // either the local one is null or the two differ. For example, local
                            // "a" and server "a" leave field at 0; local null and server "a" copy
                            // "a" and set field to 1.
                            if (currentInfo.getAvatarUrl() != null && !(accountUser.avatarUrl != null && currentInfo.getAvatarUrl().equals(accountUser.avatarUrl))) {
                                accountUser.avatarUrl = currentInfo.getAvatarUrl();
                                field = 1;
                            }
                            // A new name is written to both userName and screenName, so the two
                            // stay equal after any update made here.
                            if (currentInfo.getUserName() != null && !(accountUser.userName != null && currentInfo.getUserName().equals(accountUser.userName))) {
                                accountUser.userName = currentInfo.getUserName();
                                accountUser.screenName = currentInfo.getUserName();
                                field = 2;
                            }
                            if (currentInfo.getDescription() != null && !(accountUser.userDescription != null && currentInfo.getDescription().equals(accountUser.userDescription))) {
                                accountUser.userDescription = currentInfo.getDescription();
                                field = 3;
                            }

                            //gender
                            if (currentInfo.getGender() != null) {
                                // The server sends gender as a string: "1" maps to 1, "2" maps to
                                // 2, and any other non-null value, such as "0" or "3", maps to 0.
                                // A null gender leaves userGender as it is.
                                int gender = 0;
                                if ("1".equals(currentInfo.getGender())) {
                                    gender = 1;
                                } else if ("2".equals(currentInfo.getGender())) {
                                    gender = 2;
                                } else {
                                    gender = 0;
                                }
                                if (accountUser.userGender != gender) {
                                    AccountManager2 accountUser = AccountEditPresenter.this.accountUser;
                                    if (gender >= 0 && gender <= 2) {
                                        accountUser.userGender = gender;
                                    }

                                    field = 4;
                                }
                            }

                            if (currentInfo.getBirthday() != null && !(accountUser.userBirthday != null && currentInfo.getBirthday().equals(accountUser.userBirthday))) {
                                accountUser.userBirthday = currentInfo.getBirthday();
                                field = 5;
                            }
                            if (currentInfo.getArea() != null && !(accountUser.userLocation != null && currentInfo.getArea().equals(accountUser.userLocation))) {
                                accountUser.userLocation = currentInfo.getArea();
                                field = 6;
                            }

                            if (field > 0 && enableToast) {
                                accountUser.notifyUserInfoListeners();
                                Context ctx1 = getContext();
                                switch (field) {
                                    case 1:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_upload_avatar_success);
                                        break;
                                    case 2:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_update_user_name_success);
                                        break;
                                    case 3:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_update_desc_success);
                                        break;
                                    case 4:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_update_user_gender_success);
                                        break;
                                    case 5:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_update_user_birthday_success);
                                        break;
                                    case 6:
                                        DimensUtils.showToastWithIcon(ctx1, R.drawable.doneicon_popup_textpage, R.string.account_update_user_location_success);
                                        break;
                                }
                            }
                        }
                    }
                }

                //更新界面
                UserModel currenrtUserModel = null;
                // The snapshot is always built from accountUser after the copies above, not from
                // the raw server data, so on an API failure the view shows the values it already
                // had. userGender becomes a string, for example 2 becomes "2".
                if (accountUser != null) {
                    currenrtUserModel = new UserModel();
                    currenrtUserModel.setAvatarUrl(accountUser.avatarUrl);
                    currenrtUserModel.setUserName(accountUser.userName);
                    currenrtUserModel.setDescription(accountUser.userDescription);
                    currenrtUserModel.setArea(accountUser.userLocation);
                    currenrtUserModel.setBirthday(accountUser.userBirthday);
                    currenrtUserModel.setGender(String.valueOf(accountUser.userGender));

                    // Reset on every answer; it is set back to true only in the branches below
                    // that show a value taken from an audit model.
                    accountUser.verifyStatus = false;
                }

                UserAuditModel userAuditModel = userAudit;

                // Media accounts have three display cases. While an audit is running, audited
                // values are shown with the flag pair (true, false). After an audit, if an expire
                // time is set, current values are shown with (false, false). Otherwise current
                // values are shown with (false, true).
                if (userType == 0) {

                    if (userAuditModel != null && userAuditModel.getPgcAuditModel() != null) {
                        // For each of avatar, name and description, the audited value is preferred
                        // and the current value is the fallback. When both are empty, that view
                        // method is not called at all.
                        if (userAuditModel.getPgcAuditModel().isAuditing()) {

                            // If the running audit carries no audit model, none of the three view
                            // calls is made and verifyStatus stays false.
                            if (hasMvpView() && userAuditModel.getPgcAuditModel().getAuditModel() != null) {

                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl())) {
                                    getMvpView().showAvatar(true, Uri.parse(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl()), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getAvatarUrl())) {
                                    getMvpView().showAvatar(true, Uri.parse(currenrtUserModel.getAvatarUrl()), false);
                                }

                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getUserName())) {
                                    getMvpView().onNameSaved(true, userAuditModel.getPgcAuditModel().getAuditModel().getUserName(), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getUserName())) {
                                    getMvpView().onNameSaved(true, currenrtUserModel.getUserName(), false);
                                }

                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getDescription())) {
                                    getMvpView().onNicknameSaved(true, userAuditModel.getPgcAuditModel().getAuditModel().getDescription(), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getDescription())) {
                                    getMvpView().onNicknameSaved(true, currenrtUserModel.getDescription(), false);
                                }

                                if (accountUser != null) {
                                    accountUser.verifyStatus = true;
                                }
                            }

                        } else {
                            // An expire time above zero selects the (false, false) variant; zero
                            // or a negative value falls through to the (false, true) variant, the
                            // same one used when no PGC audit model exists.
                            if (userAuditModel.getPgcAuditModel().getAuditExpireTime() > 0) {
                                if (currenrtUserModel != null && hasMvpView()) {
                                    getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), false);
                                    getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), false);
                                    getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), false);
                                }
                            } else {
                                if (currenrtUserModel != null && hasMvpView()) {
                                    getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                                    getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                                    getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                                }
                            }
                        }
                    } else {
                        if (currenrtUserModel != null && hasMvpView()) {
                            getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                            getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                            getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                        }
                    }
                } else if (userType == 1) {

                    // Verified users only use the audit model for the name. Avatar and description
                    // are always shown below from the current snapshot with (false, true).
                    if (userAuditModel != null && userAuditModel.getVerifiedAuditModel() != null) {
                        if (hasMvpView()) {
                            if (userAuditModel.getVerifiedAuditModel().getAuditModel() != null && !TextUtils.isEmpty(userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName())) {
                                getMvpView().onNameSaved(true, userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName(), false);
                                if (accountUser != null) {
                                    accountUser.verifyStatus = true;
                                }

                            } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getUserName())) {
                                // A verified audit model with no audited name falls back to the
                                // current name, but this call is skipped when that name is empty
                                // as well.
                                getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                            }
                        }
                    } else {
                        if (currenrtUserModel != null && hasMvpView()) {
                            getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                        }
                    }

                    if (currenrtUserModel != null && hasMvpView()) {
                        getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                        getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                    }
                } else {
                    // Ordinary users, and any userType outside 0 and 1, always get current values
                    // with the flags (false, true).
                    if (currenrtUserModel != null && hasMvpView()) {
                        getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                        getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                        getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                    }
                }

                //更新选填项
                if (currenrtUserModel != null && hasMvpView()) {
                    // The gender string goes to showMessage, the birthday to showIntro and the
                    // area to setNickname; these three are refreshed for every user type.
                    getMvpView().showMessage(currenrtUserModel.getGender());
                    getMvpView().showIntro(currenrtUserModel.getBirthday());
                    getMvpView().setNickname(currenrtUserModel.getArea());
                }


                // Runs after success and after API failure alike, so the next saveUserInfo call is
                // allowed and must supply fresh pending values.
                saveInFlight = false;
                pendingAvatarUrl = pendingUserName = pendingDescription = null;

                if (hasMvpView()) {
                    getMvpView().setLoading(false);
                }


            }

            @Override
            public final void onFailure(Throwable e) {
                // A transport failure only releases the flag, clears the pending values and stops
                // the loading state; the view keeps whatever it showed before.
                saveInFlight = false;
                pendingAvatarUrl = pendingUserName = pendingDescription = null;
                if (hasMvpView()) {
                    getMvpView().setLoading(false);
                }
            }
        };

        // Handles the audit request started in onCreate. It uses the same merge, copy and display
        // steps as saveCallback, but shows no toasts and does not call notifyUserInfoListeners.
        auditCallback = new Callback<AccountResponseModel<UserAuditModel>>() {
            @Override
            public final void onResponse(SsResponse<AccountResponseModel<UserAuditModel>> response) {
                boolean apiSuccess = false;

                //更新审核信息
                if (response.body() != null && response.body().isApiSuccess()) {
                    apiSuccess = true;
                    UserAuditModel user = response.body().getData();
                    if (user != null) {
                        if (userAudit == null) {
                            userAudit = user;
                        } else {
                            userAudit.setPgcAuditModel(mergeAuditModel(userAudit.getPgcAuditModel(), user.getPgcAuditModel()));
                            userAudit.setVerifiedAuditModel(mergeAuditModel(userAudit.getVerifiedAuditModel(), user.getVerifiedAuditModel()));
                            userAudit.setCurrentModel(mergeUserModel(userAudit.getCurrentModel(), user.getCurrentModel()));
                        }
                    }

                }

                // Unlike saveCallback, an API failure returns before the view refresh, so the
                // screen keeps its state from onCreate.
                if (!apiSuccess) {
                    auditInFlight = false;
                    return;
                }


                // Same six-field copy as saveCallback, applied without tracking which field
                // changed; the gender string is mapped to 1, 2 or 0 in the same way.
                if (userAudit != null) {
                    if (userAudit.getCurrentModel() != null) {
                        UserModel currentInfo = userAudit.getCurrentModel();
                        if (accountUser != null) {
                            if (currentInfo.getAvatarUrl() != null && !(accountUser.avatarUrl != null && currentInfo.getAvatarUrl().equals(accountUser.avatarUrl))) {
                                accountUser.avatarUrl = currentInfo.getAvatarUrl();
                            }
                            if (currentInfo.getUserName() != null && !(accountUser.userName != null && currentInfo.getUserName().equals(accountUser.userName))) {
                                accountUser.userName = currentInfo.getUserName();
                                accountUser.screenName = currentInfo.getUserName();
                            }
                            if (currentInfo.getDescription() != null && !(accountUser.userDescription != null && currentInfo.getDescription().equals(accountUser.userDescription))) {
                                accountUser.userDescription = currentInfo.getDescription();
                            }

                            //gender
                            if (currentInfo.getGender() != null) {
                                int gender = 0;
                                if ("1".equals(currentInfo.getGender())) {
                                    gender = 1;
                                } else if ("2".equals(currentInfo.getGender())) {
                                    gender = 2;
                                } else {
                                    gender = 0;
                                }
                                if (accountUser.userGender != gender) {
                                    AccountManager2 accountUser = AccountEditPresenter.this.accountUser;
                                    if (gender >= 0 && gender <= 2) {
                                        accountUser.userGender = gender;
                                    }
                                }
                            }

                            if (currentInfo.getBirthday() != null && !(accountUser.userBirthday != null && currentInfo.getBirthday().equals(accountUser.userBirthday))) {
                                accountUser.userBirthday = currentInfo.getBirthday();
                            }
                            if (currentInfo.getArea() != null && !(accountUser.userLocation != null && currentInfo.getArea().equals(accountUser.userLocation))) {
                                accountUser.userLocation = currentInfo.getArea();
                            }
                        }
                    }
                }

                //更新界面
                UserModel currenrtUserModel = null;
                // Snapshot built from accountUser after the copy; verifyStatus is reset here and
                // set to true again only when an audited value is shown below.
                if (accountUser != null) {
                    currenrtUserModel = new UserModel();
                    currenrtUserModel.setAvatarUrl(accountUser.avatarUrl);
                    currenrtUserModel.setUserName(accountUser.userName);
                    currenrtUserModel.setDescription(accountUser.userDescription);
                    currenrtUserModel.setArea(accountUser.userLocation);
                    currenrtUserModel.setBirthday(accountUser.userBirthday);
                    currenrtUserModel.setGender(String.valueOf(accountUser.userGender));

                    accountUser.verifyStatus = false;
                }

                UserAuditModel userAuditModel = userAudit;

                // Same user-type branching and flag pairs as in saveCallback, so a change to one
                // of them must be made in both callbacks to keep the screens consistent.
                if (userType == 0) {

                    if (userAuditModel != null && userAuditModel.getPgcAuditModel() != null) {
                        if (userAuditModel.getPgcAuditModel().isAuditing()) {

                            if (hasMvpView() && userAuditModel.getPgcAuditModel().getAuditModel() != null) {
                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl())) {
                                    getMvpView().showAvatar(true, Uri.parse(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl()), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getAvatarUrl())) {
                                    getMvpView().showAvatar(true, Uri.parse(currenrtUserModel.getAvatarUrl()), false);
                                }

                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getUserName())) {
                                    getMvpView().onNameSaved(true, userAuditModel.getPgcAuditModel().getAuditModel().getUserName(), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getUserName())) {
                                    getMvpView().onNameSaved(true, currenrtUserModel.getUserName(), false);
                                }

                                if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getDescription())) {
                                    getMvpView().onNicknameSaved(true, userAuditModel.getPgcAuditModel().getAuditModel().getDescription(), false);
                                } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getDescription())) {
                                    getMvpView().onNicknameSaved(true, currenrtUserModel.getDescription(), false);
                                }

                                if (accountUser != null) {
                                    accountUser.verifyStatus = true;
                                }
                            }

                        } else {
                            if (userAuditModel.getPgcAuditModel().getAuditExpireTime() > 0) {
                                if (currenrtUserModel != null && hasMvpView()) {
                                    getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), false);
                                    getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), false);
                                    getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), false);
                                }
                            } else {
                                if (currenrtUserModel != null && hasMvpView()) {
                                    getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                                    getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                                    getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                                }
                            }
                        }
                    } else {
                        if (currenrtUserModel != null && hasMvpView()) {
                            getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                            getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                            getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                        }
                    }
                } else if (userType == 1) {

                    if (userAuditModel != null && userAuditModel.getVerifiedAuditModel() != null) {
                        if (hasMvpView()) {
                            if (userAuditModel.getVerifiedAuditModel().getAuditModel() != null && !TextUtils.isEmpty(userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName())) {
                                getMvpView().onNameSaved(true, userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName(), false);
                                if (accountUser != null) {
                                    accountUser.verifyStatus = true;
                                }

                            } else if (currenrtUserModel != null && !TextUtils.isEmpty(currenrtUserModel.getUserName())) {
                                getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                            }
                        }
                    } else {
                        if (currenrtUserModel != null && hasMvpView()) {
                            getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                        }
                    }

                    if (currenrtUserModel != null && hasMvpView()) {
                        getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                        getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                    }
                } else {
                    if (currenrtUserModel != null && hasMvpView()) {
                        getMvpView().showAvatar(false, Uri.parse(currenrtUserModel.getAvatarUrl()), true);
                        getMvpView().onNameSaved(false, currenrtUserModel.getUserName(), true);
                        getMvpView().onNicknameSaved(false, currenrtUserModel.getDescription(), true);
                    }
                }

                //更新选填项
                if (currenrtUserModel != null && hasMvpView()) {
                    getMvpView().showMessage(currenrtUserModel.getGender());
                    getMvpView().showIntro(currenrtUserModel.getBirthday());
                    getMvpView().setNickname(currenrtUserModel.getArea());
                }

                // Cleared only after the view has been refreshed, at the end of the success path.
                auditInFlight = false;

            }

            @Override
            public final void onFailure(Throwable e) {
                // A transport failure only releases the flag; no view method is called.
                auditInFlight = false;
            }
        };

        // This callback handles the birthday, location and gender save. Only attributes present in
        // "attrs" are written into the current model. Area and birthday are then filtered through
        // AppHelpers.isEmpty before being set.
        extraInfoCallback = new Callback<AccountExtraEditResponse>() {
            @Override
            public final void onResponse(SsResponse<AccountExtraEditResponse> response) {

                // A missing body is treated as a transport failure. onFailure does not use its
                // argument, so passing null only resets saveInFlight and the pending extra fields.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                String message = response.body().getMessage();
                JsonObject data = response.body().getData();
                // Values are copied into userAudit's current model only when userAudit exists and
                // the message is exactly "success"; any other message takes the error branch.
                if (userAudit != null && "success".equals(message)) {
                    if (data != null && data.has("attrs")) {
                        JsonObject attrs = data.getAsJsonObject("attrs");
                        String area = "";
                        if (attrs.has("area")) {
                            area = attrs.get("area").getAsString();
                        }
                        String birthday = "";
                        if (attrs.has("birthday")) {
                            birthday = attrs.get("birthday").getAsString();
                        }
                        if (!AppHelpers.isEmpty(area)) {
                            userAudit.getCurrentModel().setArea(area);
                        }
                        if (!AppHelpers.isEmpty(birthday)) {
                            userAudit.getCurrentModel().setBirthday(birthday);
                        }
                        // Gender arrives as a number and is stored as its string, for example 2
                        // becomes "2", which the gender mapping below turns back into 2.
                        if (attrs.has("gender")) {
                            int gender = attrs.get("gender").getAsInt();
                            userAudit.getCurrentModel().setGender(String.valueOf(gender));
                        }
                    }
                } else {
                    // After an error toast, the code still goes on to the comparison and refresh
                    // below and to the reset at the end, so the pending extra values are cleared
                    // on errors too.
                    if (data != null && data.has("description")) {
                        DimensUtils.showTextToastWithIcon(getContext(), R.drawable.close_popup_textpage, data.get("description").getAsString());
                    }
                }

                //更新界面
                int field = 0;
                // Same six-field comparison as in saveCallback, but it is not gated on API success
                // and has no enableToast check, so a toast follows whenever a local field differs
                // from userAudit's current model.
                if (userAudit != null) {
                    if (userAudit.getCurrentModel() != null) {
                        UserModel currentInfo = userAudit.getCurrentModel();
                        if (accountUser != null) {
                            if (currentInfo.getAvatarUrl() != null && !(accountUser.avatarUrl != null && currentInfo.getAvatarUrl().equals(accountUser.avatarUrl))) {
                                accountUser.avatarUrl = currentInfo.getAvatarUrl();
                                field = 1;
                            }
                            if (currentInfo.getUserName() != null && !(accountUser.userName != null && currentInfo.getUserName().equals(accountUser.userName))) {
                                accountUser.userName = currentInfo.getUserName();
                                accountUser.screenName = currentInfo.getUserName();
                                field = 2;
                            }
                            if (currentInfo.getDescription() != null && !(accountUser.userDescription != null && currentInfo.getDescription().equals(accountUser.userDescription))) {
                                accountUser.userDescription = currentInfo.getDescription();
                                field = 3;
                            }

                            //gender
                            if (currentInfo.getGender() != null) {
                                int gender = 0;
                                if ("1".equals(currentInfo.getGender())) {
                                    gender = 1;
                                } else if ("2".equals(currentInfo.getGender())) {
                                    gender = 2;
                                } else {
                                    gender = 0;
                                }
                                if (accountUser.userGender != gender) {
                                    AccountManager2 accountUser = AccountEditPresenter.this.accountUser;
                                    if (gender >= 0 && gender <= 2) {
                                        accountUser.userGender = gender;
                                    }
                                    // field keeps only the last changed field. For example, a new
                                    // gender followed by a new birthday ends at 5, so only the
                                    // birthday toast shows.
                                    field = 4;
                                }
                            }

                            if (currentInfo.getBirthday() != null && !(accountUser.userBirthday != null && currentInfo.getBirthday().equals(accountUser.userBirthday))) {
                                accountUser.userBirthday = currentInfo.getBirthday();
                                field = 5;
                            }
                            if (currentInfo.getArea() != null && !(accountUser.userLocation != null && currentInfo.getArea().equals(accountUser.userLocation))) {
                                accountUser.userLocation = currentInfo.getArea();
                                field = 6;
                            }

                            if (field > 0) {
                                accountUser.notifyUserInfoListeners();
                                Context ctx = getContext();
                                switch (field) {
                                    case 1:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_upload_avatar_success);
                                        break;
                                    case 2:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_update_user_name_success);
                                        break;
                                    case 3:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_update_desc_success);
                                        break;
                                    case 4:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_update_user_gender_success);
                                        break;
                                    case 5:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_update_user_birthday_success);
                                        break;
                                    case 6:
                                        DimensUtils.showToastWithIcon(ctx, R.drawable.doneicon_popup_textpage, R.string.account_update_user_location_success);
                                        break;
                                }
                            }
                        }
                    }
                }

                // This snapshot holds only area, birthday and gender, so this callback refreshes
                // only the optional items and leaves avatar, name and description as they are on
                // screen.
                UserModel currenrtUserModel = null;
                if (accountUser != null) {
                    currenrtUserModel = new UserModel();
                    currenrtUserModel.setArea(accountUser.userLocation);
                    currenrtUserModel.setBirthday(accountUser.userBirthday);
                    currenrtUserModel.setGender(String.valueOf(accountUser.userGender));
                }

                if (currenrtUserModel != null && hasMvpView()) {
                    getMvpView().showMessage(currenrtUserModel.getGender());
                    getMvpView().showIntro(currenrtUserModel.getBirthday());
                    getMvpView().setNickname(currenrtUserModel.getArea());
                }


                // Birthday and gender go back to an empty string rather than null, and location
                // goes back to null; saveExtraUserInfo checks all three before adding them to the
                // request.
                saveInFlight = false;
                pendingBirthday = "";
                pendingLocation = null;
                pendingGender = "";
            }

            @Override
            public final void onFailure(Throwable e) {
                saveInFlight = false;
                pendingBirthday = "";
                pendingLocation = null;
                pendingGender = "";
            }
        };

    }

    /**
     * Gets accountUser, reads accountConfig from the view, turns off the loading state, derives
     * userType and reports it to the view through showErrorCode, then starts the audit request if
     * the conditions hold.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState, Bundle extras) {
        super.onCreate(savedInstanceState, extras);
        accountUser = AccountManager2.getInstance();
        if (hasMvpView()) {
            accountConfig = getMvpView().getAccountModel();
            getMvpView().setLoading(false);
        }
        // A media id has priority over the verified flag. For example, mediaId 5 with userVerified
        // true gives 0, mediaId 0 with userVerified true gives 1, and mediaId 0 with userVerified
        // false gives 2.
        if (accountUser != null) {
            if (accountUser.mediaId > 0) {
                userType = 0;
            } else if (accountUser.userVerified) {
                userType = 1;
            } else {
                userType = 2;
            }

            if (hasMvpView()) {
                getMvpView().showErrorCode(userType);
            }
        }

        // The request needs a logged-in user with a positive id, no audit request already running,
        // and either no attached view or a view whose isNicknameChanged returns true.
        if (accountUser != null && accountUser.isLogin && accountUser.userId > 0 && !auditInFlight && (getMvpView() == null || getMvpView().isNicknameChanged())) {
            auditInFlight = true;
            auditCall = RetrofitServiceCache.createService(AccountManager2.getApiBaseUrl(), IAccountApi.class).getUserAuditInfo();
            // The callback is passed through AppHelpers.weakCallback before it is enqueued.
            auditCall.enqueue(AppHelpers.weakCallback(auditCallback));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the audit request is stored in a field, so it is the one cancelled here; a
        // cancelled call is not cancelled a second time.
        if (auditCall != null && !auditCall.isCanceled()) {
            auditCall.cancel();
        }
    }

    /**
     * Sends the pending name, description and avatar URL. It has the same preconditions as the
     * audit request but uses saveInFlight, so the call is dropped without being queued while any
     * save is running. Callers set the pending fields first, because saveCallback clears them
     * afterwards.
     */
    public final void saveUserInfo() {
        if (accountUser != null && accountUser.isLogin && accountUser.userId > 0 && !saveInFlight && (getMvpView() == null || getMvpView().isNicknameChanged())) {
            saveInFlight = true;
            Call<AccountResponseModel<UserAuditModel>> call = RetrofitServiceCache.createService(AccountManager2.getApiBaseUrl(), IAccountApi.class).saveUserInfo(pendingUserName, pendingDescription, pendingAvatarUrl);
            call.enqueue(AppHelpers.weakCallback(saveCallback));
        }
    }

    /**
     * Sends birthday, location and gender as a key-value map. It uses the same preconditions and
     * the same saveInFlight flag as saveUserInfo, so only one of the two saves can run at a time.
     */
    public final void saveExtraUserInfo() {
        if (accountUser != null && accountUser.isLogin && accountUser.userId > 0 && !saveInFlight && (getMvpView() == null || getMvpView().isNicknameChanged())) {
            saveInFlight = true;
            IAccountApi api = RetrofitServiceCache.createService(AccountManager2.getApiBaseUrl(), IAccountApi.class);
            // Only the values that pass the AppHelpers.isEmpty check are put into the map. The
            // map can therefore be empty and still be sent.
            Map<String, String> map = new HashMap<>();
            if (!AppHelpers.isEmpty(pendingBirthday)) {
                map.put("birthday", pendingBirthday);
            }
            // A null location adds nothing to the map; otherwise province and area are added one
            // by one, each only when it passes the same emptiness check.
            if (pendingLocation != null) {
                if (!AppHelpers.isEmpty(pendingLocation.province)) {
                    map.put("province", pendingLocation.province);
                }
                if (!AppHelpers.isEmpty(pendingLocation.area)) {
                    map.put("city", pendingLocation.area);
                }
            }

            if (!AppHelpers.isEmpty(pendingGender)) {
                map.put("gender", pendingGender);
            }
            Call<AccountExtraEditResponse> call = api.saveExtraUserInfo(map);
            // The result goes to extraInfoCallback, which clears saveInFlight and the pending
            // extra fields when it finishes.
            call.enqueue(extraInfoCallback);
        }
    }


    /**
     * Merges a newer audit model into an older one by changing the older one in place. If the
     * newer model is null, the older one is returned unchanged. If the older one is null, the
     * newer one is returned as it is.
     */
    private static UserAuditModel.AuditModel mergeAuditModel(UserAuditModel.AuditModel preInfo, UserAuditModel.AuditModel currentInfo) {
        UserAuditModel.AuditModel auditModel = preInfo;
        if (currentInfo != null) {
            if (auditModel != null) {
                long auditExpireTime = auditModel.getAuditExpireTime();
                long newAuditExpireTime = currentInfo.getAuditExpireTime();
                // A newer expire time replaces the old one only when it is positive. For example,
                // old 100 and new 0 keeps 100, while old 100 and new 200 gives 200.
                auditExpireTime = newAuditExpireTime > 0 ? newAuditExpireTime : auditExpireTime;
                auditModel.setAuditExpireTime(auditExpireTime);
                auditModel.setAuditModel(mergeUserModel(auditModel.getAuditModel(), currentInfo.getAuditModel()));
                auditModel.isAuditing();
                // The auditing flag always comes from the newer model, so an answer without a
                // running audit ends the audited state.
                auditModel.setAuditing(currentInfo.isAuditing());
            } else {
                auditModel = currentInfo;
            }
        }
        return auditModel;
    }

    /**
     * Merges the newer user model into the older one in place, with the same null rules as
     * mergeAuditModel. Only avatar, name and description are merged; the older model's other
     * fields, such as gender, birthday and area, stay as they were.
     */
    private static UserModel mergeUserModel(UserModel preInfo, UserModel currentInfo) {
        UserModel model = preInfo;
        if (currentInfo != null) {
            if (model != null) {
                model.setAvatarUrl(mergeString(model.getAvatarUrl(), currentInfo.getAvatarUrl()));
                model.setUserName(mergeString(model.getUserName(), currentInfo.getUserName()));
                model.setDescription(mergeString(model.getDescription(), currentInfo.getDescription()));
            } else {
                model = currentInfo;
            }
        }
        return model;
    }

    /**
     * Returns s2 whenever it is non-null and s1 otherwise. For example, ("a", "b") gives "b",
     * ("a", null) gives "a", and (null, null) gives null.
     */
    private static String mergeString(String s1, String s2) {
        return s1 == null ? s2 : (s2 != null && !s2.equals(s1) ? s2 : s1);
    }

    /**
     * Logs the tag under the fixed category "edit_profile" through sendEvent.
     */
    public final void sendEditEvent(String tag) {
        sendEvent("edit_profile", tag);
    }

    /**
     * Does nothing when the presenter has no context, so events sent after the context is gone are
     * dropped.
     */
    public final void sendEvent(String category, String tag) {
        Context ctx = getContext();
        if (ctx != null) {
            EventLogger.onEvent(ctx, category, tag);
        }
    }

    /**
     * Used by saveCallback to show the server's error description; like sendEvent, it does nothing
     * without a context.
     */
    public final void showToast(int iconId, String text) {
        Context ctx = getContext();
        if (ctx != null) {
            DimensUtils.showToast(ctx, iconId, text);
        }
    }

}
