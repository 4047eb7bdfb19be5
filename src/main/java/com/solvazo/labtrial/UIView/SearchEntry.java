/*
 * Mutable holder for one search entry, with a title, url, label and integer type, each with a
 * getter and setter.
 */
package com.solvazo.labtrial.UIView;

public class SearchEntry {
    private String title;
    private String url;
    private String label;
    private int type;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An entry built without arguments has every string set to null and a type of -1.
     */
    public SearchEntry() {
        this.title = null;
        this.url = null;
        this.label = null;
        this.type = -1;
    }

    public SearchEntry(String title, String url, String label, int type) {
        this.title = title;
        this.url = url;
        this.label = label;
        this.type = type;
    }
}
