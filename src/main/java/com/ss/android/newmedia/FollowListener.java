package com.ss.android.newmedia;

/**
 * A listener kept by AbstractAppData, gone through when the feed has followed or unfollowed a user.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface FollowListener {
}
