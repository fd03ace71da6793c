package com.nl.launcher.theme.store.beans;

/**
 * One theme card: a built-in, an installed icon pack, a downloaded theme or a DIY theme.
 */
public class ThemeDataBeans {
    public String mThemePackageName;
    public String mThemeName;
    public String mImgFilePath;
    public String mImgUrl;
    public String mImgZipUrl;
    public int mNewHotType;
    public int mPosition;
    public boolean mIsNewStyleTheme;
    public boolean mIsApply;
    public long mThemeFileLastModified;
}
