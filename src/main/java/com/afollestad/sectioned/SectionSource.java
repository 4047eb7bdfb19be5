/*
 * Supplies the section count, each section's item count and whether headers and footers are on.
 */
package com.afollestad.sectioned;

/**
 * The section counts and settings that SectionMapper lays out as flat positions.
 */
public interface SectionSource {

    int getSectionCount();

    int getSectionItemCount(int section);

    boolean isHeadersEnabled();

    boolean isFootersEnabled();
}
