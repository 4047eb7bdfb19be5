/*
 * Single callback through which a tapped home item's URL is handed on to be opened.
 */
package com.solvazo.labtrial.browser;

/**
 * Receives the URL of a home grid item that was tapped.
 */
public interface HomeListener {
    void openUrl(String url);
}
