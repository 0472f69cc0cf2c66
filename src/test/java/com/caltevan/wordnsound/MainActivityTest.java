package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsEventsAndPlaylists() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("WordNSound", toolbar.getTitle().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        ScreenPagerAdapter adapter = (ScreenPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof EventFragment);
        assertTrue(adapter.getItem(1) instanceof PlaylistFragment);
    }
}
