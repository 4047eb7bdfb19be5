/*
 * Keeps one DownloadListAdapter in a public static field that any class can set and read.
 */
package com.solvazo.labtrial.dialogs;

import com.solvazo.labtrial.adapters.DownloadListAdapter;

public class AdHolder {
    public static DownloadListAdapter adTarget;
}
