/*
 * Plain holder of six public text fields, with no behaviour of its own.
 */
package com.ss.baselibrary.retrofitMode.mode;

public final class ShareInfo {
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public String text6;

}
