/*
 * Tests MainActivity's launcher layout and its response to logging in. The first test checks the
 * toolbar title and that the pager holds the events page and then the playlists page. The second
 * starts the login screen from the menu, logs an admin in directly, returns RESULT_OK to the main
 * activity, and checks that the add button becomes visible.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.caltevan.wordnsound.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsEventsAndPlaylists() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("WordNSound", toolbar.getTitle().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Exactly two pages: events first, then playlists.
        assertEquals(2, pager.getAdapter().getCount());
        ScreenPagerAdapter adapter = (ScreenPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof EventFragment);
        assertTrue(adapter.getItem(1) instanceof PlaylistFragment);
    }

    @Test
    public void afterAnAdminLogsInThePagesOfferTheAddButtons() throws Exception {
        // The controller keeps the one activity instance, so the same one gets the login result
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.fab).getVisibility());
        shadowOf(controller.get()).clickMenuItem(R.id.action_login);
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is done here in place of the login screen, so the current user is an admin
        // when the result arrives.
        logIn(true);
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, null);
        // Runs what the result handler posted, which is expected to show the add button.
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fab).getVisibility());
    }
}
