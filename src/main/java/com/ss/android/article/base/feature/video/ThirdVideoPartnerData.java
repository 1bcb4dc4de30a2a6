/*
 * A plain holder whose public fields are filled and read elsewhere; the URLs and images come in
 * open and download pairs for the two cases.
 */
package com.ss.android.article.base.feature.video;

/**
 * The partner app of a video from a third party: its package, the links that open the video in it
 * or download it, and the banner images for either case.
 */
public class ThirdVideoPartnerData {
    public String packageName;
    public String androidOpenUrl;
    public String androidDownloadUrl;
    public String inBannerOpenImgUrl;
    public String inBannerDownloadImgUrl;
}
