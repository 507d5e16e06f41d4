/*
 * Posts a photo with a short description. On a fresh start it opens the camera (type 1) or a photo
 * picker (any other type) with output going to a timestamped file; the result is decoded into a
 * preview, and the file path is stored as the preview's tag. A text watcher caps the description
 * at 140 characters. Send validates the length, then a pool thread uploads text and file as a
 * multipart post, and the reply returns through mHandler, where success closes the screen.
 * tempPhotoUri is saved across recreation so a camera or picker result still finds its file, and a
 * cancelled pick closes the screen.
 */
package com.bradavo.news.ui.poto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.base.net.HttpHelp;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.Analyze;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritePotoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = WritePotoActivity.class.getName();
	int mTitle_bar_color = -1;
	ImageView mAttImage;
	EditText mComment_conent;
	/**
	 * Set by getTempImageFile before the camera or picker opens; onActivityResult, setAttBitmap
	 * and onSaveInstanceState all read it.
	 */
	Uri tempPhotoUri;
	private static final int MAXLENGTH = 140;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_writepoto);
		// recreated (e.g. rotated): the file the camera or picker writes to comes back
		if (savedInstanceState != null) {
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}
		initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}

	@SuppressLint("NewApi")
	private void initView() {
		mAttImage = (ImageView) findViewById(R.id.att);
		mComment_conent = (EditText) findViewById(R.id.comment_conent);
		mComment_conent.addTextChangedListener(mTextWatcher);
		this.mTitle_bar_color = this.getIntent().getIntExtra("titlebg", -1);
		if (this.mTitle_bar_color != -1) {
			findViewById(R.id.top_title).setBackgroundColor(mTitle_bar_color);
			mAttImage.setBackgroundColor(mTitle_bar_color);
		}
		// Without a "type" extra this is 2, which opens the picker.
		int type = getIntent().getIntExtra("type", 2);
		if (tempPhotoUri != null) {
			// recreated: the camera or picker was opened already; show what it wrote so far
			setAttBitmap(decodeUriAsBitmap(tempPhotoUri));
			return;
		}
		switch (type) {
		case 1:{	
			// With no storage card a message is shown and the screen stays open with no photo
			// attached.
			if (AndroidHelp.CheckSdcard()) {
				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				it.putExtra(MediaStore.EXTRA_OUTPUT,
						getTempImageFile());
				startActivityForResult(it,
						CAT_CODE);
			} else {
				showMsg("未发现存储卡");
			}
		}
			break;
		default:
			if (AndroidHelp.CheckSdcard()) {
				Intent intent = IntentManager.onePhotoIntent(
						getTempImageFile(), 600, 450);
				startActivityForResult(intent, IMAGE_CODE);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			} else {
				showMsg("未发现存储卡");
			}
			break;
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			int size = s.length();
			// Example: 37 characters shows the counter "37/140".
			if (size<=MAXLENGTH) {
				((TextView) UIS.findViewById(WritePotoActivity.this,  R.id.content_size)).setText(s.length() + "/" + MAXLENGTH);
			}else {
				// cut the text back when it runs over the limit
				int selEndIndex = mComment_conent.getText().toString().length();
				// for any length n over 140, delete(140, n) leaves the first 140. setText runs this
				// watcher again, which then takes the counter branch.
				s.delete(MAXLENGTH, selEndIndex);
				mComment_conent.setText(s);
				// This puts the cursor at index 139, just before the last of the 140 kept
				// characters.
				mComment_conent.setSelection(MAXLENGTH - 1);
			}
		}
	};
	private Uri getTempImageFile() {
		// The file name is the current time in milliseconds, under the external storage "Android"
		// folder.
		String filename = System.currentTimeMillis() + ".jpg";
		tempPhotoUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/Android/", filename));
		return tempPhotoUri;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.send:
			if (CheckDate()) {
				showLoading(findViewById(R.id.root));
				// The upload runs on a pool thread; its reply returns to the main thread through
				// mHandler, which hides this loading view.
				NetThreadPool.getEntity().execute(mSendDate);
			}
			break;
		}

	}

	protected void setData(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 0) {
				String msg = map.get("msg").toString();
				showMsg(msg);
				exitActivity();
			} else {
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}

	private boolean CheckDate() {
		boolean flag = true;
		String content = mComment_conent.getText().toString();
		// This accepts only lengths 3 to 139. For example, "hi" (2) fails and so does a text of
		// exactly 140.
		if (content.length() <= 2 || content.length() >= 140) {
			flag = false;
			mComment_conent.setError("输入类容长度不合法");
		}
		return flag;
	}

	private Runnable mSendDate = new Runnable() {

		@Override
		public void run() {
			String content = mComment_conent.getText().toString();
			// only setAttBitmap sets this tag, and only after a bitmap decoded. Without it no
			// photo is sent, and the server's reply says so.
			Object attpath = mAttImage.getTag();
			List<File> list = new ArrayList<File>(1);
			if (attpath != null) {
				list.add(new File(attpath.toString()));
			}
			Map<String, String> map = new HashMap<String, String>(6);
			// "user_id" is added only when a non-empty id is stored. "tu" is always present, empty
			// when no user is stored, and "tp" repeats the device id.
			String user_id = UserMode.getValueByKey(getBaseContext(), "user_id");
			if (user_id!=null&&!"".equals(user_id)) {
				map.put("user_id", UserMode.getValueByKey(getBaseContext(),"user_id"));
			}
			map.put("phone_id", AndroidHelp.getDeviceID(getBaseContext()));
			map.put("photo_desc", content);
			map.put("tu",UserMode.getValueByKey(getBaseContext(), "user_id")==null?"":UserMode.getValueByKey(getBaseContext(), "user_id"));
			map.put("tp", AndroidHelp.getDeviceID(getBaseContext()));
			map.put("ty", "android");
			Map result_map = null;
			String result = null;
			try {
				 result = HttpHelp
						.post("http://news.example/micro/sendPhoto.php", list, "photo_atta[]", map);
				result_map = Analyze.AnalyzeResult(result);
			} catch (IOException e) {
			} finally {
				Message.obtain(mHandler, HTTP_CODE,result_map).sendToTarget();
			}
		}
	};

	@SuppressLint("NewApi")
	private void exitActivity() {
		this.finish();
		overridePendingTransition(R.anim.roll, R.anim.roll_down);
	}
	
	private static final int IMAGE_CODE = 2001;
	private static final int CAT_CODE = 2002;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Any result other than OK closes the screen after a toast, whichever request it answers.
		 if (resultCode == Activity.RESULT_OK){
		switch (requestCode) {
		case IMAGE_CODE:
		case CAT_CODE:
			if(tempPhotoUri==null){
				 showMsg("未知异常");
			}else{
			Bitmap image_bitmap = decodeUriAsBitmap(tempPhotoUri);
			setAttBitmap(image_bitmap);
			}
			break;
		default:
			break;
		}
		 }else {
			Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
			exitActivity();
		}
	}
	
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// the size first, then a decode sampled down by powers of two while both sides stay at
			// least the picker's 600x450 (a 4000x3000 camera photo shows as 1000x750; the file
			// itself is what is uploaded). Returns null if the file is missing or is not an image.
			o.inJustDecodeBounds = true;
			InputStream in = this.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			o.inSampleSize = 1;
			// Example: for 4000x3000 the loop doubles to 2 (2000x1500) and then to 4 (1000x750),
			// and stops there because 4000/8 is 500, below 600.
			while (o.outWidth / (o.inSampleSize * 2) >= 600 && o.outHeight / (o.inSampleSize * 2) >= 450) {
				o.inSampleSize *= 2;
			}
			o.inJustDecodeBounds = false;
			in = this.getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(in, null, o);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	private static final int HTTP_CODE = 8000;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_CODE:
				hiddenLoading();
				Map map = (Map) msg.obj;
				setData(map);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void setAttBitmap(Bitmap bitmap) {
		// tempPhotoUri must be non-null here, or this log line throws.
		LOG.e(TAG, tempPhotoUri.toString());
		if (bitmap != null) {
			String path = tempPhotoUri.toString().substring(
					tempPhotoUri.toString().indexOf(":")+1);
			LOG.e(TAG, tempPhotoUri.toString());
			mAttImage.setImageBitmap(bitmap);
			mAttImage.setTag(path);
		}
	}
}
