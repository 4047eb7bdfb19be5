/*
 * Adapts a list of sections, each a list of SearchEntry, to the sectioned grid: the base
 * SectionedAdapter asks for counts and view types, and this class creates and binds header and
 * item holders. Clicks and long clicks on an item go to the single listener, which must be set
 * before the first tap.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectioned.SectionedAdapter;
import com.afollestad.sectioned.SectionedViewHolder;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * The home grid: one section per list of entries, headed by the label of the same index. Each
 * entry shows its icon file (the entry's label) or a plain placeholder, and its title.
 */
public class HomeGridAdapter extends SectionedAdapter<HomeGridAdapter.ViewHolder> {

    public interface HomeGridItemListener {
        void onItemClick(SearchEntry entry);

        void onItemLongClick(SearchEntry entry);
    }

    private final Context context;
    private final List<List<SearchEntry>> sections;
    private final String[] sectionTitles;
    private HomeGridItemListener listener;

    public HomeGridAdapter(Context context, List<List<SearchEntry>> sections, String[] sectionTitles) {
        this.context = context;
        this.sections = sections;
        this.sectionTitles = sectionTitles;
    }

    public void setListener(HomeGridItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSectionCount() {
        // sectionTitles needs at least this many entries, since headers index it by section.
        return sections.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return sections.get(section).size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Header rows get a plain platform text row with no icon view; every other type, items
        // included, gets the grid item layout.
        if (viewType == getHeaderViewType(0)) {
            View header = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            // icon is null for headers, so a header holder must never reach bindItemViewHolder.
            return new ViewHolder(header, (TextView) header.findViewById(android.R.id.text1), null);
        }
        View item = inflater.inflate(R.layout.home_grid_item, parent, false);
        return new ViewHolder(item, (TextView) item.findViewById(R.id.home_grid_item_title),
                (ImageView) item.findViewById(R.id.home_grid_item_cover));
    }

    @Override
    public void bindHeaderViewHolder(ViewHolder holder, int section, boolean expanded) {
        holder.title.setText(sectionTitles[section]);
    }

    @Override
    public void bindFooterViewHolder(ViewHolder holder, int section) {
    }

    @Override
    public void bindItemViewHolder(ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        final SearchEntry entry = sections.get(section).get(relativePosition);
        holder.title.setText(entry.getTitle());
        // An entry's label names its icon file, looked up through FileUtils; a null label skips
        // the lookup.
        File icon = entry.getLabel() == null ? null : FileUtils.findFile(context, entry.getLabel());
        // Without an icon file the image view's background shows as the placeholder.
        if (icon != null) {
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
        } else {
            // Clearing the drawable stops a recycled holder from showing the previous entry's
            // icon.
            holder.icon.setImageDrawable(null);
        }
        // Listeners are replaced on every bind, so the entry they capture is always the one now
        // shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(entry);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(entry);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Shared by headers and items; only item holders carry an icon.
     */
    static class ViewHolder extends SectionedViewHolder {
        final TextView title;
        final ImageView icon;

        ViewHolder(View itemView, TextView title, ImageView icon) {
            super(itemView);
            this.title = title;
            this.icon = icon;
        }
    }
}
