package cn.com.torlario.yuoa.todo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ScreenUtil;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import com.lornenor.BaseRefreshLayout;
import com.lornenor.DaisyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 待办一级页面
 */
public class ToDoFragmnet extends BaseFragment {

    /**
     * Reported as the page name in the stay-time statistics sent by pageStayTime.
     */
    private final String pageName = "待办一级页";

    private View mBaseView;
    private RecyclerView mRecyclerView;
    private ToDoAdapter mAdapter;
    private List<ToDoBean> mData = new ArrayList<>();

    private RelativeLayout mTodoNoneView;

    private DaisyRefreshLayout mRefreshLayout;

    //未读待办数
    private int totalNum = 0;

    /**
     * Null when the no-argument constructor is used; every badge update checks for null and is
     * skipped in that case.
     */
    private BottomTabBar bottomTabBar;

    /**
     * Android uses the no-argument constructor when it recreates a fragment, so bottomTabBar stays
     * null for a recreated instance.
     */
    public ToDoFragmnet() {

    }

    public ToDoFragmnet(BottomTabBar bottomTabBar) {
        this.bottomTabBar = bottomTabBar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_todo, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        // The placeholder view at the top is sized to the device's status bar height so the
        // content starts below it.
        View mStatusBar = mBaseView.findViewById(R.id.my_status_bar);
        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        layoutParams.height = ScreenUtil.getStatusBarHeight(getContext());
        mStatusBar.setLayoutParams(layoutParams);

        mTodoNoneView = (RelativeLayout) mBaseView.findViewById(R.id.no_todo_rl);

        mRecyclerView = mBaseView.findViewById(R.id.m_recycleview);
        mAdapter = new ToDoAdapter(getContext(), mData);
        mAdapter.setOnItemClickListener(new ToDoAdapter.OnItemClickListener<ToDoBean>() {
            @Override
            public void onItemClick(int position, ToDoBean data) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("menuName", "" + data.getMenuName());
                    obj.put("menuNum", "" + data.getMenuNum());
                    obj.put("parentName", "" + data.getParentName());
                    obj.put("todoNum", "" + data.getTodoNum());
                    String pageId = "backlog";
                    String pageParams = obj.toString();
                    WebPageUtil.openWebPage(getContext(), pageId, pageParams);
                    //埋点
                    buttonClick(data.getMenuName(), data.getMenuNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // Tapping the empty-state view sends the request again.
        mTodoNoneView.setOnClickListener(v -> getData());

        mRefreshLayout = mBaseView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new BaseRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts one second after the pull gesture; the callbacks in getData
                // then stop the refresh spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }

        });

        // Only pull-down refresh is used, because the whole list comes from a single request with
        // no paging.
        mRefreshLayout.setEnableLoadMore(false);

    }

    @Override
    public void onMessage(Bundle bundle) {

    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        String url = YUOAConfig.URL_BASE + "torlarioApp/torlarioTodo/getTodoApprovalMenu";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                // The not-logged-in message is only logged; any other error is shown as a toast.
                if ("用户未登录，请先登录".equals(errMsg)) {
                    LogUtil.d(errMsg);
                } else {
                    ToastUtil.showToast(getContext(), errMsg);
                }


                // Stops the spinner in case this request came from pull-to-refresh.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSucceed(String response) {
                try {
                    // Reset before parsing so the total counts only this response.
                    totalNum = 0;
                    if (!TextUtils.isEmpty(response)) {

                        String jsonStr = response;
                        Object json = new JSONTokener(jsonStr).nextValue();
                        // A JSON object response changes nothing here; only an array updates the
                        // list.
                        if (json instanceof JSONObject) {
                            JSONObject object = (JSONObject) json;

                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) json;
                            // An empty array leaves the rows, badge and empty view as they were;
                            // only the refresh spinner is stopped.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                mData.clear();
                                String parentName;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject menuObj = jsonArray.getJSONObject(i);
                                    JSONArray childrenArr = menuObj.optJSONArray("children");
                                    String menuName = menuObj.optString("menuName");
                                    String menuNum = menuObj.optString("menuNum");

                                    ToDoBean bean = new ToDoBean();
                                    bean.setMenuNum(menuNum);
                                    bean.setMenuName(menuName);
                                    bean.setMenuType(0);
                                    parentName = menuName;
                                    mData.add(bean);
                                    if (childrenArr != null && childrenArr.length() > 0) {
                                        for (int j = 0; j < childrenArr.length(); j++) {
                                            JSONObject subObj = childrenArr.getJSONObject(j);
                                            ToDoBean sub = new ToDoBean();
                                            sub.setMenuName(subObj.optString("menuName"));
                                            sub.setMenuNum(subObj.optString("menuNum"));
                                            sub.setMenuType(1);
                                            sub.setParentName(parentName);
                                            String todoNum = subObj.optString("todoNum");
                                            sub.setTodoNum(todoNum);
                                            mData.add(sub);


                                            try {
                                                int todoN = Integer.valueOf(todoNum);
                                                totalNum = totalNum + todoN;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                }

                                try {
                                    // View updates are posted to the UI thread. The surrounding
                                    // catch also covers getActivity() returning null after the
                                    // fragment is detached.
                                    getActivity().runOnUiThread(() -> {

                                        if (bottomTabBar != null) {
                                            bottomTabBar.setUnReadToDoCount(totalNum);
                                        }
                                        // The empty view follows the summed count, not the number
                                        // of rows. Menus whose children all have zero to-dos still
                                        // fill the list while the empty view is visible.
                                        if (totalNum > 0) {

                                            mTodoNoneView.setVisibility(View.GONE);
                                        } else {
                                            mTodoNoneView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                mAdapter.notifyDataSetChanged();

                            }
                        }
                    } else {
                        // An empty response body shows the empty view and clears the badge, but
                        // the existing rows stay in mData.
                        mTodoNoneView.setVisibility(View.VISIBLE);
                        if(bottomTabBar!=null){
                            bottomTabBar.setUnReadToDoCount(0);
                        }
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list and badge are refreshed each time the fragment returns
        // to the foreground, including after a web page opened from a row is closed.
        getData();
        startTime = System.currentTimeMillis();

    }

    /**
     * Called with the row's menuName and menuNum. Any exception from the statistics call is caught
     * and only printed, so the page has already opened by then and is unaffected.
     */
    private void buttonClick(String menuName, String menuId) {
        try {
            Statics.click(LoginUserInfo.getUserNo(), menuName, menuId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long startTime = 0;// 开始时间

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, the visit that began at startTime is reported. When it is
        // shown again, timing restarts and the data reloads.
        if (hidden) {
            pageStayTime();
        } else {
            startTime = System.currentTimeMillis();
            getData();
        }

    }


    private void pageShow() {
        try {
            Statics.pageShow(LoginUserInfo.getUserNo(), pageName, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pageStayTime() {
        try {
            // 计算页面停留时间
            long stayTime = System.currentTimeMillis() - startTime;
            // The stay is measured in milliseconds since startTime: with startTime 10,000 and the
            // current time 25,000, the reported stay is 15,000 ms.
            Statics.pageTime(LoginUserInfo.getUserNo(), pageName, "", pageName, "" + TimeUtil.format(startTime), stayTime, getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host context is cast to HomeActivity, so this fragment must live in that activity.
        // The stay time is reported only when this fragment is the current one, so a hidden to-do
        // tab does not report again when the activity pauses.
        HomeActivity activity = (HomeActivity) getContext();
        if (activity != null) {
            if (activity.getCurrentFragment() instanceof ToDoFragmnet) {
                pageStayTime();
            }
        }
    }
}
