package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.MyCardPackageAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.model.HaveBuyPackage;
import com.belrelor.keepcar.model.MyAlreadyBuyPackage;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券
 */
public class MyCardPackageActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView title;
    private TextView back;
    private ListView list_card;
    private List<MyAlreadyBuyPackage> data;
    private TextView nonPayPackage;
    private Button bt_exchange;
    private EditText input_code;
    private String url;
    private String serCode;
    private String type;
    private String pageMark;
    private MyCardPackageAdapter adapter;
    private List<HaveBuyPackage.ComboBuyRecords> comboBuyRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_package);

        // pageMark selects the mode. Empty, missing or any other value means no request is sent
        // and the list stays empty.
        this.pageMark = this.getIntent().getStringExtra("pageMark");

        initView();
        if (!TextUtils.isEmpty(this.pageMark)) {
            if (this.pageMark.equals("addorder")) {
                // Only the "addorder" mode filters by service. In "myaccount" serCode is never
                // assigned, so it stays null and the query covers all services.
                this.serCode = AppSettings.get(this, "serviceId");
                this.type = WebApi.PARAMS_FIND;
                initData(this.serCode);
            } else if (this.pageMark.equals("myaccount")) {
                this.type = WebApi.PARAMS_ALL;
                initData(this.serCode);
            }
        }

    }

    /**
     * Reloads the list for the current type. Callers must set type first, since it is read from
     * the field rather than passed in.
     */
    private void initData(String serCode) {
        showProgressDialog(R.string.loading);
        this.url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.HAVE_SET_MEAL_BUY_AND_QUERY);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("custId", AppSettings.get(this, "custId"));
        // 1:查询所有餐包（已使用完和未使用完，包含过期套餐） 2：查询当前可用套餐
        params.addBodyParameter("type", this.type);
        // 服务编号，查询全部时为空
        params.addBodyParameter("serCode", serCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        MyCardPackageActivity.this.removeDialog();
                        if (Commons.isValidJSON(response.result)) {
                            HaveBuyPackage json = new Gson().fromJson(
                                    response.result, HaveBuyPackage.class);
                            // Only returnCode "1" counts as success. Any other code, or a body
                            // that is not valid JSON, shows a generic failure toast and keeps
                            // whatever list is already on screen.
                            if ("1".equals(json.returnCode)) {
                                MyCardPackageActivity.this.comboBuyRecords = json.list;
                                if (MyCardPackageActivity.this.comboBuyRecords != null
                                        && MyCardPackageActivity.this.comboBuyRecords
                                        .size() > 0) {
                                    // The list is cleared only once a non-empty result has
                                    // arrived, so a failed reload does not blank the rows already
                                    // shown.
                                    MyCardPackageActivity.this.data.clear();
                                    // 将获取到的套餐数据加入到显示combo中
                                    for (int i = 0; i < MyCardPackageActivity.this.comboBuyRecords
                                            .size(); i++) {
                                        // Each purchase record expands into one row per comboInfo
                                        // entry. For example, two purchases with three and two
                                        // entries give five rows. Purchase-level fields are copied
                                        // into every row, and a purchase with an empty comboInfo
                                        // produces no row.
                                        for (int j = 0; j < MyCardPackageActivity.this.comboBuyRecords
                                                .get(i).comboInfo.size(); j++) {
                                            MyAlreadyBuyPackage myAlreadyBuyPackage = new MyAlreadyBuyPackage();
                                            myAlreadyBuyPackage.buyDate = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).buyDate;
                                            myAlreadyBuyPackage.custId = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).custId;
                                            myAlreadyBuyPackage.dueDate = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).dueDate;
                                            myAlreadyBuyPackage.id_1 = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).id;
                                            myAlreadyBuyPackage.money = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).money;
                                            myAlreadyBuyPackage.packId = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).packId;
                                            myAlreadyBuyPackage.packInfo = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).packInfo;
                                            myAlreadyBuyPackage.payOrder = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).payOrder;
                                            myAlreadyBuyPackage.reId = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).reId;
                                            myAlreadyBuyPackage.status = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).status;
                                            myAlreadyBuyPackage.validMonth = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).validMonth;
                                            // id_2 is the per-service entry id. onItemClick
                                            // returns this value as voucherId, not the purchase id
                                            // held in id_1.
                                            myAlreadyBuyPackage.id_2 = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).id;
                                            myAlreadyBuyPackage.serName = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).serName;
                                            myAlreadyBuyPackage.serCode = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).serCode;
                                            myAlreadyBuyPackage.totleCount = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).totleCount;
                                            myAlreadyBuyPackage.surplusCount = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).surplusCount;
                                            myAlreadyBuyPackage.enableMoney = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).enableMoney;
                                            myAlreadyBuyPackage.comboType = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).comboType;
                                            myAlreadyBuyPackage.infoId = MyCardPackageActivity.this.comboBuyRecords
                                                    .get(i).comboInfo.get(j).infoId;
                                            MyCardPackageActivity.this.data
                                                    .add(myAlreadyBuyPackage);
                                        }

                                    }
                                    MyCardPackageActivity.this.nonPayPackage
                                            .setVisibility(View.GONE);
                                    MyCardPackageActivity.this.list_card
                                            .setVisibility(View.VISIBLE);
                                    // A new adapter is built on each successful load rather than
                                    // notifying the old one.
                                    MyCardPackageActivity.this.adapter = new MyCardPackageAdapter(
                                            MyCardPackageActivity.this,
                                            MyCardPackageActivity.this.data);
                                    MyCardPackageActivity.this.list_card
                                            .setAdapter(MyCardPackageActivity.this.adapter);
                                    // Row clicks are wired only in the picker mode, so in
                                    // "myaccount" tapping a row does nothing.
                                    if (MyCardPackageActivity.this.pageMark
                                            .equals("addorder")) {
                                        MyCardPackageActivity.this.list_card
                                                .setOnItemClickListener(MyCardPackageActivity.this);
                                    }

                                } else {
                                    // An empty result in picker mode also toasts no_match_card,
                                    // because the query was already limited to the current
                                    // service.
                                    if (MyCardPackageActivity.this.pageMark
                                            .equals("addorder")) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                R.string.no_match_card,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    MyCardPackageActivity.this.nonPayPackage
                                            .setText(R.string.non_pay_count_card_package);
                                    MyCardPackageActivity.this.nonPayPackage
                                            .setVisibility(View.VISIBLE);
                                    MyCardPackageActivity.this.list_card
                                            .setVisibility(View.GONE);
                                }

                            } else {
                                Toast.makeText(MyCardPackageActivity.this,
                                        R.string.failed, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(MyCardPackageActivity.this,
                                    R.string.failed, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyCardPackageActivity.this.removeDialog();
                        // The exchange button is re-enabled here too, because a reload started
                        // after a successful exchange also runs through this callback.
                        MyCardPackageActivity.this.bt_exchange.setClickable(true);
                        Toast.makeText(MyCardPackageActivity.this,
                                R.string.failed, Toast.LENGTH_SHORT).show();
                    }

                });

    }

    private void initView() {
        this.title = (TextView) findViewById(R.id.title_text);

        this.back = (TextView) findViewById(R.id.left_button);
        this.nonPayPackage = (TextView) findViewById(R.id.non_pay_package);
        this.bt_exchange = (Button) findViewById(R.id.bt_exchange);
        this.input_code = (EditText) findViewById(R.id.input_code);
        this.title.setText(this.getResources().getString(
                R.string.count_card_package));
        this.back.setOnClickListener(this);
        this.bt_exchange.setOnClickListener(this);
        this.list_card = (ListView) findViewById(R.id.list_card);
        this.data = new ArrayList<MyAlreadyBuyPackage>();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                this.finish();
                break;
            case R.id.bt_exchange:
                // The code is trimmed before both checks and before sending, so surrounding spaces
                // never count toward the required length of 7.
                if (TextUtils.isEmpty(this.input_code.getText().toString()
                        .trim())) {
                    Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT)
                            .show();
                } else if (this.input_code.getText().toString().trim()
                        .length() != 7) {
                    Toast.makeText(this, R.string.error_input_code,
                            Toast.LENGTH_SHORT).show();
                } else {
                    exchangePackage(this.input_code.getText().toString().trim());
                }
                break;
        }
    }

    private void exchangePackage(String code) {
        showProgressDialog(R.string.loading);
        // The button stays disabled until either callback finishes, which blocks double submission
        // of the same code.
        this.bt_exchange.setClickable(false);
        // This endpoint name is an inline literal, unlike the WebApi constants used elsewhere.
        this.url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.CODE);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("discountCode", code);
        params.addBodyParameter("custId", AppSettings.get(this, "custId"));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        MyCardPackageActivity.this.removeDialog();
                        if (Commons.isValidJSON(response.result)) {
                            BaseReturn json = new Gson().fromJson(
                                    response.result, BaseReturn.class);
                            // After a successful exchange the list is reloaded with the query
                            // and service filter of the mode the page was opened in.
                            if ("1".equals(json.returnCode)) {
                                MyCardPackageActivity.this.input_code
                                        .setText("");
                                initData(MyCardPackageActivity.this.serCode);
                                ToastUtils.showToast(MyCardPackageActivity.this,
                                        R.string.exchange_success);
                            } else {
                                // A rejected code shows the server's returnMsg rather than a fixed
                                // string.
                                Toast.makeText(MyCardPackageActivity.this,
                                        json.returnMsg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(MyCardPackageActivity.this,
                                    R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        MyCardPackageActivity.this.bt_exchange.setClickable(true);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyCardPackageActivity.this.removeDialog();
                        MyCardPackageActivity.this.bt_exchange.setClickable(true);
                        Toast.makeText(MyCardPackageActivity.this,
                                R.string.failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String serCode = this.data.get(position).serCode;
        // this.serCode is the service of the order in progress, and it is non-null here because
        // click handling is only registered in "addorder" mode. A row for any other service is
        // refused.
        if (this.serCode.equals(serCode)) {// 如果套餐，使用于正在施工的服务
            Intent intent = new Intent();
            intent.putExtra("voucherId", this.data.get(position).id_2);
            intent.putExtra("serName", this.data.get(position).serName);
            intent.putExtra("count", this.data.get(position).surplusCount);
            // The caller receives voucherId (the entry's id_2), serName and the remaining count.
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showToast(this, R.string.no_match_card);
        }

    }
}
