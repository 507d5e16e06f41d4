/*
 * Builds the home screen from two swipeable rows. The top row holds the headline page, a search
 * page and a sound page. The bottom row holds pages filled from the news-type table in the local
 * database, in groups of 4, 3 or 2. The headline is fetched over HTTP in onCreate and again after
 * every shake, and each response reaches mHandler, which passes the Map to the headline page.
 * mShaking links onSensorChanged and mHandler: a shake sets it and the response clears it, so
 * further shakes do nothing in between.
 */
package com.bradavo.news.ui.news;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.adapter.FourPage;
import com.bradavo.news.ui.adapter.HomeOnePage;
import com.bradavo.news.ui.adapter.HomeSerchPage;
import com.bradavo.news.ui.adapter.HomeSoundPage;
import com.bradavo.news.ui.adapter.ThreePage;
import com.bradavo.news.ui.adapter.TwoPage;
import com.bradavo.news.ui.them.ThemManager;
import com.bradavo.news.units.Number;
import com.bradavo.news.units.SoundHelp;
import com.framework.wujun.base.db.BaseModeMap;
import com.framework.wujun.base.unit.MathHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.personal.SettingActivity;
import com.framework.wujun.widget.ScrollLayout;

import java.util.List;
import java.util.Map;

/**
 * 首页 顶部三屏(头条 搜索 声音) 底部分类屏 摇一摇换头条
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

	private static final String TOPNEWS_URL = "http://news.example/micro/getTopNew.php";
	// 摇动加速度阈值
	private static final float SHAKE_LIMIT = 15;

	ScrollLayout mTopLayout;
	ScrollLayout mButtonLayout;
	HomeOnePage mHomeOnePage;
	SensorManager mSensorManager;
	SoundHelp mSoundHelp = new SoundHelp();
	/**
	 * True from a shake-started request until its response is handled; while true, new shakes are
	 * ignored and the response also plays a sound.
	 */
	boolean mShaking = false;

	/**
	 * Expects the response as a message whose what is RESULTSERVICE and whose obj is a Map,
	 * possibly null; it runs on the main thread, where the activity builds it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RESULTSERVICE) {
				Map date = (Map) msg.obj;
				mHomeOnePage.showTopNews(date);
				if (mShaking) {
					// String concatenation turns any status, even a missing one, into text, so
					// only a status that prints as "0" counts as got; sound 1 plays then, sound 2
					// otherwise.
					boolean get = date != null && "0".equals("" + date.get("status"));
					mSoundHelp.play(get ? 1 : 2, 0);
					mShaking = false;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mSoundHelp.initSounds(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		mTopLayout = (ScrollLayout) UIS.findViewById(this, R.id.scrollLayout_top);
		mHomeOnePage = new HomeOnePage(this, null);
		mTopLayout.addView(mHomeOnePage.getView());
		mTopLayout.addView(new HomeSerchPage(this).getView());
		mTopLayout.addView(new HomeSoundPage(this).getView());

		mButtonLayout = (ScrollLayout) UIS.findViewById(this, R.id.scrollLayout_button);
		List<Map> types = BaseModeMap.getListMap(Config.DBPATH, "select * from " + Config.NEWS_TYPE_TABLENAME);
		// The parts from splitNumber must not add up to more than types.size(), or subList throws.
		Integer[] numbers = Number.splitNumber(this, types.size());
		int start = 0;
		for (int number : numbers) {
			// Example: with parts {4, 4, 3} the pages take types 0-3, 4-7 and 8-10 and receive
			// start indexes 0, 4 and 8.
			List<Map> date = types.subList(start, start + number);
			// Only parts of 4, 3 or 2 make a page; any other part adds no page, yet start still
			// moves past its types.
			switch (number) {
			case 4:
				mButtonLayout.addView(new FourPage(this, date, start).getView());
				break;
			case 3:
				mButtonLayout.addView(new ThreePage(this, date, start).getView());
				break;
			case 2:
				mButtonLayout.addView(new TwoPage(this, date, start).getView());
				break;
			}
			start += number;
		}
		// Restored before the listener is attached, so restoring does not write the value back.
		// setToScreen clamps it to the pages that exist, and ScrollLayout.onLayout scrolls to it
		// later, once the layout has a width.
		String last = UserMode.getValueByKey(this, UserMode.LAST_BUTTON_PAGE);
		if (last != null)
			mButtonLayout.setToScreen(Integer.parseInt(last));
		mButtonLayout.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int screen) {
				// Always stored as a decimal screen index, which is what Integer.parseInt above
				// reads.
				UserMode.setValueByKey(HomeActivity.this, UserMode.LAST_BUTTON_PAGE, "" + screen);
			}
		});

		String[] ticps = getResources().getStringArray(R.array.ticp);
		TextView ticp = (TextView) UIS.findViewById(this, R.id.ticp);
		ticp.setText(ticps[MathHelp.getRoundNumber(ticps.length, 0)]);
		ticp.setTextColor(ThemManager.getItemColor(this, ThemManager.HOME_TIP_FONT_COLOR)[0]);

		View root = UIS.findViewById(this, R.id.root);
		// A result of -1 means the theme has no background image, so its background color is used
		// instead.
		int bg = ThemManager.getActivityBgImage(this, ThemManager.HOME_BG);
		if (bg != -1)
			root.setBackgroundResource(bg);
		else
			root.setBackgroundColor(ThemManager.getActivityBgColor(this, ThemManager.HOME_BG));

		UIS.findViewById(this, R.id.more).setOnClickListener(this);
		// mShaking is false here, so this first response only fills the headline page and plays no
		// sound.
		fromHttpData(TOPNEWS_URL, null, mHandler, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so shakes are detected only while this screen is in front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the sounds loaded by initSounds in onCreate.
		mSoundHelp.replease();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// A single axis beyond the limit is enough: a reading of (3, 16.2, 9) passes on the second
		// axis.
		if (!mShaking && (Math.abs(values[0]) > SHAKE_LIMIT || Math.abs(values[1]) > SHAKE_LIMIT
				|| Math.abs(values[2]) > SHAKE_LIMIT)) {
			// Set before the request, so the sound and the icon animation happen once per request.
			mShaking = true;
			mSoundHelp.play(3, 0);
			mHomeOnePage.startSheckIconAnim();
			fromHttpData(TOPNEWS_URL, null, mHandler, false);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.more) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("raw_xml_id", R.raw.mode);
			startActivity(intent);
		}
	}
}
