/*
 * A settings screen for push reminders: one master switch and seven per-type switches. Each switch
 * is stored as a boolean in AppSettings under its own key, and SetJPush.SetJPush is called after
 * any change. Turning the master switch off saves all seven states and hides their group; turning
 * it on reads them back and shows the group. The master listener and the per-type listener both
 * write to the same keys, so key names must stay the same across readState2Local, saveState2Local
 * and onCheckedChanged.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.SetJPush;
import com.belrelor.keepcar.persistence.AppSettings;

public class RemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView title;

	/** 总开关 */
	private ToggleButton total_remind;

	/** 订单提醒总布局 */
	private LinearLayout remind_item;

	/** 消费者确认提醒开关 */
	private ToggleButton consumer_confirm;

	/** 退款成功提醒开关 */
	private ToggleButton refund_success;

	/** 消费券提醒开关 */
	private ToggleButton consumption_coupon;

	/** 洗车提醒开关 */
	private ToggleButton sunny_remind;

	/** 技师服务状态提醒开关 */
	private ToggleButton technician_service_status;

	/** 多工天不洗车提醒开关 */
	private ToggleButton days_not_wash;

	/** 限行尾号提醒开关 */
	private ToggleButton limit_number_wash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		initTitle();
		initUI();
	}

	private void initUI() {
		total_remind = (ToggleButton) findViewById(R.id.total_remind);
		remind_item = (LinearLayout) findViewById(R.id.remind_item);
		consumer_confirm = (ToggleButton) findViewById(R.id.consumer_confirm);
		refund_success = (ToggleButton) findViewById(R.id.refund_success);
		consumption_coupon = (ToggleButton) findViewById(R.id.consumption_coupon);
		sunny_remind = (ToggleButton) findViewById(R.id.sunny_remind);
		technician_service_status = (ToggleButton) findViewById(R.id.technician_service_status);
		days_not_wash = (ToggleButton) findViewById(R.id.days_not_wash);
		limit_number_wash = (ToggleButton) findViewById(R.id.limit_number_wash);

		// 初始化总开关和具体开关的状态
		if (AppSettings.getBooleanValue(this,"totalRemind")) {
			// This runs before any listener is attached, so restoring the saved states neither
			// writes settings nor calls SetJPush.
			total_remind.setChecked(true);
			readState2Local();
			remind_item.setVisibility(View.VISIBLE);
		}
		// 总开关事件
		total_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When the master switch turns on, readState2Local may change switches whose
				// listeners are already set. Each changed switch then fires onCheckedChanged,
				// which writes the same value back and calls SetJPush.
				if (isChecked) {
					remind_item.setVisibility(View.VISIBLE);
					remind_item.setEnabled(true);
					readState2Local();
					AppSettings.set(RemindActivity.this, "totalRemind", true);
				} else {
					remind_item.setVisibility(View.INVISIBLE);
					remind_item.setEnabled(false);
					// The seven states are saved before the master flag is cleared, so switching
					// back on restores them as they were.
					saveState2Local();
					AppSettings.set(RemindActivity.this, "totalRemind", false);
				}

				// 设置推送状态
				SetJPush.SetJPush(RemindActivity.this);
			}
		});
		consumer_confirm.setOnCheckedChangeListener(this);
		refund_success.setOnCheckedChangeListener(this);
		consumption_coupon.setOnCheckedChangeListener(this);
		sunny_remind.setOnCheckedChangeListener(this);
		technician_service_status.setOnCheckedChangeListener(this);
		days_not_wash.setOnCheckedChangeListener(this);
		limit_number_wash.setOnCheckedChangeListener(this);
	}

	/**
	 * Restores each switch from its key; this must use the same keys as saveState2Local and
	 * onCheckedChanged.
	 */
	private void readState2Local() {
		consumer_confirm.setChecked(AppSettings.getBooleanValue(this,"consumerConfirm"));
		refund_success.setChecked(AppSettings.getBooleanValue(this,"refundSuccess"));
		consumption_coupon.setChecked(AppSettings.getBooleanValue(this,"consumptionCoupon"));
		sunny_remind.setChecked(AppSettings.getBooleanValue(this,"sunnyRemind"));
		technician_service_status.setChecked(AppSettings.getBooleanValue(this,"technicianServiceStatus"));
		days_not_wash.setChecked(AppSettings.getBooleanValue(this,"daysNotWash"));
		limit_number_wash.setChecked(AppSettings.getBooleanValue(this,"limitNumberWash"));
	}

	private void saveState2Local() {
		AppSettings.set(this, "consumerConfirm", consumer_confirm.isChecked());
		AppSettings.set(this, "refundSuccess", refund_success.isChecked());
		AppSettings.set(this, "consumptionCoupon", consumption_coupon.isChecked());
		AppSettings.set(this, "sunnyRemind", sunny_remind.isChecked());
		AppSettings.set(this, "technicianServiceStatus", technician_service_status.isChecked());
		AppSettings.set(this, "daysNotWash", days_not_wash.isChecked());
		AppSettings.set(this, "limitNumberWash", limit_number_wash.isChecked());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.consumer_confirm:
			AppSettings.set(this, "consumerConfirm", consumer_confirm.isChecked());
			break;
		case R.id.refund_success:
			AppSettings.set(this, "refundSuccess", refund_success.isChecked());
			break;
		case R.id.consumption_coupon:
			AppSettings.set(this, "consumptionCoupon", consumption_coupon.isChecked());
			break;
		case R.id.sunny_remind:
			AppSettings.set(this, "sunnyRemind", sunny_remind.isChecked());
			break;
		case R.id.technician_service_status:
			AppSettings.set(this, "technicianServiceStatus", technician_service_status.isChecked());
			break;
			
		case R.id.days_not_wash:
			AppSettings.set(this, "daysNotWash", days_not_wash.isChecked());
			break;
		case R.id.limit_number_wash:
			AppSettings.set(this, "limitNumberWash", limit_number_wash.isChecked());
			break;
		}
		// Runs for every switch change, including ids not listed in the switch statement above.
		SetJPush.SetJPush(this);
	}

	/**
	 * The back button only finishes the activity; the switch states have already been saved as
	 * each one changed.
	 */
	private void initTitle() {
		View back = findViewById(R.id.left_button);
		title = (TextView) findViewById(R.id.title_text);

		title.setText(getResources().getString(R.string.title_remind));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemindActivity.this.finish();
			}
		});
	}
}
