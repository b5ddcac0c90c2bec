/*
 * Subclasses androidx FileProvider without changes, inheriting all its behaviour.
 */
package com.ixrelor.mconnectuk;

import androidx.core.content.FileProvider;

public final class MyFileProvider extends FileProvider {
}
