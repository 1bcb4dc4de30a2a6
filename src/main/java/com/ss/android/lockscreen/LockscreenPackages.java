/*
 * Keeps a table of package names with integer priorities and builds from it a JSON array of those
 * apps installed on the device. getPackagePriorities fills the default table on first use and then
 * calls loadInstalledPackages, which calls getPackagePriorities again. That second call sees a
 * non-empty map and returns at once, so the recursion stops after one level. Both lookups take the
 * context from LockscreenManager, so before its init they produce nothing. Each entry is an object
 * with "package" and "version_code".
 */
package com.ss.android.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LockscreenPackages
{
	public static boolean enabled = false;
	/**
	 * The synchronized wrapper makes single puts and gets thread-safe. Defaults are added only
	 * while the map is empty.
	 */
	private static Map<String, Integer> packagePriorities =  Collections.synchronizedMap(new ArrayMap<String, Integer>());
	private static JSONArray installedPackages = null;

	public static Map<String, Integer> getPackagePriorities() {
		if (packagePriorities.size() > 0 ) {
			return packagePriorities;
		}
		// Defaults descend from 1000 down to 760 in insertion order.
		packagePriorities.put("com.ss.android.article.news", 1000);
		packagePriorities.put("com.ss.android.article.local", 999);
		packagePriorities.put("com.ss.android.article.lite", 990);
		packagePriorities.put("com.ss.android.article.video", 980);
		packagePriorities.put("com.ss.android.ugc.live", 970);
		packagePriorities.put("com.ss.android.essay.joke", 960);
		packagePriorities.put("com.ss.android.ugc.aweme", 950);
		packagePriorities.put("com.ss.android.article.wenda", 940);
		packagePriorities.put("com.ss.android.article.shell", 930);
		packagePriorities.put("com.ss.android.article.cover", 920);
		packagePriorities.put("com.ss.android.auto", 910);
		packagePriorities.put("tc.lorriren", 900);
		packagePriorities.put("com.ss.android.article.topbuzzvideo", 890);
		packagePriorities.put("com.ss.android.article.master", 880);
		packagePriorities.put("com.ss.android.article.mynews.br", 870);
		packagePriorities.put("com.ss.android.article.topbuzzlite", 860);
		packagePriorities.put("com.ss.android.article.topbuzzvideo.en", 850);
		packagePriorities.put("com.ss.android.article.topbuzzvideo.general", 840);
		packagePriorities.put("id.co.babe", 830);
		packagePriorities.put("com.ss.android.article.master.id", 820);
		packagePriorities.put("com.ss.android.article.topbuzzvideo.id", 810);
		packagePriorities.put("com.ss.android.article.topbuzzvideo.india", 800);
		packagePriorities.put("com.ss.android.article.topbuzzlite.en", 790);
		packagePriorities.put("com.ss.android.ugc.trill", 780);
		packagePriorities.put("com.ss.android.article.browser", 770);
		packagePriorities.put("com.ss.android.camera", 760);
		loadInstalledPackages();
		return packagePriorities;
	}

	/**
	 * Replaces the whole table and rebuilds the installed list at once. An empty map passed in
	 * gets the defaults put into it through getPackagePriorities.
	 */
	public static void setPackagePriorities(Map<String, Integer> priorities) {
		packagePriorities = priorities;
		loadInstalledPackages();
	}

	/**
	 * Stays null until a load succeeds, for example when called before LockscreenManager.init.
	 */
	public static JSONArray getInstalledPackages() {
		if (installedPackages == null) {
			loadInstalledPackages();
		}
		return installedPackages;
	}

	private static void loadInstalledPackages() {
		Context context = LockscreenManager.getInstance().appContext;
		if (context == null) {
			return;
		}
		Map<String, Integer> priorities = getPackagePriorities();
		// A fresh array replaces the old one on every rebuild, so packages no longer present drop
		// out.
		installedPackages = new JSONArray();
		for (String pack : priorities.keySet()) {
			if (pack == null) {
				continue;
			}
			//如果系统未安装该锁屏包名对应的app则跳过此app
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(pack, PackageManager.GET_GIDS);
				if (info == null) continue;
				Intent intent = new Intent();
				// An installed app is listed only if this activity class resolves in its package.
				intent.setClassName(info.packageName, "com.ss.android.lockscreen.component.TmpActivity");
				if (context.getPackageManager().resolveActivity(intent, 0) != null) {
					JSONObject jo = new JSONObject();
					jo.put("package", info.packageName);
					jo.put("version_code", info.versionCode);
					installedPackages.put(jo);
				}
			} catch (PackageManager.NameNotFoundException ignored) {
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a one-element array for the running app. It returns an empty array before init, or
	 * when the lookup or the JSON write fails.
	 */
	public static JSONArray getSelfPackageInfo() {
		JSONArray jsonArray = new JSONArray();
		Context context = LockscreenManager.getInstance().appContext;
		if (context == null) {
			return jsonArray;
		}
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			JSONObject jo = new JSONObject();
			jo.put("package", info.packageName);
			jo.put("version_code", info.versionCode);
			jsonArray.put(jo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
