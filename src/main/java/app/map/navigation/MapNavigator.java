/*
 * Shows a dialog for picking one of three map apps, then launches the chosen app with driving
 * directions to a fixed destination. The constructor stores the destination coordinates and at
 * once builds and shows the dialog through initViews, with this object as click listener for every
 * option. A tap goes through onClick to one navigate method. That method checks the package is
 * installed, turns the destination into a text name with getAddress, and starts the app through
 * its URI scheme. If the app is missing, it shows a toast and opens the store page instead.
 */
package app.map.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.map.ui.DialogHelper;

import com.luck.picture.lib.tools.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapNavigator implements View.OnClickListener {
    /**
     * Sent as src in the Baidu URI and as sourceApplication in the Amap URI; the Tencent URI does
     * not carry it.
     */
    public String appId = "andr.example.app";//调用来源标识
    /**
     * Destination coordinates, taken from the constructor's end arguments and read by every
     * navigate method.
     */
    public double longitude;
    public double latitude;
    public Context context;
    public DialogHelper dialog;
    public Activity activity;
    /**
     * The dialog is shown during construction, so create this object only when the chooser should
     * appear.
     */
    public MapNavigator(Context context, Activity activity,double startLongitude, double startLatitude, double endLongitude, double endLatitude){
        this.context=context;
        this.activity=activity;
        longitude=endLongitude;
        latitude=endLatitude;
        initViews();

    }
    public final void navigateBaidu(){
        if (isAppInstalled(context, "com.baidu.BaiduMap")) {
            String address= getAddress(context, longitude, latitude);
            Intent intent=new Intent();
            StringBuffer stringBuffer=new StringBuffer("baidumap://map/direction?destination=name:");
            stringBuffer.append(address).append("|latlng:").append(latitude).append(",").append(longitude).append("|addr:")
                    .append(address).append("&mode=driving&coord_type=gcj02&src=")
                    .append(appId);
            intent.setData(Uri.parse(stringBuffer.toString()));
            context.startActivity(intent);
        } else {
            ToastUtils.s(context, "您尚未安装百度地图");
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    public final void navigateAmap(){
        if (isAppInstalled(context,"com.autonavi.minimap")){
            Intent intent = new Intent();
            String address=getAddress(context, longitude, latitude);
            StringBuffer stringBuffer=new StringBuffer("amapuri://route/plan/?");
            stringBuffer.append("sourceApplication=").append(appId)
                    .append("&dlat=").append(latitude)
                    .append("&dlon=").append(longitude)
                    .append("&dname=").append(address)
                    .append("&dev=0&t=0");
            intent.setData(Uri.parse(stringBuffer.toString()));
            context.startActivity(intent);
        }else{
            ToastUtils.s(context,"您尚未安装高德地图");
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    public final void navigateTencent(){
        if (isAppInstalled(context,"com.tencent.map")){
            Intent intent = new Intent();
            String address=getAddress(context, longitude, latitude);
            // The route starts from CurrentLocation, so only the destination name and its
            // latitude,longitude pair are supplied.
            StringBuffer stringBuffer=new StringBuffer("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=");
            stringBuffer.append(address)
                    .append("&tocoord=")
                    .append(latitude).append(",").append(longitude);

            // Copying into a new buffer yields the same text as stringBuffer.toString().
            intent.setData(Uri.parse(new StringBuffer(stringBuffer).toString()));
            context.startActivity(intent);
        }else{
            ToastUtils.s(context, "您尚未安装腾讯地图");
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    /**
     * Gets the full installed-package list with flags 0, copies every package name, then does a
     * linear search; a null list makes the result false.
     */
    public final boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packName = packages.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }
    /**
     * Builds a label from the first geocoder result. With maximum line index 2 it yields line0 +
     * "-" + line1 + featureName. With 1 it yields line0 + "-" + featureName. With 0 or no lines it
     * yields only featureName. A null feature name is appended as the text "null".
     */
    public final String getAddress(Context context, double longitude, double latitude){
        // Used both as the number of results requested and as the index of the second address
        // line.
        final int POSITION=1;
        Geocoder geocoder=new Geocoder(context);
        StringBuffer stringBuffer=new StringBuffer();
        try {
            // Geocoder takes latitude first, while this method's parameters put longitude first.
            List<Address> list=geocoder.getFromLocation(latitude, longitude, POSITION);
            if (list != null && list.size()>0){
                Address address=list.get(0);
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    if (i==0){
                        stringBuffer.append(address.getAddressLine(i));
                        stringBuffer.append("-");
                    }
                    if (i==POSITION){
                        stringBuffer.append(address.getAddressLine(i));
                        break;
                    }
                }
                stringBuffer.append(address.getFeatureName());
            }
        } catch (IOException e) {
            // The IOException can only come from getFromLocation, before anything is appended, so
            // an empty string is returned and becomes the destination name.
            Toast.makeText(context,"报错",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
    public final void initViews(){
        dialog=new DialogHelper(context);
        // Shows the navigation layout centered and returns its root view, so the option TextViews
        // below can be wired to this listener.
        View view = dialog.showDialog(R.layout.dialog_navigation_app, R.style.style_loading_dialog, Gravity.CENTER, R.dimen.dp_file_large_deal_width, false);
        TextView amapTV=view.findViewById(R.id.dialog_navigation_amap);
        view.findViewById(R.id.dialog_navigation_amap_line);
        amapTV.setOnClickListener(this);
        TextView baiduTV=view.findViewById(R.id.dialog_navigation_baidu);
        view.findViewById(R.id.dialog_navigation_baidu_line);
        baiduTV.setOnClickListener(this);
        TextView tencentTV=view.findViewById(R.id.dialog_navigation_tencent);
        view.findViewById(R.id.dialog_navigation_tencent_line);
        tencentTV.setOnClickListener(this);
        TextView cancelTV=view.findViewById(R.id.dialog_navigation_cancel);
        cancelTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case starts the app or store page before dismissing; cancel only
        // dismisses, and other ids do nothing.
        switch (v.getId()){
            case R.id.dialog_navigation_amap:
                navigateAmap();
                dialog.dismiss();
                break;
            case R.id.dialog_navigation_baidu:
                navigateBaidu();
                dialog.dismiss();
                break;
            case R.id.dialog_navigation_tencent:
                navigateTencent();
                dialog.dismiss();
                break;
            case R.id.dialog_navigation_cancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
