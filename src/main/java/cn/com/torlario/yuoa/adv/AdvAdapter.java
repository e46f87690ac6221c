/*
 * Pages a fixed list of ready-made ImageViews in a ViewPager. The page key object is the ImageView
 * itself: instantiateItem adds it to the container and destroyItem removes it again.
 */
package cn.com.torlario.yuoa.adv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 公告图片分页适配器
 */
public class AdvAdapter extends PagerAdapter {

    /**
     * Kept by reference, not copied, so after the caller changes the list, notifyDataSetChanged
     * must be called on this adapter.
     */
    private final List<ImageView> mViews;

    public AdvAdapter(List<ImageView> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
