package com.ss.android.article.base.feature.detail2.event;

/** Posted when a picture group's ad page shows, for the title bar to take the ad's look. */
public class TitleBarAdEvent {
}
