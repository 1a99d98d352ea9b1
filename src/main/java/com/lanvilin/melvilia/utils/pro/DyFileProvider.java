/*
 * Adds nothing to FileProvider, inheriting all its file-sharing behaviour.
 */
package com.lanvilin.melvilia.utils.pro;

import androidx.core.content.FileProvider;

public class DyFileProvider extends FileProvider {}
