/*
 * Fragment counterpart of BaseActivity's loading popup, request helper and toast. It uses
 * getActivity() for inflation, preferences and the device id, so these methods only work while the
 * fragment is attached to an activity. The popup is built lazily and discarded on hide, as in
 * BaseActivity. mShowing is declared here, but nothing in this class sets it.
 */
package com.bradavo.news.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment
{
	
	public boolean mShowing = false;
	
	
	
	PopupWindow mPopupWindow;
	/**
	 * If there is no popup, one is built with the layout's default label.
	 */
	public void showLoading(View v){
		if(mPopupWindow==null)
			makeLoadingPopWindow(null);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * The text applies only when a new popup is built here. An existing popup keeps its current
	 * label.
	 */
	public void showLoading(View v,String text){
		if(mPopupWindow==null)
			makeLoadingPopWindow(text);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	private void makeLoadingPopWindow(String text ){		
		ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.loading, null);
		if(text!=null){
			TextView title = (TextView) UIS.findViewById(view, R.id.loading_text);
			title.setText(text);
		}
		mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	/**
	 * The reference is always cleared, so the next show builds a fresh popup.
	 */
	public void hiddenLoading(){
		if (mPopupWindow!=null&&mPopupWindow.isShowing()) {			
			mPopupWindow.dismiss();
		}	
		mPopupWindow = null;
	}
	
	public static final int FROMHTTPDATA = 7000;
	public static final int RESULTSERVICE = 8000;
	public static final int WRITETIME = 800;
	/**
	 * Fills in tu, tp and ty in the caller's map, creating a map if it is null, and then delegates
	 * with RESULTSERVICE as the result message id.
	 */
	public void fromHttpData(String url,Map map,Handler handler,boolean postmoth){
		if(map==null)
			map = new HashMap(3);
		String user_id = UserMode.getValueByKey(getActivity(), "user_id");
		if(user_id==null)
			user_id="";
		map.put("tu", user_id);
		map.put("tp",AndroidHelp.getDeviceID(getActivity()) );
		map.put("ty", "android");
		fromHttpData(url, map, handler, postmoth, RESULTSERVICE);
	}
	
	/**
	 * The same three keys are written again here, so calling this overload directly still sends
	 * the user id (an empty string when missing), the device id and "android".
	 */
	public void fromHttpData(String url,Map map,Handler handler,boolean postmoth,int resultmsgid){
		String user_id = UserMode.getValueByKey(getActivity(), "user_id");
		if(user_id==null)
			user_id="";
		if(map==null)
			map = new HashMap(3);
		map.put("tu", user_id);
		map.put("tp",AndroidHelp.getDeviceID(getActivity()) );
		map.put("ty", "android");
		new HttpAsyncTask(url,map, postmoth,handler,resultmsgid).execute("");
	}
	
	
	public void showMsg(String text){
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}



}
