/*
 * Shows and edits the signed-in user's profile (nickname, sex, balance, phone and avatar), all
 * read from AppSettings when the screen opens. Submitting posts custId, nickname and sex to the
 * change-user-info endpoint. On returnCode "1" it writes the values back to AppSettings and
 * closes. The avatar flow chains activity results: a bottom dialog offers camera or album, and
 * either choice first resets a JPEG named after custId in the app's external "icon" directory. The
 * captured or picked image then goes to the crop action, which writes into that same file, and the
 * crop result is decoded into the avatar view. Logout clears the local database and closes the
 * screen.
 */
package com.belrelor.keepcar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.persistence.DataAccessObject;
import com.belrelor.keepcar.utils.CircleImageView;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action of the image-crop activity started by cropPhoto; the three request codes below tell
	 * onActivityResult which step of the avatar flow returned.
	 */
	private static final String PHOTO_CROP_ACTION = "com.android.camera.action.CROP";
	private static final int TAKE_PHOTO_TAG = 10;
	private static final int PHOTO_CROP_TAG = 11;
	private static final int ALBUM_TAG = 12;
	private TextView title, back, cancel, takePhoto, album;
	private CircleImageView myPhoto;
	private ImageView iv_camera, male, female;
	private EditText call_me;
	private TextView phone, rightButton, account_balance;
	private Button logout;
	/**
	 * Last decoded avatar image; replaced on each decode and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Profile values loaded by initUserInfo; nickName and sex are overwritten from the views by
	 * buildUserInfoParams before each submit.
	 */
	private String custId, nickName, sex, age, phoneNumber, balance;
	private File path;
	private String url;
	/**
	 * Request body rebuilt by buildUserInfoParams and sent by submit.
	 */
	private RequestParams params;
	/**
	 * Uri of the avatar file, set by iconFile. It is the camera's output target, the crop's output
	 * target and, after cropping, the source that is decoded.
	 */
	private Uri iconUri;
	/**
	 * Currently shown photo-source dialog, or null once shutDialog has dismissed it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// initUI must run first, because initUserInfo writes into the views it looks up.
		initUI();
		initUserInfo();
	}

	/**
	 * 加载头像
	 */
	private void loadIcon() {
		// The avatar file is named after custId, so initUserInfo must have loaded custId before
		// this runs.
		path = new File(getExternalFilesDir("icon").getAbsolutePath()
				+ File.separatorChar + custId + ".jpg");
		try {
			// A missing file is created empty, so the exists check below then passes. decodeStream
			// on the empty file returns null, which falls through to the default drawable.
			if (!path.exists()) {
				path.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (path != null && path.exists()) {
			try {
				InputStream in = getContentResolver()
						.openInputStream(Uri.fromFile(path));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap!=null) {
					myPhoto.setImageBitmap(bitmap);
				}else {
					myPhoto.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_myphoto));
				}
				
				// The camera hint icon is hidden whenever a custId is stored, even if the default
				// image is shown.
				if (AppSettings.get(this, "custId") != null) {
					iv_camera.setVisibility(View.INVISIBLE);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			myPhoto.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_myphoto));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myphoto:
			// 弹出窗体选择照片来源
			loadChoosePhotoModeDialog();
			break;
		case R.id.sex_male:
			// The two sex buttons act as an optional single choice, so at most one is selected.
			// Tapping the selected one clears it; tapping the other selects it and clears its
			// partner. For example, with male selected, tapping female gives sex "f" on submit,
			// while tapping male instead leaves no sex.
			if (male.isSelected()) {
				male.setSelected(false);
			} else {
				male.setSelected(true);
				female.setSelected(false);
			}
			break;
		case R.id.sex_female:
			if (female.isSelected()) {
				female.setSelected(false);
			} else {
				female.setSelected(true);
				male.setSelected(false);
			}
			break;
		// Tapping the nickname field shows the cursor that initUserInfo hides and places it at the
		// length of the trimmed text.
		case R.id.call_me:
			// 将光标移动到字符串最后
			call_me.setSelection(call_me.getText().toString().trim().length());
			// 可获得光标焦点
			call_me.setCursorVisible(true);
			break;
		// Opens the local database through DataAccessObject, clears it and closes it again before
		// leaving the screen.
		case R.id.logout:
			DataAccessObject dao = new DataAccessObject();
			dao.open(this);
			dao.clearDatabase();
			dao.close();
			finish();
			break;
		case R.id.left_button:
			finish();
			break;
		case R.id.right_text:
			submit();
			break;
		// Both photo sources first reset the avatar file via iconFile, so iconUri is set before
		// the external activity starts; the dialog is closed right after launching.
		case R.id.take_photo:
			iconFile();//获取指定文件
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri);// 指定拍照后存储位置
			startActivityForResult(openCameraIntent, TAKE_PHOTO_TAG);
			shutDialog();
			break;
		case R.id.album:
			iconFile();//获取指定文件
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(openAlbumIntent, ALBUM_TAG);
			shutDialog();
			break;
		case R.id.cancel:
			shutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交用户信息
	 */
	private void submit() {
		buildUserInfoParams();
		// buildUserInfoParams must run first: it reads the nickname from the field and rebuilds
		// params before the empty-nickname check.
		if (Commons.isNull(nickName)) {
			ToastUtils.showToast(MyInfoActivity.this, R.string.white_nickName);
		} else {
			// The progress dialog is removed first in both callbacks.
			showProgressDialog(R.string.loading);
			url = String.format("%s%s", WebApi.getWebApiPortalUrl(),WebApi.CHANGE_USER_INFO);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					removeDialog();
					ToastUtils.showToast(MyInfoActivity.this, getResources()
							.getString(R.string.data_submit_failure));
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					removeDialog();
					if (Commons.isValidJSON(info.result)) {
						Gson gson = new Gson();
						BaseReturn res = gson.fromJson(info.result, BaseReturn.class);
						// Only returnCode "1" saves and closes; any other code leaves the screen
						// open with no message.
						if ("1".equals(res.returnCode)) {
							saveLocal();
							finish();
						}
					} else {
						ToastUtils.showToast(MyInfoActivity.this,
								getResources().getString(R.string.error_json));
					}
				}
				
				// Stores the submitted nickname and sex plus the age loaded by initUserInfo, so
				// the next opening of this screen shows them.
				private void saveLocal(){
					AppSettings.set(MyInfoActivity.this, "nickName", nickName);
					AppSettings.set(MyInfoActivity.this, "sex", sex);
					AppSettings.set(MyInfoActivity.this, "age", age);
				}
			});
		}
	}

	/**
	 * 封装请求参数
	 */
	private void buildUserInfoParams() {
		// sex becomes "m", "f" or null when neither button is selected. A null sex is left out of
		// the body rather than sent empty.
		nickName = call_me.getText().toString().trim();
		if (male.isSelected()) {
			sex = "m";
		} else if (female.isSelected()) {
			sex = "f";
		} else {
			sex = null;
		}

		// A fresh RequestParams on each call keeps repeated submits from piling up duplicate
		// fields.
		params = new RequestParams();
		params.addBodyParameter("custId", custId);
		params.addBodyParameter("nickName", nickName);// 名字
		if (!TextUtils.isEmpty(sex)) {
			params.addBodyParameter("sex", sex);
		}
	}

	/**
	 * 获取文件
	 */
	private void iconFile() {
		// 以custId命名的头像文件，先删除旧文件再新建
		File path = new File(getExternalFilesDir("icon").getAbsolutePath()
				+ File.separatorChar + custId + ".jpg");
		// Deleting and recreating the file leaves an empty file at a fixed path for the camera and
		// crop activities to write into.
		try {
			if (path.exists()) {
				path.delete();
			}
			path.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		iconUri = Uri.fromFile(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless the user confirmed and external storage is mounted, since the
		// avatar file lives there.
		if ((resultCode == RESULT_OK)
				&& (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED))) {
			try {
				// Camera output is already in the avatar file, so the crop both reads and writes
				// the same iconUri.
				if (requestCode == TAKE_PHOTO_TAG) {// 如果是照相
					cropPhoto(iconUri);
					iv_camera.setVisibility(View.INVISIBLE);// 隐藏相机图标
				} else if (requestCode == PHOTO_CROP_TAG) {// 如果是裁剪后的图片
					InputStream in = getContentResolver().openInputStream(iconUri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();

					myPhoto.setImageBitmap(bitmap);// 在控件上显示图片

					iv_camera.setVisibility(View.INVISIBLE);// 隐藏相机图标
				} else if (requestCode == ALBUM_TAG) {
					cropPhoto(data.getData());// 从相册中获取图片后进行裁剪

				}
			} catch (Exception e) {
				// Any failure in the chain, including a null data intent, ends in the failed
				// toast.
				e.printStackTrace();
				ToastUtils.showToast(this, R.string.failed);
			}
		}
	}

	/**
	 * 裁剪选中的图片
	 */
	private void cropPhoto(Uri uri) {
		// Asks for a square 1:1 crop scaled to 150 by 150 pixels in JPEG, with EXTRA_OUTPUT set to
		// iconUri; the result returns under PHOTO_CROP_TAG.
		Intent intent = new Intent(PHOTO_CROP_ACTION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 返回图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri);// 指定裁剪后放置的位置
		startActivityForResult(intent, PHOTO_CROP_TAG);
	}

	/**
	 * 选择图片来源窗体
	 */
	private void loadChoosePhotoModeDialog() {
		// Dismisses any earlier dialog first, so only one is open and the dialog field refers to
		// the one shown.
		shutDialog();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_choose_photo_mode, null, false);
		dialog = new Dialog(MyInfoActivity.this, R.style.Custom_dialog);
		dialog.setContentView(view);
		// 标题居中，隐藏左侧按钮
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.choose_photo_mode));
		// Centers the title in its RelativeLayout with 20-pixel top and bottom margins; the left
		// button is hidden because the dialog has its own cancel item.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParam.setMargins(0, 20, 0, 20);
		title.setLayoutParams(layoutParam);
		TextView left_button = (TextView) view.findViewById(R.id.left_button);
		left_button.setVisibility(View.GONE);
		album = (TextView) view.findViewById(R.id.album);
		takePhoto = (TextView) view.findViewById(R.id.take_photo);
		cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		album.setOnClickListener(this);

		// The dialog window is stretched to the screen width and anchored to the bottom, using the
		// Dialog_style animation.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);
		dialog.show();
	}

	/**
	 * 关闭窗体
	 */
	private void shutDialog() {
		// Skipped while the activity is finishing; dialog is cleared only when it was showing.
		if (!MyInfoActivity.this.isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the avatar bitmap's pixel memory; the isRecycled check avoids recycling it twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 初始化本地存储的用户信息
	 */
	private void initUserInfo() {
		custId = AppSettings.get(this, "custId");
		nickName = AppSettings.get(this, "nickName");
		sex = AppSettings.get(this, "sex");
		age = AppSettings.get(this, "age");
		balance = AppSettings.get(this, "balance");

		phoneNumber = AppSettings.get(this, "mobile");
		if (!Commons.isNull(nickName)) {
			call_me.setText(nickName);
		}
		// Only "m" or "f" select a button; any other stored value leaves both unselected.
		if (!TextUtils.isEmpty(sex)) {
			if ("m".equals(sex)) {
				male.setSelected(true);
			} else if ("f".equals(sex)) {
				female.setSelected(true);
			}
		}
		// A missing balance shows the zero string. Both branches render "¥ " plus the amount plus
		// the yuan string; for example, balance "12.5" gives "¥ 12.5" followed by the yuan text.
		if (Commons.isNull(balance)) {
			account_balance.setText("¥ "+getResources().getString(R.string.zero)
					+ getResources().getString(R.string.yuan));
		} else {
			account_balance
					.setText("¥ "+balance + getResources().getString(R.string.yuan));
		}
	
		// The cursor stays hidden until the field is tapped.
		call_me.setCursorVisible(false);
		phone.setText(phoneNumber);
		// loadIcon runs last because it needs custId.
		loadIcon();
	}
	
	private void initUI() {
		title = (TextView) findViewById(R.id.title_text);
		rightButton = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		myPhoto = (CircleImageView) findViewById(R.id.myphoto);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		call_me = (EditText) findViewById(R.id.call_me);
		male = (ImageView) findViewById(R.id.sex_male);
		female = (ImageView) findViewById(R.id.sex_female);
		account_balance = (TextView) findViewById(R.id.tv_balance);
		phone = (TextView) findViewById(R.id.phone);
		logout = (Button) findViewById(R.id.logout);

		rightButton.setText(getResources().getString(R.string.submit));
		title.setCompoundDrawables(null, null, null, null);
		title.setText(getResources().getString(R.string.title_myinfo));

		myPhoto.setOnClickListener(this);
		back.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		call_me.setOnClickListener(this);
		// Taps on the balance reach onClick's default branch and do nothing.
		account_balance.setOnClickListener(this);
		logout.setOnClickListener(this);
		male.setOnClickListener(this);
		female.setOnClickListener(this);
	}
}
