package com.ss.android.videobase;

public final class R {

}
