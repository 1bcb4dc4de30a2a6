/*
 * Holds a lookup table, filled once when the class loads, that turns a UserRoleDisplayType ordinal
 * into a case number from 1 to 3 for switch statements.
 */
package com.ss.android.article.base.utils;

import com.ss.android.article.common.model.UserRoleDisplayType;

// Maps each display type's ordinal to its switch case index.
public final class UserRoleDisplayTypeMap {
	/**
	 * Sized to the enum's constant count; slots not set below stay 0, which matches no case.
	 */
	public static final int[] $SwitchMap$com$ss$android$article$common$model$UserRoleDisplayType = new int[UserRoleDisplayType.values().length];

	static {
		// Each slot is set in its own try, so a constant missing at run time leaves only that slot
		// at 0.
		try {
			$SwitchMap$com$ss$android$article$common$model$UserRoleDisplayType[UserRoleDisplayType.RED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ss$android$article$common$model$UserRoleDisplayType[UserRoleDisplayType.BLUE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ss$android$article$common$model$UserRoleDisplayType[UserRoleDisplayType.YELLOW.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
