/*
 * Builds the settings screen with three rows: feedback opens FeedbackActivity, the user agreement
 * shows a bundled HTML page in an AlertDialog, and check update asks the server for the newest
 * version. If the server answers with returnCode 0, a version above the installed version code and
 * a non-empty url, the url goes into appUrl and a confirm dialog appears at the bottom of the
 * screen. The dialog's buttons report back to this fragment's onClick, where confirm starts a
 * DownloadTask with appUrl and cancel just closes the dialog.
 */
package com.belrelor.keepcar.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.FeedbackActivity;
import com.belrelor.keepcar.asynctask.DownloadTask;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.UpdateResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * One onClick handles both the screen's rows and the upgrade dialog's buttons, told apart by view
 * id. The ids confirm and cancel must therefore stay distinct from the row ids.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private TextView versionName;
    private ImageView imageVersion;

    private Dialog dialog;

    private View divide;
    private Button confirm;
    private Button cancel;
    private TextView text;

    private String url;
    /**
     * appUrl is set only by a successful version check and read when confirm is pressed. It keeps
     * its last value between checks.
     */
    private String appUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null, false);
        RelativeLayout feedback = (RelativeLayout) view
                .findViewById(R.id.feedback);
        RelativeLayout check_update = (RelativeLayout) view
                .findViewById(R.id.check_update);
        RelativeLayout protocol = (RelativeLayout) view
                .findViewById(R.id.user_agreement);
        versionName = (TextView) view.findViewById(R.id.version_name);
        feedback.setOnClickListener(this);
        check_update.setOnClickListener(this);
        protocol.setOnClickListener(this);
        versionName.setText(Commons.getVersionName(getActivity()));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.check_update:
                checkAndUpgradeApp();
                break;
            case R.id.user_agreement:
                // A new WebView and a new dialog are built on each tap. The page comes from the
                // app's assets, so it needs no network.
                WebView webView = new WebView(getActivity());
                webView.loadUrl("file:///android_asset/protocol.html");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setView(webView);
                builder.show();
                break;
            case R.id.confirm:
                removeDialog();
                // An empty appUrl skips the download, but the dialog has already been closed.
                if (!TextUtils.isEmpty(appUrl)) {
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setContext(getActivity());
                    downloadTask.execute(appUrl);
                }
                break;
            case R.id.cancel:
                removeDialog();
                break;
        }

    }

    private void checkAndUpgradeApp() {
        // Without a network connection the tap does nothing and shows no message.
        if (Commons.isNetworkAvailable(getActivity())) {
            checkNewVersion();
        }
    }

    private void checkNewVersion() {
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.UPDATE);
        RequestParams params = new RequestParams();
        // The request body's only parameter is resource set to "cust".
        params.addBodyParameter("resource", "cust");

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
                        Toast.makeText(getActivity(), R.string.failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String resp = response.result;

                        // A null or malformed reply is ignored, with no toast.
                        if (resp == null || !Commons.isValidJSON(resp)) {
                            return;
                        }

                        Gson gson = new Gson();
                        UpdateResult updateResult = gson.fromJson(resp, UpdateResult.class);
                        // Here 0 means success, unlike the order request, which expects 1. Any
                        // other code shows nothing at all.
                        if (Integer.valueOf(updateResult.returnCode) == 0) {
                            // For example, installed code 5 with server version "6" and a url
                            // gives the upgrade dialog. A server version of 5 or lower, or an
                            // empty url, gives the latest-version toast instead.
                            if (Commons.getVersionCode(getActivity()) < Integer.valueOf(updateResult.version) &&
                                    !TextUtils.isEmpty(updateResult.url)) {
                                appUrl = updateResult.url;
                                loadDialog(R.string.upgrade);
                            } else {
                                Toast.makeText(getActivity(), R.string.latest_version,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }

    /**
     * Replaces any open dialog with one built from dialog_layout, sets its message from resid and
     * routes both buttons to this fragment's onClick. Each dialog is given its window animation
     * style.
     */
    @SuppressLint("InflateParams")
    public void loadDialog(int resid) {
        removeDialog();
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_layout, null, false);
        dialog = new Dialog(getActivity(), R.style.Custom_dialog);
        dialog.setContentView(view);
        confirm = (Button) view.findViewById(R.id.confirm);
        cancel = (Button) view.findViewById(R.id.cancel);
        divide = view.findViewById(R.id.divide);
        text = (TextView) view.findViewById(R.id.text_message);
        text.setText(resid);
        confirm.setTag(resid);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // full-width dialog anchored to the bottom of the screen
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
        // The width comes from the default display's metrics in pixels, so the dialog spans the
        // whole screen.
        lParams.width = dm.widthPixels;
        dialogWindow.setAttributes(lParams);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Dialog_style);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

    }

    /**
     * As in the order screen, the dialog is dropped only while it is showing. A dialog never shown
     * on a finishing activity stays referenced until loadDialog replaces it.
     */
    public void removeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
