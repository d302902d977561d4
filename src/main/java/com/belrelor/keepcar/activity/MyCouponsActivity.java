/*
 * Shows the invitation-code screen: it sets the title and makes the back button close the
 * activity. Because onClick is an override and `this` is passed as a click listener without this
 * class declaring the interface, BaseActivity provides the listener.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelor.keepcar.R;

/**
 * 我的卡券
 */
public class MyCouponsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        initTitle();
        initUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
        }
    }

    /**
     * The looked-up views are held only in local variables, and none of them gets a listener here.
     */
    private void initUI() {
        TextView mTvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
        Button mBtnSend = (Button) findViewById(R.id.sent_to_friend);

        EditText mEtInviteCode = (EditText) findViewById(R.id.input_invitation_code);
        Button mBtnSubmit = (Button) findViewById(R.id.bt_submit);
    }

    /**
     * Sets the title text and routes back-button taps to onClick, which finishes the activity.
     */
    private void initTitle() {
        TextView back = (TextView) findViewById(R.id.left_button);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.invitation_code);
        back.setOnClickListener(this);
    }
}
