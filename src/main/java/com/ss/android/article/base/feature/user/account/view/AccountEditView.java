/*
 * Contract a presenter uses to drive the account-edit screen: it pushes error codes, messages,
 * loading state, avatar, name, nickname and intro into the view, and reads back the avatar picker
 * and whether the nickname was edited.
 */
package com.ss.android.article.base.feature.user.account.view;

import android.net.Uri;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.account.avatar.AvatarPicker;

public interface AccountEditView extends MvpView {
    void showErrorCode(int errorCode);

    void showMessage(String msg);

    void setLoading(boolean loading);

    void showAvatar(boolean confirmAndSave, Uri imageUri, boolean loading);

    void onNameSaved(boolean confirmAndSave, String name, boolean result);

    void setNickname(String name);

    void onNicknameSaved(boolean confirmAndSave, String name, boolean result);

    void showIntro(String intro);

    AvatarPicker getAccountModel();

    boolean isNicknameChanged();
}
