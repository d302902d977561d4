/*
 * A two-step screen in one activity. First it shows the login layout, with a tappable phone link
 * in the hint text. Tapping login swaps in the success layout, and its complete button opens
 * HomepageActivity and finishes this screen.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelor.keepcar.R;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView back;
	private TextView title;
	private TextView complete;
	private Button login;
	private TextView loginHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		login = (Button) findViewById(R.id.login);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.quick_login);
		back.setVisibility(View.GONE);
		login.setOnClickListener(this);

		loginHint = (TextView) findViewById(R.id.login_hint);
		SpannableString ss = new SpannableString(getResources().getString(
				R.string.login_hint));
		// The tel: span covers characters 17 to 20 of login_hint (end index 21 is exclusive), so
		// editing that string moves which characters become the link. The movement method set
		// below is what makes the span respond to taps.
		ss.setSpan(new URLSpan("tel:" + getString(R.string.contact_phone_number)), 17, 21,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		loginHint.setText(ss);
		loginHint.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * setContentView replaces the whole view tree, so the title bar fields are looked up again.
	 * The right_text view that onClick handles exists only after this swap.
	 */
	private void loadLoginSuccess() {
		setContentView(R.layout.activity_login_success);
		complete = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		title = (TextView) findViewById(R.id.title_text);
		complete.setText(R.string.complete);
		title.setText(R.string.title_login_success);
		back.setVisibility(View.GONE);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			loadLoginSuccess();
			break;
		case R.id.right_text:
			// Home is started before finish, so the user lands on the homepage and this screen
			// leaves the back stack.
			Intent intent=new Intent(this,HomepageActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
