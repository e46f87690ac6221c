/*
 * Ranks captured image entries for selectTopImages so that the highest-scored images are kept
 * first.
 */
package com.baidu.liantian.liveness;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.Comparator;
import java.util.Map;

// 按 key 第 3 段的分数降序排列
public class ScoreComparator implements Comparator {

    /**
     * The capture is not kept; the ordering depends only on the entry keys.
     */
    public ScoreComparator(LivenessCapture capture) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Map.Entry<String, ImageInfo> obj1 = (Map.Entry<String, ImageInfo>) o1;
        Map.Entry<String, ImageInfo> obj2 = (Map.Entry<String, ImageInfo>) o2;
        String[] arr1 = obj1.getKey().split("_");
        String[] arr2 = obj2.getKey().split("_");
        // Keys with fewer than three segments or a non-numeric score throw here; selectTopImages
        // catches that and returns null.
        float val1 = Float.valueOf(arr1[2]);
        float val2 = Float.valueOf(arr2[2]);
        return Float.valueOf(val2).compareTo(Float.valueOf(val1));
    }
}
