/*
 * Shows the customer's saved addresses from the server and, depending on the pageMark extra, lets
 * the user delete one by long-press or pick one for an order. loadData runs on every resume and on
 * pull-to-refresh, and on success it replaces both data and the adapter. List row 0 is not an
 * address, so a row position maps to data index position minus one. Deletion carries the chosen
 * index in removeLocation from the confirm dialog to httpRemoveData and, on success, removes that
 * entry locally instead of reloading.
 */
package com.belrelor.keepcar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.CommonAddressAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.model.CommonAddressInfo;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.DialogManager;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/*
 * 我的常用地址
 */
public class CommonAddressActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private ListView my_common_address;
	private List<CommonAddressInfo.AddressMsg> data;
	private TextView title, back,confirm;
	private SwipeRefreshLayout swipeRefresh;
	private int removeLocation;
	private DialogManager dialog;
	private String pageMark;
	private CommonAddressAdapter adapter;
	private String url;
	private String custId;
    private int selectLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
		init();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	private void init() {
		back = (TextView) findViewById(R.id.left_button);
		title = (TextView) findViewById(R.id.title_text);
		confirm =  (TextView) findViewById(R.id.right_text);
		title.setText(getResources().getString(R.string.common_address));
		confirm.setText(getResources().getString(R.string.confirm));
		confirm.setVisibility(View.GONE);
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		my_common_address = (ListView) findViewById(R.id.my_common_address);
		pageMark = getIntent().getStringExtra("pageMark");
		// Only "common_address" enables deletion and only "order" enables picking; a null or other
		// pageMark leaves the rows without either action.
		if(pageMark != null){
			if(pageMark.equals("common_address")){
				my_common_address.setOnItemLongClickListener(this);
			}else if(pageMark.equals("order")){
				my_common_address.setOnItemClickListener(this);
			}
		}
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.title_bg,
										  R.color.title_bg, 
										  R.color.title_bg, 
										  R.color.title_bg);
		swipeRefresh.setOnRefreshListener(this);
		// Built before any addresses are loaded; loadData swaps in a new adapter once the server
		// answers.
		adapter = new CommonAddressAdapter(this,data,pageMark);
		my_common_address.setAdapter(adapter);
	}
	
	private void loadData() {
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.FIND_USER_INFO);
		HttpUtils httpUtils = new HttpUtils();
		// custId comes from AppSettings, and the same type "0" is sent with both this query and
		// the delete request.
		custId = AppSettings.get(this, "custId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("custId", custId);
		params.addBodyParameter("type", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh spinner stops on both outcomes; a failure shows no message
						// and keeps the current list.
						swipeRefresh.setRefreshing(false);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						swipeRefresh.setRefreshing(false);
						if (Commons.isValidJSON(responseInfo.result)) {
							CommonAddressInfo commonAddressInfo = new Gson().fromJson(responseInfo.result, CommonAddressInfo.class);
							// returnCode "1" means success; any other code shows the server's
							// returnMsg and keeps the old list.
							if ( "1".equals(commonAddressInfo.returnCode)) {
								 data = commonAddressInfo.result;
								 adapter = new CommonAddressAdapter(CommonAddressActivity.this,data,pageMark);
								 my_common_address.setAdapter(adapter);
							} else {
								ToastUtils.showToast(CommonAddressActivity.this, commonAddressInfo.returnMsg);
							}
						} else {
							ToastUtils.showToast(CommonAddressActivity.this, R.string.failed);
						}
					}
				});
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

	@Override
	public void onRefresh() {
		loadData();
	}

		/**
		 * 删除地址
		 */
		private void httpRemoveData() {
			dialog = new DialogManager(this);
			dialog.showProgressDialog(R.string.deleting);
			url = String.format("%s%s",WebApi.getWebApiPortalUrl(), WebApi.DELETE_CAR_INFO);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// removeLocation must already hold the data index, which the confirm button sets just
			// before this call.
			params.addBodyParameter("delId",data.get(removeLocation).addrId);
			params.addBodyParameter("type","0");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String s) {
							dialog.removeDialog();
							ToastUtils.showToast(CommonAddressActivity.this,R.string.failed);
						}
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							dialog.removeDialog();
							if (Commons.isValidJSON(info.result)) {
								Gson gson = new Gson();
								BaseReturn baseReturn = gson.fromJson(info.result, BaseReturn.class);
								if ("1".equals(baseReturn.returnCode)) {
									// The entry is removed from the list that was passed to the
									// current adapter, so the screen updates without another
									// request.
									data.remove(removeLocation);
									adapter.notifyDataSetChanged();
								} else {
									ToastUtils.showToast(CommonAddressActivity.this,baseReturn.returnCode + " : "+ baseReturn.returnMsg);
								}
							} else {
								ToastUtils.showToast(CommonAddressActivity.this,R.string.error_json);
							}
						}
					});
		}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		// Row 0 is not a saved address, so it offers no delete dialog.
		if (position == 0) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_tip));
		builder.setTitle(getResources().getString(R.string.tips));
		// The positive button is labelled cancel and only closes the dialog; the negative one,
		// labelled confirm, performs the deletion.
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 is the add row, so position 1 maps to data index 0.
						removeLocation = position - 1;
						httpRemoveData();
						dialog.dismiss();
					}
				});
		builder.create().show();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is not a saved address, so tapping it picks nothing.
		if (position == 0) {
			return;
		}
		// The selection goes through AppSettings, not intent extras, so AddOrderActivity must read
		// the address, its detail, upstairs flag and coordinates from there.
		AppSettings.set(this, "address", data.get(position-1).selectAddress);
		AppSettings.set(this, "addrId", data.get(position-1).addrId);
		AppSettings.set(this, "addressDetail", data.get(position-1).addressDetail);
		AppSettings.set(this, "isUpDown", data.get(position-1).isUpDown);
		AppSettings.set(this, "latitude", data.get(position-1).lat);
		AppSettings.set(this, "longitude", data.get(position-1).lng);
		Intent intent = new Intent(this, AddOrderActivity.class);
		startActivity(intent);
		finish();
	}
}
