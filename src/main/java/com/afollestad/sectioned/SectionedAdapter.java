package com.afollestad.sectioned;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Presents sections as one flat list in which every header and footer has its own adapter
 * position.
 */
@SuppressWarnings("unused")
public abstract class SectionedAdapter<VH extends SectionedViewHolder>
        extends RecyclerView.Adapter
        implements SectionSource {

    private SectionMapper sectionMapper;
    private boolean headersEnabled;
    private boolean footersEnabled;
    private GridLayoutManager layoutManager;

    public SectionedAdapter() {
        super();
        sectionMapper = new SectionMapper();
    }

    /**
     * Get the number of items in a section.
     */
    @Override
    public abstract int getSectionItemCount(int section);

    /**
     * Returns a ViewType value for the item at the section and relative position given.
     */
    public int getItemViewTypeInSection(int section, int relativePosition, int absolutePosition) {
        // The defaults -1, -2 and -3 keep items, headers and footers apart. Overrides must keep
        // their ranges disjoint.
        return -1;
    }

    //  Returns a ViewType value for the header at the section given. NOTE: This return value cannot overlap with getItemViewTypeInSection()!
    public int getHeaderViewType(int section) {
        return -2;
    }

    // Returns a ViewType value for the footer at the section given. NOTE: This return value cannot overlap with getItemViewTypeInSection() or getHeaderViewType()!
    public int getFooterViewType(int section) {
        return -3;
    }

    // Called when the VH for the item in the section given should bind its data.
    public abstract void bindItemViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    // Called when the VH for the header in the section given should bind its data.

    /**
     * @param expanded Whether the section is currently visible.
     */
    public abstract void bindHeaderViewHolder(VH holder, int section, boolean expanded);

    //  Called when the VH for the footer in the section given should bind its data.
    public abstract void bindFooterViewHolder(VH holder, int section);

    // Number of grid spans taken by the item at the given position; headers and footers always take the full width.
    protected int getItemSpanSize(int totalSpanSize, int section, int positionInSection, int absolutePosition) {
        return 1;
    }

    @Override
    @Deprecated
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders created by this adapter must be VH, or this cast fails at runtime.
        bindViewHolder((VH) holder, position);
    }

    @Override
    @Deprecated
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderWithPayloads((VH) holder, position, payloads);
    }

    public void refreshSections() {
        // calculate runs first so the mapper has its source before showAllSections reads the
        // section count.
        if (!sectionMapper.isCalculated())
            sectionMapper.calculate(this);
        sectionMapper.showAllSections();
        notifyDataSetChanged();
    }

    public final boolean isHeader(int flatPosition) {
        return sectionMapper.isHeader(flatPosition);
    }

    public final boolean isFooter(int flatPosition) {
        return sectionMapper.isFooter(flatPosition);
    }

    public final boolean isSectionVisible(int sectionIndex) {
        return sectionMapper.isSectionVisible(sectionIndex);
    }

    public final void setHeadersEnabled(boolean enabled) {
        // Notifying makes RecyclerView call getItemCount, which recomputes the mapping with the
        // new setting.
        headersEnabled = enabled;
        notifyDataSetChanged();
    }

    public final void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Passing null only clears the field and leaves the earlier span lookup in place.
        if (layoutManager == null) return;
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeader(position) || isFooter(position)) {
                    // Headers and footers always fill the whole row.
                    return SectionedAdapter.this.layoutManager.getSpanCount();
                }
                final SectionPosition pos = getSectionPosition(position);
                // Subtracts one header per section up to this one. With 2-item sections and no
                // footers, flat 4 in section 1 gives 4 - 2 = 2.
                final int absolutePosition = position - (pos.getSection() + 1);
                return getItemSpanSize(SectionedAdapter.this.layoutManager.getSpanCount(), pos.getSection(), pos.getPosition(), absolutePosition);
            }
        });
    }

    public SectionPosition getSectionPosition(int flatPosition) {
        return sectionMapper.getSectionPosition(flatPosition);
    }

    public int getFlatPosition(SectionPosition section) {
        return sectionMapper.getFlatPosition(section);
    }

    @Override
    public final int getItemCount() {
        // Recomputes the whole mapping on every call, so flat positions follow the current item
        // counts.
        return sectionMapper.calculate(this);
    }

    @Override
    public final boolean isHeadersEnabled() {
        return headersEnabled;
    }

    @Override
    public boolean isFootersEnabled() {
        return footersEnabled;
    }

    @Override
    @Deprecated
    public long getItemId(int flatPosition) {
        if (isHeader(flatPosition)) {
            // The base RecyclerView implementation returns NO_ID. The three id hooks below need
            // overriding when stable ids are used.
            return getHeaderItemId(sectionMapper.getHeaderSection(flatPosition));
        } else if (isFooter(flatPosition)) {
            return getFooterItemId(sectionMapper.getFooterSection(flatPosition));
        }
        final SectionPosition pos = getSectionPosition(flatPosition);
        //noinspection ResourceType
        return getSectionItemId(pos.getSection(), pos.getPosition());
    }

    public long getHeaderItemId(int section) {
        //noinspection ResourceType
        return super.getItemId(section);
    }

    public long getFooterItemId(int section) {
        //noinspection ResourceType
        return super.getItemId(section) + getSectionItemCount(section);
    }

    public long getSectionItemId(int section, int relativePosition) {
        //noinspection ResourceType
        return super.getItemId(relativePosition);
    }

    @Override
    @Deprecated
    public final int getItemViewType(int flatPosition) {
        if (isHeader(flatPosition)) {
            final int section = sectionMapper.getHeaderSection(flatPosition);
            return getHeaderViewType(section);
        } else if (isFooter(flatPosition)) {
            final int section = sectionMapper.getFooterSection(flatPosition);
            return getFooterViewType(section);
        }
        final SectionPosition pos = getSectionPosition(flatPosition);
        final int absolutePosition = flatPosition - (pos.getSection() + 1);
        return getItemViewTypeInSection(pos.getSection(), pos.getPosition(), absolutePosition);
    }

    @Deprecated
    // Called to bind a created VH to this data set
    public final void bindViewHolder(VH holder, int flatPosition) {
        // Set before binding so the holder's position helpers work inside the bind callbacks.
        holder.setSectionLookup(sectionMapper);
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            // Replaces grid params with staggered params of MATCH_PARENT width and WRAP_CONTENT
            // height, so that full span can be set.
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isHeader(flatPosition)) {
            if (lp != null) lp.setFullSpan(true);
            int section = sectionMapper.getHeaderSection(flatPosition);
            bindHeaderViewHolder(holder, section, isSectionVisible(section));
        } else if (isFooter(flatPosition)) {
            if (lp != null) lp.setFullSpan(true);
            bindFooterViewHolder(holder, sectionMapper.getFooterSection(flatPosition));
        } else {
            if (lp != null) lp.setFullSpan(false);
            final SectionPosition pos = getSectionPosition(flatPosition);
            // Here the absolute position is the flat adapter position, so it counts the header
            // slots.
            int absolutePosition = getFlatPosition(pos);
            bindItemViewHolder(holder, pos.getSection(), pos.getPosition(), absolutePosition);
        }
        if (lp != null) holder.itemView.setLayoutParams(lp);
    }

    @Deprecated
    public final void bindViewHolderWithPayloads(VH holder, int position, List<Object> payloads) {
        // The base implementation calls onBindViewHolder without payloads, so payloads never reach
        // the bind callbacks.
        super.onBindViewHolder(holder, position, payloads);
    }
}
