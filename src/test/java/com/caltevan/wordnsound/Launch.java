/*
 * Prints the launcher screen as text: the toolbar title, the class of each pager page, and then
 * the events page's name, date, time and location columns before and after a refresh. The refresh
 * listener is read by reflection and called directly, and the looper runs until refreshing stops.
 * Nothing is asserted.
 */
package com.caltevan.wordnsound;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a test: starts the launcher activity under Robolectric and prints what its first screen
 * shows, before and after a pull to refresh. Run by the README's start command only.
 */
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ScreenPagerAdapter pages = (ScreenPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++)
            System.out.println("Page " + (i + 1) + ": " + pages.getItem(i).getClass().getSimpleName());
        View events = pages.getItem(0).getView();
        printEvents(events);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) events.findViewById(R.id.refresh_container);
        System.out.println("Pull to refresh...");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        printEvents(events);
    }

    private static void printEvents(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        System.out.println("Events listed: " + list.getAdapter().getItemCount());
        // Each line gives the view id's resource name, then the texts of every row for that id.
        for (int id : new int[]{R.id.name, R.id.date, R.id.time, R.id.location})
            System.out.println("  " + page.getResources().getResourceEntryName(id) + ": " + texts(list, id));
    }
}
