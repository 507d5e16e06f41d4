/*
 * Builds a settings screen from a raw XML resource whose id arrives in the "raw_xml_id" intent
 * extra. SettingAnalyze turns that resource into group maps, and each group becomes a titled block
 * of rows inside setting_group. Each row keeps its item map as its view tag, and onClick reads
 * that map's "type" to edit, pick or clear a value stored under the "sys" preferences group, or to
 * start another activity, the dialer, a messaging app or a mail app. The dialog edits and the type
 * 10 clear call InitDate, which removes all rows and rebuilds them; onResume does the same, so
 * rows show values changed elsewhere.
 */
package com.framework.wujun.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.ui.fromwork.R;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.SharedPreferencesHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.List;
import java.util.Map;

/**
 * 系统参数配置详情
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = SettingActivity.class.getName();
	ListView mListView;
	/**
	 * Container for the group blocks; it is emptied and refilled on every reload.
	 */
	LinearLayout mSetting_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		InitView();
	}

	/**
	 * Reloads the whole screen. -1 is the default when the extra is missing, and then only a toast
	 * is shown and the existing rows stay.
	 */
	private void InitDate() {
		int raw_id = getIntent().getIntExtra("raw_xml_id", -1);
		if (raw_id != -1) {
			List<Map> list = SettingAnalyze.SettingAnalyze(getBaseContext(), raw_id);
			InitList(list);
		} else {
			Toast.makeText(getBaseContext(), "参数错误", Toast.LENGTH_SHORT).show();
		}

	}

	private void InitView() {
		mSetting_group = (LinearLayout) super.findViewById(R.id.setting_group);

	}

	/**
	 * A null list, as SettingAnalyze returns on a parse failure, leaves the current rows
	 * untouched. Otherwise all rows are removed first, so repeated reloads don't stack duplicate
	 * blocks.
	 */
	private void InitList(List<Map> list) {
		if (list != null) {
			mSetting_group.removeAllViews();
			for (Map map : list) {
				initItems(map);
			}
		}
	}

	/**
	 * Inflates one group block titled by the group's "name" and appends one row per child map; the
	 * row's subtitle depends on the child's "type", chosen in the switch below.
	 */
	private void initItems(Map map) {
		if (map != null) {
			View root = LayoutInflater.from(this).inflate(R.layout.persional_item, null);
			((TextView) UIS.findViewById(root, R.id.item_title)).setText(map.get("name").toString());
			List<Map> list = (List<Map>) map.get("items");
			if (list != null) {
				for (Map items : list) {

					View view = LayoutInflater.from(this).inflate(R.layout.layout_setting_adapter, null);

					// The same type number also selects the click action in onClick, so the two
					// switches must stay in step.
					int type = Integer.parseInt(items.get("type").toString());
					String value = "";
					switch (type) {
					// Types 1, 2 and 15 show the stored value and fall back to the "desc"
					// attribute when nothing is stored (null).
					case 1://输入框
						value = SharedPreferencesHelp.getKey(this, "sys", items.get("key").toString());
						if (value == null) {
							value = items.get("desc").toString();
						}
						break;
					case 2:// 只读
						value = SharedPreferencesHelp.getKey(this, "sys", items.get("key").toString());
						if (value == null) {
							value = items.get("desc").toString();
						}
						break;
					case 5://列出

						value = SharedPreferencesHelp.getKey(this, "sys", items.get("key").toString());
						String[] values = items.get("values").toString().split(",");
						if (values == null || value == null) {
							value = items.get("desc").toString();
						} else {
							// The stored value is an index into the comma-separated "values" list,
							// as written by createSelectOne; e.g. values "Low,Mid,High" with
							// stored "2" shows "High".
							int index = Integer.parseInt(value);
							value = values[index];
						}
						break;
					case 6:
						// Type 6 is always masked and never reads the stored value.
						value = "******";
						break;
					case 7://显示描述 ---点击后写入值为""
						// Here desc holds two comma-separated labels: the first is shown when the
						// stored value is null or empty, the second otherwise; e.g. "Not set,Set"
						// with stored "x" shows "Set".
						String[] desc = items.get("desc").toString().split(",");
						value = SharedPreferencesHelp.getKey(getBaseContext(), "sys", items.get("key").toString());
						if (value == null || value.length() < 1) {
							value = desc[0];
						} else {
							value = desc[1];
						}
						break;
					case 10://有值时点击清空，无值时点击跳转界面
						// Same two-label scheme as type 7; the click behaviour differs.
						String[] desc1 = items.get("desc").toString().split(",");
						value = SharedPreferencesHelp.getKey(getBaseContext(), "sys", items.get("key").toString());
						if (value == null || value.length() < 1) {
							value = desc1[0];
						} else {
							value = desc1[1];
						}
						break;
					case 11:// 跳转输入短信
						// Types 11 to 14 only display desc; their attributes are used when the row
						// is clicked.
						value = items.get("desc").toString();
						break;
					case 12:// 跳转界面
						value = items.get("desc").toString();
						break;
					case 13:// 电话
						value = items.get("desc").toString();
						break;
					case 14:// 发送邮件
						value = items.get("desc").toString();
						break;
					case 15:// 跳转界面 读 写 操作
						value = SharedPreferencesHelp.getKey(this, "sys", items.get("key").toString());
						if (value == null) {
							value = items.get("desc").toString();
						}
						break;
					default:
						break;
					}

					((TextView) UIS.findViewById(view, R.id.title)).setText(items.get("name").toString());
					((TextView) UIS.findViewById(view, R.id.desc)).setText(value);
					// The tag carries the item map to onClick, which reads every attribute it
					// needs from it.
					view.setTag(items);
					view.setOnClickListener(this);
					((LinearLayout) UIS.findViewById(root, R.id.setting_item_group)).addView(view);
				}

			} else {
				ShowMsg("无子项");
			}

			// Group blocks fill the width and are separated by a 25 pixel bottom margin.
			LinearLayout.LayoutParams rootlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootlayout.bottomMargin = 25;
			mSetting_group.addView(root, rootlayout);
		}

	}

	@Override
	public void onClick(View v) {
		// The back view has no map tag; every other clicked view here is a row built by initItems.
		if (v.getId() == R.id.back) {
			finish();
		} else {
			final Map map = (Map) v.getTag();
			// A "change" of 0 makes the row inert whatever its type.
			int change = Integer.parseInt(map.get("change").toString());
			if (change != 0) {
				int type = Integer.parseInt(map.get("type").toString());
				String title = map.get("name").toString();
				switch (type) {
				case 15:
					// "hit" holds a fully qualified activity class name, loaded by reflection and
					// started directly.
					String hits = map.get("hit").toString();
					try {
						Class c = Class.forName(hits);
						Intent i = new Intent(getBaseContext(), c);
						startActivity(i);
					} catch (ClassNotFoundException e) {
						Toast.makeText(getBaseContext(), "未发现：" + hits, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					InputText(title, map);
					break;
				case 10:
					// Type 10 toggles: with nothing stored it opens the activity named by "hit"
					// (silently doing nothing if the class is missing); with a value stored it
					// writes "" and reloads, so the row shows desc's first label.
					String value = SharedPreferencesHelp.getKey(getBaseContext(), "sys", map.get("key").toString());
					if (value == null || value.length() < 1) {
						String hit = map.get("hit").toString();

						try {
							Class c = Class.forName(hit);
							Intent i = new Intent(getBaseContext(), c);
							startActivity(i);
						} catch (ClassNotFoundException e) {
						}
					} else {
						SharedPreferencesHelp.saveKey(getBaseContext(), "sys", map.get("key").toString(), "");
						InitDate();
					}
					break;
				case 7://写入值为""
					String key1 = map.get("key").toString();
					// Writes "" without reloading, so the row's label changes only on the next
					// InitDate, such as when the screen resumes.
					SharedPreferencesHelp.saveKey(getBaseContext(), "sys", key1, "");
					break;

				case 12:
					String hit = map.get("hit").toString();
					try {
						Class c = Class.forName(hit);
						Intent i = new Intent(getBaseContext(), c);
						startActivity(i);
					} catch (ClassNotFoundException e) {
						Toast.makeText(getBaseContext(), "为发现：" + hit, Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:
					String value1 = SharedPreferencesHelp.getKey(this, "sys", map.get("key").toString());
					int index;
					if (value1 == null) {
						// With nothing stored the first option is preselected.
						index = 0;
					} else {
						index = Integer.parseInt(value1);
					}
					String[] values = map.get("values").toString().split(",");
					createSelectOne(title, values, map, index);
					break;

				case 11://发送短信
					// The message text comes from the "value" attribute, and the MIME type directs
					// the view intent to a messaging app.
					String sms_body = map.get("value").toString();
					Intent intents = new Intent(Intent.ACTION_VIEW);
					intents.putExtra("sms_body", sms_body);
					intents.setType("vnd.android-dir/mms-sms");
					startActivity(intents);
					break;
				case 13:// 拨打电话
					// "hit" holds the number; ACTION_CALL dials at once rather than opening the
					// dialer, and needs the CALL_PHONE permission.
					String phonenumber = map.get("hit").toString();
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phonenumber));
					startActivity(phoneIntent);
					break;
				case 14:// 发送邮件
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("plain/text");
					// desc is the recipient address and the subject is left empty; the chooser
					// lets the user pick the mail app.
					String[] emailReciver = new String[] { map.get("desc").toString() };
					email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					startActivity(Intent.createChooser(email, "请选择邮件发送软件"));

					break;
				default:
					break;
				}
			}
		}
	}

	public void ShowMsg(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Accepts the trimmed text only when its length is strictly between minlength (0 if absent)
	 * and maxlength: with min 0 and max 10, lengths 1 to 9 are saved and reloaded, while 0 or 10
	 * or more get a toast. The dialog closes either way.
	 */
	private void InputText(String title, final Map map) {
		final EditText edit = new EditText(getBaseContext());
		new AlertDialog.Builder(this).setTitle("请输入" + title).setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = edit.getText().toString().trim();
				int max = Integer.parseInt(map.get("maxlength").toString());
				Object minLength = map.get("minlength");
				int min = minLength == null ? 0 : Integer.parseInt(minLength.toString());
				if (value.length() > min && value.length() < max) {
					String key = map.get("key").toString();
					SharedPreferencesHelp.saveKey(getBaseContext(), "sys", key, value + "");
					InitDate();
				} else {
					ShowMsg("长度不合法");
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Single-choice dialog with index preselected; tapping an option saves its position as a
	 * string, e.g. "2", reloads the rows and closes at once, with no confirm button.
	 */
	private void createSelectOne(String title, String[] items, final Map map, int index) {
		new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String key = map.get("key").toString();
				LOG.e(TAG, "key:" + key);
				LOG.e(TAG, "value:" + which);
				SharedPreferencesHelp.saveKey(getBaseContext(), "sys", key, which + "");
				InitDate();
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onResume() {
		// onResume runs after onCreate and again on returning from any launched activity, so both
		// the first load and the refresh happen here.
		InitDate();
		super.onResume();
	}

}
