/*
 * Collects a detailed address to go with an address name passed in the launching intent. It posts
 * that address with the stored coordinates and customer id, and on success saves it locally and
 * closes the screen. onCreate wires the views and reads the "intent_name" and "pageMark" extras.
 * onClick on the complete button checks the input and builds the request, which addAddress sends;
 * its callback chooses the next step from the server's return code and pageMark. The complete
 * button cannot be clicked while a request is running and becomes clickable again in both
 * callbacks.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.HttpResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DetailedAddressActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * address shows the name from the intent; text_state is the yes/no label that follows the
	 * isUpDown toggle.
	 */
	private TextView title, back, right, address, text_state;
	private ToggleButton isUpDown;
	/**
	 * name is the "intent_name" extra and is what gets saved as "address" on success; pageMark
	 * decides where to go after a successful save.
	 */
	private String name, pageMark;
	/**
	 * Assigned in addAddress before sending so that onStart can log it.
	 */
	private String url;
	private EditText editDetailAddress;
	private LinearLayout detailedAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_address);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		right = (TextView) findViewById(R.id.right_text);
		address = (TextView) findViewById(R.id.address);
		text_state = (TextView) findViewById(R.id.text_state);
		isUpDown = (ToggleButton) findViewById(R.id.updown);
		editDetailAddress = (EditText) findViewById(R.id.edit_detail_address);
		detailedAddress = (LinearLayout) findViewById(R.id.detailed_address);
		// Replaces the title's layout params to centre it in its RelativeLayout parent; setMargins
		// takes pixels, so the 20 top and bottom margins are not scaled for screen density.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParam.setMargins(0, 20, 0, 20);
		title.setLayoutParams(layoutParam);
		title.setText(R.string.title_detailed_address);
		right.setText(R.string.complete);
		// Starts on the "no" label; onCheckedChanged keeps it in step with the toggle from then
		// on.
		text_state.setText(R.string.no);
		right.setOnClickListener(this);
		back.setVisibility(View.GONE);

		detailedAddress.setOnClickListener(this);
		editDetailAddress.setOnFocusChangeListener(this);

		isUpDown.setOnCheckedChangeListener(this);
		name = getIntent().getStringExtra("intent_name");
		pageMark = getIntent().getStringExtra("pageMark");
		address.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			// The address line and the detail text must both be non-empty; if either is empty only
			// a toast is shown and nothing is sent.
			if (!TextUtils.isEmpty(address.getText().toString())
					&& !TextUtils
					.isEmpty(editDetailAddress.getText().toString())) {
				// Blocks repeated taps until one of addAddress's callbacks makes the button
				// clickable again.
				right.setClickable(false);
				showProgressDialog(R.string.loading);
				String custId = AppSettings.get(this, "custId");
				RequestParams params = new RequestParams();
				params.addBodyParameter("lng",
						AppSettings.get(getApplicationContext(), "longitude"));
				params.addBodyParameter("lat",
						AppSettings.get(getApplicationContext(), "latitude"));
				params.addBodyParameter("custId", custId);
				params.addBodyParameter("selectAddress", address.getText()
						.toString());
				params.addBodyParameter("addressDetail", editDetailAddress
						.getText().toString());
				// Sent as "true" or "false" by String.valueOf, whereas the local copy saved after
				// success uses "1" or "0".
				params.addBodyParameter("isUpDown",
						String.valueOf(isUpDown.isChecked()));
				addAddress(params);
			} else {
				Toast.makeText(this, R.string.submit_address,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.detailed_address:
			// Opens the address chooser with a marker extra and keeps this screen on the stack,
			// unlike the left_button case, which finishes.
			Intent intent1 = new Intent(this, ChooseAddressActivity.class);
			intent1.putExtra("detailed_address", "detailed_address");
			startActivity(intent1);
			break;
		case R.id.left_button:
			Intent intent = new Intent(this, ChooseAddressActivity.class);
			startActivity(intent);
			finish();
			break;

		}

	}

	private void addAddress(RequestParams params) {
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.ADDADDRESS);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						AppProfile.developmentLog("Exec http post request: %s",
								url);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						removeDialog();
						right.setClickable(true);
						AppProfile.developmentLog("exception: \n"
								+ e);
						Toast.makeText(DetailedAddressActivity.this,
								R.string.failed, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						removeDialog();
						right.setClickable(true);
						String result = responseInfo.result;
						// A null or non-JSON body only dismisses the dialog and re-enables the
						// button, with no toast.
						if (result != null && Commons.isValidJSON(result)) {
							Gson gson = new Gson();
							HttpResult httpResult = gson.fromJson(result,
									HttpResult.class);
							int returnCode = Integer
									.valueOf(httpResult.returnCode);
							// Return code 1 means success: the chosen address is cached in
							// AppSettings with addrId cleared to an empty string. Any other code
							// shows a failure toast and keeps the screen open so the user can
							// retry.
							if (returnCode == 1) {

								AppSettings.set(DetailedAddressActivity.this
										.getApplicationContext(), "addrId", "");
								AppSettings.set(DetailedAddressActivity.this
										.getApplicationContext(), "address",
										name);
								AppSettings.set(
										DetailedAddressActivity.this
												.getApplicationContext(),
										"addressDetail",
										editDetailAddress.getText().toString());
								AppSettings.set(
										DetailedAddressActivity.this
												.getApplicationContext(),
										"isUpDown",
										isUpDown.isChecked() ? "1" : "0");
								// Only pageMark "order" starts AddOrderActivity; "commonaddress"
								// and any other value, null included, fall straight through to
								// finish.
								if ("order"
										.equals(pageMark)) {
									Intent intent = new Intent(
											DetailedAddressActivity.this
													.getApplicationContext(),
											AddOrderActivity.class);
									DetailedAddressActivity.this
											.startActivity(intent);
								} else if ("commonaddress"
										.equals(pageMark)) {

								}
								finish();
							} else {
								Toast.makeText(DetailedAddressActivity.this
										.getApplicationContext(),
										R.string.data_submit_failure,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.edit_detail_address:
			EditText editText = (EditText) v;
			// The hint is kept in the view's tag while the field has focus, so the field shows no
			// hint, and is put back from the tag when focus is lost; the tag is filled only on
			// focus gain, so restoring depends on a gain having come first.
			if (hasFocus) {
				// 获得焦点
				String hint = editText.getHint().toString();
				editText.setTag(hint);
				editText.setHint(""); // 设置为空
			} else {
				// 失去焦点
				String hint = editText.getTag().toString();
				editText.setHint(hint);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			text_state.setText(R.string.yes);
		} else {
			text_state.setText(R.string.no);
		}

	}
}
