/*
 * Declares a single no-argument callback, onLoaded, for signalling that a load has finished.
 */
package com.solvazo.labtrial.adapters;

interface LoadCallback {
    void onLoaded();
}
