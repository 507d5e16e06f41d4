/*
 * Static helpers that query the Android device: which network is up, a device id, an app's version
 * name, a model and SDK description, the external storage state and drawable ids by name. Each
 * method stands alone except getDeviceID, which reads and writes a stored value through
 * SharedPreferencesHelp and falls back to getPhoneMac.
 */
package com.framework.wujun.base.unit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

public class AndroidHelp {
	/**
	 * 网络连接类型
	 * @return 1 移动网络 2 wifi -1 无连接
	 */
	public static int isConnectInternet(Context context){
		// The 1 set here is overwritten on every path. Mobile is tested first, so a connected or
		// connecting mobile network returns 1 even when Wi-Fi is also up. A null NetworkInfo
		// counts as not connected.
		int result = 1;
		ConnectivityManager conMan = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//mobile 3G Data Network
		// 没有移动网络或 wifi 硬件的设备上 getNetworkInfo 为 null
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		//wifi
		if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING){
			result = 1;
		}else{
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
				result = 2;
			}else{
				result = -1;
			}
		}
		return result;
	}
	
	public static String getDeviceID(Context context){
		String resultId=SharedPreferencesHelp.getKey(context, "sys_info", "mac");
		// Only a null stored value triggers the Wi-Fi MAC lookup, which is then saved under "mac"
		// in "sys_info" so later calls reuse it.
		if(resultId==null){
			resultId=getPhoneMac(context);
			SharedPreferencesHelp.saveKey(context, "sys_info", "mac", resultId);
		}
		return resultId;
	}
	
	public static String getAPPVersion(Context context,String PackageName){
		PackageManager packageManager=context.getPackageManager();
		// Stays "-1.0" when the package is not installed, because the NameNotFoundException is
		// swallowed.
		String result="-1.0";
		try {
			// null 取本应用的版本
			PackageInfo info=packageManager.getPackageInfo(PackageName==null?context.getPackageName():PackageName,0);
			result=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return result;
	}
	/**
	 * 取得手机的描述
	 * @return
	 */
	public static String getPhoneDesc(){
		String result="";
		 String model = android.os.Build.MODEL;
		 String FINGERPRINT = android.os.Build.FINGERPRINT;
		 int sdk = android.os.Build.VERSION.SDK_INT;
		 result="设备:"+model+" 系统(sdk)版本："+sdk+" 详细描述:"+FINGERPRINT;
		return result;
	}
	
	/**
	 * 获得MAC地址
	 * @return
	 */
	public static String getPhoneMac(Context context)
	 {
	  WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	  WifiInfo info = wifi.getConnectionInfo();
	  return info.getMacAddress();
	 }
	/**
	 * 判断是否有SD卡
	 * @return
	 */
	public static boolean CheckSdcard(){
		String flag =""; 
		// Appending to an empty string turns a null state into the text "null" instead of
		// throwing. Only an exact MEDIA_MOUNTED gives true, so a read-only mount returns false.
		flag += Environment.getExternalStorageState(); 
		if(flag.equals(Environment.MEDIA_MOUNTED)) 
		{
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 取得存在于 drawable 的id
	 * @param context
	 * @param res_name 名称
	 * @param page 包名
	 * @return
	 */
	public static int getResID(Context context,String res_name,String page){
		// getIdentifier returns 0 when the package has no drawable of that name.
		int img_id=context.getResources().getIdentifier(res_name, "drawable", page);
		return img_id;
	}

}
