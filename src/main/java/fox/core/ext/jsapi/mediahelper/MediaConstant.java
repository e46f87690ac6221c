/*
 * Constants shared by the media helpers; REQUEST_CODE 100 tags the camera, crop and picker
 * launches.
 */
package fox.core.ext.jsapi.mediahelper;

public class MediaConstant
{
    public static final String ACTION_YU_SYS = "action.fox.device.system";
    public static final String URI_CAMERA = "torlario://open.camera";
    public static final int REQUEST_CODE = 100;
    private MediaConstant()
    {
    }
}
