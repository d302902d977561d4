/*
 * Binds a list of unfinished service orders to rows showing the order number, service type,
 * appointment time and a status icon, with two row actions chosen by order status. The status text
 * becomes either a call action or a cancel action behind a confirm dialog, and the second button
 * opens the payment, order tracking or evaluation screen. Confirming a cancel stores the row's
 * position in cancelPosition, shows a progress dialog and posts to the cancel endpoint. On return
 * code 1 the callback removes that row and refreshes the list. The shared orderInfo field is
 * reassigned by every getView call and by each click before it is read.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.OrderTrackActivity;
import com.belrelor.keepcar.activity.ToEvaluateActivity;
import com.belrelor.keepcar.activity.WaitForPayActivity;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.DialogManager;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.OrderResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class NonpayListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfoMsg> data;
	/**
	 * Holds the order last bound or last clicked. Each click handler reloads it from data by
	 * position before reading it, because later getView calls overwrite it.
	 */
	private OrderInfoMsg orderInfo;
	/**
	 * Static, so every instance shares it. It is set when the user confirms a cancel and read by
	 * the success callback to pick the row to remove.
	 */
	private static int cancelPosition = 0;
	/**
	 * Shows the confirm, progress and call dialogs; one is created per adapter with the given
	 * context.
	 */
	private DialogManager dialog;
	/**
	 * Set by cancelOrder so that onStart can log the request address.
	 */
	private String url;

	public NonpayListAdapter(Context context, List<OrderInfoMsg> data) {
		this.context = context;
		this.data = data;
		dialog = new DialogManager(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_nonpay, null);
			holder = new ViewHolder();

			holder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.service_item = (TextView) convertView
					.findViewById(R.id.service_item2);
			holder.appointment = (TextView) convertView
					.findViewById(R.id.appointment2);
			holder.iv_order_state = (ImageView) convertView
					.findViewById(R.id.iv_order_state);
			holder.to_evaluate = (TextView) convertView
					.findViewById(R.id.to_evaluate);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status_text);
			holder.ll_bt_item = (LinearLayout) convertView
			        .findViewById(R.id.ll_bt_item);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.order_number.setText(data.get(position).orderNo);
		holder.service_item.setText(data.get(position).serviceTypeName);
		holder.appointment.setText(Commons.getAppointmentTime(data.get(position)));
		// From here on orderInfo is this row's order; the status switch and the action selection
		// below both read it.
		orderInfo = data.get(position);
		// A recycled row starts with its button bar shown and no status action; the statuses
		// below hide the bar or add the action they need.
		holder.ll_bt_item.setVisibility(View.VISIBLE);
		holder.statusText.setOnClickListener(null);
		if (data.get(position).orderStatus != null) {

			// Integer.valueOf parses the status string, so "99" selects case 99. Statuses 0, 1, 99
			// and 100 set the same icon and cancel text. Their button reads go-to-pay only when
			// payType is "9" and payStatus is "0", and order-track otherwise.
			switch (Integer.valueOf(orderInfo.orderStatus)) {
			case 0:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_appoiontment_success);
				holder.statusText.setText(R.string.cancel_order);
				if ("9".equals(orderInfo.payType)) {
					if ("0".equals(orderInfo.payStatus)) {
						holder.to_evaluate.setText(R.string.go_to_pay);
					} else {
						holder.to_evaluate.setText(R.string.order_track);
					}
				} else {
					holder.to_evaluate.setText(R.string.order_track);
				}
				break;
			case 1:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_appoiontment_success);
				holder.statusText.setText(R.string.cancel_order);
				if ("9".equals(orderInfo.payType)) {
					if ("0".equals(orderInfo.payStatus)) {
						holder.to_evaluate.setText(R.string.go_to_pay);
					} else {
						holder.to_evaluate.setText(R.string.order_track);
					}
				} else {
					holder.to_evaluate.setText(R.string.order_track);
				}
				break;
			// Statuses 2 and 3 set only the icon and text here; their button label and call action
			// are set after the switch.
			case 2:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_worker_going);
				holder.statusText.setText(R.string.cancel_order);
				break;
			case 3:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_start_service);
				holder.statusText.setText(R.string.cancel_order);
				break;
			// Status 4 marks the service as finished and shows the status text without making it
			// clickable.
			case 4:
				holder.to_evaluate.setText(R.string.order_track);
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_service_success);
				holder.statusText.setText(R.string.service_finish);
				holder.statusText.setClickable(false);
				break;
			case 5:
                // If Commons.isNull reports no star rating, the order is not yet evaluated and the
                // button offers evaluation. If there is a rating, the whole button bar is hidden
                // and the evaluated icon is shown.
                if (Commons.isNull(orderInfo.starNumber)) {
                    holder.statusText.setText(R.string.service_finish);
                    holder.to_evaluate.setText(R.string.to_evaluate);
                    holder.iv_order_state
                            .setBackgroundResource(R.drawable.ic_service_success);
                } else {
                    holder.ll_bt_item.setVisibility(View.GONE);
                    holder.iv_order_state
                            .setBackgroundResource(R.drawable.ic_evaluated);
                }
				break;
			case 99:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_appoiontment_success);
				holder.statusText.setText(R.string.cancel_order);
				if ("9".equals(orderInfo.payType)) {
					if ("0".equals(orderInfo.payStatus)) {
						holder.to_evaluate.setText(R.string.go_to_pay);
					} else {
						holder.to_evaluate.setText(R.string.order_track);
					}
				} else {
					holder.to_evaluate.setText(R.string.order_track);
				}
				break;
			case 100:
				holder.iv_order_state
						.setBackgroundResource(R.drawable.ic_appoiontment_success);
				holder.statusText.setText(R.string.cancel_order);
				if ("9".equals(orderInfo.payType)) {
					if ("0".equals(orderInfo.payStatus)) {
						holder.to_evaluate.setText(R.string.go_to_pay);
					} else {
						holder.to_evaluate.setText(R.string.order_track);
					}
				} else {
					holder.to_evaluate.setText(R.string.order_track);
				}
				break;
			}
		}
		// Statuses 2 and 3 turn the status text into a call action; 0, 1, 99 and 100 turn it into
		// cancel with a confirm dialog. Other statuses have no status action.
		if ("2".equals(orderInfo.orderStatus)
				|| "3".equals(orderInfo.orderStatus)) {
			// Statuses 2 and 3 always show order track on the button. Tapping the status text
			// opens the call dialog instead of cancelling.
			holder.to_evaluate.setText(R.string.order_track);
			holder.statusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.call();
				}
			});
		} else if ("0".equals(orderInfo.orderStatus)
				|| "1".equals(orderInfo.orderStatus)
				|| "99".equals(orderInfo.orderStatus)
				|| "100".equals(orderInfo.orderStatus)) {
			holder.statusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.loadDialog(R.string.tips_cancel_order,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The confirm dialog's two buttons share this listener and are
									// told apart by view id.
									switch (v.getId()) {
									case R.id.cancel:
										dialog.removeDialog();
										break;
									case R.id.confirm:
										// The order is reloaded by position because rows bound
										// after this listener was attached may have replaced
										// orderInfo.
										orderInfo = data.get(position);
										// Stored for the success callback, which removes this
										// index once the server answers.
										cancelPosition = position;
										dialog.showProgressDialog(R.string.cancel_order2);
										cancelOrder(orderInfo.orderId);
										break;
									}
								}

							});
				}
			});
		}
		// The button's target depends on status and payment. Status 4 with payStatus "0", and
		// statuses 2 and 3, open order tracking. Statuses 0, 1, 99 and 100 open the payment screen
		// when payType is "9" and payStatus is "0", and tracking otherwise. Status 5 opens
		// evaluation. Status 4 with any other payStatus opens nothing.
		holder.to_evaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderInfo = data.get(position);
				if ("4".equals(orderInfo.orderStatus)
						&& "0".equals(orderInfo.payStatus)) {
					Intent intent = new Intent(context,
							OrderTrackActivity.class);
					intent.putExtra("orderInfoMsg", orderInfo);
					context.startActivity(intent);
				}
				if ("2".equals(orderInfo.orderStatus)
						|| "3".equals(orderInfo.orderStatus)) {
					Intent intent = new Intent(context,
							OrderTrackActivity.class);
					intent.putExtra("orderInfoMsg", orderInfo);
					context.startActivity(intent);
				}
				if ("0".equals(orderInfo.orderStatus)
						|| "1".equals(orderInfo.orderStatus)
						|| "99".equals(orderInfo.orderStatus)
						|| "100".equals(orderInfo.orderStatus)) {
					if ("9".equals(orderInfo.payType)) {
						if ("0".equals(orderInfo.payStatus)) {
							Intent intent = new Intent(context,
									WaitForPayActivity.class);
							intent.putExtra("orderInfoMsg", orderInfo);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									OrderTrackActivity.class);
							intent.putExtra("orderInfoMsg", orderInfo);
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context,
								OrderTrackActivity.class);
						intent.putExtra("orderInfoMsg", orderInfo);
						context.startActivity(intent);
					}
				}
				if ("5".equals(orderInfo.orderStatus)) {
					Intent intent = new Intent(context,
							ToEvaluateActivity.class);
					intent.putExtra("orderInfoMsg", orderInfo);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView order_number, service_item, appointment, to_evaluate,
				statusText;
		ImageView iv_order_state;
		LinearLayout ll_bt_item;
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	private void cancelOrder(String orderId) {
		// The request URL is the portal base followed by the cancel path.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.CANCELORDER);
		RequestParams params = new RequestParams();
		// custId comes from stored settings and is sent with the order id as POST body parameters.
		params.addBodyParameter("custId", AppSettings.get(context, "custId"));
		params.addBodyParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						AppProfile.developmentLog(
								"Exec http post request: %s", url);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						AppProfile.developmentLog("exception: \n" + error);
						// Both outcomes dismiss the progress dialog opened at confirm before the
						// toast is shown.
						dialog.removeDialog();
						Toast.makeText(context, R.string.failed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.removeDialog();
						String result = responseInfo.result;
						// A null or non-JSON body ends the request after the dialog is dismissed,
						// with no message and no change to the list.
						if (result != null && Commons.isValidJSON(result)) {
							OrderResult httpResult = new Gson().fromJson(result,
									OrderResult.class);
							// Return code 1 means the cancel succeeded; any other code shows the
							// server's returnMsg.
							if (Integer.valueOf(httpResult.returnCode) == 1) {
								// Removes the row by the stored index, then notifyDataSetChanged
								// redraws the list. For example, cancelling the third row removes
								// index 2 and the later rows shift up.
								data.remove(cancelPosition);
								notifyDataSetChanged();
								Toast.makeText(context, R.string.cancel_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										httpResult.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
	}
}
