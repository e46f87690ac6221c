/*
 * Runs the clock-in screen: a Baidu map centred on the user, live location fixes, clock points
 * fetched for the visible map area, and the submission of a start- or end-of-work punch. Fixes
 * flow from MyLocationListener into mLocation and getLocationInfo. The first accurate fix calls
 * moveToCenter, whose map-status listener reloads points from the server when the map settles
 * after moving more than 10 metres. Loaded points are drawn as circles and tested against the
 * position by isContainsPoint, which sets inRange, currPointList and currAddss. A button press
 * passes through toPunchCard and its dialogs to punchCard, which may chain into a face liveness
 * check before PunchFinishActivity opens.
 */
package cn.com.torlario.yuoa.punch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.models.ClockAddress;
import cn.com.torlario.yuoa.punch.models.PunchAddressInfo;
import cn.com.torlario.yuoa.punch.utils.BdMapUtil;
import cn.com.torlario.yuoa.punch.utils.DialogUtil;
import cn.com.torlario.yuoa.punch.utils.PunchUtil;
import cn.com.torlario.yuoa.punch.widget.CustomDialog;
import cn.com.torlario.yuoa.punch.widget.ShadowDrawable;
import cn.com.torlario.yuoa.utils.DisplayUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.CircleImageView;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.baidu.idl.face.BdFaceLiveUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打卡界面
 */
public class PunchCardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Zoom level that moveToCenter applies each time it centres the map.
     */
    private static final float DEFAULT_ZOOM = 16f;
    /**
     * Radius in metres used for both the drawn circle and the range test whenever a clock point
     * reports a radius of 0.
     */
    private static final int DEFAULT_RADIUS = 200;//默认半径
    /**
     * Passed to setScanSpan, so onReceiveLocation fires about every 2000 ms while the client runs.
     */
    private static final int DEFAULT_NTERVAL_TIME = 1000 * 2;//默认定位间隔,单位毫秒

    private Context mContext;
    private MapView mMapView;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocationClient;
    /**
     * Created with the field so the same instance is registered in initLocation and unregistered
     * in onDestroy.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Stays null until loadLocAvator builds it, which for a remote avatar happens only when Glide
     * delivers the image, so early fixes pass null into the location configuration.
     */
    private BitmapDescriptor mIconLocation;

    private TextView mTitle, mInfo, mTime, mLatlan, mPlace, mChoicePoint, mRecord;
    private Button mBtn1, mBtn2, mBtn4;
    /**
     * Assigned only by addMarker; onReceiveLocation moves it to each new fix once it is set.
     */
    private Marker mMarker;

    private PunchAddressInfo punchInfo;//打卡点信息、可选打卡点、打卡时间等
    private LatLng punchLatLng; // 当前打卡定位点
    private LoadingDialog loadingDialog; //提交进度框
    private ImageView mBack;

    private boolean isFirstLoc = true;//是否首次定位
    private List<Overlay> pcLocations = new ArrayList<>();//打卡点标记
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
    private BDLocation mLocation; //当前定位信息
    /**
     * Set by isContainsPoint: true when the last tested position lies inside at least one loaded
     * point's circle; sent as hasClockAddress.
     */
    private boolean inRange = false;//系统打卡点是否附近存在
    /**
     * Remark for an off-site punch, taken from the out-of-range dialog or the last bottom-sheet
     * entry; sent only while isOrderClock is true.
     */
    public String remarkStr = "";
    /**
     * Once true it stays true until a listed point is picked in the bottom sheet, so later punches
     * skip the out-of-range dialog and reuse remarkStr.
     */
    private boolean isOrderClock = false;//是否选择其它打卡地点(不在打卡点内打卡）

    /**
     * Rebuilt by every isContainsPoint call; the bottom sheet shows these points plus one final
     * entry for another location.
     */
    private List<ClockAddress> currPointList = new ArrayList<>(); //当前位置下，可打卡点
    /**
     * Replaced only by a non-empty server reply; an empty or missing list keeps the previous
     * points.
     */
    private List<ClockAddress> allPointList = new ArrayList<>();
    /**
     * Index into currPointList of the chosen point, -1 when none; an index equal to
     * currPointList.size() means the extra other-location entry. While it is -1, each usable fix
     * re-runs the range test.
     */
    private int currIndex = -1;
    /**
     * The point the punch is made for; punchCard refuses to submit while it is null.
     */
    private ClockAddress currAddss;
    /**
     * Bounds of the visible map from the last settled status change, sent as the query box;
     * lastPoint is the map centre at the last fetch.
     */
    private LatLng southwest, northeast, lastPoint; //地图坐标范围


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView binds the views and also starts the location client through initLocation, so
        // the layout must be set first.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        setContentView(R.layout.activity_punch_card);
        mContext = this;
        initView();
        PunchUtil.checkSelfPermission(this);
        // The face SDK is prepared here so that startLiveness can use it after a punch reply asks
        // for recognition.
        BdFaceLiveUtil.initSdk(mContext);
        BdFaceLiveUtil.initLicense(mContext);
    }

    /**
     * Binds views and click handlers, styles the punch buttons, configures map gestures and
     * controls, then starts location.
     */
    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mTitle.setText("打卡");

        mMapView = findViewById(R.id.bmapView);
        mInfo = findViewById(R.id.info);
        mBtn1 = findViewById(R.id.btn_loction);
        mBtn1.setOnClickListener(this);
        mBtn2 = findViewById(R.id.btn2);
        mBtn2.setOnClickListener(this);
        mBtn4 = findViewById(R.id.btn4);
        mBtn4.setOnClickListener(this);
        mRecord = findViewById(R.id.record);
        mRecord.setOnClickListener(this);

        // Blue fills the start-of-work button and green the end-of-work button; each shadow gets a
        // translucent companion color and a 10 dp value.
        int bluePC = Color.parseColor("#5B7BFF");
        int greenColor = Color.parseColor("#68C89A");
        ShadowDrawable.setShadowDrawable(mBtn2, 2, bluePC, 0,
                Color.parseColor("#aa536DFE"), DisplayUtil.dpToPx(10), 0, 0);
        ShadowDrawable.setShadowDrawable(mBtn4, 2, greenColor, 0,
                Color.parseColor("#aa7BDDAB"), DisplayUtil.dpToPx(10), 0, 0);

        mTime = findViewById(R.id.pc_time);
        mLatlan = findViewById(R.id.pc_latlan);
        mPlace = findViewById(R.id.pc_place_tv);
        mChoicePoint = findViewById(R.id.pc_choice_point);
        mChoicePoint.setOnClickListener(this);
        // Shows a locally derived time until the first point reply replaces it with the server's
        // system time.
        mTime.setText("打卡时间：" + BdMapUtil.getToDayTime());

        //初始化百度地图
        mBaiduMap = mMapView.getMap(); // 获取地图实例
        // The location layer must be on for setMyLocationData in the listener to draw the user's
        // position.
        mBaiduMap.setMyLocationEnabled(true); // 打开定位图层功能
        mBaiduMap.setIndoorEnable(true);//室内图

        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);//禁用3D效果
        uiSettings.setRotateGesturesEnabled(false);//禁用旋转手势
        uiSettings.setScrollGesturesEnabled(true);// 滑动手势：是否启用地图中心点移动的手势
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setEnlargeCenterWithDoubleClickEnable(false);//禁用双击放大监听
        uiSettings.setCompassEnabled(false);//不显示指南针图标

        // 设置默认比例尺和缩放按钮为不可见状态
        View child = mMapView.getChildAt(1);
        // Type is checked before hiding so that any other kind of child at that index stays
        // visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);//不显示比例尺图标
        mMapView.showZoomControls(false);//不显示地图缩放移动控件
        initLocation();
    }

    /**
     * Sets up high-accuracy, address-returning location fixes every two seconds and starts the
     * client with myLocationListener.
     */
    public void initLocation() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        LocationClient.setAgreePrivacy(true);
        try {
            // 定位初始化
            mLocationClient = new LocationClient(getApplicationContext());
            // 通过LocationClientOption设置LocationClient相关参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//打开gps
            // bd09ll is Baidu's latitude and longitude system, the one the map itself draws in.
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(DEFAULT_NTERVAL_TIME);//定位时间间隔:毫秒
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式默认高精度
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setIsNeedLocationDescribe(true);//返回的定位结果包含地址描述信息
            // 设置locationClientOption
            mLocationClient.setLocOption(option);
            //设置自定义定位图标
            loadLocAvator();
            // 注册LocationListener监听器
            mLocationClient.registerLocationListener(myLocationListener);
            //开启定位
            mLocationClient.start();
        } catch (Exception e) {
            // Any setup exception is only printed; the screen then stays open without location
            // updates.
            e.printStackTrace();
        }
    }

    /**
     * Inflates the avatar marker layout, fills it with the user's avatar when a URL exists, and
     * snapshots the view into mIconLocation; with an empty URL the snapshot is taken at once with
     * the layout's own image.
     */
    public void loadLocAvator() {
        try {
            final View markerView = LayoutInflater.from(mContext).inflate(R.layout.view_location_avator, null);
            final CircleImageView avatorIV = markerView.findViewById(R.id.loc_avator);
            final String imgUrl = LoginUserInfo.userAvatar;
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(mContext).load(imgUrl).error(R.mipmap.default_avatar).placeholder(R.mipmap.default_avatar)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                avatorIV.setImageDrawable(resource);
                                // The snapshot is taken only after the drawable is set, so the
                                // bitmap contains the avatar rather than the placeholder.
                                mIconLocation = BitmapDescriptorFactory.fromView(markerView);
                            }
                        });
            } else {
                mIconLocation = BitmapDescriptorFactory.fromView(markerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Runs on every resume, including a return from another screen, not just on first start.
        PunchUtil.checkEnableGPS(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭时移除监听，关闭定位并释放资源
        mLocationClient.unRegisterLocationListener(myLocationListener);
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes any late onReceiveLocation call return early through its null
        // check.
        mMapView = null;
    }

    //添加打卡范围的圆
    private void addCircleOverlay(LatLng latLng, int radius) {
        // ARGB value with 0x30 alpha, giving a translucent blue fill over the map.
        int colorRed = 0x304967FF;
        OverlayOptions mCircleOptions = new CircleOptions().center(latLng)
                .radius(radius).fillColor(colorRed)
                .stroke(new Stroke(1, 0x503F51B5));
        Overlay mCircle = mBaiduMap.addOverlay(mCircleOptions);
        // Tracked so the next point reload can remove every old circle before drawing new ones.
        pcLocations.add(mCircle);
    }


    /**
     * 获取当前定位的所有信息
     */
    private void getLocationInfo(BDLocation location) {
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final float radius = location.getRadius(); // 获取定位精度
        final String coorType = location.getCoorType(); // 获取坐标类型
        int errorCode = location.getLocType();
        final Date date = new Date(System.currentTimeMillis());
        // Views are updated through runOnUiThread so the text changes on the main thread whatever
        // thread delivers the fix.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfo.setText("时间:" + df.format(date) + "\n纬度:" + latitude + "\n经度:" + longitude
                        + "\n精度范围:" + radius + "米" + "\n地址:" + location.getAddrStr()
                        + "\n国家信息:" + location.getCountry() + "\n省信息:" + location.getProvince()
                        + "\n市信息:" + location.getCity() + "\n区信息:" + location.getDistrict()
                        + "\n街道信息:" + location.getStreet() + "\n地址描述:" + location.getLocationDescribe()
                        + "\n调试信息:" + BdMapUtil.getErrMsg(location.getLocType()) + "\n");
                // Skips the coordinate label when the latitude prints in a 4.9E exponent form
                // rather than as a plain decimal.
                if (!(latitude + "").startsWith("4.9E")) {
                    mLatlan.setText("当前坐标：" + latitude + " " + longitude);
                }
            }
        });
        LogUtil.e("持续定位中: Code=" + errorCode);
        // Codes 61, 161 and 66 count as usable and trigger a range test, but only while no point
        // is selected (currIndex is -1); 69 is only logged and 167 is ignored.
        if (location.getLocType() != 167) {
            if (errorCode == 61 || errorCode == 161 || errorCode == 66) {
                if (currIndex == -1) {
                    isContainsPoint(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            } else if (errorCode == 69) {
                LogUtil.e("TAG", BdMapUtil.getErrMsg(location.getLocType()));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: recentre, start or end punch, point selection, back, or the punch
        // record page.
        int id = v.getId();
        if (id == R.id.btn_loction) {//移动到我的位置
            // A positive accuracy radius is used as the sign of a usable fix, the same test that
            // gates the first automatic centring.
            if (mLocation != null && mLocation.getRadius() > 0) {
                LatLng latLng = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
                moveToCenter(latLng);
            }
        } else if (id == R.id.btn2) {//上班打卡
            toPunchCard(0);
        } else if (id == R.id.btn4) {//下班打卡
            toPunchCard(1);
        } else if (id == R.id.pc_choice_point) {//选择打卡点
            showBottomSheet();
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.record) {
            // The record page is opened with an empty JSON object as its parameters.
            String params = new JSONObject().toString();
            WebPageUtil.openWebPage(this, "clockRecord", params);
        }
    }

    //移动到指定位置并缩放
    private void moveToCenter(LatLng latLng) {
        LogUtil.e("TAG", "moveToCenter: " + latLng.toString());
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng center = mapStatus.target;
                // Bounds are saved before getPunchCardPoint runs because it reads them to build
                // its query box.
                southwest = mapStatus.bound.southwest;
                northeast = mapStatus.bound.northeast;
                if (lastPoint == null) {
                    getPunchCardPoint();
                    lastPoint = center;
                } else {
                    // Example: two 8 m pans in the same direction leave lastPoint unchanged after
                    // the first, so the second is 16 m from it and triggers a fetch.
                    double moveDist = DistanceUtil.getDistance(center, lastPoint);
                    LogUtil.e("移动距离：" + moveDist);
                    if (moveDist > 10) {
                        getPunchCardPoint();
                        lastPoint = center;
                    }
                }
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
    }

    //添加公司点A、添加我的点
    private void addMarker(LatLng latLng) {
        // Skips a point with either coordinate exactly 0 and keeps the created marker so later
        // fixes move it.
        runOnUiThread(() -> {
            if (latLng.latitude == 0 || latLng.longitude == 0) {
                return;
            }
            BitmapDescriptor bitmapA = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka);
            OverlayOptions markerOptionsA = new MarkerOptions().position(latLng)
                    .yOffset(30).icon(bitmapA).draggable(true);
            mMarker = (Marker) mBaiduMap.addOverlay(markerOptionsA);
        });
    }


    /**
     * 打卡按钮
     *
     * @param pcType 0：上班 1：下班
     */
    private void toPunchCard(int pcType) {
        try {
            if (punchInfo!=null){
                if (pcType == 0) {//上班打卡
                    if (punchInfo.getIsGoToWorkClock() == 1) {
                        showDia(pcType,"上班");
                    } else {
                        isPunchInRange(pcType);
                    }
                } else {//下班打卡
                    if (punchInfo.getIsGoOffWorkClock() == 1) {
                        showDia(pcType,"下班");
                    } else {
                        isPunchInRange(pcType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to overwrite the existing punch; only confirming continues to isPunchInRange.
     */
    private void showDia(int pcType, String tip){
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setsTitle("提示").setsMessage("您"+tip+"已打卡，是否覆盖已打卡记录？")
                .setsCancel("取消", view -> customDialog.dismiss())
                .setsConfirm("确定", view -> {
                    customDialog.dismiss();
                    isPunchInRange(pcType);
                }).show();
    }


    /**
     * Out of range: submits at once if an off-site punch was already confirmed, else asks for a
     * remark. In range: one point submits directly, several need a chosen currAddss.
     */
    private void isPunchInRange(int pcType) {
        LogUtil.e("TAG", "是否在范围内: " + inRange);
        LogUtil.e("TAG", "是否选了其它打卡: " + isOrderClock);
        if (!inRange) {//如果范围外待提交
            if (isOrderClock) {//如果位置已添加确认（已填写备注）
                punchCard(pcType);
            } else {
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setsTitle("提示")
                        .setsMessage("您未在打卡范围内，是否" + (pcType == 0 ? "上班" : "下班") + "打卡?")
                        .showExtMsg(true, "请填写打卡备注。如：客户名称，在这里打卡原因等。（仅自己可见）")
                        .setsCancel("取消", view -> customDialog.dismiss())
                        .setsConfirm("确定", view -> {
                            customDialog.dismiss();
                            // The off-site choice is stored as a fresh ClockAddress holding only
                            // the current address text, which satisfies the null check in
                            // punchCard.
                            currAddss = new ClockAddress();
                            currAddss.setAddressRemark("" + mLocation.getAddrStr());
                            isOrderClock = true;
                            remarkStr = customDialog.getExtInfo();
                            punchCard(pcType);
                        }).show();
            }
        } else {//范围内打卡
            // With exactly one point in range, isContainsPoint has already made it currAddss.
            if (currPointList.size() == 1) {//范围内只有一个打卡点
                punchCard(pcType);
            } else {
                if (currAddss == null) {
                    CustomDialog customDialog = new CustomDialog(this);
                    // Both buttons only close this dialog; the user must pick a point from the
                    // selector first.
                    customDialog.setsTitle("提示")
                            .setsMessage("请选择" + (pcType == 0 ? "上班" : "下班") + "打卡点")
                            .setsCancel("取消", view -> customDialog.dismiss())
                            .setsConfirm("确定", view -> customDialog.dismiss()).show();
                } else {
                    punchCard(pcType);
                }
            }
        }

    }


    /**
     * Builds the punch request from the current fix and chosen point, shows a progress dialog, and
     * routes the reply to the finish page or the face check.
     */
    private void punchCard(int pcType) {
        punchLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        if (currAddss == null) {
            ToastUtil.showToast(this, "请选择打卡点");
            return;
        }
        if (punchLatLng == null) {
            ToastUtil.showToast(this, "正在寻找位置...");
            return;
        }
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在打卡。。。");
        loadingDialog.show();
        String addressStr = "" + mLocation.getAddrStr();
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", "" + punchLatLng.latitude);
        params.put("longitude", "" + punchLatLng.longitude);
        // Example: choosing the other-location entry while inside a circle sends an empty
        // clockAddressId, the device address, hasClockAddress "1" and isOrderClock "1".
        params.put("clockAddressId", isOrderClock ? "" : "" + currAddss.getId());
        params.put("clockAddress", isOrderClock ? addressStr : currAddss.getAddressRemark());
        params.put("goToOffWork", "" + pcType);//上下班打卡 //0-上班，1-下班
        params.put("hasClockAddress", inRange ? "1" : "0");//是否有打卡点
        params.put("isOrderClock", isOrderClock ? "1" : "0");//是否指定其它打卡点
        params.put("orderClockRemark", isOrderClock ? remarkStr : "");//其它打卡点备注

        LogUtil.e("punchCard: " + params.toString());
        String url = YUOAConfig.URL_BASE + "torlarioClockApp/ClockRecord/punchTheClock";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                LogUtil.e("onSucceed:" + onResponse);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(onResponse);
                    String id = obj.optString("id");
                    // The returned id identifies the record for the later faceRecognition request.
                    int isFaceRecognition = obj.optInt("isFaceRecognition");//0无需，1需要
                    if(isFaceRecognition == 0){
                        openFinishPage(0,"");
                    }else {
                        // Posted to the main looper with a one-second delay, showing a toast
                        // first, before liveness collection starts.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            ToastUtil.showToast(mContext,"需跳转人脸检测");
                            startLiveness(id);
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("onFailed:" + errCode + errMsg);
                ToastUtil.showToast(mContext, errMsg + " " + errCode);
                loadingDialog.dismiss();
                // A failed request still opens the finish page, with state 1 and the server
                // message.
                openFinishPage(1,errMsg);
            }
        });
    }

    //判断点是否在打卡范围
    public void isContainsPoint(LatLng currPoint) {
        if (allPointList != null && allPointList.size() > 0) {
            currPointList.clear();
            inRange = false;
            for (int i = 0; i < allPointList.size(); i++) {
                ClockAddress p = allPointList.get(i);
                LatLng centerPoint = new LatLng(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()));
                boolean isCircleContains = SpatialRelationUtil.isCircleContainsPoint(centerPoint,
                        p.getRadius() == 0 ? DEFAULT_RADIUS : p.getRadius(), currPoint);
                if (isCircleContains) {
                    inRange = true;
                    currPointList.add(p);
                }
            }
            LogUtil.e("TAG", "附近有" + allPointList.size() + "个打卡点,可打卡" + currPointList.size() + "个");
            if (currPointList.size() == 0) {
                // With no point in range, currAddss is left as it was; only the label changes.
                mPlace.setText("请选择打卡点");
            } else if (currPointList.size() == 1) {
                mPlace.setText("" + currPointList.get(0).getAddressRemark());
                currAddss = currPointList.get(0);
            } else if (currPointList.size() > 1) {
                boolean currInRange = false;
                for (ClockAddress p : currPointList) {
                    // True if any point now in range has the same id as the current selection.
                    currInRange |= currAddss != null && TextUtils.equals(p.getId(), currAddss.getId());
                }
                // A selection that is no longer in range is dropped, unless it is an off-site
                // choice.
                if (!isOrderClock && !currInRange) {
                    currAddss = null;
                    mPlace.setText("请选择打卡点");
                }
                for (int i = 0; i < currPointList.size(); i++) {
                    // The first point flagged 1 becomes the default; setting currIndex also stops
                    // the per-fix re-tests in getLocationInfo.
                    if (currPointList.get(i).getBeforClock() == 1) {//默认选中
                        currAddss = currPointList.get(i);
                        mPlace.setText("" + currPointList.get(i).getAddressRemark());
                        currIndex = i;
                        return;
                    }
                }
            }

        }
    }


    //拉取打卡点数据
    private void getPunchCardPoint() {
        // Needs the bounds from a settled map status; before the first one nothing is fetched.
        if (southwest == null || northeast == null) return;
        LogUtil.e("拉取打卡点数据 ");
        // Coordinates are sent with six decimals, e.g. 116.4041234 becomes "116.404123".
        String lonStart = String.format("%.6f", southwest.longitude);
        String latStart = String.format("%.6f", southwest.latitude);
        String lonEnd = String.format("%.6f", northeast.longitude);
        String latEnd = String.format("%.6f", northeast.latitude);
        Map<String, Object> params = new HashMap<>();
        params.put("longitudeStart", lonStart);
        params.put("latitudeStart", latStart);
        params.put("longitudeEnd", lonEnd);
        params.put("latitudeEnd", latEnd);

        String url = YUOAConfig.URL_BASE + "torlarioClockApp/Clock/checkUserAndGetCoordinate";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("onFailed:" + errCode + errMsg);
                // Code 1001 leads to a dialog: cancel closes this screen, confirm opens
                // PhotoCaptureActivity and then closes it.
                if (errCode == 1001) {
                    CustomDialog customDialog = new CustomDialog(mContext);
                    customDialog.setsTitle("提示").setsMessage("" + errMsg)
                            .setsCancel("取消", view -> {
                                customDialog.dismiss();
                                finish();
                            }).setsConfirm("确定", view -> {
                                customDialog.dismiss();
                                startActivity(new Intent(mContext, PhotoCaptureActivity.class));
                                finish();
                            }).show();
                } else {
                    ToastUtil.showToast(mContext, errMsg + " " + errCode);
                }
            }

            @Override
            public void onSucceed(String onResponse) {
                try {
                    LogUtil.e("onSucceed:" + onResponse);
                    punchInfo = new Gson().fromJson(onResponse, PunchAddressInfo.class);
                    // From here on, the displayed time comes from the server reply rather than the
                    // device.
                    mTime.setText("打卡时间：" + BdMapUtil.formatTime(punchInfo.getSystemTime()));
                    List<ClockAddress> newPointList = punchInfo.getClockAddressList();
                    // An empty or missing list keeps the previous circles and allPointList
                    // untouched.
                    if (newPointList != null && newPointList.size() > 0) {
                        allPointList = newPointList;
                        // Old circles are removed before the new ones are drawn so repeated
                        // reloads do not stack overlays.
                        mBaiduMap.removeOverLays(pcLocations);
                        pcLocations.clear();
                        for (int i = 0; i < newPointList.size(); i++) {
                            ClockAddress p = newPointList.get(i);
                            LatLng mPoint = new LatLng(Double.parseDouble(p.getLatitude()),
                                    Double.parseDouble(p.getLongitude()));
                            addCircleOverlay(mPoint,
                                    p.getRadius() == 0 ? DEFAULT_RADIUS : p.getRadius());
                        }

                        // The position is re-tested against the new points at once, without
                        // waiting for the next fix.
                        isContainsPoint(
                                new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选择打卡点
     */
    public void showBottomSheet() {
        LogUtil.e(currPointList.size() + "个可打卡点");
        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.showBottomDialog(this, currPointList, currIndex, new DialogUtil.OnBottomSheetListener() {
            @Override
            public void onSelected(int index, String data) {
                currIndex = index;
                LogUtil.e("TAG", "currIndex: " + currIndex);
                runOnUiThread(() -> {
                    String placeStr = "";
                    // An index of -1 leaves placeStr empty, so the label is cleared while
                    // currAddss keeps its value.
                    if (currIndex != -1) {
                        if (currIndex == currPointList.size()) {//最后一个特殊
                            placeStr = "其他打卡地点";
                            currAddss = new ClockAddress();
                            currAddss.setAddressRemark("" + mLocation.getAddrStr());
                            isOrderClock = true;
                            remarkStr = data;
                        } else {
                            placeStr = "" + currPointList.get(currIndex).getAddressRemark();
                            currAddss = currPointList.get(currIndex);
                            isOrderClock = false;
                            remarkStr = "";
                        }
                    }
                    mPlace.setText(placeStr);
                });


            }
        });
    }


    /**
     * For each fix: updates the map's location layer, stores the fix, refreshes the debug text,
     * centres once, and moves the marker.
     */
    private class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//设置定位数据的精度信息，单位：米。设置此参数后，可以在地图上显示精度圈
                    .latitude(location.getLatitude())//设置定位数据的纬度信息。
                    .longitude(location.getLongitude()).build();//设置定位数据的经度信息。
            mBaiduMap.setMyLocationData(locData);
            // Set on every fix, so the avatar icon appears as soon as loadLocAvator has produced
            // it.
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation,
                    0, 0));

            mLocation = location;
            // 更新定位工具显示
            getLocationInfo(location);
            LatLng currPoint = new LatLng(location.getLatitude(), location.getLongitude());
            // The first centring waits for a fix with a positive accuracy radius, and happens only
            // once.
            if (isFirstLoc && mLocation.getRadius() > 0) {
                isFirstLoc = false;
                moveToCenter(currPoint);
            }
            //更新公司点(当前我的点）
            if (mMarker != null) mMarker.setPosition(currPoint);
        }


        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
            //定位诊断信息
        }
    }

    /**
     * Requests the SDK permissions with request code 100, then collects a face; code 1 passes the
     * returned data on as the base64 image.
     */
    private void startLiveness(String id) {
        BdFaceLiveUtil.requestPermissions(this, 100);
        BdFaceLiveUtil.startCollect(this, (code, msg, data) -> {
            if (code == 1) {
                LogUtil.e("活体检测成功: " + data);
                toLiveness(id, data);
            } else {
                // A failed check only shows a toast; the finish page is not opened.
                runOnUiThread(() -> {
                    ToastUtil.showToast(mContext, "活体检测失败：" + msg);
                });
            }
        });
    }

    /**
     * Sends the punch id and face image; success and failure both open the finish page with state
     * 0, failure also passing the message and code.
     */
    private void toLiveness(String id,String imgBase64) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("faceFileBase64", imgBase64);
        String url = YUOAConfig.URL_BASE + "torlarioClockApp/ClockRecord/faceRecognition";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                openFinishPage(0,"");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(mContext, errMsg + " " + errCode);
                openFinishPage(0,errMsg + " " + errCode);
            }
        });
    }

    private void openFinishPage(int punchState,String errMsg) {
        // Request code 144 ties this launch to the reload check in onActivityResult.
        Intent intent = new Intent(mContext, PunchFinishActivity.class);
        intent.putExtra("punchState", punchState);
        intent.putExtra("errMsg", errMsg);
        startActivityForResult(intent, 144);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the finish page (144) answers "result"; leaving it with the system back key gives
        // no data. When it is true, the points are reloaded so punchInfo's already-punched flags
        // are refreshed.
        boolean result = requestCode == 144 && data != null && data.getBooleanExtra("result", false);
        Log.e("TAG", "onActivityResult: " + result);
        if (result) {
            getPunchCardPoint();
        }
    }


}
