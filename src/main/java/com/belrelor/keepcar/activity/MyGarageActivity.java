/*
 * Shows the user's cars in a list fetched from the server. The list is reloaded every time the
 * screen resumes and on each swipe-to-refresh. A long press on any row after the first asks for
 * confirmation, then deletes that car on the server. The row is dropped from the local list only
 * after the server accepts. The dialog hands the chosen index to the delete request through the
 * removeLocation field.
 */
package com.belrelor.keepcar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.MyCarInfoAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.model.CarInfo;
import com.belrelor.keepcar.model.PlateCarMsg;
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

/**
 * 车库管理界面
 */
public class MyGarageActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {

    private TextView title;
    private TextView back;
    private TextView confirm;
    private ListView my_car_info;
    private String url;
    /**
     * Re-read from AppSettings on every load, so it follows the currently stored customer.
     */
    private String custId;
    /**
     * Replaced wholesale by the server list on each successful load. Deletion removes entries from
     * it by removeLocation.
     */
    private List<PlateCarMsg> data;
    private MyCarInfoAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Data index chosen in the confirmation dialog. It is read both when building the delete
     * request and again in its success callback to drop the row.
     */
    private int removeLocation;
    private DialogManager dialogManager;
    private int selectLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garage);
        init();

    }

    /**
     * Runs after onCreate and on every return to the foreground, so the list is refreshed whenever
     * the user comes back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The blocking progress dialog is used only here; swipe refreshes rely on the layout's own
        // spinner.
        showProgressDialog(R.string.loading);
        loadData();
    }

    private void loadData() {
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.FIND_USER_INFO);
        HttpUtils httpUtils = new HttpUtils();
        custId = AppSettings.get(this, "custId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("custId", custId);
        params.addBodyParameter("type", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        removeDialog();
                        // The swipe spinner is stopped on every response, whether or not the data
                        // is usable.
                        swipeRefresh.setRefreshing(false);
                        if (Commons.isValidJSON(response.result)) {
                            CarInfo carInfoData = new Gson().fromJson(
                                    response.result, CarInfo.class);
                            if ("1".equals(carInfoData.returnCode)) {
                                // A new list and a new adapter replace the old ones, so later
                                // deletions act on the latest server data.
                                data = carInfoData.result;
                                adapter = new MyCarInfoAdapter(
                                        MyGarageActivity.this,
                                        data);
                                my_car_info.setAdapter(adapter);

                            } else {
                                ToastUtils.showToast(MyGarageActivity.this,
                                        carInfoData.returnMsg);
                            }
                        } else {
                            ToastUtils.showToast(MyGarageActivity.this,
                                    R.string.failed);
                        }

                    }

                    // A network failure stops the spinners and says so; the previously loaded
                    // list remains on screen.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        removeDialog();
                        swipeRefresh.setRefreshing(false);
                        ToastUtils.showToast(MyGarageActivity.this, R.string.failed);
                    }
                });

    }

    /**
     * Both back and the confirm text close the screen. The confirm text is hidden in init, so in
     * practice back is the path used.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.right_text:
                finish();
                break;

        }

    }

    /**
     * Reloads without the progress dialog, because the swipe spinner already shows activity.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Sends the pcId of data[removeLocation] as "delId". It requires a completed load and a
     * removeLocation set by the dialog beforehand.
     */
    private void httpRemoveData() {
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.DELETE_CAR_INFO);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("delId", data.get(removeLocation).pcId);
        params.addBodyParameter("type", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        removeDialog();
                        if (Commons.isValidJSON(response.result)) {
                            BaseReturn json = new Gson().fromJson(
                                    response.result, BaseReturn.class);
                            if ("1".equals(json.returnCode)) {
                                // Removed locally only after the server confirms. The adapter is
                                // notified because it holds this same list, so the row disappears
                                // without reloading.
                                data.remove(removeLocation);
                                adapter.notifyDataSetChanged();

                            } else {
                                ToastUtils.showToast(MyGarageActivity.this,
                                        json.returnMsg);
                            }
                        } else {
                            ToastUtils.showToast(MyGarageActivity.this,
                                    R.string.failed);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        removeDialog();
                        ToastUtils.showToast(MyGarageActivity.this,
                                R.string.failed);
                    }
                });

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Position 0 can never be deleted; a long press there opens no dialog.
        if (position == 0) {
            return false;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                MyGarageActivity.this);
        builder.setMessage(getResources().getString(R.string.delete_tip));
        builder.setTitle(getResources().getString(R.string.tips));
        // The positive button carries the "cancel" label and only dismisses; the negative button,
        // labelled "confirm", performs the delete.
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is the add row, so position 3 deletes data index 2.
                        removeLocation = position - 1;
                        // The progress dialog opens before the request; the delete callbacks
                        // remove it on success and failure alike.
                        showProgressDialog(R.string.loading);
                        httpRemoveData();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        // Returns false even after showing the dialog, so the long press is reported as not
        // consumed.
        return false;
    }

    private void init() {
        back = (TextView) findViewById(R.id.left_button);
        title = (TextView) findViewById(R.id.title_text);
        confirm = (TextView) findViewById(R.id.right_text);
        title.setText(getResources().getString(R.string.my_car));
        confirm.setText(getResources().getString(R.string.confirm));
        confirm.setVisibility(View.GONE);
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        my_car_info = (ListView) findViewById(R.id.my_car_info);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.title_bg,
                R.color.title_bg, R.color.title_bg, R.color.title_bg);
        swipeRefresh.setOnRefreshListener(this);

        my_car_info.setOnItemLongClickListener(this);
        // data has not been loaded yet when this adapter is built; the first successful loadData
        // replaces both the list and the adapter.
        adapter = new MyCarInfoAdapter(this, data);
        my_car_info.setAdapter(adapter);
    }
}
