/*
 * Shows the visible applet menu entries in a four-column grid, opens the tapped entry as either
 * the native punch page or a web page, and records analytics. initView fills the grid at once from
 * the cached shown list in AppletMeunDataUtil, then calls getData, which fetches both lists from
 * the server, replaces the cache and reloads the grid. AppletEditActivity sets the static
 * dataHasChanged flag after a successful save, and onResume refetches and clears it. startTime
 * marks when the page last became visible, and onHiddenChanged and onPause report the elapsed time
 * through Statics.
 */
package cn.com.torlario.yuoa.applet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.adapter.AppletMenuAdapter;
import cn.com.torlario.yuoa.applet.adapter.BaseRecyclerAdapter;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.bean.YuoaAppBean;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;
import cn.com.torlario.yuoa.applet.util.ScreenUtil;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.utils.PunchUtil;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Container page for applet
 */
public class AppletFragment extends BaseFragment {
    /**
     * Sent as the page name in the stay-time statistics.
     */
    private final String pageName = "应用列表页";
    private View mBaseView;

    private AppletMenuAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private TextView mTitle;

    private Button mRightBtn;

    /**
     * Static, so it outlives this fragment instance; AppletEditActivity sets it and onResume reads
     * and clears it.
     */
    public static boolean dataHasChanged = false;

    /**
     * Reset on every resume and whenever the fragment is shown again; pageStayTime measures from
     * it.
     */
    private long startTime = 0L;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, so initView, and with it the first getData, runs
        // only on the first onCreateView.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_applet, container, false);
            initView(mBaseView);
        }
        return mBaseView;
    }

    private void initView(@NonNull View itemView) {


        // 沉浸式标题栏
        View mStatusBar = itemView.findViewById(R.id.my_status_bar);
        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        // Sizes the spacer view to the real status bar height so the title sits below it.
        layoutParams.height = ScreenUtil.getStatusBarHeight(getContext());
        mStatusBar.setLayoutParams(layoutParams);
        mTitle = itemView.findViewById(R.id.title);
        mRightBtn = itemView.findViewById(R.id.btn_right);
        // After the editor closes, onResume checks dataHasChanged to decide whether to reload.
        mRightBtn.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AppletEditActivity.class));
        });

        mRecyclerView = itemView.findViewById(R.id.m_recycleview);
        mAdapter = new AppletMenuAdapter(getContext());
        mAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener<SubMenuBean>) (position, data) -> {

            try {
                // The entry's url field serves as a page id: "punchTheClock" opens the native
                // punch page, and anything else opens a web page with "{}" as its parameters.
                String pageId = data.getUrl();

                if (TextUtils.equals("punchTheClock",pageId)) {
                    PunchUtil.openPunchPage(getActivity());
                } else {
                    String pageParams = new JSONObject().toString();
                    WebPageUtil.openWebPage(getContext(), pageId,pageParams);
                }
                buttonClick(data.getName(),data.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载请求失败", Toast.LENGTH_SHORT).show();
            }
        });

        RecyclerView.LayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(linearLayoutManager); 
        mRecyclerView.setAdapter(mAdapter);
        // Cached data is shown straight away so the grid is not empty while the request is in
        // flight.
        mAdapter.addDatas(AppletMeunDataUtil.getSubMenuList1());

        getData();
    }



    private void getData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("parentNum", 10);
        String url = YUOAConfig.URL_BASE+"torlarioApp/torlarioResource/getResources";

        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(getContext(),errMsg);
            }

            @Override
            public void onSucceed(String onResponse) {
                try {
                    JSONObject sObj = new JSONObject(onResponse);
                    // If either key is missing, optString returns an empty string, parsing then
                    // throws, and the catch below leaves the cache and the grid as they were.
                    String showJsonStr = sObj.optString("showApp");
                    String unShowJsonStr = sObj.optString("unShowApp");
                    List<SubMenuBean> subMenuList1 = getMenuData(showJsonStr);
                    List<SubMenuBean> subMenuList2 = getMenuData(unShowJsonStr);

                    AppletMeunDataUtil.setSubMenuList1(subMenuList1);
                    AppletMeunDataUtil.setSubMenuList2(subMenuList2);
                    mAdapter.addDatas(AppletMeunDataUtil.getSubMenuList1());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public List<SubMenuBean> getMenuData(String jsonStr){
        List<SubMenuBean> subMenuList = new ArrayList<>();

        // Maps each server record to a SubMenuBean: menuNum becomes id, menuName becomes name, and
        // remark becomes desc.
        List<YuoaAppBean> appList = new Gson().fromJson(jsonStr, new TypeToken<List<YuoaAppBean>>(){}.getType());
        for (int i = 0; i < appList.size(); i++) {
            SubMenuBean subMenu = new SubMenuBean();
            subMenu.setOrderNum(appList.get(i).getOrderNum());
            subMenu.setDesc(appList.get(i).getRemark());
            subMenu.setName(appList.get(i).getMenuName());
            subMenu.setId(appList.get(i).getMenuNum());
            // The icon URL is URL_FILE joined directly with filePath, with no separator added.
            String icUrl = YUOAConfig.URL_FILE +  appList.get(i).getFilePath();
            LogUtil.e("输出"+icUrl);
            subMenu.setIcon(icUrl);
            subMenu.setUrl(appList.get(i).getUrl());
            subMenuList.add(subMenu);
        }
        return subMenuList;
    }

    @Override
    public void onMessage(Bundle bundle) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // A refetch happens only after the editor has saved successfully.
        if (dataHasChanged) {
            getData();// 重新获取数据
            // The flag is cleared as soon as the request starts, not when it completes.
            dataHasChanged = false;// 数据获取的标志设为false
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * 入统埋点
     */
    private void buttonClick(String menuName,String pageId){
        try{
            Statics.click(LoginUserInfo.getUserNo(),menuName,pageId,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pageStayTime();
        } else {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 入统埋点
     */
    private void pageShow(){
        try{
            Statics.pageShow(LoginUserInfo.getUserNo(), pageName, "", 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 入统埋点
     */
    private void pageStayTime(){
        try{
            // Elapsed milliseconds since the last resume or show; for example, startTime 1000 and
            // now 31000 give 30000.
            long stayTime = System.currentTimeMillis() - startTime;
            Statics.pageTime(LoginUserInfo.getUserNo(), pageName, "", pageName,
                    (TimeUtil.format(startTime)+""),
                    stayTime,
                    getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Reports only when this fragment is the current one in HomeActivity, so pausing while
        // another tab is on screen sends no stay time.
        HomeActivity activity = (HomeActivity) getContext();
        if(activity != null && activity.getCurrentFragment() instanceof AppletFragment)
        pageStayTime();
    }
}
