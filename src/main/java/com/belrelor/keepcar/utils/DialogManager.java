/*
 * Shows the screen's dialogs one at a time: each show method first dismisses whatever dialog is
 * still showing, then inflates a layout, wraps it in a Dialog with the custom style and keeps it
 * in the dialog field. The constructor's context must be an Activity, because every show method
 * casts it to reach the inflater, window metrics or finishing state. removeCancel works on the
 * buttons found by loadDialog, so it must follow a loadDialog call.
 */
package com.belrelor.keepcar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelor.keepcar.R;

public class DialogManager
{
    private Context context;
    private Dialog dialog;
    private Button confirm;
    private Button cancel;
    private TextView text;

    private TextView payCash;
    private TextView payStatus;
    private TextView payMode;
    private TextView info;
    private TextView serviceItem;
    private TextView remark;
    private TextView customer;
    private TextView plate;
    private TextView phone;
    private TextView color;
    private TextView favorite;
    private TextView garage;
    private View divide;

    private ProgressBar upload;

    public DialogManager(Context context)
    {
        this.context = context;
    }

    public void removeDialog()
    {
        // A dialog that was already dismissed elsewhere fails the isShowing test, so the field
        // keeps referring to it until the next show method replaces it.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void removeCancel()
    {
        cancel.setVisibility(View.GONE);
        divide.setVisibility(View.GONE);

        // With the cancel button and divider gone, confirm gets fresh wrap-content params centred
        // in its RelativeLayout parent, which drops any rules it had from the layout file.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirm.setLayoutParams(params);
    }

    public void showProgressDialog(int resourceId)
    {
        removeDialog();

        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_progress_layout, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(resourceId);

        dialog = new Dialog(context, R.style.Custom_dialog);
        dialog.setContentView(view);
        // Neither back nor an outside touch closes the progress dialog; only removeDialog or
        // another show method does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Activity act = (Activity) context;
        // Skipped while the activity is finishing; the dialog is still stored in the field but
        // never shown.
        if (!act.isFinishing())
        {
            dialog.show();
        }
    }

    public void call()
    {
        removeDialog();

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_contact, null, false);
        TextView caseinfo_text = (TextView) view.findViewById(R.id.caseinfo_text);
        caseinfo_text.setText(R.string.cancel_caseinfo_text);

        dialog = new Dialog(context, R.style.Custom_dialog);
        dialog.setContentView(view);

        Button call_carowner = (Button) view.findViewById(R.id.call_carowner);
        // This local button shadows the cancel field, so removeCancel still acts only on the
        // buttons from loadDialog.
        Button cancel = (Button) view.findViewById(R.id.cancel);

        // set dynamic width for dialog
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting the window width to the screen width in pixels, with bottom gravity and the
        // style's window animations, makes the dialog a full-width panel at the bottom of the
        // screen.
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);

        // set pop out style
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);

        call_carowner.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Call Customer Service
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + context.getString(R.string.contact_phone_number)));
                context.startActivity(intent);
            }
        });

        cancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void loadDialog(int messageId, OnClickListener listener)
    {
        removeDialog();

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_layout, null, false);

        dialog = new Dialog(context, R.style.Custom_dialog);
        dialog.setContentView(view);

        confirm = (Button) view.findViewById(R.id.confirm);
        cancel = (Button) view.findViewById(R.id.cancel);
        divide = view.findViewById(R.id.divide);
        text = (TextView) view.findViewById(R.id.text_message);
        text.setText(messageId);

        // The message resource ID is stored as the confirm button's tag so the listener, which
        // receives clicks from both buttons, can read it from the view; cancel carries no tag, so
        // getTag returns null for it.
        confirm.setTag(messageId);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        Activity act = (Activity) context;

        // set dynamic width for dialog
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);

        // set pop out style
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);

        if (!act.isFinishing())
        {
            dialog.show();
        }
    }
}
