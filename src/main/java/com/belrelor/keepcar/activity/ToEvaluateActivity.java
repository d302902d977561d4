/*
 * Shows one order's before-wash and after-wash photos with a five-star rating, and posts a new
 * rating to the server. The order arrives as a serialized OrderInfoMsg extra, and a "mark" extra
 * of "history" hides the submit button. onCreate must run initData, initTitle and initUI in that
 * order, because initTitle reads mark and sets the layout and the title view that initUI then
 * uses. When the order already carries a rating, the stars show it and stop taking clicks.
 * Otherwise taps set starNumber, which submitData sends with the order id.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.PhotosAdapter;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BaseReturn;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.utils.BitmapHelper;
import com.belrelor.keepcar.utils.FileUtils;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 待评价
 * 
 */
public class ToEvaluateActivity extends BaseActivity {
    /**
     * Rating chosen on this screen, 0 until a star is tapped, and submit refuses while it is 0. It
     * is separate from star, which holds the rating already stored on the order.
     */
    private Integer starNumber = 0;

    private ImageButton star1;

    private ImageButton star2;

    private ImageButton star3;

    private ImageButton star4;

    private ImageButton star5;

    private TextView title;

    private GridView wash_before;// 洗车前

    private GridView wash_after;// 洗车后

    private BitmapUtils bitmapUtils;

    private String orderId; // 订单id

    private String url;

    private String star; // 星级

    private List<String> beforeListData; // 洗前图

    private List<String> afterListData; // 洗后图

    private OrderInfoMsg orderInfo; // 该订单的详细信息

    private String mark; // 用来区分调用者界面(未评价界面、历史记录页面)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	initData();
	initTitle();
	initUI();
    }

    /**
     * 初始化数据
     */
    private void initData() {
	Intent intent = getIntent();
	// The OrderInfoMsg extra is required, because its fields are read below without a null check.
	orderInfo = (OrderInfoMsg) intent.getSerializableExtra("orderInfoMsg");
	mark = intent.getStringExtra("mark");
	// One BitmapUtils with a disk cache directory is shared by both photo grids.
	bitmapUtils = BitmapHelper.getBitmap(this, new FileUtils().getDiskCacheDir(this));

	orderId = orderInfo.orderId;
	star = orderInfo.starNumber;
	beforeListData = orderInfo.beforeList;
	afterListData = orderInfo.afterList;
    }

    /**
     * 初始化界面
     */
    private void initUI() {
	star1 = (ImageButton) findViewById(R.id.star1);
	star2 = (ImageButton) findViewById(R.id.star2);
	star3 = (ImageButton) findViewById(R.id.star3);
	star4 = (ImageButton) findViewById(R.id.star4);
	star5 = (ImageButton) findViewById(R.id.star5);
	wash_before = (GridView) findViewById(R.id.wash_before_photos);// 洗车前
	wash_after = (GridView) findViewById(R.id.wash_after_photos);// 洗车后

	// title was assigned in initTitle, which must have run first.
	title.setCompoundDrawables(null, null, null, null);
	title.setText(R.string.order_evaluate);

	star1.setOnClickListener(this);
	star2.setOnClickListener(this);
	star3.setOnClickListener(this);
	star4.setOnClickListener(this);
	star5.setOnClickListener(this);
	/*
	 * 显示相关图片
	 */
	if (beforeListData != null) {
	    wash_before.setAdapter(new PhotosAdapter(this, beforeListData, bitmapUtils));
	}
	if (afterListData != null) {
	    wash_after.setAdapter(new PhotosAdapter(this, afterListData, bitmapUtils));
	}

	// Any tap on a before photo opens the whole before set in PhotosShowActivity; the tapped
	// position is not passed along.
	wash_before.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ToEvaluateActivity.this, PhotosShowActivity.class);
		intent.putExtra("OrderInfoMsg", orderInfo);
		intent.putExtra("mark", "before");
		startActivity(intent);
	    }
	});
	// Same as the before grid, but with mark "after" so PhotosShowActivity shows the after set.
	wash_after.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ToEvaluateActivity.this, PhotosShowActivity.class);
		intent.putExtra("OrderInfoMsg", orderInfo);
		intent.putExtra("mark", "after");
		startActivity(intent);
	    }
	});

	/*
	 * 显示相关数据
	 */
	if (!Commons.isNull(star) && !"0".equals(star)) {
	    if ("1".equals(star)) {
		star1.setSelected(true);
	    } else if ("2".equals(star)) {
		star1.setSelected(true);
		star2.setSelected(true);
	    } else if ("3".equals(star)) {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
	    } else if ("4".equals(star)) {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
		star4.setSelected(true);
	    } else if ("5".equals(star)) {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
		star4.setSelected(true);
		star5.setSelected(true);
	    }

	    // 已经评价过时，星星不可再点击
	    star1.setClickable(false);
	    star2.setClickable(false);
	    star3.setClickable(false);
	    star4.setClickable(false);
	    star5.setClickable(false);
	}
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.left_button:
	    finish();
	    break;
	case R.id.right_text:
	    // Submit is blocked until a star has been tapped; in history mode confirm has no listener,
	    // so this case is not reached.
	    if (starNumber == 0) {
		ToastUtils.showToast(ToEvaluateActivity.this, R.string.remind_evaluation);
		return;
	    }
	    submitData();
	    break;
	case R.id.star1:
	    if (star1.isSelected()) {
		star2.setSelected(false);
		star3.setSelected(false);
		star4.setSelected(false);
		star5.setSelected(false);
	    } else {
		this.star1.setSelected(true);
	    }
	    starNumber = 1;
	    break;
	case R.id.star2:
	    if (star2.isSelected()) {
		star3.setSelected(false);
		star4.setSelected(false);
		star5.setSelected(false);
	    } else {
		star1.setSelected(true);
		star2.setSelected(true);
	    }
	    starNumber = 2;
	    break;
	case R.id.star3:
	    if (star3.isSelected()) {
		star4.setSelected(false);
		star5.setSelected(false);
	    } else {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
	    }
	    starNumber = 3;
	    break;
	case R.id.star4:
	    if (star4.isSelected()) {
		star5.setSelected(false);
	    } else {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
		star4.setSelected(true);
	    }
	    starNumber = 4;
	    break;
	case R.id.star5:
	    // Star 5 has nothing above it, so tapping it when it is already lit changes no star but
	    // still sets starNumber to 5.
	    if (!star5.isSelected()) {
		star1.setSelected(true);
		star2.setSelected(true);
		star3.setSelected(true);
		star4.setSelected(true);
		star5.setSelected(true);
	    }
	    starNumber = 5;
	    break;
	default:
	    break;
	}
    }

    /**
     * 提交星级评价
     */
    private void submitData() {
	// The dialog is removed in both callbacks, whatever the outcome.
	showProgressDialog(R.string.loading);
	url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.EVALUATION);

	HttpUtils httpUtils = new HttpUtils();
	RequestParams params = new RequestParams();
	params.addBodyParameter("orderId", orderId); // 订单号
	// starNumber is sent as its decimal string, for example "4".
	params.addBodyParameter("starNumber", String.valueOf(starNumber)); // 星号

	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

	    @Override
	    public void onFailure(HttpException error, String msg) {
		removeDialog();
		ToastUtils.showToast(ToEvaluateActivity.this, R.string.failed);
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
		removeDialog();
		String result = responseInfo.result;
		// Valid JSON with a returnCode other than "1" only closes the dialog and keeps the screen
		// open; a non-JSON body shows the submit-failure toast.
		if (Commons.isValidJSON(result)) {
		    Gson gson = new Gson();
		    BaseReturn baseReturn = gson.fromJson(result, BaseReturn.class);
		    if ("1".equals(baseReturn.returnCode)) {
			ToastUtils.showToast(ToEvaluateActivity.this, R.string.customer_evaluate);
			ToEvaluateActivity.this.finish();
		    }

		} else {
		    ToastUtils.showToast(ToEvaluateActivity.this, R.string.data_submit_failure);
		}
	    }

	});
    }

    /*
     * 初始化标题
     */
    private void initTitle() {
	// The layout is set here rather than in onCreate, so every findViewById in initUI depends on
	// this method running first.
	this.setContentView(R.layout.activity_to_evaluate);
	TextView back = (TextView) findViewById(R.id.left_button);
	title = (TextView) findViewById(R.id.title_text);
	TextView confirm = (TextView) findViewById(R.id.right_text);
	title.setText(R.string.order_evaluate);
	back.setOnClickListener(this);
	// In history mode confirm is hidden and gets no click listener, so a rating cannot be
	// resubmitted from there.
	if ("history".equals(mark)) {
	    confirm.setVisibility(View.INVISIBLE);
	} else {
	    confirm.setVisibility(View.VISIBLE);
	    confirm.setText(R.string.submit);
	    confirm.setOnClickListener(this);
	}
    }
}
