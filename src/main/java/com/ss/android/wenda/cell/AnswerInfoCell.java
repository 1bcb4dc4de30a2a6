/*
 * Binds one Answer to the child view this presenter is attached to, and chooses what to do from
 * that view's id: avatar, user name, intro, abstract text or thumbnail. If the data is not an
 * Answer, bind returns and changes nothing. For the abstract, it works out a line limit from the
 * list type, whether the answer has a thumbnail, and optional integers in the WendaConfig JSON,
 * clamps that limit into a fixed range, and then sets the text, size and colours. The text size
 * comes from the app-wide font setting, which is used as an index into the answer text size table.
 */
package com.ss.android.wenda.cell;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.ViewUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.MultiStyleTextView;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.image.ImageUtils;
import com.ss.android.ugc.R;
import com.ss.android.ui.Presenter;
import com.ss.android.ui.util.ViewFinder;
import com.ss.android.wenda.answer.detail2.WDFontUtils;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.settings.WendaConfig;

public final class AnswerInfoCell extends Presenter {
    /**
     * List mode passed to the constructor. A value of 2 makes the abstract use the more_list
     * config key. Any other value falls through to the thumbnail or plain rules.
     */
    private int listType = 0;
    /**
     * Optional config whose json field may be null. When the config or its JSON is missing, the
     * built-in default line limits are used.
     */
    private WendaConfig feedConfig;

    public AnswerInfoCell(int type, WendaConfig config) {
        listType = type;
        feedConfig = config;
    }

    @Override
    public final void bind(Object data) {
        if (!(data instanceof Answer)) {
            return;
        }
        Resources resources = getView().getResources();
        Answer answer = (Answer) data;
        // App-wide font size setting, used as an index into WDFontUtils.answerTextSizes, so it has
        // to stay within that array's bounds.
        final int fontSize = AppData.getInstance3().fontSize;
        // Dispatches on the id of the bound view. Ids not listed here leave the view untouched.
        switch (getView().getId()) {
            case R.id.user_avatar:
                ViewFinder avatarFinder = getFinder();
                // A missing user gives an empty string rather than null, so Uri.parse and setUrl
                // always get a non-null value.
                String avatarUrl = answer.mUser == null ? "" : answer.mUser.mAvatarUrl;
                int avatarPlaceHolder = R.color.bg_place_holder;
                // AsyncImageView is tested first so it gets its own placeholder and URL setters.
                // Any other ImageView is loaded through ImageUtils.loadUri with the same
                // placeholder colour.
                if (avatarFinder.current instanceof AsyncImageView) {
                    AsyncImageView avatarView = (AsyncImageView) avatarFinder.current;
                    avatarView.setPlaceHolderImage(avatarPlaceHolder);
                    avatarView.setUrl(avatarUrl);
                } else if (avatarFinder.current instanceof ImageView) {
                    ImageUtils.loadUri((ImageView) avatarFinder.current, Uri.parse(avatarUrl), avatarPlaceHolder, null);
                }
                // Clears any listener left from an earlier bind, so the avatar does not react to
                // taps in this cell.
                avatarFinder.setClickListener(null);
                break;

            case R.id.user_name:
                // The raw TextView is needed for the verify badge drawable and the top margin set
                // below.
                TextView tvUserName = (TextView) getBinder().root.findViewById(R.id.user_name);

                if (answer.mUser != null && !TextUtils.isEmpty(answer.mUser.mUserName)) {
                    getFinder().setText(answer.mUser.mUserName).setClickListener(null);
                } else {
                    getFinder().setTextRes(R.string.unknown_user);
                }
                // Any nonzero mIsVerify puts the badge after the name. The else branch clears the
                // drawables so a reused view does not keep an old badge.
                if (answer.mUser != null && answer.mUser.mIsVerify != 0) {
                    tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.all_newv, 0);
                } else {
                    tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // With an intro line under it, the name sits flush at the top. Without an intro,
                // the name gets a top margin of 8 so it sits lower in the space left.
                if (answer.mUser != null && !AppHelpers.isEmpty(answer.mUser.mUserIntro)) {
                    ViewUtils.setTopMargin(tvUserName, 0.0F);
                } else {
                    ViewUtils.setTopMargin(tvUserName, 8.0F);
                }
                break;

            case R.id.user_intro:
                if (answer.mUser != null && !TextUtils.isEmpty(answer.mUser.mUserIntro)) {
                    getFinder().setVisibility(View.VISIBLE).setText(answer.mUser.mUserIntro).setClickListener(null);
                } else {
                    // INVISIBLE rather than GONE, so the intro still takes up its space in the
                    // layout.
                    getFinder().setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.abstract_layout:
                // A null abstract or empty abstract content hides the whole abstract block.
                if (answer.mAnswerAbstract == null || TextUtils.isEmpty(answer.mAnswerAbstract.mContent)) {
                    getFinder().setVisibility(View.GONE);
                } else {
                    getFinder().setVisibility(View.VISIBLE);
                    // Line limit rules, all capped at 15. List type 2 uses
                    // more_list_answer_text_max_count, default 3, minimum 2. An answer with a
                    // thumbnail uses list_answer_has_img_text_max_count, default 3, minimum 2. Any
                    // other answer uses list_answer_text_max_count, default 9, minimum 3. For
                    // example, a configured 20 becomes 15, and a configured 1 becomes 2, or 3 in
                    // the plain case.
                    int maxLines = 3;
                    MultiStyleTextView tvAbstract = (MultiStyleTextView) getView().findViewById(R.id.abstract_text);
                    // 配置的行数被限制在 15 行以内
                    if (listType == 2) {
                        maxLines = 3;
                        if (this.feedConfig != null) {
                            WendaConfig config = this.feedConfig;
                            if (!(config.json == null)) {
                                // optInt returns the current maxLines when the key is absent, so a
                                // missing key keeps the default.
                                int moreMax = config.json.optInt("more_list_answer_text_max_count", maxLines);
                                if (moreMax > 15) {
                                    maxLines = 15;
                                } else {
                                    maxLines = moreMax < 2 ? 2 : moreMax;
                                }
                            }
                        }
                    } else if (answer.hasThumbImage()) {
                        maxLines = 3;
                        if (this.feedConfig != null) {
                            WendaConfig config = this.feedConfig;
                            if (!(config.json == null)) {
                                int answerHasPicMax = config.json.optInt("list_answer_has_img_text_max_count", maxLines);
                                if (answerHasPicMax > 15) {
                                    maxLines = 15;
                                } else {
                                    maxLines = answerHasPicMax < 2 ? 2 : answerHasPicMax;
                                }
                            }
                        }
                    } else {
                        // With no thumbnail beside the text, the abstract may use more lines, so
                        // the default rises to 9.
                        maxLines = 9;
                        if (this.feedConfig != null) {
                            WendaConfig config = this.feedConfig;
                            if (!(config.json == null)) {
                                int answerListMax = config.json.optInt("list_answer_text_max_count", maxLines);
                                if (answerListMax > 15) {
                                    maxLines = 15;
                                } else {
                                    maxLines = answerListMax < 3 ? 3 : answerListMax;
                                }
                            }
                        }
                    }

                    tvAbstract.setMaxLines(maxLines);
                    // A fixed suffix is appended after the content. Its size and colour are set
                    // separately below.
                    tvAbstract.setTextWithSuffix(answer.mAnswerAbstract.mContent, "全文");
                    // Content and suffix both take the same size from the font table, so the
                    // suffix matches the text around it.
                    tvAbstract.setContentTextSize(WDFontUtils.answerTextSizes[fontSize]);
                    tvAbstract.setSuffixTextSize(WDFontUtils.answerTextSizes[fontSize]);
                    tvAbstract.setContentTextColor(resources.getColor(R.color.ssxinzi1));
                    tvAbstract.setSuffixTextColor(resources.getColor(R.color.ssxinzi5));
                }
                break;

            case R.id.thumb_container:
                if (!answer.hasThumbImage()) {
                    getFinder().setVisibility(View.GONE);
                } else {
                    ViewFinder thumbFinder = getFinder().setVisibility(View.VISIBLE);
                    // Only the first thumbnail is shown. Reading index 0 relies on hasThumbImage
                    // having confirmed that the list exists and has entries.
                    Image thumbImage = answer.mAnswerAbstract.mThumbImageList.get(0);
                    int thumbPlaceHolder = R.color.bg_place_holder;
                    if (thumbFinder.current instanceof AsyncImageView) {
                        AsyncImageView thumbView = (AsyncImageView) thumbFinder.current;
                        if (thumbPlaceHolder > 0) {
                            thumbView.setPlaceHolderImage(thumbPlaceHolder);
                        }
                        thumbView.setImage(thumbImage);
                    } else if (thumbFinder.current instanceof ImageView) {
                        ImageUtils.loadImage((ImageView) thumbFinder.current, thumbImage, thumbPlaceHolder);
                    }
                }
                break;
        }
    }
}
