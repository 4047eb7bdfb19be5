/*
 * Adds nothing to FileProvider; all behavior comes from the support library.
 */
package com.solvazo;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
