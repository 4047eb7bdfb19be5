/*
 * Immutable pair of a section index and a position inside it, where -1 marks the section's header.
 * equals compares both fields, and toString prints section:position, so section 2's header reads
 * 2:-1.
 */
package com.afollestad.sectioned;

public class SectionPosition {

    private final int section;
    private final int position;

    SectionPosition(int section, int position) {
        this.section = section;
        this.position = position;
    }

    public int getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SectionPosition) {
            SectionPosition sectionPosition = (SectionPosition) other;
            return sectionPosition.getSection() == getSection() && sectionPosition.getPosition() == getPosition();
        }
        return false;
    }

    @Override
    public String toString() {
        return section + ":" + position;
    }
}
