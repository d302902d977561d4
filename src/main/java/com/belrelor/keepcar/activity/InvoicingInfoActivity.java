/*
 * Static invoicing-information screen. It sets the title, clears the title's compound drawables
 * and finishes when back is clicked. Nothing else is loaded.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelor.keepcar.R;

/**
 * 开票信息
 */
public class InvoicingInfoActivity extends BaseActivity {
	private TextView title;
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoicing_info);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		// Cleared so no icon from the shared title layout shows beside the text.
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.title_invoicing_info);
		back.setOnClickListener(this);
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
