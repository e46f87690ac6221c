package fox.core.ext.jsapi.mediahelper;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParameterCheckUtils
{
    /**
     * Returns true only for a usable path, and null or empty returns false. A directory path is
     * created if missing. A file path gets its parent directories, and the file itself is created
     * if missing; an existing file keeps its content.
     */
    public static boolean checkFilename(String filename)
    {
        boolean b = false;
        if(!TextUtils.isEmpty(filename))
        {
            File file = new File(filename);
            // A trailing "/" marks a directory even when nothing exists there yet.
            if(file.isDirectory() || filename.endsWith("/"))//目录路径
            {
                if(file.exists())
                    b = true;
                else
                    b = file.mkdirs();//创建失败不算过
            }
            else
            {
                FileOutputStream fileOutputStream = null;
                try
                {
                    File parentFile = file.getParentFile();

                    if(null != parentFile && !parentFile.exists())
                    {
                        // The mkdirs result is ignored; a failure shows up when the stream cannot
                        // be opened.
                        parentFile.mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(file, true);

                    b = true;
                    fileOutputStream.flush();
                }
                catch(Exception e)
                {
                    b = false;
                }
                finally
                {
                    if(fileOutputStream != null)
                    {
                        try
                        {
                            fileOutputStream.close();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return b;
    }
}
