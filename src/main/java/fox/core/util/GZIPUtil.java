/*
 * Compresses and expands byte arrays with gzip, and writes or extracts zip archives on disk. zip
 * and unzip work on a slice of a byte array. The zipFiles overloads and zipDirectory all lead into
 * the recursive zipEntry, which names each entry by joining folder names with "/" and, when given
 * a set of absolute paths, keeps only the files in that set. containsPath decides which top-level
 * children of relativeFile are walked at all. Both unzipFile methods pass every entry name through
 * resolveEntryFile, which rejects names whose canonical path leaves the target folder, before
 * anything is written.
 */
package fox.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * gzip压缩工具类
 */
public class GZIPUtil {
    /**
     * Copy buffer of 1 MiB, allocated afresh in each copy loop, so once per call or per file
     * entry.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    static Lock lock = new ReentrantLock();

    /**
     * Only content[off, off+len) is compressed, so zip(data, 0, data.length) covers the whole
     * array. Closing the gzip stream must come before toByteArray, because close writes the
     * remaining deflated data and the gzip trailer; reading out earlier would give a truncated
     * stream.
     */
    public static byte[] zip(byte[] content, int off, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(out);
        gzipOut.write(content, off, len);
        gzipOut.close();
        return out.toByteArray();
    }

    /**
     * Reads only content[pos, pos+len) as one gzip stream. The GZIPInputStream constructor reads
     * the header, so a slice that is not gzip data throws IOException there. The output buffer
     * starts at the compressed length and grows as needed.
     */
    public static byte[] unzip(byte[] content, int pos, int len) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(content, pos, len);
        GZIPInputStream zipIn = new GZIPInputStream(byteIn);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(len);
        byte[] buff = new byte[BUFFER_SIZE];
        int length;
        // Keeps reading until read returns -1 at the end of the decompressed data.
        while ((length = zipIn.read(buff)) != -1) {
            byteOut.write(buff, 0, length);
        }
        zipIn.close();
        byte[] res = byteOut.toByteArray();
        return res;
    }


    /**
     * Same as the comment-taking overload, with an empty archive comment.
     */
    public static void zipFiles(File[] srcFiles, File zipFile, File relativeFile) throws IOException {
        zipFiles(srcFiles, zipFile, "", relativeFile);
    }

    /**
     * Creates or truncates zipFile and delegates. Exceptions from closing are swallowed, so only a
     * failure while writing reaches the caller.
     */
    public static void zipFiles(File[] srcFiles, File zipFile, String comment, File relativeFile) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(zipFile));
            zipFiles(srcFiles, out, comment,relativeFile);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

    }

    public static void zipFiles(File[] srcFiles, OutputStream out, File relativeFile) throws IOException {
        zipFiles(srcFiles, out, "", relativeFile);
    }

    /**
     * Stores only files whose absolute paths are in srcFiles, and names them relative to
     * relativeFile. For example, relativeFile /data with source /data/a/b.txt gives the entry
     * "a/b.txt". With null or empty srcFiles the archive has no entries but still gets the
     * comment. relativeFile must be a directory, because listFiles on a plain file returns null
     * and the loop then throws NullPointerException. Closing zipOut also closes out.
     */
    public static void zipFiles(File[] srcFiles, OutputStream out, String comment, File relativeFile) throws IOException {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(out);
            if (srcFiles != null && srcFiles.length > 0)// 压缩relativeFile下包含srcFiles路径的文件或目录
            {
                Set<String> includeFilePaths = new HashSet<>();
                int fileIndex = 0;
                for (int srcIndex = 0; srcIndex < srcFiles.length; srcIndex++) {
                    String absolutePath = srcFiles[srcIndex].getAbsolutePath();
                    includeFilePaths.add(absolutePath);
                }
                File[] files = relativeFile.listFiles();
                for (; fileIndex < files.length; fileIndex++) {
                    // containsPath is true when some chosen path begins with this child's path, so
                    // a directory is walked when it is an ancestor of a chosen file. The test is a
                    // plain string prefix, so a sibling such as /data/ab is also walked for
                    // /data/a, but zipEntry later drops its files by exact match.
                    if (containsPath(files[fileIndex].getAbsolutePath(), includeFilePaths)) {
                        zipEntry(files[fileIndex], zipOut, "", includeFilePaths);
                    }
                }
            }
            // The comment is set after all entries and is written into the archive's end record
            // when the stream is closed.
            zipOut.setComment(comment);

        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * Writes the archive into targetFile. On success the stream is closed by the other overload
     * when it closes the zip stream. On failure it is closed here and the exception is rethrown
     * unchanged.
     */
    public static void zipDirectory(File srcDir, File targetFile, String comment) throws Exception {
        java.io.OutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            // the zip stream closes out when it is closed
            zipDirectory(srcDir, out, comment);
            out.flush();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {

                }
            }
            throw e;
        }
    }

    /**
     * 压缩整个文件夹成一个压缩文件
     *
     * @param srcDir 要压缩的文件或文件夹
     * @param out    将压缩文件写入到这个流中
     * @throws IOException 文件打开或生成失败时会抛出这个异常
     */
    public static void zipDirectory(File srcDir, java.io.OutputStream out, String comment)
            throws IOException {
        ZipOutputStream zipOut = null;
        try {
            // Passes a null include set, so every file under srcDir is stored. srcDir's own name
            // becomes the top folder: a folder "logs" holding "a.txt" yields the entry
            // "logs/a.txt". A plain file yields one entry named after it.
            zipOut = new ZipOutputStream(out);
            zipEntry(srcDir, zipOut, "", null);
            zipOut.setComment(comment);
        } finally {
            if (zipOut != null) {
                zipOut.close();
            }
        }

    }

    /**
     * The indexOf == 0 test is a starts-with check of each chosen path against path. An empty set
     * returns false.
     */
    private static boolean containsPath(String path, Set<String> includeFilePaths) {
        for (String key : includeFilePaths) {
            int index = key.indexOf(path);
            if (index == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 递归的在zip文件中加入文件
     *
     * @param srcFile          源文件对象
     * @param zipOut           zip压缩流，将要使用这个流写入到zip文件内容
     * @param rootPath         在zip文件中这个文件属于的顶层目录
     * @param includeFilePaths 要包含的文件绝对路径，为空时包含所有文件
     * @throws FileNotFoundException 指定文件没有找到，将抛出这个异常
     * @throws IOException           压缩时写入失败，文件读取失败等问题时，将会抛出这个异常
     */
    private static void zipEntry(File srcFile, ZipOutputStream zipOut, String rootPath, Set<String> includeFilePaths)
            throws FileNotFoundException, IOException {
        StringBuilder sb = new StringBuilder();
        // At the top level rootPath is empty, so the name carries no leading slash.
        if (rootPath != null && rootPath.length() > 0) {
            sb.append(rootPath);
            sb.append("/");
        }
        sb.append(srcFile.getName());
        String path = sb.toString();
        if (srcFile.isDirectory()) {
            // Directories get no entries of their own, so empty directories are absent from the
            // archive. listFiles returns null for an unreadable directory, and the loop then
            // throws.
            File fileList[] = srcFile.listFiles();
            for (File file : fileList) {
                zipEntry(file, zipOut, path, includeFilePaths);
            }
        } else {
            // The filter applies to files only. A null or empty set includes every file.
            if (includeFilePaths != null && includeFilePaths.size() > 0) {
                String absolutePath = srcFile.getAbsolutePath();
                if (!includeFilePaths.contains(absolutePath)) {
                    return;
                }
            }
            //如果是文件则将该文件写入到zip文件中
            BufferedInputStream in = null;
            // Records that putNextEntry succeeded, so closeEntry runs only for an entry that was
            // really opened. If opening the file fails, no entry is added.
            boolean flag = false;
            try {
                in = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(path);
                zipOut.putNextEntry(entry);//将这个代表文件的entry放入zip中
                flag = true;
                int len;
                byte buffer[] = new byte[BUFFER_SIZE];
                while ((len = in.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.flush();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
                if (flag) {
                    zipOut.closeEntry();//让zip知道这个entry已经完成
                }
            }

        }
    }

    /**
     * 另一种更安全的删除文件的方式
     *
     * @param file 要删除的文件
     */
    public static boolean deleteFileSafely(File file) {
        // Renames the file to its absolute path plus the current milliseconds, then deletes the
        // renamed file. renameTo's result is ignored, so if the rename fails, the temporary name
        // does not exist, delete returns false and the original stays. A null file returns false.
        if (file != null) {
            String tmpPath = file.getAbsolutePath() + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    /**
     * 根据压缩条目名得到目标文件，并确认其位于解压目录之内
     *
     * @param folder 解压后存放的文件夹
     * @param name   压缩条目名
     * @return 目标文件
     * @throws IOException 条目路径位于解压目录之外时抛出
     */
    private static File resolveEntryFile(File folder, String name) throws IOException {
        // Canonical paths resolve ".." and symbolic links. For example, folder /out with name
        // "../x" resolves to /x, which does not start with "/out/", so the method throws. The
        // separator is appended so that a sibling such as /out2/x does not count as inside /out.
        File entryFile = new File(folder, name);
        String base = new File(folder, ".").getCanonicalPath();
        String target = entryFile.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return entryFile;
    }

    /**
     * 解压一个压缩文件到指定目录
     *
     * @param srcFile  要解压的文件对象
     * @param folder   解压后存放的文件夹
     * @param encoding zip文件名的编码
     * @throws IOException IO错误时抛出
     */
    public static void unzipFile(File srcFile, File folder, String encoding) throws IOException {
        // Entry names are decoded with the given encoding. The archive is closed in the outer
        // finally, even when an entry fails.
        ZipFile zipFile = new ZipFile(srcFile, encoding);
        try {
        Enumeration<ZipEntry> e = zipFile.getEntries();
        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            boolean inOpened = false, outOpened = false;
            InputStream in = null;
            OutputStream out = null;
            try {
                // An entry that escapes the folder aborts the whole extraction with IOException,
                // and files already written stay on disk.
                File entryFile = resolveEntryFile(folder, entry.getName());
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    File parentFile = entryFile.getParentFile();
                    // A plain file sitting where the parent directory should be is removed, so
                    // that mkdirs can create the directory.
                    if (parentFile.isFile()) {
                        deleteFileSafely(parentFile);
                    }
                    if (!parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    // These flags mark which streams the finally block closes for this entry.
                    // Close failures are ignored there.
                    inOpened = true;
                    outOpened = true;
                    in = new BufferedInputStream(zipFile.getInputStream(entry));
                    out = new BufferedOutputStream(new FileOutputStream(entryFile));
                    byte buffer[] = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            } finally {
                if (inOpened) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
                if (outOpened) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        } finally {
            zipFile.close();
        }
    }

    /**
     * 解压一个压缩文件到指定目录
     *
     * @param in     要解压的文件流
     * @param folder 解压文件到这个文件夹下
     * @throws ZipException 压缩格式有误时会抛出这个异常
     * @throws IOException  IO错误时会抛出这个异常
     */
    public static void unzipFile(InputStream in, File folder) throws ZipException, IOException {
        // Reads entries one after another from the stream. Neither zipIn nor in is closed here, so
        // the caller keeps ownership of in. Entry names use ZipInputStream's default UTF-8
        // decoding.
        ZipInputStream zipIn = new ZipInputStream(in);
        java.util.zip.ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            File entryFile = resolveEntryFile(folder, entry.getName());
            java.io.OutputStream out = null;
            try {
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    File parentFile = entryFile.getParentFile();
                    if (!parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    out = new BufferedOutputStream(new FileOutputStream(entryFile));
                    byte buffer[] = new byte[BUFFER_SIZE];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole stream, so
                    // each file receives only its own bytes.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }

        }
    }
}
