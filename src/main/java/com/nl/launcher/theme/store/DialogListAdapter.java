/*
 * Backs a list dialog with one plain TextView per string. The item id of each row is its position.
 */
package com.nl.launcher.theme.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per label; each row's tag is its label, which the click handler matches on.
 */
public class DialogListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mDatas;

    public DialogListAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, because this adapter only ever creates
        // TextViews.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // Converts 16 dp to pixels, for example 32 px at density 2.0. Padding is set only on
            // new views, and recycled views already carry it.
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(mDatas.get(position));
        textView.setTag(mDatas.get(position));
        return textView;
    }
}
