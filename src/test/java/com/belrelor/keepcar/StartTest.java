/*
 * Checks the two ways HomepageActivity starts. On a first run it shows a four-page welcome pager
 * whose start button appears only on the last page; clicking it replaces the pager with the home
 * content. A later run opens the home content directly, where the account tab shows the account
 * page in its not-logged-in state.
 */
package com.belrelor.keepcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrelor.keepcar.activity.HomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void firstRunShowsWelcomePagerWhoseStartOpensHomePage() throws Exception {
		HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		assertEquals(4, pager.getAdapter().getCount());
		View start = activity.findViewById(R.id.start);
		// INVISIBLE rather than GONE keeps the button's space in the layout while the first three
		// pages are shown.
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		settle();
		// After the click the pager must be gone from the view tree, not only hidden.
		assertNull(activity.findViewById(R.id.vp));
		assertNotNull(activity.findViewById(R.id.id_content));
		assertNotNull(activity.findViewById(R.id.keepcar));
	}

	@Test
	public void laterRunOpensHomePageAndAccountTabShowsAccountPage() throws Exception {
		HomepageActivity activity = laterRunHomePage();
		assertNotNull(activity.findViewById(R.id.keepcar));
		activity.findViewById(R.id.account).performClick();
		settle();
		assertEquals(activity.getString(R.string.myaccount), ((TextView) activity.findViewById(R.id.title_text)).getText());
		assertEquals(activity.getString(R.string.not_login), ((TextView) activity.findViewById(R.id.myname)).getText());
	}
}
