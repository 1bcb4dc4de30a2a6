/*
 * Holds a user's display data as one ObservableField holder per value, so each value can be read,
 * set and watched on its own. The content fields carry what is shown: name, avatar URL, auth type,
 * times, tips and follow status. A parallel group of Boolean fields says whether each part of the
 * view is shown. Every getter and setter only forwards to get() or set() on its holder, so a
 * setter call and a direct set() on the public field have the same effect.
 * UserModel.convertUserInfoModel fills in the avatar URL, the name, the auth type and two of the
 * visibility flags.
 */
package com.ss.android.account.model;

import com.bytedance.common.databinding.ObservableField;

/**
 * 封装用户信息.
 */
public class UserInfoModel {
    /**
     * The holder fields are public and not final, so a caller can assign a new holder object.
     * Anything already observing the old holder would then miss later changes, which is why
     * updates should go through set().
     */
    public ObservableField<String> name = new ObservableField<String>();
    public ObservableField<String> avatarUrl = new ObservableField<String>();
    public ObservableField<String> userAuthType = new ObservableField<String>();
    /**
     * Stored boxed as Integer, while getVerifiedImageType returns a primitive int.
     */
    public ObservableField<Integer> verifiedImageType = new ObservableField<Integer>();
    public ObservableField<String> verifiedInfo = new ObservableField<String>();
    public ObservableField<String> followStatus = new ObservableField<String>();

    public ObservableField<String> publishTime = new ObservableField<String>();
    /**
     * Unlike the other time fields, which are Strings, this one is a Long. Its getter and setter
     * keep it boxed, so a null value passes through them unchanged.
     */
    public ObservableField<Long> visitTime = new ObservableField<Long>();
    public ObservableField<String> lastUpdateTime = new ObservableField<String>();
    public ObservableField<String> recommendReason = new ObservableField<String>();
    public ObservableField<String> updateCountTips = new ObservableField<String>();

    /**
     * Visibility flags, each naming the part of the view it controls. Several of them (avatar,
     * verified view, red dot, image, new hint) have no matching content field in this class.
     */
    public ObservableField<Boolean> avatarViewVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> verifiedViewVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> userNameVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> redDotVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> verifiedInfoVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> followStatusVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> updateCountTipsVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> publishTimeVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> visitTimeVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> lastUpdateTimeVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> recommendReasonVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> toutiaohaoImageVisible = new ObservableField<Boolean>();
    public ObservableField<Boolean> newHintVisible = new ObservableField<Boolean>();

    /**
     * Returns a primitive, so the Boolean in the holder is unboxed; a null in the holder throws
     * NullPointerException here. Every Boolean getter below, whether named get or is, works the
     * same way, so each flag must be set before it is read.
     */
    public boolean getAvatarViewVisible() {
        return avatarViewVisible.get();
    }

    /**
     * Takes a primitive and autoboxes it, so a flag written through any of these setters is always
     * true or false, never null.
     */
    public void setAvatarViewVisible(boolean avatarViewVisible) {
        this.avatarViewVisible.set(avatarViewVisible);
    }

    public boolean isUserNameVisible() {
        return userNameVisible.get();
    }

    public void setUserNameVisible(boolean userNameVisible) {
        this.userNameVisible.set(userNameVisible);
    }

    public boolean isVerifiedInfoVisible() {
        return verifiedInfoVisible.get();
    }

    public void setVerifiedInfoVisible(boolean verifiedInfoVisible) {
        this.verifiedInfoVisible.set(verifiedInfoVisible);
    }

    public boolean isFollowStatusVisible() {
        return followStatusVisible.get();
    }

    public void setFollowStatusVisible(boolean followStatusVisible) {
        this.followStatusVisible.set(followStatusVisible);
    }

    public boolean isUpdateCountTipsVisible() {
        return updateCountTipsVisible.get();
    }

    public void setUpdateCountTipsVisible(boolean updateCountTipsVisible) {
        this.updateCountTipsVisible.set(updateCountTipsVisible);
    }

    public boolean getPublishTimeVisible() {
        return publishTimeVisible.get();
    }

    public void setPublishTimeVisible(boolean publishTimeVisible) {
        this.publishTimeVisible.set(publishTimeVisible);
    }

    public boolean isVisitTimeVisible() {
        return visitTimeVisible.get();
    }

    public void setVisitTimeVisible(boolean visitTimeVisible) {
        this.visitTimeVisible.set(visitTimeVisible);
    }

    public boolean isLastUpdateTimeVisible() {
        return lastUpdateTimeVisible.get();
    }

    public void setLastUpdateTimeVisible(boolean lastUpdateTimeVisible) {
        this.lastUpdateTimeVisible.set(lastUpdateTimeVisible);
    }

    public boolean isRecommendReasonVisible() {
        return recommendReasonVisible.get();
    }

    public void setRecommendReasonVisible(boolean recommendReasonVisible) {
        this.recommendReasonVisible.set(recommendReasonVisible);
    }

    public boolean getToutiaohaoImageVisible() {
        return toutiaohaoImageVisible.get();
    }

    public void setToutiaohaoImageVisible(boolean toutiaohaoImageVisible) {
        this.toutiaohaoImageVisible.set(toutiaohaoImageVisible);
    }

    public boolean isNewHintVisible() {
        return newHintVisible.get();
    }

    public void setNewHintVisible(boolean newHintVisible) {
        this.newHintVisible.set(newHintVisible);
    }

    public boolean isVerifiedViewVisible() {
        return verifiedViewVisible.get();
    }

    public void setVerifiedViewVisible(boolean verifiedViewVisible) {
        this.verifiedViewVisible.set(verifiedViewVisible);
    }

    public boolean isRedDotVisible() {
        return redDotVisible.get();
    }

    public void setRedDotVisible(boolean redDotVisible) {
        this.redDotVisible.set(redDotVisible);
    }

    public String getVerifiedInfo() {
        return verifiedInfo.get();
    }

    public void setVerifiedInfo(String verifiedInfo) {
        this.verifiedInfo.set(verifiedInfo);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getUserAuthType() {
        return userAuthType.get();
    }

    public void setUserAuthType(String userAuthType) {
        this.userAuthType.set(userAuthType);
    }

    public String getAvatarUrl() {
        return avatarUrl.get();
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl.set(avatarUrl);
    }

    /**
     * Unboxes the stored Integer. A null in the holder makes this throw NullPointerException, so
     * setVerifiedImageType must run first.
     */
    public int getVerifiedImageType() {
        return verifiedImageType.get();
    }

    /**
     * The int argument is autoboxed, so the holder can't be given null through this setter, only
     * through the public field.
     */
    public void setVerifiedImageType(int verifiedImageType) {
        this.verifiedImageType.set(verifiedImageType);
    }

    public String getFollowStatus() {
        return followStatus.get();
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus.set(followStatus);
    }

    public String getPublishTime() {
        return publishTime.get();
    }

    public void setPublishTime(String publishTime) {
        this.publishTime.set(publishTime);
    }

    /**
     * Returns the Long without unboxing, so callers must handle null themselves.
     */
    public Long getVisitTime() {
        return visitTime.get();
    }

    public void setVisitTime(Long visitTime) {
        this.visitTime.set(visitTime);
    }

    public String getLastUpdateTime() {
        return lastUpdateTime.get();
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime.set(lastUpdateTime);
    }

    public String getRecommendReason() {
        return recommendReason.get();
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason.set(recommendReason);
    }

    public String getUpdateCountTips() {
        return updateCountTips.get();
    }

    public void setUpdateCountTips(String updateCountTips) {
        this.updateCountTips.set(updateCountTips);
    }
}
