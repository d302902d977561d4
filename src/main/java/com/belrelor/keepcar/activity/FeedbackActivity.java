/*
 * Lets a user send a feedback message and a contact number to the server. initUi wires the title
 * bar buttons to onClick, which checks both fields and builds the request. submit posts it and
 * closes the screen on a return code of "1". The send button is disabled while the request runs
 * and re-enabled on every failure path.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.CheckLogin;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FeedbackActivity extends BaseActivity {
	private TextView et_contact;
	private TextView et_content;
	private TextView send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initUi();
	}

	private void initUi() {
		TextView back = (TextView) findViewById(R.id.left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		send = (TextView) findViewById(R.id.right_text);
		et_content = (TextView) findViewById(R.id.et_content);
		et_contact = (TextView) findViewById(R.id.et_contact);
		// 标题栏
		title.setCompoundDrawables(null, null, null, null);
		title.setText(getResources().getString(R.string.feedback));
		// 发送按钮
		send.setText(getResources().getString(R.string.feed_back_send));

		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.right_text:
			String msg = et_content.getText().toString().trim();
			String contact = et_contact.getText().toString().trim();
			// Content is checked before contact, so when both are empty only the content toast
			// appears; both values are trimmed first, so surrounding spaces are never sent.
			if (Commons.isNull(msg)) {
				Toast.makeText(FeedbackActivity.this,
						R.string.submit_content_null_toast, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (Commons.isNull(contact)) {
				Toast.makeText(FeedbackActivity.this,
						R.string.submit_contact_null_toast, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", contact);
			params.addBodyParameter("msg", msg);
			params.addBodyParameter("source", "Android");
			// custId is attached only when CheckLogin reports a login, so feedback from a user who
			// is not logged in is sent without it.
			if (CheckLogin.isLogin(this)) {
				params.addBodyParameter("custId",
						AppSettings.get(FeedbackActivity.this, "custId"));
			}
			submit(params);
			break;

		default:
			break;
		}
	}

	private void submit(RequestParams params) {
		showProgressDialog(R.string.loading);
		send.setClickable(false);
		String url = WebApi.getWebApiPortalUrl() + WebApi.FEED_BACK;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						removeDialog();
						send.setClickable(true);
						Toast.makeText(FeedbackActivity.this,
								R.string.data_submit_failure, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						removeDialog();
						// A body that is not valid JSON is handled like a rejected submission: the
						// button is re-enabled and a failure toast is shown.
						if (Commons.isValidJSON(responseInfo.result)) {
							Gson gson = new Gson();
							BaseReturn result = gson.fromJson(responseInfo.result,
									BaseReturn.class);
							// Comparing from the "1" literal means a missing returnCode cannot
							// throw and counts as a failure; on success the button stays disabled
							// because the screen is finishing.
							if ("1".equals(result.returnCode)) {
								finish();
								Toast.makeText(FeedbackActivity.this,
										R.string.submit_success_toast,
										Toast.LENGTH_SHORT).show();
							} else {
								send.setClickable(true);
								Toast.makeText(FeedbackActivity.this,
										R.string.data_submit_failure,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							send.setClickable(true);
							Toast.makeText(FeedbackActivity.this,
									R.string.data_submit_failure,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
