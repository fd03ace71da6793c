/*
 * Binds a list of ThemeDataBeans to grid rows, each showing a preview image, a name, a new or hot
 * badge and an applied mark. For older-style themes, getBitmapByPkg finds a preview drawable,
 * either in the theme's own package or in this app, decodes it downsampled and caches it per
 * package in mBitmaps. getView may then replace that image with a Picasso load from the bean's
 * URL, from a bundled drawable or from a file. The adapter keeps the caller's list object itself,
 * so the owner's in-place changes show after notifyDataSetChanged, and recycle empties that same
 * list. setSwitchTabTheme must run before the first row is inflated for rows to use the online
 * layout.
 */
package com.nl.launcher.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.launcher.nl.R;
import com.nl.launcher.theme.store.beans.ThemeDataBeans;
import com.nl.launcher.util.BitmapUtil;
import com.nl.launcher.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ThemeListAdapter extends BaseAdapter {
    /**
     * Fallback drawable names for a theme package, tried in this order when the theme does not
     * name its preview through a "theme_preview1" string resource; the first one that exists in
     * the theme package wins.
     */
    public static final String[] THEME_PREVIEW_NAME = new String[] {
            "theme_preview1",
            "theme_preview",
            "preview",
            "preview1",
            "themepreview"};
    private Context mContext;
    private boolean isThemeOnline = false;
    /**
     * Each value is a one-element Bitmap array; the slot stays null while no preview has been
     * decoded for that package.
     */
    private HashMap mBitmaps; // cached preview bitmaps by package name
    protected LayoutInflater mInflater;
    private List mThemeDataList;//种子数据存放
    /**
     * Loaded only when the small-phone flag is set at construction; getView reads it only under
     * the same flag.
     */
    private Resources mResources;

    public ThemeListAdapter(Context context, List themeDataList) {
        super();
        this.mContext = context;
        if (ThemeTabActivity.isSmallPhone) {
            mResources = mContext.getResources();
        }
        this.mBitmaps = new HashMap();
        this.mThemeDataList = themeDataList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the cached preview for pkg, or finds, decodes and caches it on a miss. Returns null
     * when the list is gone (after recycle) or no drawable could be decoded, and getView then
     * clears the image.
     */
    private Bitmap getBitmapByPkg(String pkg) {
        Bitmap bitmapResult = null;
        Bitmap[] bitmaps = (Bitmap[]) mBitmaps.get(pkg);
        Context tmpContext = null;
        // An empty slot, left by a decode that gave nothing, is looked up again like a missing one.
        if (bitmaps == null || bitmaps[0] == null) {
            if (mThemeDataList == null) {
                return bitmapResult;
            }

            // find the pkg first.
            try {
                // A key that is not an installed package, such as the built-in theme keys, falls
                // back to this app's own context, so res below is then this app's resources.
                tmpContext = mContext.createPackageContext(pkg,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                tmpContext = mContext;
            }

            if (tmpContext == null) {
                return bitmapResult;
            }
            // first only create 1 item of array,for only the theme drawable.
            bitmaps = new Bitmap[1];
            // The array is stored before decoding, so a decode that yields nothing leaves an empty
            // slot that the next call retries.
            mBitmaps.put(pkg, bitmaps);
        }

        if (bitmaps[0] == null) {
            Resources res = tmpContext.getResources();
            int resourcesID = 0;
            // fetch the theme draw able by look up the tag.

            if (pkg.equals("native")) {
                // Built-in keys map to fixed preview drawables looked up under this app's package
                // name; any key not listed here goes to the theme-package search below.
                resourcesID =
                        res.getIdentifier("theme_preview_native",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.androidL")) {
                resourcesID =
                        res.getIdentifier("theme_preview_android_n",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.androidO")) {
                resourcesID =
                        res.getIdentifier("theme_preview_up",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.androidO_native")) {
                resourcesID =
                        res.getIdentifier("theme_preview_circle",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.androidO_round")) {
                resourcesID =
                        res.getIdentifier("theme_preview_up_round_icon",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.teardrop")) {
                resourcesID =
                        res.getIdentifier("theme_preview_teardrop",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.square")) {
                resourcesID =
                        res.getIdentifier("theme_preview_square",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.colortheme")) {
                resourcesID =
                        res.getIdentifier("theme_preview_color",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.s8")) {
                resourcesID =
                        res.getIdentifier("theme_preview_s8",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.s8.unity")) {
                resourcesID =
                        res.getIdentifier("theme_preview_s8_unity",
                                "drawable", mContext.getPackageName());
            } else if (pkg.equals("com.nl.launcher.ios")) {
                resourcesID =
                        res.getIdentifier("theme_preview_ios",
                                "drawable", mContext.getPackageName());
            } else {
                // The theme can name its preview through its own string resource: if
                // "theme_preview1" holds "cover", the drawable "cover" in the theme package is
                // used. Otherwise the fixed names are tried in order.
                Resources themeRes = tmpContext.getResources();
                int resId = themeRes.getIdentifier("theme_preview1",
                        "string", tmpContext.getPackageName());
                if (resId > 0) {
                    String name = themeRes.getString(resId);
                    resourcesID = themeRes.getIdentifier(name, "drawable",
                            tmpContext.getPackageName());
                }
                if (resourcesID == 0) {
                    for (int i = 0; i < THEME_PREVIEW_NAME.length; i++) {
                        String previewName = THEME_PREVIEW_NAME[i];
                        resourcesID = themeRes.getIdentifier(previewName, "drawable",
                                tmpContext.getPackageName());
                        if (resourcesID > 0) {
                            // break the loop if we found it
                            break;
                        }
                    }
                }

            }
            // 先读取尺寸，按采样率缩小后再解码
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only reads the image size into opts, without allocating pixels, so
            // BitmapUtil can choose a sample factor; a factor of 2 turns a 1080x1920 image into
            // 540x960, a quarter of the memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resourcesID, opts);
            opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts);
            opts.inJustDecodeBounds = false;
            // With resourcesID still 0 nothing is found, the decode gives no bitmap and the slot
            // stays empty.
            bitmapResult = BitmapFactory.decodeResource(res, resourcesID, opts);
            bitmaps[0] = bitmapResult;
        }
        bitmapResult = bitmaps[0];
        return bitmapResult;
    }

    @Override
    public int getCount() {
        // After recycle the list is null, so the grid reports no rows.
        return mThemeDataList != null ? mThemeDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount; the element is returned as the raw bean.
        return mThemeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout layout;
        // The row layout is picked only when a new view is inflated, from isThemeOnline at that
        // moment; recycled rows keep the layout they were made with. On small phones the image
        // area is resized to the small dimensions.
        if (convertView == null) {
            if (isThemeOnline) {
                convertView = mInflater.inflate(R.layout.theme_list_themeonline_item,
                        parent, false);
                if (ThemeTabActivity.isSmallPhone) {
                    layout = (FrameLayout) convertView.findViewById(R.id.image_zone);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = mResources.getDimensionPixelSize(R.dimen.theme_list_themeonline_img_widget_small);
                    params.height = mResources.getDimensionPixelSize(R.dimen.theme_list_themeonline_img_height_small);
                    layout.setLayoutParams(params);
                }
            } else {
                convertView = mInflater.inflate(R.layout.theme_list_item,
                        parent, false);
                if (ThemeTabActivity.isSmallPhone) {
                    layout = (FrameLayout) convertView.findViewById(R.id.image_zone);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = mResources.getDimensionPixelSize(R.dimen.theme_list_img_widget_small);
                    params.height = mResources.getDimensionPixelSize(R.dimen.theme_list_img_height_small);
                    layout.setLayoutParams(params);
                }
            }
        }
        // Every step below runs for fresh and recycled rows alike, so each piece of row state is
        // set on every path.
        ThemeDataBeans data = (ThemeDataBeans) mThemeDataList.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.theme_name);
        ImageView img = (ImageView) convertView.findViewById(R.id.image_view);
        ImageView mApplyIconView = (ImageView) convertView.findViewById(R.id.apply_icon);
        try {
            // New-style themes skip the package lookup; their image comes only from the URL or the
            // switch below.
            if (!data.mIsNewStyleTheme) {
                Bitmap bmp = this.getBitmapByPkg(data.mThemePackageName);
                if (null != bmp) {
                    img.setImageBitmap(bmp);
                } else {
                    // a recycled row must not keep the preview of the theme it showed before
                    img.setImageDrawable(null);
                }
            }
            // 加载网络图片
            if (data.mImgUrl != null) {
                // Beans built from the config get mImgUrl through optString, which gives an empty
                // string rather than null for a missing key, so they always take this branch.
                // Picasso shows the placeholder until the load finishes and replaces any bitmap
                // set above.
                Picasso.with(mContext).load(data.mImgUrl)
                        .placeholder(R.drawable.theme_default_background)
                        .into(img);
            } else {
                // Without a URL, the listed built-in keys load a bundled drawable by id, and
                // androidDIY loads a JPEG from a folder named after the theme, e.g. "Blue" gives
                // THEME_FILE_PATH + "Blue/preview.jpg". Other keys keep the bitmap set above, and
                // a null package name throws into the catch below.
                switch (data.mThemePackageName) {
                    case "native": {
                        int id = mContext.getResources().getIdentifier("theme_preview_native", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.androidO": {
                        int id = mContext.getResources().getIdentifier("theme_preview_up", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.androidO_round": {
                        int id = mContext.getResources().getIdentifier("theme_preview_up_round_icon", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.androidO_native": {
                        int id = mContext.getResources().getIdentifier("theme_preview_circle", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.androidL": {
                        int id = mContext.getResources().getIdentifier("theme_preview_android_n", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.teardrop": {
                        int id = mContext.getResources().getIdentifier("theme_preview_teardrop", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.square": {
                        int id = mContext.getResources().getIdentifier("theme_preview_square", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.colortheme": {
                        int id = mContext.getResources().getIdentifier("theme_preview_color", "drawable", mContext.getPackageName());
                        Picasso.with(mContext).load(id)
                                .placeholder(R.drawable.theme_default_background)
                                .into(img);
                        break;
                    }
                    case "com.nl.launcher.androidDIY":
                        try {
                            File f = new File(FileUtil.THEME_FILE_PATH + data.mThemeName + "/preview" + ".jpg");
                            Picasso.with(mContext).load(f)
                                    .placeholder(R.drawable.theme_default_background)
                                    .into(img);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        } catch (OutOfMemoryError e) {
            // On failure the default drawable goes on the background, which sits behind whatever
            // image the view already shows.
            System.gc();
            img.setBackgroundResource(R.drawable.theme_default_background);
        } catch (Exception e) {
            img.setBackgroundResource(R.drawable.theme_default_background);
        }
        text.setText(data.mThemeName);
        // 1 shows the new badge, 2 the hot badge, and any other value shows neither; both views
        // are set each time so a recycled row drops its old badge.
        int tag = data.mNewHotType;
        View newIcon = convertView.findViewById(R.id.new_icon);
        View hotIcon = convertView.findViewById(R.id.hot_icon);
        switch (tag) {
            case 1: // new
                newIcon.setVisibility(View.VISIBLE);
                hotIcon.setVisibility(View.GONE);
                break;
            case 2: // hot
                newIcon.setVisibility(View.GONE);
                hotIcon.setVisibility(View.VISIBLE);
                break;
            default:
                newIcon.setVisibility(View.GONE);
                hotIcon.setVisibility(View.GONE);
                break;
        }
        // The row's tag is reset on each bind to the package of the theme it now shows.
        convertView.setTag(data.mThemePackageName);
        if (data.mIsApply) {
            mApplyIconView.setVisibility(View.VISIBLE);
            mApplyIconView.setImageResource(R.drawable.theme_apply_icon);
        } else {
            mApplyIconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Empties the list object shared with the owner and nulls the beans' text fields. getCount
     * then returns 0, but getView must not run again. A second call would find the list already
     * null.
     */
    public void recycle() {
        mContext = null;
        mInflater = null;
        List beans = mThemeDataList;
        Iterator iterator = beans.iterator();
        while (iterator.hasNext()) {
            ThemeDataBeans bean = (ThemeDataBeans) iterator.next();
            bean.mThemeName = null;
            bean.mThemePackageName = null;
            bean.mImgFilePath = null;
            bean.mIsApply = false;
            bean.mNewHotType = 0;
        }
        beans.clear();
        mThemeDataList = null;
    }

    /**
     * Affects only rows inflated afterwards, so it has to be called before the adapter is attached
     * to its grid.
     */
    public void setSwitchTabTheme() {
        this.isThemeOnline = true;
    }
}
