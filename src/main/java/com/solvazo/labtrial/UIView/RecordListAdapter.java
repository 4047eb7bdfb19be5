/*
 * Binds each Bookmark of the list into one row layout, reusing recycled rows.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.database.Bookmark;

import java.util.List;

/**
 * Rows of the bookmarks and history lists: each shows a record's title and URL.
 */
public class RecordListAdapter extends ArrayAdapter<Bookmark> {
    private final int layoutResId;

    /**
     * layoutResId must contain views with ids record_item_title and record_item_url; getView fills
     * both.
     */
    public RecordListAdapter(Context context, int layoutResId, List<Bookmark> list) {
        super(context, layoutResId, list);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new one is inflated, with parent given for
        // layout params but not attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        Bookmark record = getItem(position);
        ((TextView) convertView.findViewById(R.id.record_item_title)).setText(record.getTitle());
        ((TextView) convertView.findViewById(R.id.record_item_url)).setText(record.getUrl());
        return convertView;
    }
}
