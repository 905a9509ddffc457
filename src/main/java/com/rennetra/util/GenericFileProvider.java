/*
 * Extends the androidx FileProvider unchanged, so all file-sharing behavior comes from the
 * library.
 */
package com.rennetra.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
