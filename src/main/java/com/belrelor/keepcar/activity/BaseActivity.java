/*
 * Base for the app's screens. Each one registers itself with KeepCarApplication on create and
 * removes itself from the static activities list on destroy. Each holds at most one progress
 * dialog in the dialog field. Subclasses call setOnClickListener(this) and override onClick.
 * showProgressDialog first dismisses a dialog that is still showing, and removeDialog closes it.
 */
package com.belrelor.keepcar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.application.KeepCarApplication;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登记到Application中,退出时统一销毁
		((KeepCarApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KeepCarApplication.activities.remove(this);
	}

	@Override
	public void onClick(View v) {
	}

	public void removeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showProgressDialog(int resid) {
		removeDialog();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_progress_layout, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(resid);
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		// Back presses and outside touches can't close this dialog, so only removeDialog ends it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Skips show() while the activity is finishing, so no dialog is put on a screen that is
		// closing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

}
