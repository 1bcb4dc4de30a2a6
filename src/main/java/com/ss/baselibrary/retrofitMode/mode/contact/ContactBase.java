/*
 * Contact record that sorts by its sort letter, with "@" first and "#" last, and that equals
 * matches by phone number.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

public class ContactBase implements Comparable<ContactBase>{
    public String name;
    // 显示数据拼音的首字母
    public String sortLetters;
    public String phone;
    public String account;

    @Override
    public int compareTo(ContactBase another) {
        // 按照首字母排序
        if (sortLetters.equals(another.sortLetters)) {
            return 0;
        } else if (sortLetters.equals("@")
                || another.sortLetters.equals("#")) {
            // Example: "@" compared with "A" gives -1 here, and "A" compared with "#" also gives
            // -1.
            return -1;
        } else if (sortLetters.equals("#")
                || another.sortLetters.equals("@")) {
            return 1;
        } else {
            return sortLetters.compareTo(another.sortLetters);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // 设置判断内容是否相等的条件
        if (obj instanceof ContactBase) {
            ContactBase other = (ContactBase) obj;
            // A null phone on either side gives false, so a contact without a phone never equals
            // anything, not even itself.
            return this.phone == null || other.phone == null
                    ? false
                    : this.phone.equals(other.phone);
        }
        return false;
    }
}
