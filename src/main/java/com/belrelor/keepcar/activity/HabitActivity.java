/*
 * Collects a profile (nickname and sex) and exactly two preferred car parts for washing, and posts
 * them for the stored customer. onCreate restores saved values from AppSettings into the widgets
 * and into status, a map from grid position to a selected flag that it shares with HabitAdapter.
 * onItemClick toggles entries in that map while count tracks how many are selected. submit checks
 * the inputs, turns the two selected positions into part names from carParts and posts them. On
 * success the values sent are written back to AppSettings so the next opening can restore them.
 */
package com.belrelor.keepcar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.HabitAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.persistence.AppSettings;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HabitActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private String[] carParts;
	/**
	 * Keys are grid positions 0 to 5, which match indexes into carParts because the grid items are
	 * built from that array in order; this same map object is handed to HabitAdapter.
	 */
	private HashMap<Integer, Boolean> status = new HashMap<>();
	/**
	 * Number of true entries in status; onItemClick lets no tap raise it past two.
	 */
	private int count = 0;
	private TextView back, title, submit, knowYou;
	private EditText tv_nickName;
	private ImageView sex_male, sex_female;
	private CircleImageView photo;
	private Bitmap bitmap;
	private String url, nickName, sex, washFavorite;
	private RequestParams params;
	/**
	 * Part names picked in submit; the success callback joins them with a comma into the saved
	 * washFavorite.
	 */
	private String washFavOne, washFavTwo;
	/**
	 * Which favourite slot submit fills next: 1 before any, 2 after the first, 3 after both; reset
	 * to 1 at the end of every submit attempt that passes the nickname and sex checks.
	 */
	private int nextFavSlot = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit);

		RelativeLayout rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		RelativeLayout rl_call_me = (RelativeLayout) findViewById(R.id.rl_call_me);
		RelativeLayout rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		title = (TextView) findViewById(R.id.title_text);
		knowYou = (TextView) findViewById(R.id.know_you);
		submit = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		photo = (CircleImageView) findViewById(R.id.photo);
		tv_nickName = (EditText) findViewById(R.id.tv_nickName);
		sex_male = (ImageView) findViewById(R.id.sex_male);
		sex_female = (ImageView) findViewById(R.id.sex_female);

		// 第一次就不隐藏
		if ("isFirst_habit".equals(AppSettings.get(this, "isFirst_habit"))
				|| !TextUtils.isEmpty(AppSettings.get(this, "nickName"))) {
			rl_photo.setVisibility(View.GONE);
			rl_call_me.setVisibility(View.GONE);
			rl_sex.setVisibility(View.GONE);
		}

		// Saved profile values are restored only when a customer id is stored; washFavorite is
		// read only when a nickname exists, so without one no parts start selected.
		if (AppSettings.get(this, "custId") != null) {
			loadIcon();

			if (TextUtils.isEmpty(AppSettings.get(this, "nickName"))) {
				tv_nickName
						.setHint(getResources().getString(R.string.input_nick_name));
			} else {
				tv_nickName.setText(AppSettings.get(this, "nickName"));
				if ("f".equals(AppSettings.get(this, "sex"))) {
					sex_female.setSelected(true);
				} else if ("m".equals(AppSettings.get(this, "sex"))) {
					sex_male.setSelected(true);
				}
				washFavorite = AppSettings.get(this, "washFavorite");
			}
		}

		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.title_habit);
		knowYou.setText(R.string.most_know_you);
		submit.setText(R.string.submit);

		// 性别
		sex_male.setOnClickListener(this);
		sex_female.setOnClickListener(this);

		// 发送
		submit.setOnClickListener(this);
		// 返回
		back.setOnClickListener(this);
		carParts = getResources().getStringArray(R.array.car_parts);
		ArrayList<String> item = new ArrayList<String>();
		for (int i = 0; i < carParts.length; i++) {
			item.add(carParts[i]);
		}
		// Every position from 0 to 5 is given false first, so status.get never returns null for
		// these positions when onItemClick unboxes it.
		status.put(0, false);
		status.put(1, false);
		status.put(2, false);
		status.put(3, false);
		status.put(4, false);
		status.put(5, false);
		// Saved preferences are a comma-separated list matched against the habit_* strings; for
		// example "A,B", where A equals habit_tire and B equals habit_glass, marks positions 0 and
		// 4 and leaves count at 2. Entries that match none of them are ignored.
		if (!TextUtils.isEmpty(washFavorite)) {
			String[] washFavorites = washFavorite.split(",");
			for (int i = 0; i < washFavorites.length; i++) {
				if (getResources().getString(R.string.habit_tire).equals(
						washFavorites[i])) {
					status.put(0, true);
					count++;
				} else if (getResources().getString(R.string.habit_wiper_tank)
						.equals(washFavorites[i])) {
					status.put(1, true);
					count++;
				} else if (getResources().getString(
						R.string.habit_rearview_mirror).equals(
						washFavorites[i])) {
					status.put(2, true);
					count++;
				} else if (getResources().getString(R.string.habit_trunk)
						.equals(washFavorites[i])) {
					status.put(3, true);
					count++;
				} else if (getResources().getString(R.string.habit_glass)
						.equals(washFavorites[i])) {
					status.put(4, true);
					count++;
				} else if (getResources().getString(R.string.habit_foot_pad)
						.equals(washFavorites[i])) {
					status.put(5, true);
					count++;
				}
			}
		}
		GridView habitGridView = (GridView) findViewById(R.id.habit);
		habitGridView.setAdapter(new HabitAdapter(HabitActivity.this, item,
				status));
		habitGridView.setOnItemClickListener(this);

	}

	private void loadIcon() {
		String custId = AppSettings.get(this, "custId");

		// Avatar path is <external files>/icon/<custId>.jpg; getExternalFilesDir returns null
		// when storage is unavailable, and the layout's picture stays.
		if (getExternalFilesDir("icon") == null) {
			return;
		}
		File path = new File(getExternalFilesDir("icon").getAbsolutePath()
				+ File.separatorChar + custId + ".jpg");
		// A missing avatar file is created empty; decoding an empty file gives a null bitmap,
		// which falls through to the default picture below.
		try {
			if (!path.exists()) {
				path.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (path.exists()) {
			try {

				InputStream in = getContentResolver().openInputStream(
						Uri.fromFile(path));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

				if (bitmap != null) {
					photo.setImageBitmap(bitmap);
				} else {
					photo.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_myphoto));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Reached when the file still does not exist after the create attempt, so the default
			// picture is shown.
			photo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_myphoto));
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position,
			long id) {
		int index = position;
		// Below two selections a tap toggles the cell; at two, only a selected cell reacts, and it
		// is cleared. For example, with positions 1 and 3 selected, tapping 2 does nothing, while
		// tapping 3 clears it and drops count to 1.
		if (count < 2) {
			if (!status.get(index)) {
				((TextView) v)
						.setBackgroundResource(R.drawable.ic_wash_preference_select);
				((TextView) v).setTextColor(Color.WHITE);
				status.put(index, true);
				count++;
			} else {
				((TextView) v)
						.setBackgroundResource(R.drawable.ic_wash_preference_default);
				((TextView) v).setTextColor(Color.BLACK);

				status.put(index, false);
				count--;
			}
		} else {
			if (status.get(index)) {
				((TextView) v)
						.setBackgroundResource(R.drawable.ic_wash_preference_default);
				((TextView) v).setTextColor(Color.BLACK);
				status.put(index, false);
				count--;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.right_text:
			submit();
			break;
		case R.id.sex_male:
			// Tapping the selected sex icon clears it; tapping the unselected one selects it and
			// clears the other, so at most one is ever selected.
			if (sex_male.isSelected()) {
				sex_male.setSelected(false);
			} else {
				sex_male.setSelected(true);
				sex_female.setSelected(false);
			}
			break;
		case R.id.sex_female:
			if (sex_female.isSelected()) {
				sex_female.setSelected(false);
			} else {
				sex_female.setSelected(true);
				sex_male.setSelected(false);
			}
			break;
		default:
			break;
		}
	}

	private void submit() {

		if (TextUtils.isEmpty(tv_nickName.getText().toString().trim())) {
			ToastUtils.showToast(this, getString(R.string.input_nick_name));
			return;
		} else {
			nickName = tv_nickName.getText().toString().trim();
		}
		// sex becomes "m" or "f", the same codes onCreate reads back from AppSettings.
		if (sex_male.isSelected()) {
			sex = "m";
		} else if (sex_female.isSelected()) {
			sex = "f";
		} else {
			sex = null;
		}

		if (sex == null) {
			ToastUtils.showToast(this, getString(R.string.input_sex));
			return;
		}
		// Each attempt builds its own params, so a refused attempt leaves nothing in the next one.
		params = new RequestParams();
		params.addBodyParameter("custId", AppSettings.get(this, "custId"));
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("sex", sex);
		Set<Integer> keySet = status.keySet();
		// The first true entry found goes to washFavOne and the second to washFavTwo; once
		// nextFavSlot reaches 3 neither branch matches, so any further true entry is skipped.
		for (Integer key : keySet) {
			Boolean value = status.get(key);
			if (value && nextFavSlot == 1) {
				++nextFavSlot;
				params.addBodyParameter("washFavOne", carParts[key]);
				washFavOne = carParts[key];
			} else if (value && nextFavSlot == 2) {
				params.addBodyParameter("washFavTwo", carParts[key]);
				washFavTwo = carParts[key];
				++nextFavSlot;
			} else {
				continue;
			}
		}
		// Fewer than two selections leaves nextFavSlot below 3; the request is refused with a toast.
		if (nextFavSlot != 3) {
			nextFavSlot = 1;
			ToastUtils.showToast(this, getString(R.string.choose_two_name));
			return;
		}
		// Reset before sending so the next attempt starts filling from slot 1 again.
		nextFavSlot = 1;
		submit.setClickable(false);
		showProgressDialog(R.string.loading);
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.HABIT);
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						submit.setClickable(true);
						removeDialog();
						ToastUtils.showToast(HabitActivity.this,
								R.string.failed);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						removeDialog();
						if (Commons.isValidJSON(responseInfo.result)) {
							Gson gson = new Gson();
							BaseReturn result = gson.fromJson(responseInfo.result,
									BaseReturn.class);
							// On return code "1" the values captured in submit, not the live
							// widgets, are saved, and isFirst_habit is set so onCreate hides the
							// profile rows next time; the button stays disabled because the screen
							// is finishing.
							if ("1".equals(result.returnCode)) {
								AppSettings.set(HabitActivity.this, "nickName",
										nickName);
								AppSettings.set(HabitActivity.this, "sex", sex);
								AppSettings.set(HabitActivity.this,
										"washFavorite", washFavOne + ","
												+ washFavTwo);
								AppSettings.set(HabitActivity.this,
										"isFirst_habit", "isFirst_habit");
								HabitActivity.this.finish();
							} else {
								submit.setClickable(true);
								ToastUtils.showToast(HabitActivity.this,
										R.string.data_submit_failure);
							}
						} else {
							submit.setClickable(true);
							ToastUtils.showToast(HabitActivity.this,
									R.string.data_submit_failure);
						}

					}
				});

	}

}
