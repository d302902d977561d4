package com.belrelor.keepcar.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView to the full height of its rows, for a list placed inside a scrolling parent.
 */
public class ListViewUtil
{
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) is unspecified in both directions, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // 各项高度之和加上各项之间的分隔线
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 50px with a 2px divider give 150 + 2 × 2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
