/*
 * Tests the playlists page. An admin adds a playlist through CreateYoutubeActivity and finds it in
 * the list after the main activity resumes. Tapping its row opens EditYoutubeActivity, where a
 * changed link is saved and read back by the id in the intent. For a user who is not logged in,
 * tapping a row opens the playlist's link in a VIEW intent, and the add button is hidden.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.caltevan.wordnsound.data.Youtube;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlaylistTest extends AppTest {

    private static View playlistsPage(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((ScreenPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    @Test
    public void adminAddsAndEditsAPlaylist() throws Exception {
        logIn(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View page = playlistsPage(main);
        page.findViewById(R.id.fab).performClick();
        CreateYoutubeActivity create = Robolectric.buildActivity(CreateYoutubeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String name = unique("Finals");
        ((EditText) create.findViewById(R.id.playlist_name)).setText(name);
        ((EditText) create.findViewById(R.id.playlist_description)).setText("The season's finals");
        ((EditText) create.findViewById(R.id.playlist_link)).setText("https://example.org/finals");
        create.findViewById(R.id.fab).performClick();
        waitUntil(create::isFinishing);

        // Pausing and resuming the main activity comes before the list is read, and the new
        // playlist is expected to be listed after the resume.
        controller.pause().resume();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // The row is found by the unique name, and its description is read at the same position.
        int position = texts(list, R.id.name).indexOf(name);
        assertEquals("The season's finals", texts(list, R.id.description).get(position));

        // As an admin, tapping the row is expected to open the edit screen rather than the link.
        row(list, position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditYoutubeActivity.class.getName(), intent.getComponent().getClassName());
        EditYoutubeActivity edit = Robolectric.buildActivity(EditYoutubeActivity.class, intent).setup().get();
        EditText link = (EditText) edit.findViewById(R.id.playlist_link);
        assertEquals("https://example.org/finals", link.getText().toString());
        link.setText("https://example.org/finals-2");
        edit.findViewById(R.id.fab).performClick();
        waitUntil(edit::isFinishing);
        // The edit screen gets the playlist's object id under the extra "playListObjectId".
        String id = intent.getStringExtra("playListObjectId");
        assertEquals("https://example.org/finals-2", Youtube.getEntityById(id).getLink());
    }

    @Test
    public void otherUsersGetNoAddButtonAndOpenThePlaylistsLink() throws Exception {
        // The row is pinned locally with no save, so the list shows it without a server round
        // trip.
        ParseObject row = ParseObject.create("Youtube");
        Youtube youtube = new Youtube(row);
        youtube.setName("Heats");
        youtube.setLink("https://example.org/heats");
        row.pin();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = playlistsPage(main);
        assertEquals(View.GONE, page.findViewById(R.id.fab).getVisibility());
        // Taps the first row, which is expected to be the pinned playlist.
        row((RecyclerView) page.findViewById(R.id.list), 0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link becomes the intent's data URI, for whichever app handles it.
        assertEquals("https://example.org/heats", intent.getDataString());
    }
}
