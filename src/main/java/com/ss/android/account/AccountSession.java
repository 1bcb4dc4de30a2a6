/*
 * Holds an enabled flag, the account manager and a platform array for a session. Its one piece of
 * logic, isRepeatBindError, reads a repeat-bind flag from an activity result.
 */
package com.ss.android.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.ss.android.account.model.PlatformItem;

import java.util.ArrayList;

public final class AccountSession
{
    public boolean enabled = false;
    public AccountManager2 account;
    public PlatformItem[] platforms;


    public AccountSession()
    {
        new ArrayList();
        ColorMatrix sDeselectedAvatarMatrix = new ColorMatrix();
        sDeselectedAvatarMatrix.setSaturation(0.1F);
        new ColorMatrixColorFilter(sDeselectedAvatarMatrix);
    }

    public static boolean isRepeatBindError(int requestCode, int resultCode, Intent data)
    {
        // Example: request 1001 returning RESULT_CANCELED with data whose repeat_bind_error is
        // true gives true; RESULT_OK always gives false.
        if ((requestCode == 1001) && (resultCode != Activity.RESULT_OK) && (data != null))
            return data.getBooleanExtra("repeat_bind_error", false);
        return false;
    }
}
