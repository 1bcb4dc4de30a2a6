/*
 * Renders an editable account profile screen and turns each row tap into an edit dialog whose
 * result is handed to AccountEditPresenter. Rows start disabled; the presenter fills and enables
 * them through the AccountEditView callbacks, which also copy each shown value into accountResult.
 * Name, description and avatar edits are either only shown with the save button enabled or saved
 * at once, depending on the presenter's userType. Gender, birthday and location are saved at once
 * through saveExtraUserInfo. Leaving with the save button enabled raises a confirm dialog whose
 * listeners either save or return accountResult to the activity.
 */
package com.ss.android.article.base.feature.user.account.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.base.mvp.AbsMvpFragment;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.squareup.picasso.Picasso;
import com.ss.android.account.avatar.AvatarPicker;
import com.ss.android.account.avatar.AvatarTypeClickListener;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.account.model.ImageModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.user.account.model.AccountResult;
import com.ss.android.article.base.feature.user.account.presenter.AccountEditPresenter;
import com.ss.android.article.base.feature.user.location.ProvinceSelectedActivity;
import com.ss.android.article.base.feature.user.location.model.LocationResult;
import com.ss.android.article.base.ui.InputUserInfoDialog;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.mine.R;

import java.util.Calendar;

/**
 * Every getPresenter() cast to AccountEditPresenter in this class relies on createPresenter
 * returning that type.
 */
public final class AccountEditFragment extends AbsMvpFragment implements WeakHandler.MessageCallback, AvatarPicker.Callback, AccountEditView {
    TextView userNameText;
    InputUserInfoDialog descDialog;
    TextView rightText;
    private TextView backButton;
    private TextView titleText;
    private View rootLayout;
    private View avatarLayout;
    private TextView avatarVerifyStatus;
    private NightModeAsyncImageView avatarImage;
    private ProgressBar avatarProgress;
    private View backImageLayout;
    private View userNameLayout;
    private TextView userNameVerifyStatus;
    ProgressBar userNameProgress;
    private View descLayout;
    private TextView descVerifyStatus;
    private TextView descText;
    ProgressBar descProgress;
    InputUserInfoDialog userNameDialog;
    private View genderLayout;
    private TextView genderText;
    private TextView genderVerifyStatus;
    ProgressBar genderProgress;
    private View birthdayLayout;
    private TextView birthdayText;
    private TextView birthdayVerifyStatus;
    ProgressBar birthdayProgress;
    private View locationLayout;
    private TextView locationText;
    private TextView locationVerifyStatus;
    private ProgressBar locationProgress;
    private View verifyTipsLayout;
    
    private AvatarPicker avatarPicker;
    /**
     * Given to AvatarPicker; because this fragment is the handler's MessageCallback, its messages
     * arrive in handleMsg, which reacts to the avatar upload codes.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Holds the values last shown by the view callbacks (avatar URL, name, description, gender,
     * location, birthday); CancelSaveListener returns it to the activity under "account_info".
     */
    AccountResult accountResult = new AccountResult();
    
    private ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public final void onSafeClick(View view) {
            // Dispatches by view id. The back-image row and the root layout are registered in
            // bindListeners but match no branch, so their clicks do nothing.
            int i = view.getId();
            if (i == R.id.back) {
                if (AccountEditFragment.this.getActivity() != null) {
                    AccountEditFragment.this.getActivity().onBackPressed();
                }
            } else if (i == R.id.layout_user_avatar) {
                // The avatar choices come from a string array and are shown in a list dialog;
                // AvatarTypeClickListener acts on the presenter's accountConfig picker, not on
                // this fragment's avatarPicker field.
                AccountEditPresenter presenter = (AccountEditPresenter) AccountEditFragment.this.getPresenter();
                presenter.sendEditEvent("account_setting_avatar");
                AvatarPicker picker = presenter.accountConfig;
                String[] avatarTypes = picker.resources.getStringArray(com.ss.android.account.R.array.account_avatar_type);
                AlertDialogBuilder avatarDialogBuilder = DialogFactory.createBuilder(picker.context);
                avatarDialogBuilder.setItems(avatarTypes, new AvatarTypeClickListener(picker));
                avatarDialogBuilder.show();
            } else if (i != R.id.layout_back_img) {
                if (i == R.id.layout_user_name) {
                    final AccountEditFragment fragment = AccountEditFragment.this;
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    ((AccountEditPresenter) fragment.getPresenter()).sendEditEvent("account_setting_username");
                    // The dialog is built once per view and reused; onDestroyView releases it and
                    // clears the field so the next tap rebuilds it.
                    if (fragment.userNameDialog == null) {
                        fragment.userNameDialog = new InputUserInfoDialog(fragment.getActivity(), 0, ((AccountEditPresenter) fragment.getPresenter()).userType);
                    }
                    String userName = fragment.userNameText.getText().toString();
                    InputUserInfoDialog userNameDialog = fragment.userNameDialog;
                    // The variable i, which held the view id, is reused as the length limit: at
                    // least 10 but never below the current name's length, so a 14-character name
                    // gives 14 rather than 10.
                    if (userName.length() > 10) {
                        i = userName.length();
                    } else {
                        i = 10;
                    }
                    userNameDialog.maxLength = i;
                    fragment.userNameDialog.setTitle(fragment.getResources().getString(R.string.username_hint));
                    fragment.userNameDialog.hintFormat = fragment.getString(R.string.account_modify_left_number);
                    fragment.userNameDialog.setInputText(userName);
                    fragment.userNameDialog.confirmClickListener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (fragment.isViewValid()) {
                                String name = fragment.userNameDialog.getInputText();
                                // An unchanged name only shows a toast and closes the dialog;
                                // nothing is marked pending or saved.
                                if (((AccountEditPresenter) fragment.getPresenter()).accountUser.userName.equals(name)) {
                                    ((AccountEditPresenter) fragment.getPresenter()).showToast(R.drawable.close_popup_textpage, fragment.getString(R.string.ss_modify_same));
                                    fragment.userNameDialog.dismissDialog();
                                } else {
                                    AccountEditPresenter presenter = (AccountEditPresenter) fragment.getPresenter();
                                    // pendingUserName is set and the save button enabled before
                                    // the userType split, so the presenter holds the new name in
                                    // every branch.
                                    presenter.pendingUserName = name;
                                    if (presenter.hasMvpView()) {
                                        presenter.getMvpView().setLoading(true);
                                    }
                                    // For userType 0 the name is only shown on the row, leaving
                                    // saving to the save button; for 1 or 2 it is saved now, with
                                    // the progress bar visible until onNameSaved hides it. Any
                                    // other userType just closes the dialog.
                                    if (((AccountEditPresenter) fragment.getPresenter()).userType == 0) {
                                        fragment.userNameProgress.setVisibility(View.INVISIBLE);
                                        fragment.onNameSaved(false, name, true);
                                        fragment.setLoading(true);
                                    } else if (((AccountEditPresenter) fragment.getPresenter()).userType == 1 || ((AccountEditPresenter) fragment.getPresenter()).userType == 2) {
                                        fragment.userNameProgress.setVisibility(View.VISIBLE);
                                        ((AccountEditPresenter) fragment.getPresenter()).saveUserInfo();
                                    }
                                    fragment.userNameDialog.dismissDialog();
                                }
                            }
                        }
                    };
                    fragment.userNameDialog.showDialog();
                } else if (i == R.id.layout_user_desc) {
                    final AccountEditFragment fragment2 = AccountEditFragment.this;
                    // Does nothing without an attached activity or a loaded accountUser.
                    if (fragment2.getActivity() != null && ((AccountEditPresenter) fragment2.getPresenter()).accountUser != null) {
                        ((AccountEditPresenter) fragment2.getPresenter()).sendEditEvent("account_setting_signature");
                        // An unsaved pendingDescription wins over the stored one, and a null
                        // stored description becomes empty. The text is flattened as in
                        // onNicknameSaved, e.g. "a\n  b " becomes "a b".
                        String desc = (!TextUtils.isEmpty(((AccountEditPresenter) fragment2.getPresenter()).pendingDescription) ? ((AccountEditPresenter) fragment2.getPresenter()).pendingDescription : (((AccountEditPresenter) fragment2.getPresenter()).accountUser.userDescription != null ? ((AccountEditPresenter) fragment2.getPresenter()).accountUser.userDescription : "")).replaceAll("\n", "").trim().replaceAll(" +", " ");
                        if (fragment2.descDialog == null) {
                            fragment2.descDialog = new InputUserInfoDialog(fragment2.getActivity(), 1, ((AccountEditPresenter) fragment2.getPresenter()).userType);
                        }
                        InputUserInfoDialog inputUserInfoDialog = fragment2.descDialog;
                        // Same rule as the name limit with a floor of 30, e.g. a 45-character
                        // description gives a limit of 45.
                        if (desc.length() > 30) {
                            i = desc.length();
                        } else {
                            i = 30;
                        }
                        inputUserInfoDialog.maxLength = i;
                        fragment2.descDialog.setTitle(fragment2.getResources().getString(R.string.modify_desc_title));
                        fragment2.descDialog.hintFormat = fragment2.getString(R.string.account_left_number);
                        fragment2.descDialog.setInputText(desc);
                        fragment2.descDialog.confirmClickListener = new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                if (fragment2.isViewValid()) {
                                    String desc = fragment2.descDialog.getInputText();
                                    // With no stored description, any input, even an empty one,
                                    // counts as a change and takes the save path.
                                    if (((AccountEditPresenter) fragment2.getPresenter()).accountUser.userDescription != null && ((AccountEditPresenter) fragment2.getPresenter()).accountUser.userDescription.equals(desc)) {
                                        ((AccountEditPresenter) fragment2.getPresenter()).showToast(R.drawable.close_popup_textpage, fragment2.getString(R.string.account_desc_same_as_last));
                                        fragment2.descDialog.dismissDialog();
                                    } else {
                                        AccountEditPresenter presenter = (AccountEditPresenter) fragment2.getPresenter();
                                        presenter.pendingDescription = desc;
                                        if (presenter.hasMvpView()) {
                                            presenter.getMvpView().setLoading(true);
                                        }
                                        // Same split as for the name: userType 0 only updates the
                                        // row and leaves saving to the save button, while 1 or 2
                                        // saves immediately with the progress bar shown.
                                        if (((AccountEditPresenter) fragment2.getPresenter()).userType == 0) {
                                            fragment2.descProgress.setVisibility(View.GONE);
                                            fragment2.onNicknameSaved(false, desc, true);
                                            fragment2.setLoading(true);
                                        } else if (((AccountEditPresenter) fragment2.getPresenter()).userType == 1 || ((AccountEditPresenter) fragment2.getPresenter()).userType == 2) {
                                            fragment2.descProgress.setVisibility(View.VISIBLE);
                                            ((AccountEditPresenter) fragment2.getPresenter()).saveUserInfo();
                                        }
                                        fragment2.descDialog.dismissDialog();
                                    }
                                }
                            }
                        };
                        fragment2.descDialog.showDialog();
                    }
                } else if (i == R.id.right_text) {
                    ((AccountEditPresenter) AccountEditFragment.this.getPresenter()).sendEditEvent("submit");
                    // Cancel here only logs the choice and keeps the screen open, unlike
                    // CancelSaveListener used on back, which returns the result and leaves.
                    AccountEditFragment.showSaveConfirmDialog(AccountEditFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            ((AccountEditPresenter) AccountEditFragment.this.getPresenter()).saveUserInfo();
                            ((AccountEditPresenter) AccountEditFragment.this.getPresenter()).sendEvent("pgc_profile_confirm", "confirm");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            ((AccountEditPresenter) AccountEditFragment.this.getPresenter()).sendEvent("pgc_profile_confirm", "cancel");
                        }
                    });
                } else if (i == R.id.layout_gender) {
                    final AccountEditFragment fragment3 = AccountEditFragment.this;
                    String gender;
                    // An unsaved pick takes precedence over the stored gender, so reopening the
                    // dialog preselects the last choice.
                    if (!TextUtils.isEmpty(((AccountEditPresenter) fragment3.getPresenter()).pendingGender)) {
                        gender = ((AccountEditPresenter) fragment3.getPresenter()).pendingGender;
                    } else {
                        gender = String.valueOf(((AccountEditPresenter) fragment3.getPresenter()).accountUser.userGender);
                    }
                    // Maps codes to list positions: "1" to 0, "2" to 1, and anything else, such as
                    // "0", also to 0.
                    int id = "1".equals(gender) ? 0 : "2".equals(gender) ? 1 : 0;
                    AlertDialogBuilder builder = DialogFactory.createBuilder(fragment3.getContext());
                    builder.setSingleChoiceItems(R.array.user_gender_choice, id, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // The reverse mapping, with any position past 1 giving an empty code.
                            // The pick is saved at once and its progress bar stays visible until
                            // showMessage hides it.
                            String gender_ = which == 0 ? "1" : which == 1 ? "2" : "";
                            ((AccountEditPresenter) fragment3.getPresenter()).pendingGender = gender_;
                            fragment3.genderProgress.setVisibility(View.VISIBLE);
                            ((AccountEditPresenter) fragment3.getPresenter()).saveExtraUserInfo();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
                    builder.show();
                } else if (i == R.id.layout_birthday) {
                    final AccountEditFragment fragment4 = AccountEditFragment.this;
                    String text;
                    // An unsaved birthday takes precedence over the stored one.
                    if (!TextUtils.isEmpty(((AccountEditPresenter) fragment4.getPresenter()).pendingBirthday)) {
                        text = ((AccountEditPresenter) fragment4.getPresenter()).pendingBirthday;
                    } else {
                        text = ((AccountEditPresenter) fragment4.getPresenter()).accountUser.userBirthday;
                    }
                    Calendar instance = Calendar.getInstance();
                    // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH. The
                    // picker opens on today unless the current value passes AppHelpers.isBirthday.
                    int initialYear = instance.get(1);
                    int initialMonth = instance.get(2);
                    int initialDay = instance.get(5);
                    if (AppHelpers.isBirthday(text)) {
                        initialYear = AppHelpers.birthdayField(text, 1);
                        initialMonth = AppHelpers.birthdayField(text, 2);
                        initialDay = AppHelpers.birthdayField(text, 5);
                    }
                    DatePickerDialog dialog = new DatePickerDialog(fragment4.getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // Setting the date keeps the current time of day, so picking today
                            // gives the same millis as j and is accepted; only a later date
                            // triggers the future-date toast.
                            Calendar cal = Calendar.getInstance();
                            long j = cal.getTimeInMillis();
                            cal.set(year, month, dayOfMonth);
                            if (cal.getTimeInMillis() > j) {
                                DimensUtils.displayToast(fragment4.getContext(), R.drawable.close_popup_textpage, R.string.date_is_future);
                            } else {
                                // yyyyMMdd with zero-padded month and day
                                StringBuilder sb = new StringBuilder();
                                sb.append(year);
                                // DatePicker months are zero-based, hence month + 1; month index 2
                                // and day 7 append "03" and then "07" after the year.
                                if (month + 1 < 10) {
                                    sb.append("0");
                                }
                                sb.append(month + 1);
                                if (dayOfMonth < 10) {
                                    sb.append("0");
                                }
                                sb.append(dayOfMonth);
                                ((AccountEditPresenter) fragment4.getPresenter()).pendingBirthday = sb.toString();
                                // The progress bar stays visible until showIntro reports the saved
                                // value.
                                fragment4.birthdayProgress.setVisibility(View.VISIBLE);
                                ((AccountEditPresenter) fragment4.getPresenter()).saveExtraUserInfo();
                            }
                        }
                    }, initialYear, initialMonth, initialDay);
                    dialog.setCancelable(true);
                    dialog.show();
                } else if (i == R.id.layout_location) {
                    Intent intent = new Intent(AccountEditFragment.this.getActivity(), ProvinceSelectedActivity.class);
                    // 110 is the request code that onActivityResult matches to read the chosen
                    // location.
                    AccountEditFragment.this.startActivityForResult(intent, 110);
                }
            }
        }
    };

    @Override
    @NonNull
    protected final AbsMvpPresenter createPresenter(Context context) {
        return new AccountEditPresenter(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.account_edit_fragment;
    }

    @Override
    protected final void initViews(View view) {
        // Created lazily here and in getAccountModel, so whichever runs first creates the single
        // picker both use.
        if (this.avatarPicker == null) {
            this.avatarPicker = new AvatarPicker(getActivity(), this, this.handler, this);
        }
        this.rootLayout = view.findViewById(R.id.layout_root);
        this.backButton = ((TextView) view.findViewById(R.id.back));
        this.rightText = ((TextView) view.findViewById(R.id.right_text));
        this.titleText = ((TextView) view.findViewById(R.id.title));
        this.avatarLayout = view.findViewById(R.id.layout_user_avatar);
        view.findViewById(R.id.txt_user_avatar_prompt);
        this.avatarVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_avatar_verify_status));
        this.avatarImage = ((NightModeAsyncImageView) view.findViewById(R.id.img_user_avatar));
        this.avatarProgress = ((ProgressBar) view.findViewById(R.id.progress_user_avatar));
        this.backImageLayout = view.findViewById(R.id.layout_back_img);
        view.findViewById(R.id.img_back_img);
        this.userNameLayout = view.findViewById(R.id.layout_user_name);
        view.findViewById(R.id.txt_user_name_prompt);
        this.userNameVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_name_verify_status));
        this.userNameText = ((TextView) view.findViewById(R.id.txt_user_name));
        this.userNameProgress = ((ProgressBar) view.findViewById(R.id.progress_user_name));
        this.descLayout = view.findViewById(R.id.layout_user_desc);
        view.findViewById(R.id.txt_user_desc_prompt);
        this.descVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_desc_verify_status));
        this.descText = ((TextView) view.findViewById(R.id.txt_user_desc));
        this.descProgress = ((ProgressBar) view.findViewById(R.id.progress_user_desc));
        this.genderLayout = view.findViewById(R.id.layout_gender);
        this.genderText = ((TextView) view.findViewById(R.id.tv_current_gender));
        this.genderVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_gender_verify_status));
        this.genderProgress = ((ProgressBar) view.findViewById(R.id.progress_user_gender));
        this.birthdayLayout = view.findViewById(R.id.layout_birthday);
        this.birthdayText = ((TextView) view.findViewById(R.id.tv_current_birthday));
        this.birthdayVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_birthday_verify_status));
        this.birthdayProgress = ((ProgressBar) view.findViewById(R.id.progress_user_birthday));
        this.locationLayout = view.findViewById(R.id.layout_location);
        this.locationText = ((TextView) view.findViewById(R.id.tv_current_location));
        this.locationVerifyStatus = ((TextView) view.findViewById(R.id.txt_user_location_verify_status));
        this.locationProgress = ((ProgressBar) view.findViewById(R.id.progress_user_location));
        this.verifyTipsLayout = view.findViewById(R.id.layout_profile_verify_tips);
    }

    @Override
    protected final void initData() {
    }

    @Override
    protected final void setInitialState() {
        this.titleText.setText(R.string.account_manager_edit_profile);
        this.rightText.setText(R.string.account_manager_save_profile);
        // Every row stays disabled until the presenter's callbacks deliver data and enable it;
        // setLoading(false) also starts the save button disabled.
        this.avatarLayout.setEnabled(false);
        this.userNameLayout.setEnabled(false);
        this.descLayout.setEnabled(false);
        this.genderLayout.setEnabled(false);
        this.birthdayLayout.setEnabled(false);
        this.locationLayout.setEnabled(false);
        setLoading(false);
    }

    @Override
    protected final void bindListeners() {
        // One listener serves all these views and routes by view id.
        this.backButton.setOnClickListener(this.clickListener);
        this.rightText.setOnClickListener(this.clickListener);
        this.avatarLayout.setOnClickListener(this.clickListener);
        this.backImageLayout.setOnClickListener(this.clickListener);
        this.userNameLayout.setOnClickListener(this.clickListener);
        this.descLayout.setOnClickListener(this.clickListener);
        this.rootLayout.setOnClickListener(this.clickListener);
        this.genderLayout.setOnClickListener(this.clickListener);
        this.birthdayLayout.setOnClickListener(this.clickListener);
        this.locationLayout.setOnClickListener(this.clickListener);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both dialogs were built with the current activity, so they are released and nulled with
        // the view and rebuilt lazily on the next tap.
        if (this.descDialog != null) {
            this.descDialog.release();
            this.descDialog = null;
        }
        if (this.userNameDialog != null) {
            this.userNameDialog.release();
            this.userNameDialog = null;
        }
    }

    @Override
    public final void showErrorCode(int errorCode) {
        // A zero code shows both the save button and the verify tips. Any other code hides them,
        // which also makes onBackPressed skip the confirm dialog.
        this.rightText.setVisibility(errorCode == 0 ? View.VISIBLE : View.GONE);
        this.verifyTipsLayout.setVisibility(errorCode != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void showAvatar(boolean verifyStatus, Uri uri, boolean enable) {
        this.avatarVerifyStatus.setVisibility(verifyStatus ? View.VISIBLE : View.GONE);
        if (uri != null) {
            // Non-http URIs, such as a local file, are evicted from Picasso's cache so a new image
            // at the same URI is loaded afresh; http URIs stay cached.
            if (uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
                Picasso.with(getActivity()).invalidate(uri);
            }
            accountResult.avatarUrl = uri.toString();
        }
        // Clearing first makes the view load the URI again even when it matches the one already
        // shown.
        this.avatarImage.setImageURI((Uri) null);
        this.avatarImage.setImageURI(uri);
        this.avatarLayout.setEnabled(enable);
        // While verifyStatus is true the avatar is drawn at half opacity and its status label is
        // visible.
        this.avatarImage.setAlpha(!verifyStatus ? 1.0f : 0.5f);
        this.avatarImage.setVisibility(View.VISIBLE);
        this.avatarProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onNameSaved(boolean verifyStatus, String userName, boolean enable) {
        this.userNameVerifyStatus.setVisibility(verifyStatus ? View.VISIBLE : View.GONE);
        this.userNameText.setText(userName);
        this.userNameLayout.setEnabled(enable);
        accountResult.userName = userName;
        int greyColor = getResources().getColor(R.color.ssxinzi9);
        // Text colour is grey while verifyStatus is true; otherwise it is the normal colour when
        // editable and grey when not.
        int textColor = enable ? getResources().getColor(R.color.ssxinzi3) : greyColor;
        this.userNameText.setTextColor(verifyStatus ? greyColor : textColor);
        this.userNameProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNicknameSaved(boolean verifyStatus, String desc, boolean enable) {
        this.descVerifyStatus.setVisibility(verifyStatus ? View.VISIBLE : View.GONE);
        if (desc != null) {
            // Same flattening as in the description dialog. A null desc leaves the shown text and
            // accountResult.description unchanged.
            desc = desc.replaceAll("\n", "").trim().replaceAll(" +", " ");
            this.descText.setText(desc);
            accountResult.description = desc;
        }
        this.descLayout.setEnabled(enable);
        int greyColor = getResources().getColor(R.color.ssxinzi9);
        int textColor = enable ? getResources().getColor(R.color.ssxinzi3) : greyColor;
        this.descText.setTextColor(verifyStatus ? greyColor : textColor);
        this.descProgress.setVisibility(View.GONE);
    }

    @Override
    public final void showMessage(String gender) {
        int greyColor;
        this.genderVerifyStatus.setVisibility(View.GONE);
        if (gender != null) {
            gender = gender.replaceAll("\n", "").trim();
            this.genderText.setTextColor(getResources().getColor(R.color.ssxinzi1));
            // Only "1" and "2" update accountResult.gender; any other non-null code shows the
            // need-to-edit prompt and leaves the previous value there.
            if (gender.equals("1")) {
                this.genderText.setText(R.string.gender_male);
                accountResult.gender = 1;
            } else if (gender.equals("2")) {
                this.genderText.setText(R.string.gender_female);
                accountResult.gender = 2;
            } else {
                this.genderText.setTextColor(getResources().getColor(R.color.ssxinzi6));
                this.genderText.setText(R.string.need_to_edit);
            }
        }
        // The row is enabled as soon as data arrives, unlike name and description, whose enable
        // flag comes from the presenter.
        this.genderLayout.setEnabled(true);

        int fontColor = getResources().getColor(R.color.ssxinzi3);
        greyColor = getResources().getColor(R.color.ssxinzi9);
        // This second pass overrides the colour set above. A "0" code, or a value that
        // AppHelpers.isEmpty matches, is shown grey, and everything else uses the normal colour.
        if (AppHelpers.isEmpty(gender) || "0".equals(gender)) {
            greyColor = getResources().getColor(R.color.ssxinzi6);
            this.genderText.setTextColor(greyColor);
        } else {
            this.genderText.setTextColor(fontColor);
        }
        this.genderProgress.setVisibility(View.GONE);
    }

    @Override
    public final void setNickname(String nickname) {
        int greyColor;
        this.locationVerifyStatus.setVisibility(View.GONE);
        // Despite its name, this fills the location row. A blank value shows the prompt and leaves
        // accountResult.location unchanged.
        if (!AppHelpers.isEmpty(nickname)) {
            this.locationText.setTextColor(getResources().getColor(R.color.ssxinzi1));
            nickname = nickname.replaceAll("\n", "").trim().replaceAll(" +", " ");
            this.locationText.setText(nickname);
            accountResult.location = nickname;
        } else {
            this.locationText.setTextColor(getResources().getColor(R.color.ssxinzi6));
            this.locationText.setText(R.string.need_to_edit);
        }
        this.locationLayout.setEnabled(true);

        // As in showMessage, this final colour choice replaces the one set above.
        int fontColor = getResources().getColor(R.color.ssxinzi3);
        greyColor = getResources().getColor(R.color.ssxinzi9);
        if (AppHelpers.isEmpty(nickname)) {
            greyColor = getResources().getColor(R.color.ssxinzi6);
            this.locationText.setTextColor(greyColor);
        } else {
            this.locationText.setTextColor(fontColor);
        }
        this.locationProgress.setVisibility(View.GONE);
    }

    @Override
    public final void showIntro(String intro) {
        int greyColor;
        this.birthdayVerifyStatus.setVisibility(View.GONE);
        // A non-empty value is flattened, shown through AppHelpers.formatBirthday and stored
        // unformatted in accountResult.birthday.
        if (!AppHelpers.isEmpty(intro)) {
            this.birthdayText.setTextColor(getResources().getColor(R.color.ssxinzi1));
            intro = intro.replaceAll("\n", "").trim().replaceAll(" +", " ");
            this.birthdayText.setText(AppHelpers.formatBirthday(intro));
            this.accountResult.birthday = intro;
        } else {
            this.birthdayText.setTextColor(getResources().getColor(R.color.ssxinzi6));
            this.birthdayText.setText(R.string.need_to_edit);
        }
        this.birthdayLayout.setEnabled(true);

        int fontColor = getResources().getColor(R.color.ssxinzi3);
        greyColor = getResources().getColor(R.color.ssxinzi9);
        if (AppHelpers.isEmpty(intro)) {
            greyColor = getResources().getColor(R.color.ssxinzi6);
            this.birthdayText.setTextColor(greyColor);
        } else {
            this.birthdayText.setTextColor(fontColor);
        }
        this.birthdayProgress.setVisibility(View.GONE);
    }

    @Override
    public final void setLoading(boolean isEnabled) {
        int enableColorId;
        int disableColorId;
        // True enables the save button in the normal colour and false disables it in grey.
        // onBackPressed treats a visible, enabled button as unsaved edits.
        this.rightText.setEnabled(isEnabled);
        enableColorId = getResources().getColor(R.color.btn_common_text);
        disableColorId = getResources().getColor(R.color.ssxinzi9);
        this.rightText.setTextColor(isEnabled ? enableColorId : disableColorId);
    }

    @Override
    public final void showAvatarLoading() {
        // Does nothing once the view is invalid; otherwise it swaps the image for the spinner
        // until showAvatar or a failed-upload message restores it.
        if (isViewValid()) {
            this.avatarProgress.setVisibility(View.VISIBLE);
            this.avatarImage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void handleMsg(Message msg) {
        if (isViewValid()) {
            switch (msg.what) {
                // avatar image uploaded
                case 1023:
                    // The upload's URI string becomes pendingAvatarUrl. For userType 0 only the
                    // local image is shown and the save button enabled; 1 or 2 save immediately.
                    // The edit event is logged even when obj is not an ImageModel.
                    if (msg.obj instanceof ImageModel) {
                        ImageModel model = (ImageModel) msg.obj;
                        AccountEditPresenter presenter = (AccountEditPresenter) getPresenter();
                        presenter.pendingAvatarUrl = model.getUriStr();
                        if (presenter.hasMvpView()) {
                            presenter.getMvpView().setLoading(true);
                        }
                        int storageType = ((AccountEditPresenter) getPresenter()).userType;
                        if (storageType == 0) {
                            this.avatarProgress.setVisibility(View.GONE);
                            this.avatarImage.setVisibility(View.VISIBLE);
                            this.showAvatar(false, model.getLocalUri(), true);
                            this.setLoading(true);
                        } else if (storageType == 2 || storageType == 1) {
                            ((AccountEditPresenter) getPresenter()).saveUserInfo();
                        }
                    }
                    ((AccountEditPresenter) getPresenter()).sendEditEvent("changed_avatar");
                    break;
                // avatar upload failed
                case 1024:
                    // Restores the image and shows a failure toast; pendingAvatarUrl is left as it
                    // was.
                    this.avatarProgress.setVisibility(View.GONE);
                    this.avatarImage.setVisibility(View.VISIBLE);
                    DimensUtils.displayToast(getActivity(), R.drawable.close_popup_textpage, R.string.account_avatar_upload_fail);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final AvatarPicker getAccountModel() {
        // Same lazy creation as in initViews, so an early call gets the picker the view will use.
        if (this.avatarPicker == null) {
            this.avatarPicker = new AvatarPicker(getActivity(), this, this.handler, this);
        }
        return this.avatarPicker;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the avatar picker before the location check below.
        this.avatarPicker.onActivityResult(requestCode, resultCode, data);
        // result of the location picker started with request code 110
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && data != null) {
            LocationResult locationResult = data.getParcelableExtra("location");
            ((AccountEditPresenter) getPresenter()).pendingLocation = locationResult;
            this.locationProgress.setVisibility(View.VISIBLE);
            ((AccountEditPresenter) getPresenter()).saveExtraUserInfo();
        }
    }

    public static void showSaveConfirmDialog(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // A null context shows nothing. The negative button runs cancelListener and the positive
        // one runs confirmListener.
        if (context != null) {
            AppData.inst();
            AlertDialogBuilder builder = DialogFactory.createBuilder(context);
            builder.setMessage(R.string.account_manager_save_profile_tips);
            builder.setNegativeButton(R.string.label_cancel, cancelListener);
            builder.setPositiveButton(R.string.account_manager_save_profile, confirmListener);
            builder.show();
        }
    }

    @Override
    public final boolean isNicknameChanged() {
        // Returns false when no network is available, after hiding every row's progress bar except
        // the avatar's and showing a no-connection toast; otherwise true.
        if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
            this.userNameProgress.setVisibility(View.GONE);
            this.descProgress.setVisibility(View.GONE);
            this.genderProgress.setVisibility(View.GONE);
            this.locationProgress.setVisibility(View.GONE);
            this.birthdayProgress.setVisibility(View.GONE);
            AppHelpers.showIconToast(this.getContext(),
                    R.string.ss_error_no_connections, R.drawable.close_popup_textpage);
            return false;
        }
        return true;
    }

    /**
     * Back with unsaved edits (the save button enabled) asks whether to save them first
     * (ConfirmSaveListener, CancelSaveListener) and keeps the screen; true then.
     */
    public final boolean onBackPressed() {
        // Before initViews rightText is null, so back is left unhandled here and false is
        // returned.
        if (this.rightText != null && this.rightText.getVisibility() == View.VISIBLE && this.rightText.isEnabled()) {
            showSaveConfirmDialog(getActivity(), new ConfirmSaveListener(this), new CancelSaveListener(this));
            return true;
        }
        return false;
    }
}
