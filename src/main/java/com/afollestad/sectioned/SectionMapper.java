/*
 * Builds a map from the flat adapter positions of a sectioned list to its section headers and
 * footers, and converts between flat and section-relative positions. calculate() rebuilds both
 * maps from the SectionSource's counts and flags and stores that source, which the bounds checks
 * read. The lookups then read only the maps, while the hidden-section set survives recalculation
 * and shrinks each listed section to its header slot.
 */
package com.afollestad.sectioned;

import android.support.v4.util.ArrayMap;

class SectionMapper implements SectionedViewHolder.SectionLookup {

    /**
     * Header flat position as key, section index as value; rebuilt by each calculate().
     */
    private final ArrayMap<Integer, Integer> flatToSection;
    private final ArrayMap<Integer, Integer> flatToFooter;
    /**
     * Only whether get() returns non-null is checked; the Boolean itself is never read.
     */
    private final ArrayMap<Integer, Boolean> hiddenSections;
    private boolean calculated;
    private SectionSource source;

    SectionMapper() {
        this.flatToSection = new ArrayMap<>(0);
        this.flatToFooter = new ArrayMap<>(0);
        this.hiddenSections = new ArrayMap<>(0);
    }

    boolean isCalculated() {
        return calculated;
    }

    // Maps header and footer flat positions to their sections and returns the total flat item count.
    int calculate(SectionSource source) {
        calculated = true;
        this.source = source;
        flatToSection.clear();
        flatToFooter.clear();
        int flatIndex = 0;
        for (int s = 0; s < source.getSectionCount(); s++) {
            final int sectionItemCount = source.getSectionItemCount(s);
            // A hidden section keeps its header slot only, with no items or footer.
            if (hiddenSections.get(s) != null) {
                flatToSection.put(flatIndex, s);
                flatIndex++;
                continue;
            } else if (!source.isHeadersEnabled() && sectionItemCount == 0)
                continue;
            // Sections reaching here get a header slot even with headers disabled. For example,
            // counts {2, 0} with headers off and footers on give header 0, items 1-2 and footer 3,
            // skip section 1, and return 4.
            flatToSection.put(flatIndex, s);
            flatIndex += sectionItemCount + 1;
            if (source.isFootersEnabled()) {
                flatToFooter.put(flatIndex, s);
                flatIndex++;
            }
        }
        return flatIndex;
    }

    @Override
    public boolean isHeader(int flatPosition) {
        return flatToSection.get(flatPosition) != null;
    }

    @Override
    public boolean isFooter(int flatPosition) {
        return flatToFooter.get(flatPosition) != null;
    }

    int getHeaderSection(int flatPosition) {
        final Integer section = flatToSection.get(flatPosition);
        if (section == null) return -1;
        return section;
    }

    int getFooterSection(int flatPosition) {
        final Integer section = flatToFooter.get(flatPosition);
        if (section == null) return -1;
        return section;
    }

    int getFlatPositionOfSection(int sectionIndex) {
        // ArrayMap orders keys by hash and an Integer hashes to its own value, so headers are
        // scanned in ascending flat order.
        for (Integer flatPosition : flatToSection.keySet()) {
            Integer section = flatToSection.get(flatPosition);
            if (section == sectionIndex) {
                return flatPosition;
            }
        }
        return -1;
    }

    @Override
    public SectionPosition getSectionPosition(int flatIndex) {
        Integer header = flatToSection.get(flatIndex);
        if (header != null) {
            // Header position, index inside section is -1
            return new SectionPosition(header, -1);
        }
        // Not a header, moving flat index left to closest header
        Integer headerIndex = -1;
        // Keys come in ascending order, so headerIndex ends on the nearest header before
        // flatIndex. For example, headers {0, 4} and flatIndex 2 give section 0, position 2 - 0 -
        // 1 = 1.
        for (Integer index : flatToSection.keySet()) {
            if (flatIndex <= index)
                break;
            headerIndex = index;
        }
        return new SectionPosition(flatToSection.get(headerIndex), flatIndex - headerIndex - 1);
    }

    int getFlatPosition(int sectionIndex, int positionInSection) {
        // Reads the source stored by calculate(), so calculate() must have run first.
        if (sectionIndex < 0 || sectionIndex > source.getSectionCount() - 1) return -1;
        int flatPosition = getFlatPositionOfSection(sectionIndex);
        if (positionInSection > source.getSectionItemCount(sectionIndex) - 1) {
            return -1;
        }
        // Items follow their header directly: a header at 4 puts position 0 at 5.
        return flatPosition + (positionInSection + 1);
    }

    int getFlatPosition(SectionPosition sectionPosition) {
        return getFlatPosition(sectionPosition.getSection(), sectionPosition.getPosition());
    }

    void showSection(int section) {
        if (section < 0 || section > source.getSectionCount() - 1)
            throw new IllegalArgumentException("Section " + section + " is out of bounds.");
        // The change takes effect on the next calculate().
        hiddenSections.remove(section);
    }

    void showAllSections() {
        for (int i = 0; i < source.getSectionCount(); i++)
            showSection(i);
    }

    boolean isSectionVisible(int section) {
        if (section < 0 || section > source.getSectionCount() - 1)
            throw new IllegalArgumentException("Section " + section + " is out of bounds.");
        return hiddenSections.get(section) == null;
    }
}
