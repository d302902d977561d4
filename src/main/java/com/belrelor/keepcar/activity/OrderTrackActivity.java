/*
 * Shows one service order passed in the intent as the "orderInfoMsg" extra. It fills in the order
 * number, a status label, the service and appointment time, customer, car and address details,
 * plus the order's follow-up history in a list. All views are filled once in onCreate; if the
 * extra is missing, the views keep their layout text.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.OrderTrackAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.view.ListViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class OrderTrackActivity extends BaseActivity {

	private TextView title;
	private TextView help;
	private TextView back;
	private TextView orderNumber;
	private TextView orderStatus;
	private TextView serviceType;
	private TextView serviceTime;
	private TextView addressDetail;
	private TextView customer;
	private TextView phone;
	private TextView plateNumber;
	private TextView color;
	private TextView carInfo;
	private TextView garage;
	private ListView orderStatusList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track);
		title = (TextView) findViewById(R.id.title_text);
		help = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		// Clearing the compound drawables removes any icon the shared title bar layout puts beside
		// the title text.
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.order_track);
		
		orderNumber = (TextView) findViewById(R.id.order_number_text);
		orderStatus = (TextView) findViewById(R.id.order_status_text);
		serviceType = (TextView) findViewById(R.id.service_type_text);
		serviceTime = (TextView) findViewById(R.id.appointment2_text);
		customer = (TextView) findViewById(R.id.customer_text);
		phone = (TextView) findViewById(R.id.phone_text);
		plateNumber = (TextView) findViewById(R.id.plate_number_text);
		color = (TextView) findViewById(R.id.car_color_text);
		carInfo = (TextView) findViewById(R.id.car_info2_text);
		garage = (TextView) findViewById(R.id.underground_garage_text);
		addressDetail = (TextView) findViewById(R.id.detail_address2_text);
		orderStatusList = (ListView) findViewById(R.id.order_status_list);

		OrderInfoMsg orderInfo = (OrderInfoMsg) getIntent().getSerializableExtra("orderInfoMsg");
		if (orderInfo != null) {
			orderNumber.setText(orderInfo.orderNo);
			// The status codes "0" to "5" each map to one string resource; any other code leaves
			// the status view with its layout text.
			if ("0".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.wait_single);
			} else if ("1".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.have_single);
			} else if ("2".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.worker_out);
			} else if ("3".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.start_service);
			} else if ("4".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.service_finish);
			} else if ("5".equals(orderInfo.orderStatus)) {
				orderStatus.setText(R.string.order_finish);
			}
			plateNumber.setText(orderInfo.plateNumber);
			serviceType.setText(orderInfo.serviceTypeName);
			// The appointment text is built by Commons.getAppointmentTime from the whole order
			// object, not from a single field.
			serviceTime.setText(Commons.getAppointmentTime(orderInfo));
			// The customer name comes from the locally stored "nickName" setting rather than from
			// the order.
			customer.setText(AppSettings.get(this, "nickName"));
			phone.setText(orderInfo.mobile);
			carInfo.setText(orderInfo.brandName);
			color.setText(orderInfo.color);
			// The garage flag is "0" for no and "1" for yes; any other value leaves the view
			// unchanged.
			if ("0".equals(orderInfo.isUpDown)) {
				garage.setText(R.string.no);
			} else if ("1".equals(orderInfo.isUpDown)) {
				garage.setText(R.string.yes);
			}
			addressDetail.setText(orderInfo.addressDetail);
			List<OrderInfoMsg.OrderFollowList> data=new ArrayList<OrderInfoMsg.OrderFollowList>(orderInfo.orderFollowList);
			// A copy is reversed, so the object from the intent keeps its order when the screen
			// is made again; a null list throws here.
			Collections.reverse(data);//把集合data的次序颠倒以便本地正确显示
			OrderTrackAdapter adapter=new OrderTrackAdapter(this, data);
			orderStatusList.setAdapter(adapter);
			// The list height is set from its rows, which exist only once an adapter is attached,
			// so this call must come after setAdapter.
			ListViewUtil.setListViewHeightBasedOnChildren(orderStatusList);
			back.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other ids fall through to the
		// default case.
		switch (v.getId()) {
		case R.id.left_button:
			this.finish();
			break;

		default:
			break;
		}
	}

}
