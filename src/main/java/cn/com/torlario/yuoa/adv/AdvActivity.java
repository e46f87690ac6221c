/*
 * Shows the notices already fetched into AdvUtil.notices as a swipeable image pager, with a row of
 * grey dots and a red dot that slides over them. getData builds one image page and one dot per
 * notice before the adapter is set. A layout listener then measures the spacing between dots, and
 * the page listener moves the red dot by that spacing. The close button shows only on the last
 * page; pressing it reports every notice ID as read, opens the first questionnaire URL if there is
 * one, and finishes. Back is ignored, and onDestroy empties the shared AdvUtil lists.
 */
package cn.com.torlario.yuoa.adv;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private AdvAdapter adapter;
    /**
     * One page per notice, in notice order; its size sets the last-page index that decides when
     * the button shows.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private ImageView btn;
    private LinearLayout mContainerLl;
    private ImageView mPointIv;
    /**
     * Pixel distance between adjacent dots; it stays 0 until measured, and the red dot does not
     * move while it is 0.
     */
    private int mPaintDis;
    private Set<String> hasLookedAds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        mViewPager = findViewById(R.id.ad_view_pager);
        btn = findViewById(R.id.adv_btn);
        mPointIv = findViewById(R.id.iv_point);
        mContainerLl = findViewById(R.id.ll_container);
        btn.setOnClickListener(view -> {
            //保存已读公告
            AdvUtil.saveQuestionnaireFilled(getAllIs());
            // Cleared only after getAllIs has copied the IDs; clearing first would report an empty
            // list.
            AdvUtil.notices.clear();
            if (AdvUtil.ques.size() > 0) {
                // Only the first questionnaire is opened, even when several came back.
                WebPageUtil.openWebPage(this, AdvUtil.ques.get(0).getQUESURL());
            }
            finish();
        });

        //设置适配器
        getData();
        // getData has to run first so that the adapter receives the filled page list.
        adapter = new AdvAdapter(imageViews);
        mViewPager.setAdapter(adapter);

        // 红点跟随滑动的原理:
        // 1. 对ViewPager的滑动事件监听
        // 2. 在滑动过程中，根据当前位置和偏移量设置红点的leftMargin

        // 布局完成后计算相邻两个灰色点之间的距离
        mPointIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // 视图树状图的布局完成时回调
                    @Override
                    public void onGlobalLayout() {
                        mPointIv.getViewTreeObserver().removeOnGlobalFocusChangeListener(
                                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                                    @Override
                                    public void onGlobalFocusChanged(View view, View view1) {

                                    }
                                });

                        // getLeft: 相对于父布局左侧的坐标
                        if (mContainerLl.getChildCount() > 1) {
                            // The second dot's left edge includes the first dot's width and the
                            // 40px margin set in getData; with fewer than two dots the distance
                            // stays 0 and the red dot never moves.
                            mPaintDis = mContainerLl.getChildAt(1).getLeft() - mContainerLl.getChildAt(0).getLeft();
                        }
                    }
                });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * @param position 滑动过程中，页面左侧item的索引
             * @param positionOffset 滑动过程中的偏移百分比
             * @param positionOffsetPixels 滑动过程中的偏移值
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPaintDis > 0) {
                    // position的值看作是一个整数部分,
                    // positionOffset看作是一个小数部分

                    // 红点在滑动过程中的便宜的距离: 滑过一个点(position) +滑动过程中的坐标值(positionOffset)
                    int letfMargin = (int) (mPaintDis * positionOffset) + position * mPaintDis;

                    // 要请求的布局参数: 有leftMargin属性的布局参数(相对布局参数)
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            mPointIv.getLayoutParams();
                    // Example: with mPaintDis 60, position 1 and offset 0.5, leftMargin is 30 + 60
                    // = 90, halfway between dots 1 and 2; the cast above needs mPointIv to sit in
                    // a RelativeLayout.
                    params.leftMargin = letfMargin;

                    // 把带有新的布局参数对象设置给mPointIv
                    mPointIv.setLayoutParams(params);
                }
            }

            // 当itemview被选中时，回调
            @Override
            public void onPageSelected(int position) {
                // Example: with three notices the button shows only at position 2 and hides again
                // when swiping back.
                if (position == imageViews.size() - 1) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            /**
             * ViewPager滑动过程中每一种状态改变时回调
             * @param state -- SCROLL_STATE_IDLE -- 0
             *              --SCROLL_STATE_DRAGGING - 1
             *              --SCROLL_STATE_SETTLING - 2
             */
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 只有一页时直接显示按钮并隐藏红点
        if (AdvUtil.notices.size() == 1) {
            btn.setVisibility(View.VISIBLE);
            mPointIv.setVisibility(View.GONE);
        }
    }

    /**
     * Collects notice IDs in page order from the shared list, so it must run before that list is
     * cleared.
     */
    private List<String> getAllIs() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < AdvUtil.notices.size(); i++) {
            ids.add(AdvUtil.notices.get(i).getID());
        }
        return ids;
    }

    /**
     * Builds pages and dots in one pass, so both have the same count; each image URL is URL_FILE
     * followed by the notice's FILEPATH, with load_err_img passed as the error image.
     */
    private void getData() {
        for (int i = 0; i < AdvUtil.notices.size(); i++) {
            // 广告页
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoadUtil.loadUrl(this, imageView, YUOAConfig.URL_FILE + AdvUtil.notices.get(i).getFILEPATH(), R.drawable.load_err_img);
            imageViews.add(imageView);
            // 底部小灰点
            ImageView pointView = new ImageView(this);
            pointView.setImageResource(R.drawable.shape_point1);

            // mContainerLl
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            // Only dots after the first get a 40px gap, and that gap is part of the spacing
            // measured later.
            if (i > 0) {
                params.leftMargin = 40;
            }
            pointView.setLayoutParams(params);
            mContainerLl.addView(pointView);
        }
    }

    private void initDots() {
    }

    @Override
    public void finish() {
        super.finish();
        // 关闭时不使用转场动画
        overridePendingTransition(0, 0);
    }

    /**
     * Back does nothing here; the close button is what finishes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared notice and questionnaire lists in place when the screen is destroyed.
        AdvUtil.clear();
    }
}
