/*
 * Holds the options of one screenshot request as public fields filled by the caller, and turns the
 * relative save path into an absolute one.
 */
package fox.core.proxy.screenshot;

import fox.core.file.FileAccessor;

public class ScreenShotOpt {
    /**
     * 矩形形状相对于整个webview左上角顶点坐标距离左上角
     */
    public int top;
    public int left;
    //以下参数为window下screen_shot需要传入的参数,webview不做强制校验 0 相对于整个屏幕的上下左右距离
    public int right;
    public int bottom;
    /**
     * 截屏的webview句柄
     */
    public String webViewId;
    /**
     * 图片保存的相对路径,webview 下只支持 png 和 jpg
     */
    public String path;
    /**
     * "1"表示截取webview的所有内容,"0"表示截取当前可视区域内的内容，默认为"0"。
     */
    public String isLong = "0";

    /**
     * FileAccessor converts the path on each call, so a later change to path is picked up.
     */
    public String getAsbPath() {
        return FileAccessor.getInstance().convert2AbsFullPath(this.path);
    }
}
