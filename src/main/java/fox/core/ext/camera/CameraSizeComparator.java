/*
 * Orders Camera.Size values by pixel area, ascending or descending.
 */
package fox.core.ext.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 按面积（宽*高）排序相机尺寸：ascending 为 true 时从小到大，否则从大到小
 */
public class CameraSizeComparator implements Comparator<Camera.Size> {

    private final boolean ascending;

    public CameraSizeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        // Areas are computed in long so width*height can't overflow int. Sizes with equal areas
        // compare as 0 whatever their shape.
        long areaA = (long) a.width * a.height;
        long areaB = (long) b.width * b.height;
        int result = Long.compare(areaA, areaB);
        return ascending ? result : -result;
    }
}
