/*
 * Lets the user move applet menu entries between a shown list (top) and a hidden list (bottom),
 * and saves the result to the server. onCreate copies both cached lists from AppletMeunDataUtil
 * into subMenuList1 and subMenuList2, builds the bottom and then the top adapter over them, and
 * switches both adapters into edit mode. Tapping delete on a top row or add on a bottom row moves
 * that item between the two working lists and hands both lists back to the adapters. "完成" sends
 * the adapters' current data; only on success is the cache updated, AppletFragment.dataHasChanged
 * set and the screen closed, while "取消" or back just closes it.
 */
package cn.com.torlario.yuoa.applet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.adapter.BaseRecyclerAdapter;
import cn.com.torlario.yuoa.applet.adapter.MenuEditBottomAdapter;
import cn.com.torlario.yuoa.applet.adapter.MenuEditTopAdapter;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.listener.ItemDragHelperCallback;
import cn.com.torlario.yuoa.applet.listener.OnItemDelClickListener;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;
import cn.com.torlario.yuoa.applet.view.AppHeadBar;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppletEditActivity extends MyBaseActivity {

    private AppHeadBar appHeadBar;

    private RecyclerView topRecyclerView;
    private RecyclerView bottomRecyclerView;


    private MenuEditTopAdapter topAdapter;
    private MenuEditBottomAdapter bottomAdapter;
    /**
     * Set to true in onCreate and passed to both adapters through changeFlag.
     */
    private Boolean isEditFlag;

    /**
     * Working lists: subMenuList1 holds the shown entries and subMenuList2 the hidden ones;
     * initData replaces both before any adapter reads them.
     */
    private List<SubMenuBean> subMenuList1 = new ArrayList<>();
    private List<SubMenuBean> subMenuList2 = new ArrayList<>();
    private Context mContext;

    private ItemTouchHelper touchHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applet_edit);
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        mContext = this;
        // Must run before setBottomView and setTopView, because both adapters are first loaded
        // from the lists that initData fills.
        initData();


        appHeadBar = findViewById(R.id.m_tiltebar);
        appHeadBar.setLeftBtnText("取消");
        appHeadBar.setRightBtnText("完成");
        appHeadBar.setOnMenuClickListener(new AppHeadBar.OnMenuBtnClickListener() {
            @Override
            public void onRightClick(View v) {
                super.onRightClick(v);
                // Saves what the adapters hold rather than the working lists, so the saved order
                // is the order the adapters currently show.
                changeAppMenuOrder(topAdapter.getmDatas(), bottomAdapter.getmDatas());

            }

            @Override
            public void onLeftClick(View v) {
                super.onLeftClick(v);
                finish();
            }

            @Override
            public void onBackClick(View v) {
                super.onBackClick(v);
                finish();
            }
        });

        topRecyclerView = findViewById(R.id.recyle_top);
        bottomRecyclerView = findViewById(R.id.recyle_bottom);
        topRecyclerView.setNestedScrollingEnabled(false);
        bottomRecyclerView.setNestedScrollingEnabled(false);

        // The bottom adapter is created first, and changeFlag below needs both adapters to exist.
        setBottomView();
        setTopView();
        isEditFlag = true;

        topAdapter.changeFlag(isEditFlag);
        bottomAdapter.changeFlag(isEditFlag);
    }

    private void initView() {

    }

    private void setTopView() {

        topAdapter = new MenuEditTopAdapter(AppletEditActivity.this);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        topRecyclerView.setLayoutManager(linearLayoutManager);

        // The drag helper is attached only to the top list; the bottom list has none.
        ItemDragHelperCallback callback = new ItemDragHelperCallback(topAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(topRecyclerView);

        topRecyclerView.setAdapter(topAdapter);
        topAdapter.setOnItemDelClickListener(new OnItemDelClickListener() {
            @Override
            public void onClik(View view, int postion) {

                // The position indexes subMenuList1, which relies on the adapter rows matching
                // that list's order; with top [A,B,C] and row 1 deleted, B goes to the end of the
                // hidden list and top becomes [A,C].
                SubMenuBean subMenuBean = subMenuList1.get(postion);
                subMenuList2.add(subMenuBean);

                subMenuList1.remove(subMenuBean);

                // Both adapters are given the updated lists, because one move changes both sides.
                topAdapter.addDatas(subMenuList1);
                bottomAdapter.addDatas(subMenuList2);
            }
        });
        topAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
            }
        });

        topAdapter.addDatas(subMenuList1);

    }

    private void setBottomView() {

        bottomAdapter = new MenuEditBottomAdapter(AppletEditActivity.this);
        RecyclerView.LayoutManager linearlayoutManager = new LinearLayoutManager(this);
        bottomRecyclerView.setLayoutManager(linearlayoutManager);
        bottomRecyclerView.setAdapter(bottomAdapter);
        bottomAdapter.addDatas(subMenuList2);
        bottomAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener<SubMenuBean>) (poistion, menuBean) -> {


        });
        bottomAdapter.setOnItemAddClickListener((View view, int position) -> {

            // Mirror of the top delete handler: the tapped hidden item is appended to the end of
            // the shown list and removed from the hidden one.
            SubMenuBean subMenuBean = subMenuList2.get(position);
            subMenuList1.add(subMenuBean);

            subMenuList2.remove(subMenuBean);

            topAdapter.addDatas(subMenuList1);
            bottomAdapter.addDatas(subMenuList2);
        });
    }

    private void initData() {
        // 编辑副本，取消时缓存和首页宫格保持原样
        subMenuList1 = new ArrayList<>(AppletMeunDataUtil.getSubMenuList1());
        // The copy constructor copies only the list, so the SubMenuBean objects are still shared
        // with the cache.
        subMenuList2 = new ArrayList<>(AppletMeunDataUtil.getSubMenuList2());
    }



    /**
     * Builds one JSON array with every shown item first and then every hidden item, and the
     * counter no keeps running across both loops; shown [A,B] and hidden [C] give A orderNum "1"
     * isShow "1", B "2" "1", C "3" "0", all as strings.
     */
    public void changeAppMenuOrder(List<SubMenuBean> showList, List<SubMenuBean> unShowList){
        int no = 0;

        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject menuObj;
        JSONArray newArr = new JSONArray();
        for (int i = 0; i < showList.size(); i++) {
            menuObj = new JSONObject();
            no++;
            try {
                menuObj.put("menuNum", showList.get(i).getId());
                menuObj.put("isShow", "1");
                menuObj.put("orderNum", no+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newArr.put(menuObj);
        }
        for (int i = 0; i < unShowList.size(); i++) {
            menuObj = new JSONObject();
            no++;
            try {
                menuObj.put("menuNum", unShowList.get(i).getId());
                menuObj.put("isShow", "0");
                menuObj.put("orderNum", no+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newArr.put(menuObj);
        }
        // The whole array goes to the server as one string under the applicationConfig parameter.
        params.put("applicationConfig", newArr.toString());
        String url = YUOAConfig.URL_BASE +"torlarioApp/torlarioResource/saveApplicationConfig";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onFailed(int errCode, String errMsg) {
             // On failure the screen stays open and the cache is untouched, so the user can tap
             // "完成" again.
             ToastUtil.showToast(mContext,errMsg);
            }

            @Override
            public void onSucceed(String onResponse) {
                try{
                    ToastUtil.showToast(mContext,"设置成功");
                    // The cache receives exactly the lists that were sent, and the flag makes
                    // AppletFragment refetch on its next onResume.
                    AppletMeunDataUtil.setSubMenuList1(showList);
                    AppletMeunDataUtil.setSubMenuList2(unShowList);
                    AppletFragment.dataHasChanged = true;

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
