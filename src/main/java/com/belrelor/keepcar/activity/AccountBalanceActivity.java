/*
 * Shows the account balance stored in local settings under the key "balance", as "¥ " plus the
 * amount plus the yuan suffix. Its back button finishes the screen through the click listener that
 * BaseActivity provides.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;

/**
 * 账户余额
 */
public class AccountBalanceActivity extends BaseActivity {
	private TextView title, back, tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.title_balance);
		back.setOnClickListener(this);

		// 本地存储的账户余额
		String balance = AppSettings.get(this, "balance");
		// When Commons.isNull says no balance is stored, the zero string resource is shown in
		// place of the amount, so the line always has the same shape.
		if (Commons.isNull(balance)) {
			tv_balance.setText("¥ " + getResources().getString(R.string.zero)
					+ getResources().getString(R.string.yuan));
		} else {
			tv_balance.setText("¥ " + balance
					+ getResources().getString(R.string.yuan));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;

		default:
			break;
		}
	}

}
