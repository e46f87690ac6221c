package com.torlario.upgrade.apk;

import androidx.core.content.FileProvider;

/**
 * 文件提供者(FileProvider是ContentProvider的子类)
 */
public class ContentProvider extends FileProvider {
}
