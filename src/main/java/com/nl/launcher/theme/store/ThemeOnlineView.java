/*
 * Shows the downloadable themes from the theme config in a grid, using ThemeListAdapter in its
 * online layout. onCreate finds the grid, the first onStart builds the list and attaches the
 * adapter, and update refills the same list object in place so the adapter only needs
 * notifyDataSetChanged. Tapping a new-style theme offers a download through DownLoaderTaskUtil.
 * Other themes' package names go to AppUtil, and both cases report the tap to AnalyticsReporter.
 */
package com.nl.launcher.theme.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.launcher.nl.R;
import com.nl.net.AnalyticsReporter;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.theme.store.beans.ThemeDataBeans;
import com.nl.launcher.theme.store.config.ThemeConfigService;
import com.nl.launcher.theme.store.util.DownLoaderTaskUtil;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeOnlineView extends TabView implements AdapterView.OnItemClickListener {

    private GridView mThemeGridView;
    private ThemeListAdapter mThemeListAdapter;
    private Context mContext;
    private List mThemeDataList;

    /**
     * Makes onStart build the list and adapter only once; onDestroy clears it so a later onStart
     * does not rebuild.
     */
    private boolean isFirstShow = true;
    //将种子主题里面的名字进行position排序
    private int mPosition = 0;
    public static String ACTION_UNINSTALLED_THEME = "action_uninstalled_theme";

    public ThemeOnlineView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Leaves the list untouched when the config cannot be read. A parse failure drops every theme
     * from this config, because entries reach mThemeDataList only after the loop.
     */
    private void addDataFromConfig() {
        String json = null;
        try {
            json = ThemeConfigService.getThemeConfigDataNew();
        } catch (Exception e) {
        }
        if (json == null) {
            return;
        } else {
            ArrayList<ThemeDataBeans> themes = new ArrayList<ThemeDataBeans>();
            try {
                JSONObject jsonObjectAll = new JSONObject(json);
                JSONArray jsonArray = jsonObjectAll.getJSONArray("themes");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectOne = jsonArray.getJSONObject(i);
                    ThemeDataBeans themeDataBeans = new ThemeDataBeans();
                    themeDataBeans.mThemePackageName = jsonObjectOne.optString("package_name");
                    themeDataBeans.mThemeName = AppUtil.isChineseLang() ? jsonObjectOne
                            .optString("theme_name_cn") : jsonObjectOne
                            .optString("theme_name_en");
                    themeDataBeans.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    themeDataBeans.mImgUrl = jsonObjectOne.optString("theme_preview");
                    themeDataBeans.mNewHotType = jsonObjectOne.optInt("new_hot_tag");
                    themeDataBeans.mImgZipUrl = jsonObjectOne.optString("apk_url");
                    themeDataBeans.mIsNewStyleTheme = true;
                    // Drops the first 19 characters of the package name to form the local file
                    // name; a package name shorter than 19 characters throws here and ends up in
                    // the catch below.
                    String apkName = themeDataBeans.mThemePackageName.substring(19);
                    //判断本地是否包含此主题，如果包含则舍去
                    File f = new File(themeDataBeans.mImgFilePath + apkName);
                    // Themes whose file already exists under THEME_FILE_PATH are skipped and use
                    // up no position.
                    if (!f.exists()) {
                        themeDataBeans.mPosition = mPosition++;
                        themes.add(themeDataBeans);
                    }
                }

                // The shuffle that follows covers the whole list, so row order no longer follows
                // mPosition.
                for (ThemeDataBeans theme : themes) {
                    mThemeDataList.add(theme);
                }

                //打乱在线主题列表内容的位置
                Collections.shuffle(mThemeDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.theme_list_view, this, true);
    }


    /**
     * Keeps the same list object when one exists, since the adapter holds that very object.
     */
    private void initThemeData() {
        //移除原来的所有数据
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        } else {
            mThemeDataList = new ArrayList<ThemeDataBeans>();
        }
        //然后重新加入新数据
        addDataFromConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid must be found here, before onStart configures it.
        mThemeGridView = (GridView) findViewById(R.id.grid_view);
        mThemeGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's recycle then empties the shared list again and nulls the beans' fields.
        isFirstShow = false;
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        }
        if (mThemeListAdapter != null) {
            mThemeListAdapter.recycle();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so it matches the tapped row.
        ThemeDataBeans themeData = (ThemeDataBeans) mThemeDataList.get(position);
        if (themeData.mIsNewStyleTheme) {
            //下载新主题
            String themeName = themeData.mImgZipUrl;
            String themePath = themeData.mImgFilePath;
            final MaterialDialog dialog = new MaterialDialog(mContext);
            dialog.setMessage(R.string.download_theme_dialog_message).setPositiveButton(
                    R.string.download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download starts only from the positive button; cancel just
                            // closes the dialog.
                            downLoadAndUnzip(themeName, themePath);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else {
            //跳到playstore
            AppUtil.gotoGooglePlay(mContext, themeData.mThemePackageName);
            AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "goToPlayStore");
        }
        AnalyticsReporter.reportEventWithType(mContext, "ThemeStore", "onLineTab_position: " + position);

    }

    protected void downLoadAndUnzip(String themeName, String themePath) {
        // The thread-pool executor lets several downloads run at once instead of one after another
        // on AsyncTask's default serial executor.
        new DownLoaderTaskUtil(themeName, themePath, mContext)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Order matters: fill the list, recycle any old adapter, create the new one, switch it to
        // the online layout before setAdapter inflates rows, and only then clear the flag.
        if (isFirstShow) {
            initThemeData();
            if (mThemeListAdapter != null) {
                mThemeListAdapter.recycle();
            }
            mThemeListAdapter = new ThemeListAdapter(mContext, mThemeDataList);
            mThemeListAdapter.setSwitchTabTheme();
            mThemeGridView.setNumColumns(mContext.getResources().getInteger(R.integer.theme_grid_columns_online));
            mThemeGridView.setAdapter(mThemeListAdapter);
            isFirstShow = false;
        }
    }

    /**
     * 滑动到指定名称的主题
     *
     * @param themeName 主题名称
     */
    public void positionThemeByName(String themeName) {
        // The loop does not stop at a match, so with duplicate names the last one is selected.
        if (mThemeDataList != null && !mThemeDataList.isEmpty()) {
            for (int i = 0; i < mThemeDataList.size(); i++) {
                ThemeDataBeans theme = (ThemeDataBeans) mThemeDataList.get(i);
                if (themeName.equals(theme.mThemeName)) {
                    mThemeGridView.setSelection(i);
                }
            }
        }
    }

    /**
     * 刷新UI
     */
    @Override
    public void update() {
        //移除原来的所有数据
        initThemeData();
        // initThemeData has refilled the list object the adapter already holds, so a change
        // notification is enough to redraw.
        if (mThemeListAdapter != null) {
            mThemeListAdapter.notifyDataSetChanged();
        }
    }
}
