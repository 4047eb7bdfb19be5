/*
 * View holder that answers header, footer and section-position questions about its own current
 * adapter position through a SectionLookup. The adapter's bind step hands it that lookup, so these
 * methods rely on a bind having happened first.
 */
package com.afollestad.sectioned;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings("unused")
public abstract class SectionedViewHolder extends RecyclerView.ViewHolder {

    private SectionLookup lookup;

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }

    void setSectionLookup(SectionLookup lookup) {
        this.lookup = lookup;
    }

    protected SectionPosition getSectionPosition() {
        return lookup.getSectionPosition(getAdapterPosition());
    }

    protected boolean isHeader() {
        return lookup.isHeader(getAdapterPosition());
    }

    protected boolean isFooter() {
        return lookup.isFooter(getAdapterPosition());
    }

    interface SectionLookup {
        boolean isHeader(int flatPosition);

        boolean isFooter(int flatPosition);

        SectionPosition getSectionPosition(int flatIndex);
    }
}
