/*
 * Shows a document named by the "filePath" intent extra using Tencent TBS. When X5 can load, a
 * TbsReaderView filling the root frame displays it; otherwise a notice appears and the file goes
 * to QbSdkFileReader. A network path is first downloaded on a YuExecutors thread into the download
 * folder, after a check that the target stays inside that folder, and is then opened back on the
 * UI thread. The "more" button follows the same download steps and then offers an action sheet to
 * open the file in another app. The reader view is created before the path is read and is stopped
 * in onDestroy.
 */
package fox.web.tbs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velraria.nativeui.util.ActionSheet;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbSdkFileReader;
import com.tencent.smtt.sdk.TbsReaderView;

import fox.core.Platform;
import fox.core.comm.http.HttpRequester;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;
import fox.core.util.OpenFileUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 打开文档
 * 腾讯的tbs
 */
@Route(path = "/obnozo_tbs/TBSFileViewActivity")
public class TBSFileViewActivity extends Activity implements TbsReaderView.ReaderCallback {

    private static final String TAG = "TBSFileViewActivity";

    private TextView title;
    /**
     * Intent extra key under which callers pass a local path or a network URL.
     */
    public final static String FILE_PATH = "filePath";

    private FrameLayout rootViewParent;
    /**
     * Assigned in onCreate after the click listeners are set up. The listeners read it only when
     * tapped, so they see the assigned value.
     */
    private String filePath;
    private ImageView back,imgMore;
    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tbs_fileview);

        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);

        rootViewParent = findViewById(R.id.rootView);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        imgMore = findViewById(R.id.img_more);
        // Every tap on a network file starts a new download into the same target file.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹窗，选择其他应用打开
                if(FileAccessor.getInstance().isNetworkFile(filePath)){
                    YuExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = FileAccessor.getFileName(filePath);
                            File saveFile = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                            try {
                                // The "." child canonicalizes to the folder itself, so the check
                                // compares against the resolved directory. A file name that
                                // contains "../" resolves outside it and stops the task before any
                                // download.
                                ensureInDownloadDir(new File(FileAccessor.getInstance().getsDownloadFullPath(), "."), saveFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                // The timeout passed here is 60 * 1000, which is 60000.
                                HttpRequester.directDownload(filePath, saveFile, 60 * 1000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The path is still handed on if the download failed.
                            String localFilePath = saveFile.getAbsolutePath();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sheetDialog(localFilePath);
                                }
                            });
                        }
                    }, TAG);
                }else{
                    sheetDialog(filePath);
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity serves as both context and ReaderCallback. The view fills the root frame
        // and is added before any file is opened.
        mTbsReaderView = new TbsReaderView(this, this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTbsReaderView.setLayoutParams(layoutParams);
        rootViewParent.addView(mTbsReaderView);

        //处理intent
        filePath = handleIntent();

        //设置title
        title.setText(parseFormatTitle(filePath));

        // When X5 can't load, a notice is shown and files go to QbSdkFileReader.openFileReader instead of
        // the embedded reader view.
        boolean x5Sucess = QbSdk.canLoadX5(this);
        LogHelper.err(getClass(),x5Sucess+"-----");
        if(!x5Sucess){
            // The notice only informs the user; the QbSdkFileReader fallback below still opens the
            // file.
            findViewById(R.id.notFit).setVisibility(View.VISIBLE);
        }
        //下载文档解析
        if(FileAccessor.getInstance().isNetworkFile(filePath)){
            YuExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String fileName = FileAccessor.getFileName(filePath);
                    File saveFile = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                    try {
                        ensureInDownloadDir(new File(FileAccessor.getInstance().getsDownloadFullPath(), "."), saveFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        HttpRequester.directDownload(filePath, saveFile, 60 * 1000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String localFilePath = saveFile.getAbsolutePath();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // x5Sucess is read from the enclosing onCreate, so the choice made at
                            // startup also applies after the download.
                            if(!x5Sucess) {
                                //X5不可用时使用QbSdk的文件阅读器打开
                                QbSdkFileReader.openFileReader(TBSFileViewActivity.this, localFilePath, new HashMap<>(), null);
                            }else{
                                openFile(localFilePath);
                            }
                        }
                    });

                }
            }, TAG);
        }else{
            if(!x5Sucess) {
                //X5不可用时使用QbSdk的文件阅读器打开
                QbSdkFileReader.openFileReader(TBSFileViewActivity.this, filePath, new HashMap<>(), null);
            }else{
                openFile(filePath);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * stops a sibling folder from passing; for example ".../Download2/a.pdf" doesn't start with
     * ".../Download/".
     */
    private static void ensureInDownloadDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File is outside the download directory: " + file);
        }
    }

    private String handleIntent() {
        if (getIntent() != null) {
            return getIntent().getStringExtra(FILE_PATH);
        }
        return null;
    }

    /**
     * 加载文件
     */
    private void openFile(String filePath) {
        // This also catches a failed download, because its target file then doesn't exist. The
        // user sees a toast and the activity closes.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            Toast.makeText(this, getString(R.string.tbs_file_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        displayFile(filePath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCallBackAction(Integer integer, Object arg1, Object arg2) {
        // The reader's callback actions are only logged here; they change no state.
        Log.d(TAG, "onCallBackAction " + integer + "," + arg1 + "," + arg2);
    }

    /**
     * 通过FilePath与TempPath调用displayFile接口加载文件
     */
    private void displayFile(String fileAbsPath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", fileAbsPath);
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        // preOpen gets the file extension and decides support. When the format isn't supported,
        // the view is hidden and nothing is opened. The temp path given to the reader is the
        // external storage root.
        boolean result = mTbsReaderView.preOpen(parseFormat(fileAbsPath), false);
        if (result) {
            mTbsReaderView.openFile(bundle);
            mTbsReaderView.setVisibility(View.VISIBLE);
        } else {
            //文件格式不支持
            mTbsReaderView.setVisibility(View.GONE);
        }
    }

    private String parseFormat(String fileName) {
        // "a/b.docx" gives "docx". A name with no dot gives the whole string, which preOpen is
        // then asked about.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
    private String parseFormatTitle(String fileName) {
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader view is created in onCreate, so it exists here and is stopped as the activity
        // is destroyed.
        mTbsReaderView.onStop();
    }


    /**
     * The sheet has one item, so the click index is not checked. The file opens from the
     * platform's top recorded activity, not necessarily this one, and Cancel does nothing.
     */
    void sheetDialog(String url) {
        ActionSheet.init(this).setTheme(com.velraria.nativeui.R.style.ActionSheetStyleIOS7)
                .setItemTexts("其他应用打开")
                .setItemClickListener(new ActionSheet.ItemClikListener() {
                    @Override
                    public void onitemClick(ActionSheet actionSheet, int index) {
                        OpenFileUtil.openFile(Platform.getInstance().getTopRecordActivity(),url);
                    }
                })
                .setCancelText("取消", new ActionSheet.CancelListener() {
                    @Override
                    public void onCancelClick(ActionSheet actionSheet) {

                    }
                }).show();
    }

}
