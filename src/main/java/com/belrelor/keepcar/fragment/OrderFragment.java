/*
 * Shows the customer's orders on three swipeable pages: unpaid, not yet evaluated, and history.
 * Each page is a pull-to-refresh list with an empty-state label. Any page selection goes through
 * setTabSelection, which restyles the tabs, puts up a blocking progress dialog and calls
 * onRefresh; a selection can come from a swipe, a tab tap, or the fragment starting. onRefresh
 * posts the page position as the order status, so pages 0, 1 and 2 ask for "0", "1" and "2". A
 * reply is used only if its status still equals the shared index field; it then fills that page's
 * list, stops the spinners and removes the dialog.
 */
package com.belrelor.keepcar.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.ToEvaluateActivity;
import com.belrelor.keepcar.adapter.NonpayListAdapter;
import com.belrelor.keepcar.adapter.OrderPagerAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.OrderResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener for its tabs, the refresh listener for all three swipe
 * layouts and the pager's page listener. One set of callbacks therefore serves every page, and
 * they tell pages apart only through the index field.
 */
public class OrderFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {

    private LinearLayout mTabBtnHistory;
    private LinearLayout mTabBtnNonPayment;
    private LinearLayout mTabBtnEvaluate;

    private ImageView tabBottomHistory;
    private ImageView tabBottomNonPayment;
    private ImageView tabBottomEvaluate;

    private TextView textHistory;
    private TextView textNonPayment;
    private TextView textEvaluate;

    private ViewPager pager;

    private TextView nonpayImage;
    private TextView historyImage;
    private TextView evaluateImage;

    private ListView nonpayList;
    private ListView historyList;
    private ListView evaluateList;

    private SwipeRefreshLayout nonpaySwipe;
    private SwipeRefreshLayout historySwipe;
    private SwipeRefreshLayout evaluateSwipe;

    private String url;
    /**
     * Every page-specific method reads this field to pick its page: onRefresh, hideImage,
     * showImage and loadData. It starts at 0 and is changed only by onPageSelected.
     */
    private int index = 0;// mark the ViewPager's index

    // Tab标签索引
    private static final int TAB_INDEX_ONE = 0;// 第一项即未付款
    /**
     * These values are both pager positions and the status codes sent to the server. They must
     * match the order in which init adds the pages: unpaid at 0, evaluate at 1, history at 2.
     */
    private static final int TAB_INDEX_THREE = 2;// 第三项即历史纪录
    private static final int TAB_INDEX_TWO = 1;// 第二项即未评价

    private View view;
    private Dialog dialog;
    /**
     * Holds the status of the last accepted reply until the next onStart uses it, with -1 meaning
     * none. onSuccess accepts only a reply whose status equals index, so the stored value is the
     * page that was showing.
     */
    private int currentItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, null, false);
        init(inflater);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is what loads the first page when the fragment appears. Besides onStart, only
        // onPageSelected calls setTabSelection, and it runs only when the page changes.
        if (currentItem != -1) {
            // The argument decides only which tab is styled. The request made by onRefresh is
            // built from the index field, not from this value.
            setTabSelection(currentItem);
            currentItem = -1;
        } else {
            setTabSelection(index);
        }
    }

    private void init(LayoutInflater inflater) {
        mTabBtnNonPayment = (LinearLayout) view
                .findViewById(R.id.tab_top_nonpay);
        mTabBtnHistory = (LinearLayout) view.findViewById(R.id.tab_top_history);
        mTabBtnEvaluate = (LinearLayout) view
                .findViewById(R.id.tab_top_nonevaluate);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages are added in position order 0, 1, 2. loadData chooses its list by index, so
        // reordering these adds without changing the constants would fill a list on a page other
        // than the one shown.
        List<View> viewList = new ArrayList<View>();
        View nonpayView = inflater.inflate(R.layout.fragment_nonpay, null,
                false);
        viewList.add(nonpayView);
        View evaluateView = inflater.inflate(R.layout.fragment_evaluate, null,
                false);
        viewList.add(evaluateView);
        View historyView = inflater.inflate(R.layout.fragment_history, null,
                false);
        viewList.add(historyView);

        // Each page layout has its own view with the id no_order, so each lookup runs on that
        // page's root rather than on the fragment view.
        nonpayImage = (TextView) nonpayView.findViewById(R.id.no_order);
        evaluateImage = (TextView) evaluateView.findViewById(R.id.no_order);
        historyImage = (TextView) historyView.findViewById(R.id.no_order);

        pager.setAdapter(new OrderPagerAdapter(viewList));
        pager.setOnPageChangeListener(this);

        nonpayList = (ListView) nonpayView.findViewById(R.id.nonpay_list);
        historyList = (ListView) historyView.findViewById(R.id.history_list);
        evaluateList = (ListView) evaluateView.findViewById(R.id.evaluate_list);
        // 历史记录：点击查看该订单的评价
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ToEvaluateActivity.class);
                // putExtra has no Object overload, so OrderInfoMsg must be Serializable or
                // Parcelable for this call to compile. The extra mark is sent as the string
                // "history".
                intent.putExtra("orderInfoMsg", (OrderInfoMsg) parent.getItemAtPosition(position));
                intent.putExtra("mark", "history");
                startActivity(intent);
            }
        });

        // All three pages reuse the id swiperefresh_layout, so each one is looked up on its own
        // page root. Every one reports to this fragment's onRefresh, which reloads whichever page
        // index points at.
        nonpaySwipe = (SwipeRefreshLayout) nonpayView
                .findViewById(R.id.swiperefresh_layout);
        nonpaySwipe.setColorSchemeResources(R.color.red, R.color.gold,
                R.color.lightblue, R.color.lightgreen);
        nonpaySwipe.setOnRefreshListener(this);

        historySwipe = (SwipeRefreshLayout) historyView
                .findViewById(R.id.swiperefresh_layout);
        historySwipe.setColorSchemeResources(R.color.red, R.color.gold,
                R.color.lightblue, R.color.lightgreen);
        historySwipe.setOnRefreshListener(this);

        evaluateSwipe = (SwipeRefreshLayout) evaluateView
                .findViewById(R.id.swiperefresh_layout);
        evaluateSwipe.setColorSchemeResources(R.color.red, R.color.gold,
                R.color.lightblue, R.color.lightgreen);
        evaluateSwipe.setOnRefreshListener(this);

        tabBottomNonPayment = (ImageView) mTabBtnNonPayment
                .findViewById(R.id.btn_tab_top_nonpay);
        tabBottomEvaluate = (ImageView) mTabBtnEvaluate
                .findViewById(R.id.btn_tab_top_nonevaluate);
        tabBottomHistory = (ImageView) mTabBtnHistory
                .findViewById(R.id.btn_tab_top_history);

        textNonPayment = (TextView) mTabBtnNonPayment
                .findViewById(R.id.non_pay_text);
        textEvaluate = (TextView) mTabBtnEvaluate
                .findViewById(R.id.non_evaluate_text);
        textHistory = (TextView) mTabBtnHistory.findViewById(R.id.history_text);

        mTabBtnNonPayment.setOnClickListener(this);
        mTabBtnHistory.setOnClickListener(this);
        mTabBtnEvaluate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap only moves the pager. The reload follows through onPageSelected.
        switch (v.getId()) {
            case R.id.tab_top_nonpay: // 未付款
                pager.setCurrentItem(TAB_INDEX_ONE);
                break;
            case R.id.tab_top_nonevaluate: // 未评价
                pager.setCurrentItem(TAB_INDEX_TWO);
                break;
            case R.id.tab_top_history: // 历史记录
                pager.setCurrentItem(TAB_INDEX_THREE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The parameter shadows the field, hence the explicit this.index. The field must be set before
     * setTabSelection so that onRefresh requests the new page's status.
     */
    @Override
    public void onPageSelected(int index) {
        this.index = index;
        setTabSelection(index);
    }

    @Override
    public void onRefresh() {
        // Each case passes its own constant, so the status string is the page position; for
        // example, the evaluate page at index 1 sends "1".
        switch (index) {
            case TAB_INDEX_ONE:
                getOrdersByStatus(String.valueOf(TAB_INDEX_ONE));
                break;
            case TAB_INDEX_TWO:
                getOrdersByStatus(String.valueOf(TAB_INDEX_TWO));
                break;
            case TAB_INDEX_THREE:
                getOrdersByStatus(String.valueOf(TAB_INDEX_THREE));
                break;

            default:
                break;
        }
    }

    private void getOrdersByStatus(final String status) {
        // The url is kept in a field so the onStart callback can log it.
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.ORDERSTATUS);
        RequestParams params = new RequestParams();
        // custId comes from stored app settings; the server is given no other way to identify the
        // customer.
        params.addBodyParameter("custId",
                AppSettings.get(getActivity(), "custId"));
        params.addBodyParameter("orderStatus", status);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        AppProfile.developmentLog(
                                "Exec http post request: %s",
                                url);
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A reply after the fragment has left its activity has nothing to show on.
                        if (!isAdded()) {
                            return;
                        }
                        removeDialog();
                        // Every page's spinner is stopped, because the code does not record which
                        // page started the pull.
                        stopRefresh();
                        AppProfile.developmentLog("exception: \n" + e);
                        Toast.makeText(getActivity(), R.string.failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // A reply for a tab no longer shown is dropped; the shown tab's own
                        // request fills its list.
                        if (!isAdded() || Integer.parseInt(status) != index) {
                            return;
                        }
                        removeDialog();
                        stopRefresh();
                        // The empty label is hidden before the reply is parsed. A reply that is
                        // null or not valid JSON therefore leaves the old list in place with no
                        // empty label.
                        hideImage();
                        String resp = response.result;

                        if (resp == null || !Commons.isValidJSON(resp)) {
                            return;
                        }

                        Gson gson = new Gson();
                        OrderResult orderResult = gson.fromJson(resp,
                                OrderResult.class);
                        // A returnCode of 1 means success for this request. Any other value shows
                        // the failure toast and keeps the old list.
                        if (Integer.valueOf(orderResult.returnCode) == 1) {
                            // Both branches store the status and replace the list, so an empty
                            // result also clears the list. Only an empty result shows the no_order
                            // label.
                            if (orderResult.result.size() > 0) {
                                currentItem = Integer.parseInt(status);
                                loadData(orderResult.result);
                            } else {
                                currentItem = Integer.parseInt(status);
                                loadData(orderResult.result);
                                showImage();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only the current page's label is hidden; the other pages keep whatever state they last
     * showed.
     */
    private void hideImage() {

        switch (index) {
            case TAB_INDEX_ONE:
                nonpayImage.setVisibility(View.GONE);
                break;
            case TAB_INDEX_TWO:
                evaluateImage.setVisibility(View.GONE);
                break;
            case TAB_INDEX_THREE:
                historyImage.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * This is the counterpart of hideImage for the page at index, called only after an empty
     * result has been loaded.
     */
    private void showImage() {

        switch (index) {
            case TAB_INDEX_ONE:
                nonpayImage.setVisibility(View.VISIBLE);
                break;
            case TAB_INDEX_TWO:
                evaluateImage.setVisibility(View.VISIBLE);
                break;
            case TAB_INDEX_THREE:
                historyImage.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * A new NonpayListAdapter is built on every reply and replaces the list's adapter; all three
     * pages use this same adapter class.
     */
    private void loadData(List<OrderInfoMsg> orderList) {
        switch (index) {
            case TAB_INDEX_ONE:
                NonpayListAdapter adapter1 = new NonpayListAdapter(
                        getActivity(), orderList);
                nonpayList.setAdapter(adapter1);
                break;
            case TAB_INDEX_TWO:
                NonpayListAdapter adapter2 = new NonpayListAdapter(
                        getActivity(), orderList);
                evaluateList.setAdapter(adapter2);
                break;
            case TAB_INDEX_THREE:
                NonpayListAdapter adapter3 = new NonpayListAdapter(
                        getActivity(), orderList);
                historyList.setAdapter(adapter3);
                break;

            default:
                break;
        }
    }

    /**
     * The null checks let this run even when init has not assigned the swipe layouts.
     */
    private void stopRefresh() {
        if (nonpaySwipe != null)
            nonpaySwipe.setRefreshing(false);
        if (historySwipe != null)
            historySwipe.setRefreshing(false);
        if (evaluateSwipe != null)
            evaluateSwipe.setRefreshing(false);
    }

    /**
     * Only the chosen tab's indicator gets the divider image and becomes visible, and its label
     * turns bold; the other two indicators become invisible. A value other than 0, 1 or 2 changes
     * no styling but still shows the dialog and refreshes.
     */
    private void setTabSelection(int index) {
        switch (index) {
            case TAB_INDEX_ONE:
                tabBottomNonPayment
                        .setImageResource(R.drawable.dialog_divider_horizontal_light);
                tabBottomNonPayment.setVisibility(View.VISIBLE);
                tabBottomEvaluate.setVisibility(View.INVISIBLE);
                tabBottomHistory.setVisibility(View.INVISIBLE);
                textNonPayment.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                textEvaluate
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                textHistory.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
            case TAB_INDEX_TWO:
                tabBottomEvaluate
                        .setImageResource(R.drawable.dialog_divider_horizontal_light);
                tabBottomNonPayment.setVisibility(View.INVISIBLE);
                tabBottomEvaluate.setVisibility(View.VISIBLE);
                tabBottomHistory.setVisibility(View.INVISIBLE);
                textNonPayment.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                textEvaluate.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                textHistory.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
            case TAB_INDEX_THREE:
                tabBottomHistory
                        .setImageResource(R.drawable.dialog_divider_horizontal_light);
                tabBottomNonPayment.setVisibility(View.INVISIBLE);
                tabBottomEvaluate.setVisibility(View.INVISIBLE);
                tabBottomHistory.setVisibility(View.VISIBLE);
                textNonPayment.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                textEvaluate
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                textHistory.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
        }
        // The dialog cannot be cancelled and is removed only in the request callbacks. The screen
        // stays blocked until the request answers.
        showProgressDialog(R.string.loading);
        onRefresh();
    }

    /**
     * The dialog is dismissed and dropped only while it is showing. A dialog that was never shown
     * keeps its reference until showProgressDialog replaces it.
     */
    public void removeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closing any previous dialog first keeps at most one progress dialog open across quick page
     * changes. The user cannot dismiss it with back or by touching outside.
     */
    public void showProgressDialog(int resid) {
        removeDialog();
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_progress_layout, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(resid);
        dialog = new Dialog(getActivity(), R.style.Custom_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // On a finishing activity the dialog is not shown, but the object is still kept in the
        // field.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

}
