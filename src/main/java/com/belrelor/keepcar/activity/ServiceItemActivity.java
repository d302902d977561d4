/*
 * Lists service items fetched from the server, lets the user pick one, and returns the pick to the
 * caller. A position passed in the intent extra "selectedServiceItemPosition" is marked in
 * checkedItems before loading. After each load, the name, id and price at that position are read
 * from the response, so confirming works without a new tap. Tapping a row replaces the selection
 * and copies the row's values from its ViewHolder. Confirming stores them in AppSettings and sends
 * the position back as a string with RESULT_OK. Pull-to-refresh repeats the same request.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.ServiceItemAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.ServiceItemResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 服务项目
 * 
 */
public class ServiceItemActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView title;

    private TextView confirm;

    private TextView back;

    private ListView serviceItemList;

    private ServiceItemAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String url;

    /**
     * True once a row is checked, either preselected through the intent or by the last tap;
     * confirm refuses while it is false.
     */
    private boolean check; // 是否选择服务项目的标识

    private String serviceId; // 服务类型的id

    private String serviceName; // 服务类型的名字

    private String money; // 服务类型的价格

    /**
     * -1 means nothing chosen; any other value is an index into the server list and is kept in
     * checkedItems so the adapter can mark that row.
     */
    private int selectedServiceItemPosition = -1; // 选中的服务类型的位置

    private String dictId;

    // 选中服务类型的map集合
    private HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_service_item);
	init();
	String phone = AppSettings.get(ServiceItemActivity.this, "mobile");
	String custId = AppSettings.get(ServiceItemActivity.this, "custId");
	// The dialog opened here is closed in both request callbacks; refreshes skip it and rely on
	// the swipe spinner instead.
	showProgressDialog(R.string.loading);
	getServiceItems(phone, custId);
    }

    /**
     * 获取服务项目
     * 
     * @param phone
     * @param custId
     */
    private void getServiceItems(String phone, String custId) {
	url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.DICT);
	// Sent as a POST with type t01; the stored mobile value goes in the plateNumber field.
	RequestParams params = new RequestParams();
	// 添加参数:服务项目
	params.addBodyParameter("type", "t01");
	// 车牌号
	params.addBodyParameter("plateNumber", phone);
	// 客户id
	params.addBodyParameter("custId", custId);
	HttpUtils httpUtils = new HttpUtils();
	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	    @Override
	    public void onStart() {
		AppProfile.developmentLog("Exec http post request: %s", url);
		super.onStart();
	    }

	    @Override
	    public void onFailure(HttpException e, String msg) {
		// Both callbacks clear the dialog and the refresh spinner, so a first load and a refresh
		// each end with no indicator left running.
		removeDialog();
		swipeRefreshLayout.setRefreshing(false);
		AppProfile.developmentLog("exception: \n" + e);
		Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> info) {
		removeDialog();
		swipeRefreshLayout.setRefreshing(false);
		String result = info.result;
		// A null or non-JSON body clears the indicators but shows no message and keeps the old
		// list.
		if (result != null && Commons.isValidJSON(result)) {
		    ServiceItemResult httpResult = new Gson().fromJson(result, ServiceItemResult.class);
		    // Integer.parseInt throws if returnCode is null or not numeric.
		    int returnCode = Integer.parseInt(httpResult.returnCode); // 获取returnCode的值
		    // With a preselected position, say 2, the name, id and money of result entry 2 are
		    // copied below, so confirm can succeed without a tap. The position must lie inside the
		    // returned list, or get() throws.
		    if (returnCode == 1) {
			// 选择服务类型
			if (selectedServiceItemPosition != -1) {
			    // 获取选中服务类型的名字
			    serviceName = httpResult.result.get(selectedServiceItemPosition).getName();
			    // 获取选中服务类型的id
			    serviceId = httpResult.result.get(selectedServiceItemPosition).getDictId();
			    // 获取选中服务类型的价格
			    money = httpResult.result.get(selectedServiceItemPosition).getMoney();
			}
			// A new adapter is built on every load, sharing checkedItems so the selection survives a
			// refresh.
			adapter = new ServiceItemAdapter(getApplicationContext(), httpResult.result, checkedItems);
			serviceItemList.setAdapter(adapter);
		    } else {
			Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
		    }
		}
	    }
	});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// 返回
	case R.id.left_button:
	    finish();
	    break;
	// 选择完后，点击确认
	case R.id.right_text:
	    // 注意：若点击确认时没有选择服务类型，Toast提示
	    if (!check || TextUtils.isEmpty(serviceName)) {
		Toast.makeText(this, R.string.please_choose_service_item, Toast.LENGTH_SHORT).show();
	    } else {
		// The chosen values reach the caller through AppSettings; only the position travels in the
		// result intent, as a string such as "3".
		AppSettings.set(this, "serviceName", serviceName);
		AppSettings.set(this, "serviceId", serviceId);
		AppSettings.set(this, "money", money);

		Intent intent = new Intent();
		// Concatenating with "" turns the int into its decimal string, matching how init parses
		// the extra back.
		intent.putExtra("selectedServiceItemPosition", selectedServiceItemPosition + "");
		setResult(RESULT_OK, intent);
		finish();
	    }
	    break;
	}
    }

    /**
     * 初始化控件
     */
    private void init() {
	title = (TextView) findViewById(R.id.title_text);
	confirm = (TextView) findViewById(R.id.right_text);
	back = (TextView) findViewById(R.id.left_button);
	title.setCompoundDrawables(null, null, null, null);
	title.setText(R.string.service_item);
	confirm.setText(R.string.confirm);
	back.setOnClickListener(this);
	confirm.setOnClickListener(this);

	swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_layout);
	swipeRefreshLayout.setColorSchemeResources(R.color.title_bg, R.color.title_bg, R.color.title_bg, R.color.title_bg);
	swipeRefreshLayout.setOnRefreshListener(this);
	// 回显选中的服务类型(根据Intent中带过来的键值对)
	String stringExtra = getIntent().getStringExtra("selectedServiceItemPosition");
	// The extra is a decimal string; a non-empty, non-numeric value makes parseInt throw.
	if (!TextUtils.isEmpty(stringExtra)) {
	    selectedServiceItemPosition = Integer.parseInt(stringExtra);
	}
	// The preselection is marked before the list loads, so the first adapter built in onSuccess
	// already draws that row checked.
	if (selectedServiceItemPosition != -1) {
	    checkedItems.put(selectedServiceItemPosition, true); // 加到checkedItems集合中
	    this.check = true;
	}
	serviceItemList = (ListView) findViewById(R.id.list_service_item);
	serviceItemList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// 防止重新加载重置数据
	if (selectedServiceItemPosition != position) {
	    // Clearing first keeps at most one entry in checkedItems, so only one row is drawn as
	    // checked.
	    checkedItems.clear();
	    checkedItems.put(position, true);
	    // Values come from the tapped row's ViewHolder, whose name view carries the dict id as its
	    // tag.
	    ServiceItemAdapter.ViewHolder holder = (ServiceItemAdapter.ViewHolder) view.getTag();
	    // 获取选中的服务类型的名字
	    serviceName = holder.name.getText().toString();
	    // 获取选中的服务类型的id
	    serviceId = (String) holder.name.getTag();
	    // 获取选中的服务类型的价格
	    money = holder.money.getText().toString();
	    // 选中的状态
	    holder.check.setChecked(!holder.check.isChecked());
	    selectedServiceItemPosition = position; // 当前选中服务类型的位置
	    adapter.notifyDataSetChanged();
	    // check copies the box's state after the toggle, while notifyDataSetChanged redraws every
	    // row from checkedItems.
	    check = holder.check.isChecked();
	}
    }
    
    @Override
    public void onRefresh() {
	// Refresh re-reads the stored values and reloads; selectedServiceItemPosition is kept, so the
	// selection's name, id and money are re-read from the new list.
	String phone = AppSettings.get(ServiceItemActivity.this, "mobile");
	String custId = AppSettings.get(ServiceItemActivity.this, "custId");
	getServiceItems(phone, custId);
    }
}
