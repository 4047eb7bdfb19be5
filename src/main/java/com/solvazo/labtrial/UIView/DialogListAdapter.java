/*
 * Array adapter that renders each string of a list into one text row of a given layout. Recycled
 * rows are reused through a view holder kept in the row's tag.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvazo.labtrial.R;

import java.util.List;

/**
 * Adapter showing a list of text items in a dialog
 */
public class DialogListAdapter extends ArrayAdapter<String> {
    private Context context;
    private int layoutRes;
    /**
     * This is the same list handed to the ArrayAdapter parent, and getView reads rows from it
     * directly by position.
     */
    private List<String> items;

    public DialogListAdapter(Context context, int layoutRes, List<String> items) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
    }

    private static class DialogViewHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View view, android.view.ViewGroup parent) {
        DialogViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutRes, parent, false);
            holder = new DialogViewHolder();
            holder.label = (TextView) view.findViewById(R.id.dialog_text_item);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder from the inflate branch, so the view
            // lookup is not repeated.
            holder = (DialogViewHolder) view.getTag();
        }
        holder.label.setText(items.get(position));
        return view;
    }
}
