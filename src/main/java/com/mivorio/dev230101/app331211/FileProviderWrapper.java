package com.mivorio.dev230101.app331211;

import android.support.v4.content.FileProvider;

/**
 * Plain subclass of {@link FileProvider}.
 */
public class FileProviderWrapper extends FileProvider {
}
