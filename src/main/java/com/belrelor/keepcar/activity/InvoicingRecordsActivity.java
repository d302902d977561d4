/*
 * Shows invoicing records in a list filled from rows built in getItems, under a fixed title, with
 * a back button that returns to InvoicingInfoActivity.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.InvoicingRecordsAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvoicingRecordsActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_invoicing_records;
	private List<List<String>> data;
	private TextView title;
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invoicing_records);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		lv_invoicing_records = (ListView) findViewById(R.id.lv_invoicing_records);

		// data must be filled before the adapter is created with it.
		getItems();
		InvoicingRecordsAdapter adapter= new InvoicingRecordsAdapter(this, data);
		lv_invoicing_records.setAdapter(adapter);
		
		// Clearing the title's drawables leaves only its text.
		title.setCompoundDrawables(null,null,null,null);
		title.setText(R.string.title_invoicing_info);
		
		back.setOnClickListener(this);
	}

	private void getItems() {
		// Builds four fixed rows of five strings each, and the first four strings of each row end
		// in "=====" followed by the row number.
		data = new ArrayList<List<String>>();
		for (int i = 0; i < 4; i++) {
			List<String> list = new ArrayList<String>();
			list.add("收款方:示例公司" + "=====" + i);
			list.add("发票:13388888" + "=====" + i);
			list.add("金额:237" + "=====" + i);
			list.add("服务费:20" + "=====" + i);
			list.add("2015-05-0" + i);
			data.add(list);
		}
	}

	/**
	 * Like onPause and onResume below, this only calls through to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// Back opens InvoicingInfoActivity as a new screen and finishes this one, so it does
			// not stay in the back stack.
			startActivity(new Intent(InvoicingRecordsActivity.this,InvoicingInfoActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
