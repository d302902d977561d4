/*
 * Lists the customer's purchased service packages from the server and lets them redeem a
 * 7-character code for a new one. The "pageMark" extra picks the mode. "addorder" asks for
 * packages usable for the stored "serviceId" and lets the user pick a row to hand back as the
 * activity result. "myaccount" asks for all packages and only displays them. Each server purchase
 * record holds several comboInfo entries; these are flattened into one display row per entry in
 * data, which the adapter shows. A successful redemption reloads the list with the same type and
 * serCode as the first load.
 */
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
    /**
     * Flattened display rows, created once in initView and refilled in place on each non-empty
     * successful load; onItemClick indexes it directly by list position.
     */
    private List<MyAlreadyBuyPackage> data;
    private TextView nonPayPackage;
    private Button bt_exchange;
    private EditText input_code;
    /**
     * Shared by both requests; each one overwrites it just before sending.
     */
    private String url;
    /**
     * Service code filter, set only in "addorder" mode from AppSettings "serviceId"; it is also
     * the code onItemClick compares a chosen row against.
     */
    private String serCode;
    /**
     * Query type sent with every load. It is kept in a field so the reload after a redemption
     * repeats the same query.
     */
    private String type;
    /**
     * Opening mode from the intent. The load callback reads it again to decide whether rows are
     * selectable and whether to toast on an empty result.
     */
    private String pageMark;
    private MyCardPackageAdapter adapter;
    /**
     * Raw purchase records from the last successful response, before flattening.
     */
    private List<HaveBuyPackage.ComboBuyRecords> comboBuyRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_package);

        pageMark = getIntent().getStringExtra("pageMark");

        // Must run before initData, because initView creates data and the views that the load
        // callback writes into.
        initView();
        // An empty or unknown pageMark sends no request, so the list stays as the layout left it.
        if (!TextUtils.isEmpty(pageMark)) {
            if (pageMark.equals("addorder")) {
                serCode = AppSettings.get(this, "serviceId");
                type = WebApi.PARAMS_FIND;
                initData(serCode);
            } else if (pageMark.equals("myaccount")) {
                type = WebApi.PARAMS_ALL;
                initData(serCode);
            }
        }

    }

    /**
     * Posts custId, type and serCode to the package query endpoint. The callback then swaps
     * between the list and the "no packages" text. The serCode parameter shadows the field of the
     * same name, and both callers pass the field itself.
     */
    private void initData(String serCode) {
        showProgressDialog(R.string.loading);
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.HAVE_SET_MEAL_BUY_AND_QUERY);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("custId", AppSettings.get(this, "custId"));
        // 1:查询所有餐包（已使用完和未使用完，包含过期套餐） 2：查询当前可用套餐
        params.addBodyParameter("type", type);
        // 服务编号，查询全部时为空
        params.addBodyParameter("serCode", serCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        removeDialog();
                        // A response that is not valid JSON shows the generic failure toast and
                        // leaves the current list untouched.
                        if (Commons.isValidJSON(response.result)) {
                            HaveBuyPackage json = new Gson().fromJson(
                                    response.result, HaveBuyPackage.class);
                            // Only returnCode "1" counts as success; any other code shows a
                            // failure toast without changing what is displayed.
                            if ("1".equals(json.returnCode)) {
                                comboBuyRecords = json.list;
                                if (comboBuyRecords != null
                                        && comboBuyRecords.size() > 0) {
                                    // Cleared first so a reload replaces the rows instead of
                                    // appending to them.
                                    data.clear();
                                    // 将获取到的套餐数据加入到显示combo中
                                    for (int i = 0; i < comboBuyRecords.size(); i++) {
                                        for (int j = 0; j < comboBuyRecords
                                                .get(i).comboInfo.size(); j++) {
                                            MyAlreadyBuyPackage myAlreadyBuyPackage = new MyAlreadyBuyPackage();
                                            myAlreadyBuyPackage.buyDate = comboBuyRecords
                                                    .get(i).buyDate;
                                            myAlreadyBuyPackage.custId = comboBuyRecords
                                                    .get(i).custId;
                                            myAlreadyBuyPackage.dueDate = comboBuyRecords
                                                    .get(i).dueDate;
                                            // The purchase record id goes to id_1; the entry's own
                                            // id goes to id_2 below, which is what a selection
                                            // returns as "voucherId".
                                            myAlreadyBuyPackage.id_1 = comboBuyRecords.get(i).id;
                                            myAlreadyBuyPackage.money = comboBuyRecords
                                                    .get(i).money;
                                            myAlreadyBuyPackage.packId = comboBuyRecords
                                                    .get(i).packId;
                                            myAlreadyBuyPackage.packInfo = comboBuyRecords
                                                    .get(i).packInfo;
                                            myAlreadyBuyPackage.payOrder = comboBuyRecords
                                                    .get(i).payOrder;
                                            myAlreadyBuyPackage.reId = comboBuyRecords.get(i).reId;
                                            myAlreadyBuyPackage.status = comboBuyRecords
                                                    .get(i).status;
                                            myAlreadyBuyPackage.validMonth = comboBuyRecords
                                                    .get(i).validMonth;
                                            myAlreadyBuyPackage.id_2 = comboBuyRecords
                                                    .get(i).comboInfo.get(j).id;
                                            myAlreadyBuyPackage.serName = comboBuyRecords
                                                    .get(i).comboInfo.get(j).serName;
                                            myAlreadyBuyPackage.serCode = comboBuyRecords
                                                    .get(i).comboInfo.get(j).serCode;
                                            myAlreadyBuyPackage.totleCount = comboBuyRecords
                                                    .get(i).comboInfo.get(j).totleCount;
                                            myAlreadyBuyPackage.surplusCount = comboBuyRecords
                                                    .get(i).comboInfo.get(j).surplusCount;
                                            myAlreadyBuyPackage.enableMoney = comboBuyRecords
                                                    .get(i).comboInfo.get(j).enableMoney;
                                            myAlreadyBuyPackage.comboType = comboBuyRecords
                                                    .get(i).comboInfo.get(j).comboType;
                                            myAlreadyBuyPackage.infoId = comboBuyRecords
                                                    .get(i).comboInfo.get(j).infoId;
                                            data.add(myAlreadyBuyPackage);
                                        }

                                    }
                                    nonPayPackage.setVisibility(View.GONE);
                                    list_card.setVisibility(View.VISIBLE);
                                    // A fresh adapter is built on each successful load rather than
                                    // notifying the old one.
                                    adapter = new MyCardPackageAdapter(
                                            MyCardPackageActivity.this,
                                            data);
                                    list_card.setAdapter(adapter);
                                    // Rows become selectable only in "addorder" mode; in
                                    // "myaccount" mode they are display only.
                                    if (pageMark.equals("addorder")) {
                                        list_card
                                                .setOnItemClickListener(MyCardPackageActivity.this);
                                    }

                                } else {
                                    // An empty or missing list in "addorder" mode also toasts that
                                    // no card matches, on top of showing the empty text.
                                    if (pageMark.equals("addorder")) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                R.string.no_match_card,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    nonPayPackage.setText(R.string.non_pay_count_card_package);
                                    nonPayPackage.setVisibility(View.VISIBLE);
                                    list_card.setVisibility(View.GONE);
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
                        removeDialog();
                        // The exchange button is re-enabled here as well, because a redemption's
                        // reload also runs through this callback.
                        bt_exchange.setClickable(true);
                        Toast.makeText(MyCardPackageActivity.this,
                                R.string.failed, Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Binds the views, sets the title, and wires back and exchange clicks to onClick. The list
     * click listener is attached later, and only in "addorder" mode.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title_text);

        back = (TextView) findViewById(R.id.left_button);
        nonPayPackage = (TextView) findViewById(R.id.non_pay_package);
        bt_exchange = (Button) findViewById(R.id.bt_exchange);
        input_code = (EditText) findViewById(R.id.input_code);
        title.setText(getResources().getString(
                R.string.count_card_package));
        back.setOnClickListener(this);
        bt_exchange.setOnClickListener(this);
        list_card = (ListView) findViewById(R.id.list_card);
        data = new ArrayList<MyAlreadyBuyPackage>();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.bt_exchange:
                // The code is trimmed before every check and before sending. For example, "
                // ABC1234 " passes as 7 characters and is sent as "ABC1234".
                if (TextUtils.isEmpty(input_code.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT)
                            .show();
                } else if (input_code.getText().toString().trim().length() != 7) {
                    Toast.makeText(this, R.string.error_input_code,
                            Toast.LENGTH_SHORT).show();
                } else {
                    exchangePackage(input_code.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Posts the code with custId to the redemption endpoint. On success it clears the input,
     * reloads the list and confirms with a toast; on a server rejection it shows the server's
     * returnMsg.
     */
    private void exchangePackage(String code) {
        showProgressDialog(R.string.loading);
        // Disabled while the request is in flight so repeated taps cannot send the code twice.
        // Both callbacks turn it back on.
        bt_exchange.setClickable(false);
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
                WebApi.CODE);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("discountCode", code);
        params.addBodyParameter("custId", AppSettings.get(this, "custId"));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        removeDialog();
                        if (Commons.isValidJSON(response.result)) {
                            BaseReturn json = new Gson().fromJson(
                                    response.result, BaseReturn.class);
                            // After a successful exchange the list is reloaded with the query
                            // and service filter of the mode the page was opened in.
                            if ("1".equals(json.returnCode)) {
                                // The input is cleared only on an accepted code; a rejected code
                                // stays in the field so it can be corrected.
                                input_code.setText("");
                                initData(serCode);
                                ToastUtils.showToast(MyCardPackageActivity.this,
                                        R.string.exchange_success);
                            } else {
                                Toast.makeText(MyCardPackageActivity.this,
                                        json.returnMsg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(MyCardPackageActivity.this,
                                    R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        // Re-enabled for every success-path outcome (accepted, rejected, or
                        // unparseable), not only on acceptance.
                        bt_exchange.setClickable(true);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        removeDialog();
                        bt_exchange.setClickable(true);
                        Toast.makeText(MyCardPackageActivity.this,
                                R.string.failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Registered only in "addorder" mode, so this.serCode is the stored serviceId. A row whose
     * serCode matches is returned to the caller with RESULT_OK as "voucherId" (id_2), "serName"
     * and "count" (surplusCount), and the screen closes. A mismatch only shows a toast and keeps
     * the screen open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String serCode = data.get(position).serCode;
        if (this.serCode.equals(serCode)) {// 如果套餐，使用于正在施工的服务
            Intent intent = new Intent();
            intent.putExtra("voucherId", data.get(position).id_2);
            intent.putExtra("serName", data.get(position).serName);
            intent.putExtra("count", data.get(position).surplusCount);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showToast(this, R.string.no_match_card);
        }

    }
}
