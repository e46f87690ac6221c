/*
 * Static helpers around the Baidu Map SDK and Android location services. They cover SDK setup with
 * BD09LL coordinates, a lookup from location result codes to Chinese messages, and checks that
 * open the system location settings when providers are off. They also add a draggable map marker
 * and format dates as year-month-day text. No state is kept between calls, though init has to run
 * before the SDK's map classes are used.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import cn.com.torlario.yuoa.R;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 百度地图工具类
 */

public class BdMapUtil {

    /**
     * 初始化地图
     * @param appContext
     */
    public static void init(Context appContext) {
        // Privacy consent is recorded before initialize because the SDK checks it during
        // initialization. A BaiduMapSDKException is only printed, so callers get no signal that
        // setup failed.
        try {
            SDKInitializer.setAgreePrivacy(appContext, true);
            SDKInitializer.initialize(appContext);
            // 设置使用的坐标类型为BD09LL
            SDKInitializer.setCoordType(CoordType.BD09LL);
        } catch (BaiduMapSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * errCode必须不为 61,66,161等，才代表定位有误
     * @param errCode
     * @return
     */
    public static String getErrMsg(int errCode){

        // Codes not listed fall through to default and return an empty string, so an unknown code
        // cannot be told apart from one with no message. Both success and failure codes are
        // mapped; for example, 161 gives a success text and 62 gives a failure text.
        String info = "";

        switch (errCode){

            case 62:
                info = "定位失败:请检查网络是否正常开启，尝试重新请求定位";
                break;

            case 67:
                info = "离线定位失败";
                break;

            case 161:
                info = "网络定位成功";
                break;

            case 162:
                info = "请求串密文解析失败";
                break;
            case 167:
                info = "请您检查是否禁用获取位置信息权限，尝试重新请求定位";
                break;

            case 505:
                info = "AK不存在或者非法,请重新申请";
                break;

            case 66:
                info = "离线定位";
                break;

            case 61:
                info = "GPS定位成功";
                break;

            case 63:
                info = "网络异常:请确认当前测试手机网络是否通畅，尝试重新请求定位";
                break;

            case 70:
                info = "定位失败，请检查是否授予定位权限";
                break;

            case 71:
                info = "定位失败，请检查定位服务开关是否打开，以及是否授予定位权限";
                break;

            case 69:
                info = "定位失败，请检查定位服务开关是否打开";
                break;

            default:

                break;

        }

        return info;

    }


    /**
     * 检查定位是否可用
     */
    public static void checkLocIsEnable(Activity context){

        try{

            // Settings open only when both the GPS and the network provider are off; one enabled
            // provider is enough to skip the jump. Any exception raised here is printed and
            // swallowed.
            LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // 获取GPS是否可用
            boolean gps =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 获取网络定位是否可用
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(!gps && !network){
                // 都不可用，跳转到定位设置页
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }

        }catch (Exception e){

            e.printStackTrace();

        }
    }

    /**
     * Checks only the GPS provider, so it returns false even while network location is on.
     */
    public static boolean getGpsStatus(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings every time it is called; the caller decides when that is
     * needed.
     */
    public static void goToOpenGps(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ctx.startActivity(intent);
    }

    private void showMyDialog(Context context, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(info);

        builder.show();
    }

    /**
     * 添加自定义头像点
     */

    public static void addAvatarMarker(BaiduMap mBaiduMap, LatLng latLng) {

        // The icon is shifted vertically by 30 through yOffset and drawn at zIndex 9, which puts
        // it above overlays with a lower zIndex. It is also draggable, so the user can move it on
        // the map.
        BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        OverlayOptions markerOptiosA = new MarkerOptions()
                .position(latLng)
                .yOffset(30)
                .zIndex(9)
                .icon(bitmapA).draggable(true);
        Marker mMarkerA = (Marker) mBaiduMap.addOverlay(markerOptiosA);
    }

    /**
     * 获取当天日期，格式：yyyy年MM月dd日
     */
    public static String getToDayTime() {

        // The format uses the device's default time zone and locale, so the result follows the
        // phone's clock settings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");//设置日期格式

        Date date = new Date(System.currentTimeMillis());

        return df.format(date);
    }


    /**
     * 将毫秒时间戳转换成yyyy年MM月dd日格式，失败时返回空串
     */
    public static String formatTime(String stmp) {

        String time = "";

        try {

            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");//设置日期格式
            // stmp must be a decimal count of milliseconds. A null or non-numeric value throws, is
            // printed, and leaves the empty string as the result.
            Date date = new Date(Long.parseLong(stmp));
            time = df.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

}
