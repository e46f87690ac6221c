/*
 * Adds nothing to FileProvider; all URI and file handling is inherited.
 */
package cn.com.torlario.yuoa;

import androidx.core.content.FileProvider;

public class MyPictureFileProvider extends FileProvider {
}
