/*
 * Lets a user register a car by picking a plate number on a 35-key grid, a brand and series from a
 * bundled JSON asset, and a color from a resource array, then posts them to the server; it can
 * also list the customer's earlier cars for a one-tap pick. onCreate wires the pickers and the
 * submit button, shows a progress dialog and posts run() half a second later, which parses the
 * asset once and then either fetches the history list or hides the progress. Each picker opens a
 * full-width, bottom-anchored Dialog after calling shutDialog, which dismisses the previous one
 * and clears the plate buffer and cached arrays. All list taps land in onItemClick, which tells
 * the lists apart by their view tag. A successful submit or a history pick writes the chosen car
 * into AppSettings under the same keys and finishes with RESULT_OK.
 */
package com.belrelor.keepcar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.CarBrandAdapter;
import com.belrelor.keepcar.adapter.CarColorsAdapter;
import com.belrelor.keepcar.adapter.CarSeriesAdapter;
import com.belrelor.keepcar.adapter.HistoryCarInfoAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.model.CarBrand;
import com.belrelor.keepcar.model.CarSeries;
import com.belrelor.keepcar.model.CommonCarInfo;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.FileUtils;
import com.belrelor.keepcar.utils.SlideBar;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: CarManageActivity.java
 * @Package com.belrelor.keepcar.activity
 * @Description 车辆管理
 */
public class CarManageActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, Runnable {
    private TextView title;
    private TextView back;
    private RelativeLayout choosePlate;
    private RelativeLayout brand;
    private RelativeLayout color;

    private TextView textPlateNumber;
    private TextView textBrand;
    private TextView textColor;

    /**
     * The picker dialog currently open, if any; every loader replaces it after shutDialog has
     * dismissed the old one and set it to null.
     */
    private Dialog dialog;
    /**
     * Labels for the 35 plate keys, taken from the short_province array while the plate is empty
     * and from plate_number once it has a character; shutDialog sets it to null.
     */
    private String[] texts;
    /**
     * Filled by initButton with the keys of the current plate dialog, index for index with
     * buttonIds, so its size must match buttonIds.
     */
    private Button[] buttons = new Button[35];
    /**
     * Shows the characters typed so far inside the plate dialog; onClick refreshes it after each
     * key or delete.
     */
    private TextView fullBrandNumber;
    /**
     * Characters of the plate being typed, capped at seven by onClick; it is created afresh each
     * time the plate dialog opens.
     */
    private StringBuffer plateBuffer;
    /**
     * Color names backing the color dialog's list, read by position in onItemClick before
     * shutDialog sets it to null.
     */
    private String[] colors;

    private ImageView image01;
    private ImageView image02;
    private ImageView image03;

    private LinearLayout common_car_info;

    /**
     * Parsed brand asset: an object whose "sortList" array holds groups with a "py" value and a
     * "brandList" array, each brand having brandName, brandId and a "carList" of entries with
     * modelName, carId and status.
     */
    private JSONObject brandData;

    private ListView brandListView;
    private SlideBar slideBar;

    // 车系集合
    private ArrayList<CarSeries> seriesNames;

    // 车型品牌集合
    private ArrayList<CarBrand> brandNames;

    // 车型颜色
    private ArrayList<String> colorItems;
    /**
     * brandName, brandId, seriesName and carId are set together only when an active series is
     * chosen, and submitCarInfo sends them.
     */
    private String brandName;
    private String brandId;
    private CarBrand tappedBrand;

    private String seriesName;
    private String carId;
    private String carColor;

    private ListView carInfoListView;
    private List<CommonCarInfo.PlateCarMsg> data;
    private HistoryCarInfoAdapter adapter;

    private Handler handler;

    // 两种页面跳转，处理经常去的车辆
    private boolean needCommonCarInfo = false;

    /**
     * Shared by both requests; each one overwrites it with its own endpoint just before sending.
     */
    private String url;
    private String plateNumber;

    /**
     * Resource ids of the 35 plate keys; position i here names the button stored at buttons[i] and
     * labelled with texts[i].
     */
    private int[] buttonIds = {R.id.bt_00, R.id.bt_01, R.id.bt_02, R.id.bt_03,
            R.id.bt_04, R.id.bt_05, R.id.bt_06, R.id.bt_07, R.id.bt_08,
            R.id.bt_09, R.id.bt_10, R.id.bt_11, R.id.bt_12, R.id.bt_13,
            R.id.bt_14, R.id.bt_15, R.id.bt_16, R.id.bt_17, R.id.bt_18,
            R.id.bt_19, R.id.bt_20, R.id.bt_21, R.id.bt_22, R.id.bt_23,
            R.id.bt_24, R.id.bt_25, R.id.bt_26, R.id.bt_27, R.id.bt_28,
            R.id.bt_29, R.id.bt_30, R.id.bt_31, R.id.bt_32, R.id.bt_33,
            R.id.bt_34
    };

    private Button car_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_manage);
        title = (TextView) findViewById(R.id.title_text);
        back = (TextView) findViewById(R.id.left_button);
        choosePlate = (RelativeLayout) findViewById(R.id.plate_number);
        brand = (RelativeLayout) findViewById(R.id.car_brand);
        color = (RelativeLayout) findViewById(R.id.car_color);
        textPlateNumber = (TextView) findViewById(R.id.text_plate_number);
        textBrand = (TextView) findViewById(R.id.text_car_brand);
        textColor = (TextView) findViewById(R.id.text_car_color);
        common_car_info = (LinearLayout) findViewById(R.id.common_car_info);
        carInfoListView = (ListView) findViewById(R.id.history_car_info);
        image01 = (ImageView) findViewById(R.id.image01);
        image02 = (ImageView) findViewById(R.id.image02);
        image03 = (ImageView) findViewById(R.id.image03);
        car_add = (Button) findViewById(R.id.car_add);

        // Removes any compound drawables from the title, so only its text shows.
        title.setCompoundDrawables(null, null, null, null);
        title.setText(getResources().getString(R.string.cars_manage));

        choosePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShortProvinceDialog();
            }
        });

        brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCarBrandDialog();
            }
        });

        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCarColorsDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        car_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCarInfo();
            }
        });


        // The caller's "pageMark" extra picks the mode: "mycar" hides the history section,
        // "addorder" turns on the history fetch, and any other value or none leaves the section
        // visible but never fills it.
        String pageMark = getIntent().getStringExtra("pageMark");

        if (pageMark != null && pageMark.equals("mycar")) {
            needCommonCarInfo = false;
            common_car_info.setVisibility(View.GONE);
        }

        if (pageMark != null && pageMark.equals("addorder")) {
            needCommonCarInfo = true;
        }

        // This progress dialog stays up until run() or one of loadData's callbacks calls
        // removeDialog.
        showProgressDialog(R.string.loading);

        // The Handler binds to the thread that creates it, here the main thread, so run() later
        // executes on the UI thread about 500 ms after onCreate.
        handler = new Handler();
        handler.postDelayed(this, 500);
    }

    // 登记车辆信息
    private void submitCarInfo() {
        // Fields are checked in order plate, brand, color, and only the first empty one is
        // reported; each text is trimmed, so blank text counts as empty.
        if (TextUtils.isEmpty(textPlateNumber.getText().toString().trim())) {
            Toast.makeText(this, R.string.please_choose_plate, Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(textBrand.getText().toString().trim())){
            Toast.makeText(this, R.string.please_choose_brand, Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(textColor.getText().toString().trim())){
            Toast.makeText(this, R.string.please_choose_color, Toast.LENGTH_SHORT).show();
        }else {
            // Turning clicks off blocks a second submit while the request is in flight; every
            // failure path turns them back on, while the success path leaves them off because the
            // activity finishes.
            car_add.setClickable(false);
            showProgressDialog(R.string.loading);
            String custId = AppSettings.get(this, "custId");
            url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.ADD_CAR_INFO);
            RequestParams params = new RequestParams();
            params.addBodyParameter("custId", custId);
            params.addBodyParameter("brandId", brandId);
            params.addBodyParameter("brandName", brandName);
            params.addBodyParameter("carId", carId);
            // textBrand shows the chosen series name, so carName carries the series, while
            // brandName carries the brand saved at series selection.
            params.addBodyParameter("carName", textBrand.getText().toString().trim());
            params.addBodyParameter("color", textColor.getText().toString().trim());
            params.addBodyParameter("plateNumber", textPlateNumber.getText().toString().trim());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    removeDialog();
                    car_add.setClickable(true);
                    ToastUtils.showToast(CarManageActivity.this, R.string.data_submit_failure);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    removeDialog();
                    // A reply that is not valid JSON, or one whose returnCode is anything other
                    // than "1", counts as a failed submit.
                    if (Commons.isValidJSON(responseInfo.result)) {
                        Gson gson = new Gson();
                        BaseReturn returnObj = gson.fromJson(responseInfo.result, BaseReturn.class);
                        if ("1".equals(returnObj.returnCode)) {
                            saveCarInfoAndFinish();
                        } else {
                            car_add.setClickable(true);
                            ToastUtils.showToast(CarManageActivity.this, R.string.data_submit_failure);
                        }
                    }else {
                        car_add.setClickable(true);
                        ToastUtils.showToast(CarManageActivity.this, R.string.data_submit_failure);
                    }
                }
            });
        }
    }

    // 保存车辆信息
    private void saveCarInfoAndFinish() {
        String plateNumber = textPlateNumber.getText().toString().trim();
        String carName = textBrand.getText().toString().trim();
        String carColor = textColor.getText().toString().trim();
        // An empty pcId replaces any value left by an earlier history pick, since a newly added
        // car has none here; the other keys match the ones written in the history branch of
        // onItemClick.
        AppSettings.set(this, "pcId", "");
        AppSettings.set(this, "carId", carId);
        AppSettings.set(this, "brandId", brandId);
        AppSettings.set(this, "plateNumber", plateNumber);
        AppSettings.set(this, "brandName", brandName);
        AppSettings.set(this, "carName", carName);
        AppSettings.set(this, "carColor", carColor);
        Intent intent = new Intent();
        // The history-selection path returns the same result.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 装载车辆颜色对话框
     */
    private void loadCarColorsDialog() {
        // Dismisses any open picker first and resets the cached arrays, so the color list is
        // always rebuilt below.
        shutDialog();
        View view = getLayoutInflater().inflate(R.layout.dialog_car_colors, null, false);
        dialog = new Dialog(this, R.style.Custom_dialog);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView back = (TextView) view.findViewById(R.id.left_button);
        title.setCompoundDrawables(null, null, null, null);
        title.setText(getResources().getString(R.string.input_car_color));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutDialog();
            }
        });

        ListView colorsList = (ListView) view.findViewById(R.id.car_colors_list);
        colors = getResources().getStringArray(R.array.car_colors);
        // The list is rebuilt from the resource on every open because shutDialog sets colors and
        // colorItems to null.
        colorItems = new ArrayList<String>();
        for (int i = 0; i < colors.length; i++) {
            colorItems.add(colors[i]);
        }

        // The "color" tag sends taps on this list to the color branch of onItemClick.
        colorsList.setAdapter(new CarColorsAdapter(this, colorItems));
        colorsList.setOnItemClickListener(this);
        colorsList.setTag("color");

        // All three dialogs size their window the same way: width set to the screen's pixel width,
        // placed at the bottom and given the Dialog_style animation.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog.show();
    }

    /**
     * 装载车辆品牌对话框
     */
    private void loadCarBrandDialog() {
        shutDialog();
        View view = getLayoutInflater().inflate(R.layout.dialog_car_brand, null, false);
        dialog = new Dialog(this, R.style.Custom_dialog);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView backs = (TextView) view.findViewById(R.id.left_button);

        title.setCompoundDrawables(null, null, null, null);
        title.setText(getResources().getString(R.string.input_car_brand));
        // While the list shows series, back rebuilds the brand list from the asset and restores
        // the index bar instead of closing; from the brand list it closes the dialog.
        backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brandListView.getTag().equals("series")) {
                    brandListView.setAdapter(new CarBrandAdapter(CarManageActivity.this, setIndexOfBrand()));
                    brandListView.setOnItemClickListener(CarManageActivity.this);
                    brandListView.setTag("brand");
                    slideBar.setVisibility(View.VISIBLE);
                } else {
                    shutDialog();
                }
            }
        });

        // These two fields are reassigned on every open, so the back handler and onItemClick
        // always refer to the views of the current dialog.
        brandListView = (ListView) view.findViewById(R.id.brand);
        slideBar = (SlideBar) view.findViewById(R.id.index);

        // setIndexOfBrand also refills brandNames, so positions in this adapter line up with
        // brandNames when onItemClick reads it.
        brandListView.setAdapter(new CarBrandAdapter(this,
                setIndexOfBrand()));
        // The index bar is attached to the brand list; it is hidden while series are shown and
        // shown again by the back handler.
        slideBar.setListView(brandListView);
        brandListView.setOnItemClickListener(this);
        brandListView.setTag("brand");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog.show();
    }

    /**
     * 装载车牌对话框
     */
    private void loadShortProvinceDialog() {
        // The buffer must exist before initButtonData reads its length; shutDialog then empties
        // it, so each open starts from a blank plate.
        plateBuffer = new StringBuffer();
        shutDialog();
        View view = getLayoutInflater().inflate(R.layout.dialog_province_short, null, false);
        dialog = new Dialog(this, R.style.Custom_dialog);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView back = (TextView) view.findViewById(R.id.left_button);
        TextView confirm = (TextView) view.findViewById(R.id.right_text);
        TextView delete = (TextView) view.findViewById(R.id.delete);
        fullBrandNumber = (TextView) view.findViewById(R.id.full_brand_number);

        // 显示confirm按钮
        confirm.setText(R.string.confirm);

        title.setCompoundDrawables(null, null, null, null);
        title.setText(R.string.input_plate_number);

        // initButton must run first, since initButtonData writes into the buttons it stores.
        initButton(view);
        initButtonData();

        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        delete.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog.show();
    }

    /**
     * 初始化车牌键盘数据
     */
    private void initButtonData() {
        // An empty plate shows province labels; any other length shows the second label set. Keys
        // 5, 6, 12, 13, 19, 20, 26, 27, 33 and 34, the last two of each group of seven indices,
        // get black text in the first case and title_bg text in the second.
        if (plateBuffer.length() < 1) {
            texts = getResources().getStringArray(R.array.short_province);
            buttons[5].setTextColor(getResources().getColor(R.color.black));
            buttons[6].setTextColor(getResources().getColor(R.color.black));
            buttons[12].setTextColor(getResources().getColor(R.color.black));
            buttons[13].setTextColor(getResources().getColor(R.color.black));
            buttons[19].setTextColor(getResources().getColor(R.color.black));
            buttons[20].setTextColor(getResources().getColor(R.color.black));
            buttons[26].setTextColor(getResources().getColor(R.color.black));
            buttons[27].setTextColor(getResources().getColor(R.color.black));
            buttons[33].setTextColor(getResources().getColor(R.color.black));
            buttons[34].setTextColor(getResources().getColor(R.color.black));
        } else {
            texts = getResources().getStringArray(R.array.plate_number);
            buttons[5].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[6].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[12].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[13].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[19].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[20].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[26].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[27].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[33].setTextColor(getResources().getColor(R.color.title_bg));
            buttons[34].setTextColor(getResources().getColor(R.color.title_bg));
        }

        // The loop runs over buttonIds, so buttons and texts must each hold at least
        // buttonIds.length (35) items.
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i].setText(texts[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the plate dialog's back, confirm and delete controls by id; every other view
        // reaching here is one of the 35 key buttons.
        switch (v.getId()) {
            case R.id.left_button:
                shutDialog();
                break;
            case R.id.right_text:
                // Confirm needs exactly seven characters, because key presses stop adding at
                // seven: a six-character plate shows no_plate_number and keeps the dialog open.
                if (plateBuffer.length() < 7) {
                    Toast.makeText(this, R.string.no_plate_number, Toast.LENGTH_SHORT).show();
                } else {
                    // The typed plate is copied to the form before shutDialog empties the buffer.
                    textPlateNumber.setText(plateBuffer);
                    image01.setVisibility(View.INVISIBLE);
                    shutDialog();
                }
                break;
            case R.id.delete:
                if (plateBuffer.length() > 0) {
                    // Removes only the last character; when the plate becomes empty,
                    // initButtonData switches the keys back to the province labels.
                    plateBuffer.delete(plateBuffer.length() - 1, plateBuffer.length());
                    fullBrandNumber.setText(plateBuffer.toString());
                    if (plateBuffer.length() == 0) {
                        initButtonData();
                    }
                }
                break;
            default:
                // A full seven-character plate ignores further key presses.
                if (plateBuffer.length() >= 7) {
                    break;
                }
                String s = ((Button) v).getText().toString().trim();
                // Only the first character of a key's trimmed label is kept, so a key reading "XY"
                // appends "X".
                if (s.length() > 1) {
                    s = s.substring(0, 1);
                    plateBuffer.append(s);
                } else {
                    plateBuffer.append(s);
                }
                fullBrandNumber.setText(plateBuffer.toString());
                // The buffer always has a character here, so labels are refreshed after every key;
                // the first key switches them from provinces to the second set.
                if (plateBuffer.length() > 0) {
                    initButtonData();
                }
        }

    }

    /**
     * The ids in buttonIds are paired by index with buttons. Each key calls back into onClick through
     * the default branch.
     */
    private void initButton(View view) {
        // findViewById looks only inside the given dialog view, so the keys must be bound again
        // for each new plate dialog.
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = (Button) view.findViewById(buttonIds[i]);
            buttons[i].setOnClickListener(this);
        }
    }

    /**
     * 加载车型品牌
     */
    private List<CarBrand> setIndexOfBrand() {
        // Brands are deduplicated by name across all groups, keeping the first: groups A with
        // brands [X, Y] and B with [X] give [X, Y], both with id A.
        brandNames = new ArrayList<CarBrand>();
        ArrayList<String> brandNameStr = new ArrayList<String>();
        JSONArray sortListArray;
        JSONArray brandListArray;
        String py, brandName, brandId;
        try {
            // A missing or malformed key stops parsing at that point and the list gathered so far
            // is returned; with brandData null the list comes back empty.
            sortListArray = brandData.getJSONArray("sortList");
            for (int i = 0; i < sortListArray.length(); i++) {
                JSONObject brandLists = sortListArray.getJSONObject(i);
                py = brandLists.getString("py");
                brandListArray = brandLists.getJSONArray("brandList");
                for (int j = 0; j < brandListArray.length(); j++) {
                    JSONObject brands = brandListArray.getJSONObject(j);
                    brandName = brands.getString("brandName"); // 车辆品牌
                    brandId = brands.getString("brandId");
                    if (Collections.frequency(brandNameStr, brandName) < 1) {
                        brandNameStr.add(brandName);
                        CarBrand carBrand = new CarBrand();
                        // The id holds the group's "py" value, not the brand id, which is kept
                        // separately in brandId.
                        carBrand.setId(py);
                        carBrand.setBrandId(brandId);
                        carBrand.setName(brandName);
                        brandNames.add(carBrand);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandNames;
    }

    /**
     * 加载车型车系
     */
    private ArrayList<CarSeries> setIndexOfSeries(String brandName) {
        // Rebuilds seriesNames for the given brand; onItemClick reads it by position, so it must
        // match the adapter built from the same call.
        seriesNames = new ArrayList<CarSeries>();
        ArrayList<String> seriesList = new ArrayList<String>();
        String seriesName;
        JSONArray carList;
        JSONObject series, car;
        String seriesId, status;
        JSONArray brandListArray;
        try {
            // Only the "sortList" root key and each group's "brandList" key are visited; other
            // keys are skipped.
            Iterator<String> rootKeys = brandData.keys();
            while (rootKeys.hasNext()) {
                String key = rootKeys.next();
                if (key.equals("sortList")) {
                    JSONArray sortList = brandData.getJSONArray(key); // 拿到 sortList
                    // 里面的对象
                    for (int i = 0; i < sortList.length(); i++) {
                        JSONObject brandLists = sortList.getJSONObject(i);
                        Iterator<String> groupKeys = brandLists.keys();
                        while (groupKeys.hasNext()) {
                            String groupKey = groupKeys.next();
                            if (groupKey.equals("brandList")) {
                                brandListArray = brandLists.getJSONArray(groupKey);
                                for (int j = 0; j < brandListArray.length(); j++) {
                                    car = brandListArray.getJSONObject(j);
                                    // The first brand with a matching name in a group supplies its
                                    // series and the break ends that group's search, but later
                                    // groups are still searched, so a brand listed in several
                                    // groups adds series from each.
                                    if (car.getString("brandName").equals(brandName)) {
                                        carList = car.getJSONArray("carList");
                                        for (int m = 0; m < carList.length(); m++) {
                                            series = carList.getJSONObject(m);
                                            seriesName = series.getString("modelName"); // 车辆车系
                                            seriesId = series.getString("carId"); // 车辆车系Id
                                            status = series.getString("status"); // 状况
                                            // Series are deduplicated by modelName, so a repeated
                                            // model keeps the carId and status of its first entry.
                                            if (Collections.frequency(seriesList, seriesName) < 1) {
                                                seriesList.add(seriesName);
                                                CarSeries carSeries = new CarSeries();
                                                carSeries.setStatus(status);
                                                carSeries.setCarId(seriesId);
                                                carSeries.setName(seriesName);
                                                seriesNames.add(carSeries);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seriesNames;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tag set when each adapter was installed tells which list was tapped: "brand",
        // "series", "color" or "history".
        if (parent instanceof ListView) {
            if (parent.getTag().equals("brand")) {
                // The tapped brand is kept aside and becomes brandName and brandId only when one
                // of its series is chosen, so backing out keeps the earlier brand and series.
                tappedBrand = brandNames.get(position);
                // The same ListView is switched to series mode: a new adapter, the "series" tag,
                // and the index bar hidden.
                brandListView.setAdapter(new CarSeriesAdapter(this,
                        setIndexOfSeries(brandNames.get(position).getName())));
                brandListView.setOnItemClickListener(this);
                brandListView.setTag("series");
                slideBar.setVisibility(View.GONE);
            } else if (parent.getTag().equals("series")) {
                // Only series whose status is "1" can be chosen; any other status shows
                // not_car_service and keeps the dialog open.
                if (seriesNames.get(position).getStatus().equals("1")) {
                    brandName = tappedBrand.getName();
                    brandId = tappedBrand.getBrandId();
                    seriesName = seriesNames.get(position).getName();
                    carId = seriesNames.get(position).getCarId();
                    image02.setVisibility(View.INVISIBLE);
                    textBrand.setText(seriesName);
                    shutDialog();
                } else {
                    Toast.makeText(this, R.string.not_car_service, Toast.LENGTH_SHORT).show();
                }
            } else if (parent.getTag().equals("color")) {
                // colors is read before shutDialog sets it to null, which is why these lines must
                // stay above that call.
                image03.setVisibility(View.INVISIBLE);
                textColor.setText(colors[position]);
                shutDialog();
            } else if (parent.getTag().equals("history")) {
                // A history row is used as it stands: its fields go straight into AppSettings
                // under the keys saveCarInfoAndFinish uses, including its pcId, and the activity
                // returns RESULT_OK without a request.
                plateNumber = data.get(position).plateNumber;
                seriesName = data.get(position).carName;
                carColor = data.get(position).color;

                AppSettings.set(this, "pcId", data.get(position).pcId);
                AppSettings.set(this, "carId", data.get(position).carId);
                AppSettings.set(this, "brandId", data.get(position).brandId);
                AppSettings.set(this, "plateNumber", data.get(position).plateNumber);
                AppSettings.set(this, "brandName", data.get(position).brandName);
                AppSettings.set(this, "carName", data.get(position).carName);
                AppSettings.set(this, "carColor", data.get(position).color);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 释放资源的方法
     */
    private void shutDialog() {

        // This clears the plate buffer and drops the cached arrays. The list adapters built from
        // colorItems keep their own reference.
        if (!TextUtils.isEmpty(plateBuffer)) {
            // TextUtils.isEmpty treats a null buffer as empty, so this runs safely before the
            // plate dialog has ever opened.
            plateBuffer.delete(0, plateBuffer.length());
        }
        colors = null;
        texts = null;
        colorItems = null;

        // Once the activity is finishing, the dialog is neither dismissed nor set to null.
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void run() {
        // The brand JSON from the assets is parsed only once, and later runs reuse it. If parsing
        // fails, brandData stays null and the brand list comes out empty.
        if (brandData == null) {
            // Reads the "brand.txt" asset from the APK through FileUtils; a read or parse error is
            // only printed.
            FileUtils utils = new FileUtils();
            try {
                brandData = new JSONObject(utils.readFile(getResources().getAssets().open("brand.txt")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // needCommonCarInfo is true only for the "addorder" mode, where loadData takes over
        // closing the progress dialog.
        if (needCommonCarInfo) {
            loadData();
        } else {
            removeDialog();
        }
    }

    private void loadData() {
        // Asks for the customer's saved cars, posting custId from AppSettings with type "1".
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.FIND_USER_INFO);
        String custId = AppSettings.get(this, "custId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("custId", custId);
        params.addBodyParameter("type", "1");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                removeDialog();
                ToastUtils.showToast(CarManageActivity.this, R.string.failed);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                removeDialog();
                if (Commons.isValidJSON(responseInfo.result)) {
                    Gson gson = new Gson();
                    CommonCarInfo commonCarInfo = gson.fromJson(responseInfo.result, CommonCarInfo.class);
                    // Only returnCode "1" fills the list; other codes and non-JSON replies show
                    // the generic failure toast and leave it empty.
                    if ("1".equals(commonCarInfo.returnCode)) {
                        data = commonCarInfo.result;
                        adapter = new HistoryCarInfoAdapter(CarManageActivity.this, data);
                        carInfoListView.setAdapter(adapter);
                        // Tagging the list "history" sends its taps to the history branch of
                        // onItemClick, which reads rows from data by position.
                        carInfoListView.setTag("history");
                        carInfoListView.setOnItemClickListener(CarManageActivity.this);
                    } else {
                        ToastUtils.showToast(CarManageActivity.this, R.string.failed);
                    }
                } else {
                    ToastUtils.showToast(CarManageActivity.this, R.string.failed);
                }
            }
        });
    }
}
