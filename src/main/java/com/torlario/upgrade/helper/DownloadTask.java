/*
 * Downloads one URL into one file path with HttpURLConnection, blocking the calling thread. It
 * reports start, throttled progress, finish or error to an optional DownloadListener.
 * startDownload creates the parent directories and the file and reads the total size from the
 * content-length header. It then overwrites the file from the start in 4 KB chunks, and in finally
 * it closes both streams and disconnects.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

import fox.core.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    static final int BUFFER_SIZE = 1024*4;
    String downLoadUrlPath = "";
    String saveFilePath;
    /**
     * Bytes written so far; it only ever grows inside startDownload.
     */
    long currentLength = 0;
    DownloadListener downloadListener;
    Context context;
    /**
     * Starts at 0, so the first chunk always passes the 200 ms check and produces a progress
     * callback.
     */
    long preWriteStreamTime = 0;

    public DownloadTask(String url, Context ctx, String path, DownloadListener dl) {
        this.downLoadUrlPath = url;
        this.context = ctx;
        this.saveFilePath = path;
        this.downloadListener = dl;
    }

    public void setDownloadListener(DownloadListener dl) {
        this.downloadListener = dl;
    }

    public void startDownload() {
        File file = new File(saveFilePath);
        File parent  = file.getParentFile() ;
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        HttpURLConnection urlcon = null;
        try {
            if (!parent.exists()) {
                parent.mkdirs() ;
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            URL url = new URL(downLoadUrlPath);
            urlcon = (HttpURLConnection) url.openConnection();
            // The header string is parsed to a long for onStart and again for each onProgress
            // call, so both report the same total.
            String valueLength = urlcon.getHeaderField("content-length");

            if(downloadListener != null){
                downloadListener.onStart(Long.parseLong(valueLength));
            }
            inputStream = urlcon.getInputStream();
            // FileOutputStream without append truncates the file, so an existing file at this path
            // is replaced and not resumed.
            bos = new BufferedOutputStream(new FileOutputStream(file));

            byte buff[] = new byte[BUFFER_SIZE];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buff, 0, BUFFER_SIZE)) != -1) {
                bos.write(buff, 0, byteCount);
                currentLength += byteCount ;
                //不要太频繁的回调
                long currentTime =System.currentTimeMillis();
                // Reports at most once every 200 ms. The last chunks can fall inside that window,
                // so the final onProgress may show less than the total before onFinish.
                if (currentTime - preWriteStreamTime > 200){
                    if(downloadListener != null){
                        downloadListener.onProgress(Long.parseLong(valueLength),currentLength);
                    }
                    preWriteStreamTime = currentTime;
                }
            }
            // Pushes buffered bytes into the file before onFinish, so the listener sees the
            // complete content; the streams are closed only afterwards, in finally.
            bos.flush() ;
            if(downloadListener != null){
                downloadListener.onFinish(file.getAbsolutePath());
            }
        } catch (FileNotFoundException ex) {
            if(downloadListener != null){
                downloadListener.onError(ex.getLocalizedMessage());
            }
            ex.printStackTrace();
        } catch (Exception e) {
            if(downloadListener != null){
                downloadListener.onError(e.getLocalizedMessage());
            }
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection and file handles are released
            // either way.
            IOUtil.close(inputStream);
            IOUtil.close(bos);
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
    }

}
