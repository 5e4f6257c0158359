/*
 * Gets one location fix from the AMap location SDK and opens the AMap or Baidu Map app at a given
 * point. locate builds a new client for each call, starts it in high-accuracy mode, and in the
 * listener releases the client and passes a filled AMapBean to the callback, or null when no
 * location arrives. openAMap and openBaiduMap each check that their map app is installed through
 * isPackageInstalled. They then start it with a view intent built from the coordinates, or show a
 * toast if it is not installed.
 */
package net.melvelin.zkb.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.component.AMapBean;

/**
 * @Description: 定位工具
 */

public class AMapLocationUtils {
    /**
     * Returns at once, because the SDK runs the request and delivers the result later through the
     * listener set below. A separate client per call means concurrent calls never share state.
     */
    public static void locate(Context context, ModelCallback<AMapBean> callback) {
        AMapLocationClient mLocationClient = new AMapLocationClient(context);
        //声明定位回调监听器
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Stopping and destroying the client in the first callback makes each locate call
                // deliver at most one result and frees the client, which the listener captured as
                // a local variable.
                mLocationClient.stopLocation();//停止定位
                mLocationClient.onDestroy();
                // The bean stays null when the SDK passes a null location, and the callback then
                // gets null for the code and the info as well.
                AMapBean aMapBean = null;
                if (amapLocation != null) {
                    aMapBean = new AMapBean();

                    aMapBean.setProvince(amapLocation.getProvince());
                    aMapBean.setCity(amapLocation.getCity());
                    aMapBean.setDis(amapLocation.getDistrict());
                    aMapBean.setRoad(amapLocation.getStreet());
                    aMapBean.setBuilding(amapLocation.getPoiName());
                    // Coordinates are stored as text through String.valueOf, so a longitude of
                    // 116.4 becomes "116.4".
                    aMapBean.setLongitude(String.valueOf(amapLocation.getLongitude()));
                    aMapBean.setLatigude(String.valueOf(amapLocation.getLatitude()));
                    aMapBean.setAddress(amapLocation.getAddress());
                }

                // The callback is optional. The error code goes out as a string, so a code of 12
                // arrives as "12".
                if (callback != null)
                    callback.call(aMapBean,
                            amapLocation != null ? String.valueOf(amapLocation.getErrorCode()) : null,
                            amapLocation != null ? String.valueOf(amapLocation.getErrorInfo()) : null);
            }
        });
        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // The options must be in place before startLocation, since the start below is what applies
        // them.
        mLocationClient.setLocationOption(mLocationOption);
        //设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * 打开高德地图并显示指定位置坐标
     *
     * @param context
     * @param longitude 经度
     * @param latitude  纬度
     * @param mapName   地理名称
     */
    public static void openAMap(Context context,
                                double longitude, double latitude, String mapName) {
        if (isPackageInstalled(context, "com.autonavi.minimap")) {
            Uri uri = Uri.parse("androidamap://viewMap?" + "sourceApplication=" +
                    "goodhelper"
                    + "&poiname=" + mapName + "&lat=" + latitude + "&lon="
                    + longitude + "&dev=0");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);

        } else {
            Toast.makeText(context, "高德地图未安装，请安装应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开百度地图并显示指定位置坐标
     *
     * @param context
     * @param longitude 经度
     * @param latitude  纬度
     * @param mapName   地理名称
     */
    public static void openBaiduMap(Context context,
                                    double longitude, double latitude, String mapName) {
        if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
            // Baidu's marker URI takes latitude first, then longitude, joined by ", ". For
            // example, 30.5 and 114.3 give "location=30.5, 114.3".
            Uri uri = Uri.parse("baidumap://map/marker?location=" + latitude
                    + ", " + longitude + "&title=" + mapName);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else {
            Toast.makeText(context, "百度地图未安装，请安装应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the package manager, which sees the packages the manifest's queries name.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        // getPackageInfo throws NameNotFoundException when the package is not visible, and that is
        // mapped to false. Any other exception is not caught.
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
