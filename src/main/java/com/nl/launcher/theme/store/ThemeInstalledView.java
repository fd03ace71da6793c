/*
 * Builds and shows the launcher's list of usable themes and lets the user apply, share, rate or
 * remove one. initThemeData fills mThemeDataList in display order: a built-in set picked by
 * SettingData.getThemeTabInitType, then packages answering five launcher theme intents, then
 * downloaded themes whose folders exist under FileUtil.THEME_FILE_PATH, then DIY themes from the
 * "diy_theme" preferences. mApplyMap maps a package name to its index in that list and
 * mApplyThemePkg names the applied package; applyTheme and the uninstall handler use both to move
 * the mIsApply flag between entries. onStart builds the list once and binds it to the grid, update
 * rebuilds it in place, and after each build startUploadService may hand newly found theme
 * packages to UploadIconPackService.
 */
package com.nl.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.launcher.nl.R;
import com.lib.ch.ChargingVersionService;
import com.nl.net.AnalyticsReporter;
import com.nl.launcher.LauncherApplication;
import com.nl.launcher.dialog.CustomAlertDialog;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.service.UploadIconPackService;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.theme.ColorThemeConfigActivity;
import com.nl.launcher.theme.store.beans.ThemeDataBeans;
import com.nl.launcher.theme.store.config.ThemeConfigService;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.BitmapUtil;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A TabView that handles clicks on its own grid items; TabView's onCreate, onStart and onDestroy
 * hooks decide when the list is built, bound and released.
 */
public class ThemeInstalledView extends TabView implements OnItemClickListener {
	public static String ACTION_INSTALLED_THEME = "action_installed_theme";
	
	/** GridView */
	private GridView mThemeGridView;
	
	/**
	 * Theme entries in grid order; an entry's index here is the position the grid reports on click
	 * and the value stored for it in mApplyMap. initThemeData clears and refills this same object,
	 * which onStart passed to ThemeListAdapter, and update then calls notifyDataSetChanged rather
	 * than building a new adapter.
	 */
	List mThemeDataList;
	
	private ThemeListAdapter mThemeListAdapter;
	
	/**
	 * True until the first onStart builds the list; onDestroy also sets it false, so later onStart
	 * calls never rebuild and only update does.
	 */
	private boolean isFirstShow = true;
	
	/**
	 * Package name to index in mThemeDataList, used to find the entry whose mIsApply flag must be
	 * cleared when another theme is applied. Built-in, package and downloaded entries get one
	 * during the build; a later put for the same package overwrites the earlier index.
	 */
	HashMap mApplyMap;
	
	/**
	 * Package of the applied theme, set by setApply and by applyTheme; checkIsApply compares each
	 * entry against it while the list is built, so the flags reflect its value at build time.
	 */
	String mApplyThemePkg;
	/**
	 * Set by the delayed apply runnable after needApplyWallpaper has set a wallpaper, so the next
	 * run skips setting it again and goes on to apply the theme; cleared once it does.
	 */
	boolean wallpaperLock = false;
	
	Context mContext;
	/**
	 * ApplicationInfo of each package added by addDataByInfos, later filtered by
	 * startUploadService against the packages already recorded as uploaded.
	 */
	private ArrayList mUploadData;

	/**
	 * Shown by applyTheme for every apply except the color theme and dismissed by applyFinished.
	 */
	private ProgressDialog mApplyThemeProgressDialog;

	public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public ThemeInstalledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();

	}

	public ThemeInstalledView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * Inflates theme_list_view into this view with attachToRoot true; the grid inside it is looked
	 * up in onCreate, not here.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.theme_list_view, this, true);
	}
	
	/**
	 * Rebuilds mThemeDataList, mUploadData and mApplyMap from scratch. Built-in entries come
	 * first, then intent-matched packages, then downloaded and DIY themes; that order fixes each
	 * entry's index and so its mApplyMap value.
	 */
	private void initThemeData() {
		if (mThemeDataList != null) {
			mThemeDataList.clear();
		} else {
			mThemeDataList = new ArrayList();
		}

		if (mUploadData != null) {
			mUploadData.clear();
		} else {
			mUploadData = new ArrayList();
		}

		if (mApplyMap == null) {
			mApplyMap = new HashMap();
		} else {
			mApplyMap.clear();
		}	

		// An init type matching no case adds no built-in entries. Each built-in entry sets
		// mPosition to the list size before it is added, so mPosition equals its index; in case 0
		// with an empty list, native gets index 0.
		switch(SettingData.getThemeTabInitType(mContext)) {
		case 1:// Android L + S8 unity + iOS + teardrop + square, then native
			ThemeDataBeans androidLTheme = new ThemeDataBeans();
			androidLTheme.mThemeName = mContext.getString(R.string.android_O_theme);
			androidLTheme.mThemePackageName = "com.nl.launcher.androidL";
			androidLTheme.mIsApply = checkIsApply(androidLTheme.mThemePackageName);
			androidLTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androidLTheme);
			mApplyMap.put(androidLTheme.mThemePackageName, androidLTheme.mPosition);

			ThemeDataBeans androids8UnityTheme = new ThemeDataBeans();
			androids8UnityTheme.mThemeName = mContext.getString(R.string.android_S8_theme);
			androids8UnityTheme.mThemePackageName = "com.nl.launcher.s8.unity";
			androids8UnityTheme.mIsApply = checkIsApply(androids8UnityTheme.mThemePackageName);
			androids8UnityTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androids8UnityTheme);
			mApplyMap.put(androids8UnityTheme.mThemePackageName, androids8UnityTheme.mPosition);

			ThemeDataBeans iosTheme = new ThemeDataBeans();
			iosTheme.mThemeName = mContext.getString(R.string.android_ios_n_theme);
			iosTheme.mThemePackageName = "com.nl.launcher.ios";
			iosTheme.mIsApply = checkIsApply(iosTheme.mThemePackageName);
			iosTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(iosTheme);
			mApplyMap.put(iosTheme.mThemePackageName, iosTheme.mPosition);

			ThemeDataBeans teardropTheme = new ThemeDataBeans();
			teardropTheme.mThemeName = mContext.getString(R.string.android_teardrop_theme);
			teardropTheme.mThemePackageName = "com.nl.launcher.teardrop";
			teardropTheme.mIsApply = checkIsApply(teardropTheme.mThemePackageName);
			teardropTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(teardropTheme);
			mApplyMap.put(teardropTheme.mThemePackageName, teardropTheme.mPosition);

			ThemeDataBeans squareTheme = new ThemeDataBeans();
			squareTheme.mThemeName = mContext.getString(R.string.android_square_theme);
			squareTheme.mThemePackageName = "com.nl.launcher.square";
			squareTheme.mIsApply = checkIsApply(squareTheme.mThemePackageName);
			squareTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(squareTheme);
			mApplyMap.put(squareTheme.mThemePackageName, squareTheme.mPosition);
		// Case 1 has no break, so after its five entries it runs on into this case and native
		// becomes index 5.
		case 0:// just native

			ThemeDataBeans nativeTheme = new ThemeDataBeans();
			nativeTheme.mThemeName = mContext.getString(R.string.native_theme);
			nativeTheme.mThemePackageName = "native";
			nativeTheme.mIsApply = checkIsApply(nativeTheme.mThemePackageName);
			nativeTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(nativeTheme);
			mApplyMap.put(nativeTheme.mThemePackageName, nativeTheme.mPosition);
			break;
			
		case 2:// O + O round + teardrop + square + O native + native
			ThemeDataBeans androidOTheme = new ThemeDataBeans();
			androidOTheme.mThemeName = mContext.getString(R.string.android_O_theme);
			androidOTheme.mThemePackageName = "com.nl.launcher.androidO";
			androidOTheme.mIsApply = checkIsApply(androidOTheme.mThemePackageName);
			androidOTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androidOTheme);
			mApplyMap.put(androidOTheme.mThemePackageName, androidOTheme.mPosition);

			ThemeDataBeans androidORoundTheme = new ThemeDataBeans();
			androidORoundTheme.mThemeName = mContext.getString(R.string.android_O_theme_round);
			androidORoundTheme.mThemePackageName = "com.nl.launcher.androidO_round";
			androidORoundTheme.mIsApply = checkIsApply(androidORoundTheme.mThemePackageName);
			androidORoundTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androidORoundTheme);
			mApplyMap.put(androidORoundTheme.mThemePackageName, androidORoundTheme.mPosition);

			ThemeDataBeans teardropTheme2 = new ThemeDataBeans();
			teardropTheme2.mThemeName = mContext.getString(R.string.android_teardrop_theme);
			teardropTheme2.mThemePackageName = "com.nl.launcher.teardrop";
			teardropTheme2.mIsApply = checkIsApply(teardropTheme2.mThemePackageName);
			teardropTheme2.mPosition = mThemeDataList.size();
			mThemeDataList.add(teardropTheme2);
			mApplyMap.put(teardropTheme2.mThemePackageName, teardropTheme2.mPosition);

			ThemeDataBeans squareTheme2 = new ThemeDataBeans();
			squareTheme2.mThemeName = mContext.getString(R.string.android_square_theme);
			squareTheme2.mThemePackageName = "com.nl.launcher.square";
			squareTheme2.mIsApply = checkIsApply(squareTheme2.mThemePackageName);
			squareTheme2.mPosition = mThemeDataList.size();
			mThemeDataList.add(squareTheme2);
			mApplyMap.put(squareTheme2.mThemePackageName, squareTheme2.mPosition);

			ThemeDataBeans androidONativeTheme = new ThemeDataBeans();
			androidONativeTheme.mThemeName = mContext.getString(R.string.android_O_theme_native);
			androidONativeTheme.mThemePackageName = "com.nl.launcher.androidO_native";
			androidONativeTheme.mIsApply = checkIsApply(androidONativeTheme.mThemePackageName);
			androidONativeTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androidONativeTheme);
			mApplyMap.put(androidONativeTheme.mThemePackageName, androidONativeTheme.mPosition);

			ThemeDataBeans nativeTheme2 = new ThemeDataBeans();
			nativeTheme2.mThemeName = mContext.getString(R.string.native_theme);
			nativeTheme2.mThemePackageName = "native";
			nativeTheme2.mIsApply = checkIsApply(nativeTheme2.mThemePackageName);
			nativeTheme2.mPosition = mThemeDataList.size();
			mThemeDataList.add(nativeTheme2);
			mApplyMap.put(nativeTheme2.mThemePackageName, nativeTheme2.mPosition);
			break;
		case 3:// S8 + S8 unity + teardrop + square + native
			ThemeDataBeans androids8Theme = new ThemeDataBeans();
			androids8Theme.mThemeName = mContext.getString(R.string.android_S8_theme);
			androids8Theme.mThemePackageName = "com.nl.launcher.s8";
			androids8Theme.mIsApply = checkIsApply(androids8Theme.mThemePackageName);
			androids8Theme.mPosition = mThemeDataList.size();
			mThemeDataList.add(androids8Theme);
			mApplyMap.put(androids8Theme.mThemePackageName, androids8Theme.mPosition);

			ThemeDataBeans androids8UnityTheme2 = new ThemeDataBeans();
			androids8UnityTheme2.mThemeName = mContext.getString(R.string.android_S8_theme_unity);
			androids8UnityTheme2.mThemePackageName = "com.nl.launcher.s8.unity";
			androids8UnityTheme2.mIsApply = checkIsApply(androids8UnityTheme2.mThemePackageName);
			androids8UnityTheme2.mPosition = mThemeDataList.size();
			mThemeDataList.add(androids8UnityTheme2);
			mApplyMap.put(androids8UnityTheme2.mThemePackageName, androids8UnityTheme2.mPosition);

			ThemeDataBeans teardropTheme3 = new ThemeDataBeans();
			teardropTheme3.mThemeName = mContext.getString(R.string.android_teardrop_theme);
			teardropTheme3.mThemePackageName = "com.nl.launcher.teardrop";
			teardropTheme3.mIsApply = checkIsApply(teardropTheme3.mThemePackageName);
			teardropTheme3.mPosition = mThemeDataList.size();
			mThemeDataList.add(teardropTheme3);
			mApplyMap.put(teardropTheme3.mThemePackageName, teardropTheme3.mPosition);
			
			ThemeDataBeans squareTheme3 = new ThemeDataBeans();
			squareTheme3.mThemeName = mContext.getString(R.string.android_square_theme);
			squareTheme3.mThemePackageName = "com.nl.launcher.square";
			squareTheme3.mIsApply = checkIsApply(squareTheme3.mThemePackageName);
			squareTheme3.mPosition = mThemeDataList.size();
			mThemeDataList.add(squareTheme3);
			mApplyMap.put(squareTheme3.mThemePackageName, squareTheme3.mPosition);
			
			ThemeDataBeans nativeTheme3 = new ThemeDataBeans();
			nativeTheme3.mThemeName = mContext.getString(R.string.native_theme);
			nativeTheme3.mThemePackageName = "native";
			nativeTheme3.mIsApply = checkIsApply(nativeTheme3.mThemePackageName);
			nativeTheme3.mPosition = mThemeDataList.size();
			mThemeDataList.add(nativeTheme3);
			mApplyMap.put(nativeTheme3.mThemePackageName, nativeTheme3.mPosition);
			break;
		case 4:// ios + androidL + teardrop + square + native
			ThemeDataBeans iosTheme4 = new ThemeDataBeans();
			iosTheme4.mThemeName = mContext.getString(R.string.android_ios_theme);
			iosTheme4.mThemePackageName = "com.nl.launcher.ios";
			iosTheme4.mIsApply = checkIsApply(iosTheme4.mThemePackageName);
			iosTheme4.mPosition = mThemeDataList.size();
			mThemeDataList.add(iosTheme4);
			mApplyMap.put(iosTheme4.mThemePackageName, iosTheme4.mPosition);

			ThemeDataBeans androidLTheme4 = new ThemeDataBeans();
			androidLTheme4.mThemeName = mContext.getString(R.string.android_O_theme);
			androidLTheme4.mThemePackageName = "com.nl.launcher.androidL";
			androidLTheme4.mIsApply = checkIsApply(androidLTheme4.mThemePackageName);
			androidLTheme4.mPosition = mThemeDataList.size();
			mThemeDataList.add(androidLTheme4);
			mApplyMap.put(androidLTheme4.mThemePackageName, androidLTheme4.mPosition);

			ThemeDataBeans teardropTheme4 = new ThemeDataBeans();
			teardropTheme4.mThemeName = mContext.getString(R.string.android_teardrop_theme);
			teardropTheme4.mThemePackageName = "com.nl.launcher.teardrop";
			teardropTheme4.mIsApply = checkIsApply(teardropTheme4.mThemePackageName);
			teardropTheme4.mPosition = mThemeDataList.size();
			mThemeDataList.add(teardropTheme4);
			mApplyMap.put(teardropTheme4.mThemePackageName, teardropTheme4.mPosition);
			
			ThemeDataBeans squareTheme4 = new ThemeDataBeans();
			squareTheme4.mThemeName = mContext.getString(R.string.android_square_theme);
			squareTheme4.mThemePackageName = "com.nl.launcher.square";
			squareTheme4.mIsApply = checkIsApply(squareTheme4.mThemePackageName);
			squareTheme4.mPosition = mThemeDataList.size();
			mThemeDataList.add(squareTheme4);
			mApplyMap.put(squareTheme4.mThemePackageName, squareTheme4.mPosition);
			
			ThemeDataBeans nativeTheme4 = new ThemeDataBeans();
			nativeTheme4.mThemeName = mContext.getString(R.string.native_theme);
			nativeTheme4.mThemePackageName = "native";
			nativeTheme4.mIsApply = checkIsApply(nativeTheme4.mThemePackageName);
			nativeTheme4.mPosition = mThemeDataList.size();
			mThemeDataList.add(nativeTheme4);
			mApplyMap.put(nativeTheme4.mThemePackageName, nativeTheme4.mPosition);
			break;
		case 5:// shape + teardrop + square + native
			ThemeDataBeans shapeTheme = new ThemeDataBeans();
			shapeTheme.mThemeName = mContext.getString(R.string.android_shape_theme);
			shapeTheme.mThemePackageName = "com.nl.launcher.colortheme";
			shapeTheme.mIsApply = checkIsApply(shapeTheme.mThemePackageName);
			shapeTheme.mPosition = mThemeDataList.size();
			mThemeDataList.add(shapeTheme);
			mApplyMap.put(shapeTheme.mThemePackageName, shapeTheme.mPosition);
			
			ThemeDataBeans teardropTheme5 = new ThemeDataBeans();
			teardropTheme5.mThemeName = mContext.getString(R.string.android_teardrop_theme);
			teardropTheme5.mThemePackageName = "com.nl.launcher.teardrop";
			teardropTheme5.mIsApply = checkIsApply(teardropTheme5.mThemePackageName);
			teardropTheme5.mPosition = mThemeDataList.size();
			mThemeDataList.add(teardropTheme5);
			mApplyMap.put(teardropTheme5.mThemePackageName, teardropTheme5.mPosition);
			
			ThemeDataBeans squareTheme5 = new ThemeDataBeans();
			squareTheme5.mThemeName = mContext.getString(R.string.android_square_theme);
			squareTheme5.mThemePackageName = "com.nl.launcher.square";
			squareTheme5.mIsApply = checkIsApply(squareTheme5.mThemePackageName);
			squareTheme5.mPosition = mThemeDataList.size();
			mThemeDataList.add(squareTheme5);
			mApplyMap.put(squareTheme5.mThemePackageName, squareTheme5.mPosition);
			
			ThemeDataBeans nativeTheme5 = new ThemeDataBeans();
			nativeTheme5.mThemeName = mContext.getString(R.string.native_theme);
			nativeTheme5.mThemePackageName = "native";
			nativeTheme5.mIsApply = checkIsApply(nativeTheme5.mThemePackageName);
			nativeTheme5.mPosition = mThemeDataList.size();
			mThemeDataList.add(nativeTheme5);
			mApplyMap.put(nativeTheme5.mThemePackageName, nativeTheme5.mPosition);
			break;
		}

		// Each query's matches are merged by addDataByInfos, which keeps only the first entry per
		// package, so a package answering several of these intents, or matching a built-in name,
		// appears once. The last two queries pair ACTION_MAIN with a category; the first three use
		// a bare action.
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			List gonetMatchedThemes = mPackageManager.queryIntentActivities(
					new Intent("com.gau.go.launcherex.theme"), 0);
			addDataByInfos(mPackageManager, gonetMatchedThemes);

			List adwMatchedThemes = mPackageManager.queryIntentActivities(
					new Intent("org.adw.launcher.THEMES"), 0);
			addDataByInfos(mPackageManager, adwMatchedThemes);

			List nMatchedThemes = mPackageManager.queryIntentActivities(
					new Intent("com.nl.launcher.themes"), 0);
			addDataByInfos(mPackageManager, nMatchedThemes);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory("com.fede.launcher.THEME_ICONPACK");
			List fedeMatchedThemes = mPackageManager.queryIntentActivities(intent, 0);
			addDataByInfos(mPackageManager, fedeMatchedThemes);

			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory("com.anddoes.launcher.THEME");
			List anddoesMatchedThemes = mPackageManager.queryIntentActivities(intent2, 0);
			addDataByInfos(mPackageManager, anddoesMatchedThemes);
		} catch (Exception e) {
			// A failure here skips the remaining queries; entries added so far stay and the
			// downloaded and DIY stages still run.
			AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "ex_initThemeData");
		} catch (OutOfMemoryError e) {
			AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "oom_initThemeData");
		}

		// add new style theme by downloading.
		String themeConfigJson = null;
		// A failing config read is treated like no config: with a null JSON neither downloaded nor
		// DIY themes are added, as the DIY block sits inside the null check below.
		try {
			themeConfigJson = ThemeConfigService.getThemeConfigDataNew();
		} catch (Exception e) {
		}
		if (themeConfigJson != null) {
			List list = new ArrayList();
			try {
				JSONObject jObject = new JSONObject(themeConfigJson);
				JSONArray themeConfigArray = jObject.getJSONArray("themes");
				// Only configured themes whose folder already exists locally are listed. A parse
				// error, or a package name under 19 characters, throws and ends the loop, keeping
				// the entries collected before it.
				for (int i = 0; i < themeConfigArray.length(); i++) {
					JSONObject tmp = themeConfigArray.getJSONObject(i);
					ThemeDataBeans mdata = new ThemeDataBeans();
					mdata.mThemePackageName = tmp.optString("package_name");
					mdata.mThemeName = AppUtil.isChineseLang() ? tmp.optString("theme_name_cn") : 
						tmp.optString("theme_name_en");
					mdata.mImgFilePath = FileUtil.THEME_FILE_PATH;
					mdata.mImgUrl = tmp.optString("theme_preview");
					mdata.mNewHotType = tmp.optInt("new_hot_tag");
					mdata.mImgZipUrl = tmp.optString("apk_url");
					mdata.mIsNewStyleTheme = true;
					mdata.mIsApply = checkIsApply(mdata.mThemePackageName);
					
					// theme folder name taken from the package name
					String themeMark = mdata.mThemePackageName.substring(19);
					// With package "com.launcher.theme.Ocean", themeMark is "Ocean" and the file
					// checked is THEME_FILE_PATH + "Ocean"; its modification time later orders the
					// list.
					File tmpFile = new File(mdata.mImgFilePath + themeMark);
					if (tmpFile.exists()) {
						mdata.mThemeFileLastModified = tmpFile.lastModified();
						list.add(mdata);
					}
				}
			} catch (Exception e) {
			}

			try {
				// Sorts ascending by folder modification time, so the oldest download comes first
				// and the newest is appended last; equal times keep their config order because
				// Collections.sort is stable.
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						ThemeDataBeans data1 = (ThemeDataBeans) lhs;
						ThemeDataBeans data2 = (ThemeDataBeans) rhs;
						return data1.mThemeFileLastModified > data2.mThemeFileLastModified ? 
								1 : (data1.mThemeFileLastModified == data2.mThemeFileLastModified ? 0 : -1);
					}
				});

				// The map put runs before the add, so the stored value is the index the entry is
				// about to take. Downloaded entries get that mApplyMap index but no mPosition,
				// unlike built-in and package entries.
				for (int i = 0; i < list.size(); i++) {
					mApplyMap.put(((ThemeDataBeans) list.get(i)).mThemePackageName, mThemeDataList.size());
					ThemeDataBeans mdataBeans = (ThemeDataBeans) list.get(i);
					mThemeDataList.add(mdataBeans);
				}
				list.clear();

				SharedPreferences sp = getContext().getSharedPreferences("diy_theme",
						Context.MODE_PRIVATE);
				// Every stored value becomes a DIY entry's display name, which uninstall also uses
				// as its folder name under THEME_FILE_PATH; the keys are not read here.
				Map<String, String> themeMap = (Map<String, String>) sp.getAll();
				Log.e("TAG", "遍历map的方法   " + themeMap.size());
				Set<Map.Entry<String, String>> entrySet = themeMap.entrySet();
				// DIY entries get no mApplyMap entry (applyTheme adds one for the applied DIY
				// theme), no mPosition and no checkIsApply call. A DIY theme whose local files are
				// gone is skipped.
				for (Map.Entry<String, String> entry : entrySet) {

					ThemeDataBeans mdata = new ThemeDataBeans();
					mdata.mThemeName = entry.getValue();
					if (DIYUtils.checkLocalDIYThemeExists(mdata.mThemeName)) {
						mdata.mIsNewStyleTheme = true;
						mdata.mThemePackageName = "com.nl.launcher.androidDIY";
						mThemeDataList.add(mdata);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Appends one entry per resolved activity, labelled with the activity's loaded label and
	 * marked applied if its package is mApplyThemePkg. mPosition is computed before the duplicate
	 * check and kept only for entries actually added; an empty infos list adds nothing.
	 */
	private void addDataByInfos(PackageManager mPackageManager, List<ResolveInfo> infos) {
		ThemeDataBeans mData;
		for (int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			mData = new ThemeDataBeans();
			mData.mThemePackageName = info.activityInfo.packageName;
			mData.mThemeName = info.activityInfo.loadLabel(mPackageManager).toString();
			mData.mIsApply = checkIsApply(mData.mThemePackageName);
			mData.mPosition = mThemeDataList.size();
			boolean contains = false;
			for (Object bean: mThemeDataList) {
				if (TextUtils.equals(((ThemeDataBeans) bean).mThemePackageName, mData.mThemePackageName)) {
					contains = true;
					break;
				}
			}
			// Only new packages update mApplyMap and mUploadData, so a duplicate never moves an
			// existing index or queues a second upload.
			if (!contains) {
				mThemeDataList.add(mData);
				mApplyMap.put(mData.mThemePackageName, mData.mPosition);
				ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
				mUploadData.add(applicationInfo);
			}
		}
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so while mApplyThemePkg is null only an entry
	 * with a null package would match.
	 */
	private boolean checkIsApply(String themePkg) {
		return TextUtils.equals(themePkg, mApplyThemePkg);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThemeGridView = (GridView) findViewById(R.id.grid_view);
		mThemeGridView.setOnItemClickListener(this);
		// Created here so the map exists before the first build; initThemeData clears and reuses
		// it rather than allocating again.
		mApplyMap = new HashMap();
	}
	
	@Override
    protected final void onDestroy() {
        // Expects onStart to have run, as it dereferences the adapter and lists that onStart
        // created. Since isFirstShow ends false, a later onStart does not refill them.
        super.onDestroy();
        isFirstShow = false;
        mThemeListAdapter.recycle();
        mThemeDataList.clear();
        mApplyMap.clear();
        mUploadData.clear();
    }

	@Override
	protected final void onStart() {
		super.onStart();
		// First show only: build data, recycle any old adapter, bind a new one over
		// mThemeDataList, then queue uploads. Entries are flagged applied only if setApply ran
		// before this call.
		if (isFirstShow) {
			initThemeData();
			if (mThemeListAdapter != null) {
				mThemeListAdapter.recycle();
			}
			mThemeListAdapter = new ThemeListAdapter(mContext, mThemeDataList);
			mThemeGridView.setAdapter(mThemeListAdapter);
            startUploadService();
			isFirstShow = false;
		}
	}
	
	private void startUploadService() {
        // Runs only when ChargingVersionService.isSendAppClick allows it and Wi-Fi is connected.
        // The "pref_apps_uploaded" string is searched for "package;" substrings: with "a.b;c.d;"
        // stored, package c.d is dropped and e.f stays. Filtering edits mUploadData in place, and
        // the service starts only if something remains.
        if (ChargingVersionService.isSendAppClick(mContext) && AppUtil.isWifiConnected(mContext)) {
            SharedPreferences sp = mContext.getSharedPreferences("upload_icon_pack",
                    Context.MODE_PRIVATE);
            String uploadData = sp.getString("pref_apps_uploaded", "");
            if (mUploadData != null && !mUploadData.isEmpty()) {
                Iterator<ApplicationInfo> iterator = mUploadData.iterator();
                while (iterator.hasNext()) {
                    ApplicationInfo next = iterator.next();
                    if (uploadData.contains(next.packageName + ";")) {
                        iterator.remove();
                    }
                }
            }
            if (mUploadData != null && !mUploadData.isEmpty()) {
                Intent mIntent = new Intent(mContext.getApplicationContext(), UploadIconPackService.class);
                Bundle mBundle = new Bundle();
                // ApplicationInfo is Parcelable, which putParcelableArrayList requires; the list
                // travels inside a Bundle under "extra_upload_data".
                mBundle.putParcelableArrayList("key_upload_data", mUploadData);
                mIntent.putExtra("extra_upload_data", mBundle);
                mContext.startService(mIntent);
            }
        }
    }

	@Override
	public final void setApply(String packageName) {
		// A null package is taken to mean this launcher's own package, while super receives the
		// original, possibly null, argument. Flags in the current list change only when
		// initThemeData runs again.
		mApplyThemePkg = packageName;
		if (mApplyThemePkg == null) mApplyThemePkg = mContext.getPackageName();
		super.setApply(packageName);
	}
	
	@Override
	public final void update() {
		// Rebuilds the same list objects in place, refreshes the grid and retries uploads; the
		// uninstall handler calls it after deleting local theme files.
		initThemeData();
		updateListView();
		startUploadService();
	}

	private void updateListView() {
		if (mThemeListAdapter != null) {
			mThemeListAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Shows Apply, Share and Rate for every entry. Uninstall is added only for packages outside
	 * the built-in list below.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Name and package are read once into finals for the inner dialog listener.
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		final String mThemePackageName = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
		final String mThemeName = ((ThemeDataBeans) mThemeDataList.get(position)).mThemeName;
		
		ListView listView = new ListView(mContext);
		List<String> listDatas = new ArrayList<String>();
		
		// built-in themes can not be uninstalled
		boolean isBuiltIn = TextUtils.equals(mContext.getPackageName(), mThemePackageName)
				|| TextUtils.equals("native", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.androidL", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.androidO", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.androidO_native", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.androidO_round", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.teardrop", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.square", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.s8", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.s8.unity", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.ios", mThemePackageName)
				|| TextUtils.equals("com.nl.launcher.colortheme", mThemePackageName);
		
		listDatas.add(mContext.getString(R.string.theme_apply));
		listDatas.add(mContext.getString(R.string.theme_share));
		listDatas.add(mContext.getString(R.string.theme_rate));
		if (!isBuiltIn) listDatas.add(mContext.getString(R.string.theme_uninstall));
		
		DialogListAdapter dialogListAdapter = new DialogListAdapter(mContext, listDatas);
		listView.setAdapter(dialogListAdapter);
		dialog.setView(listView);
		listView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.theme_install_choose_list_wigth);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Actions are chosen by comparing the clicked row's tag text, case-insensitively,
				// with the localized labels rather than by pos, so each row tag has to carry its
				// label string.
				String tag = view.getTag().toString();
				if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_apply))) {
					// position is the grid position from the outer click, not the dialog row pos.
					applyTheme(position);
					//Analytics
					AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "applyTheme");
				}
				if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_share))) {
					AppUtil.shareThemeApp(mContext, mThemeName, mThemePackageName);
					//Analytics
					AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "share");
				}
				if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_rate))) {
					AppUtil.gotoGooglePlay(mContext, mThemePackageName);
					//Analytics
					AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "rate");
				}
				if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_uninstall))) {
					// Removing the applied theme first applies the entry at index 0, the first
					// built-in entry when the init type added any, e.g. native for type 0. For a
					// package entry that apply runs 100 ms later, after this handler has returned.
					if (TextUtils.equals(mApplyThemePkg, mThemePackageName)) {
						applyTheme(0);
					}
					// DIY entries are deleted locally: the preference keyed by the display name
					// and the folder of that name are removed, the list is rebuilt, and the
					// handler returns early, so no uninstall event is reported.
					if(TextUtils.equals(mThemePackageName, "com.nl.launcher.androidDIY")) {
						SharedPreferences sp = getContext().getSharedPreferences(
								"diy_theme", Context.MODE_PRIVATE);
						sp.edit().remove(mThemeName).commit();
						DIYUtils.delete(new File(FileUtil.THEME_FILE_PATH + mThemeName));
						update();
						dialog.dismiss();
						return;
					}
					// Installed packages go to the system uninstall flow through AppUtil; this
					// view is not rebuilt here.
					if (AppUtil.isInstalledPackage(mContext, mThemePackageName)) {
						AppUtil.uninstalledApp(mContext, mThemePackageName);
					} else {
						// Otherwise the entry is a downloaded theme whose folder name is the
						// package minus its first 19 characters; a length over 22 leaves at least
						// four, e.g. "com.launcher.theme.Ocean" gives "Ocean".
						String mPkg = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
						if (!TextUtils.equals("native", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.androidL", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.androidO", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.androidO_native", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.androidO_round", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.teardrop", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.square", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.s8", mPkg) 
								&& !TextUtils.equals("com.nl.launcher.s8.unity", mPkg)
								&& !TextUtils.equals("com.nl.launcher.colortheme", mPkg)
								&& mPkg.length() > 22) {
							String themeName = mPkg.substring(19);
							File mThemeFolder = new File(((ThemeDataBeans) mThemeDataList.get(position)).mImgFilePath + themeName);
							File mThemeFolderZip = new File(((ThemeDataBeans) mThemeDataList.get(position)).mImgFilePath + themeName + ".zip");
							// Deleting both the folder and its zip and then rebuilding drops the
							// entry, because initThemeData lists downloads only when their folder
							// exists. Nothing happens when neither is present.
							if (mThemeFolder.exists() || mThemeFolderZip.exists()) {
								FileUtil.deleteFolder(mThemeFolder.getPath());
								FileUtil.deleteFile(mThemeFolderZip.getPath());
								update();
								Intent intent = new Intent();
								intent.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
								mContext.sendBroadcast(intent);
							}
						}
					}
					//Analytics
					AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "uninstall");
				}
				// Every path except the DIY removal reaches this dismiss.
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		//Analytics
		AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "installedTab_clickPosition: " + position);
	}

	/**
	 * Does nothing when the entry is already applied. The color theme opens its configuration
	 * activity without touching flags or the progress dialog. Downloaded and DIY entries are
	 * applied at once by broadcast; package themes are applied by a runnable posted 100 ms later,
	 * which may wait for a wallpaper first.
	 */
	public final void applyTheme(final int position) {
		final ThemeDataBeans themeDataBeans = (ThemeDataBeans) mThemeDataList.get(position);
		if (!themeDataBeans.mIsApply) {//apply theme
			if (TextUtils.equals("com.nl.launcher.colortheme", themeDataBeans.mThemePackageName)) {
				ColorThemeConfigActivity.startActivity(mContext);
			} else {
				mApplyThemeProgressDialog = new ProgressDialog(mContext);
				mApplyThemeProgressDialog.setMessage(mContext.getString(R.string.applying_theme));
				mApplyThemeProgressDialog.show();
				if (themeDataBeans.mIsNewStyleTheme) {
					// When the current package has no map entry, index 1 is cleared instead, so
					// the list then has to hold at least two entries.
					int index = 1;
					if (mApplyMap.get(mApplyThemePkg) != null) {
						index = (Integer) mApplyMap.get(mApplyThemePkg);
					}
					((ThemeDataBeans)mThemeDataList.get(index)).mIsApply = false;
					
						
					mApplyThemePkg = themeDataBeans.mThemePackageName;
					// DIY themes share one package and have no entry of their own, so the applied
					// one's index is kept here for the next apply to clear.
					mApplyMap.put(mApplyThemePkg, position);
					themeDataBeans.mIsApply = true;
					
					String themePkgName = themeDataBeans.mThemePackageName;
					String themeName;
					// A display name containing "DIY_" is used as the folder name as it stands,
					// e.g. "DIY_1" gives THEME_FILE_PATH + "DIY_1"; other entries use the package
					// minus its 19-character prefix.
					if(themeDataBeans.mThemeName.contains("DIY_")) {
						themeName = themeDataBeans.mThemeName;
					} else {
						themeName = themePkgName.substring(19);
					}
					// Unlike the delayed path's broadcast, this one also carries the folder name.
					Intent intent = new Intent("com.nl.launcher.ACTION_APPLY_THEME");
					intent.putExtra("EXTRA_THEME_FILE_NAME", themeName);
					intent.putExtra("EXTRA_THEME_PKG",
							themeDataBeans.mThemePackageName);
					intent.putExtra("EXTRA_THEME_NAME",
							themeDataBeans.mThemeName);
					mContext.sendBroadcast(intent);
					
					// The wallpaper is looked up in the theme's folder, so package
					// "com.launcher.theme.BlueSky" gives THEME_FILE_PATH + "BlueSky/wallpaper.jpg"
					// whatever the display name's language.
					final String wallpaperPath = FileUtil.THEME_FILE_PATH + themeName + "/wallpaper.jpg";
					if (FileUtil.isExistsFile(wallpaperPath)) {
						// Loading, cropping to the suggested dimension and setting the wallpaper
						// run on the thread pool; onPostExecute runs on the UI thread, so the
						// progress dialog closes and the grid refreshes only after the wallpaper
						// is set.
						new AsyncTask<String, Void, Void>() {
							
							@Override
							protected Void doInBackground(String... params) {
								Bitmap bitmap = BitmapUtil.getBitmap(params[0]);
								Resources res = mContext.getResources();
								WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
								PointF dimension =
										WallpaperUtils.getWallpaperSuggest(window);
								bitmap =
										WallpaperUtils.cropWallpaperBitmap(bitmap, dimension);
					        	WallpaperUtils.realSetWallpaper(mContext, bitmap, dimension);
					        	WallpaperUtils.saveSuggestWallpaperDimension(mContext, dimension);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								applyFinished();
								super.onPostExecute(result);
							}
							
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wallpaperPath);
					} else {
						applyFinished();
					}
					
					//Analytics
					AnalyticsReporter.reportEventWithType(mContext, "ui_theme_apply_para",
									themeDataBeans.mThemeName);
				} else {
					// The runnable re-reads the entry at position when it runs. If the theme
					// package defines a wallpaper, the first run has needApplyWallpaper set it and
					// return true, so the lock is set and the runnable reposts itself after 500
					// ms; the second run finds the lock set, gets false, clears it and applies. A
					// theme without one applies on the first run.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							ThemeDataBeans themeDataBeans =
									(ThemeDataBeans)mThemeDataList.get(position);
							
							//check the theme need setwallpaper
							if (needApplyWallpaper(themeDataBeans.mThemePackageName)) {
								wallpaperLock = true;
								postDelayed(this, 500);
								return;
							} else {
								wallpaperLock = false;
							}
							
							//send message to apply theme.
							try {
								// With no applied package recorded, the event is reported and no
								// flags change, though applyFinished still closes the dialog.
								if (mApplyThemePkg == null) {
									AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "applyTheme_mApplyThemePkg_is_null");
								}
								if (mApplyThemePkg!= null) {
									// The broadcast is skipped when the package is already
									// current, but the flags below are still reset.
									if (!mApplyThemePkg.equals(themeDataBeans.mThemePackageName)) {
										Intent intent = new Intent("com.nl.launcher.ACTION_APPLY_THEME");
										intent.putExtra("EXTRA_THEME_PKG",
												themeDataBeans.mThemePackageName);
										intent.putExtra("EXTRA_THEME_NAME",
												themeDataBeans.mThemeName);
										mContext.sendBroadcast(intent);
									}
									// Same fallback to index 1 as the immediate path. mApplyMap is
									// not written here because package entries got their index
									// when the list was built.
									int i = 1;
									if (mApplyMap.get(mApplyThemePkg)!= null) {
										i = (Integer) mApplyMap.get(mApplyThemePkg);
									}
									
									((ThemeDataBeans)mThemeDataList.get(i)).mIsApply = false;
									mApplyThemePkg = themeDataBeans.mThemePackageName;
									themeDataBeans.mIsApply = true;
									
								}
							} catch (Exception e) {
								AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "applyTheme_run_ex");
							}
							
							//Analytics
							HashMap params = new HashMap();
							params.put("type1", themeDataBeans.mThemePackageName);
							params.put("type2", themeDataBeans.mThemeName);
							com.stats.agent.StatsAgent.onEvent(mContext, "ui_icon_pack_apply_para",
									params);
							
							applyFinished();
						}
					}, 100);
					
				}
			} 
		}
	}


	/**
	 * Shared end of both apply paths; refreshing the adapter shows the moved mIsApply flags.
	 */
	final void applyFinished() {
		if (mApplyThemeProgressDialog != null) mApplyThemeProgressDialog.dismiss();
		updateListView();
	}
	
	//use the theme,should set the wallpaper.
	protected final boolean needApplyWallpaper(String themePkgName) {
		// Looks in the theme package for a string resource "theme_wallpaper" naming one of its
		// drawables and, unless wallpaperLock is set, sets that drawable as wallpaper and returns
		// true. A package name that cannot be resolved makes createPackageContext throw; that and
		// every other exception end in false, so the caller applies without waiting.
		Context themeContext = null;
		try {
			themeContext = mContext.createPackageContext(themePkgName,
					Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = themeContext.getResources();
			// getIdentifier returns 0 when no such resource exists, hence both tests against 0.
			int wallpaperNameId = resources.getIdentifier("theme_wallpaper", "string", themePkgName);
			if (wallpaperNameId > 0) {
				String wallpaperName = resources.getString(wallpaperNameId);
				int wallpaperId = resources.getIdentifier(wallpaperName, "drawable", themePkgName);
				if (wallpaperId > 0) {
					if (!wallpaperLock) {
						AppUtil.setWallpaperByResId(LauncherApplication.getContext(), 
								resources, wallpaperId);
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
