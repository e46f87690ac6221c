/*
 * Wraps a file, given either as an NIO Path or as a File, in a buffered input stream that the
 * caller must close.
 */
package fox.core.security.smsecurity.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtil {

    /**
     * A missing path surfaces as an IOException from Files.newInputStream, while the File overload
     * below reports it as FileNotFoundException.
     */
    public static BufferedInputStream getInputStream(Path path) throws IOException {
        return new BufferedInputStream(Files.newInputStream(path));
    }

    public static BufferedInputStream getInputStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }

}
