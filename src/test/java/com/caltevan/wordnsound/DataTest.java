/*
 * Checks the Youtube data class against the server. A save is read back by id, a row created over
 * REST shows up locally only after the objects from sync() are pinned, and delete removes the row
 * both locally and on the server.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.caltevan.wordnsound.data.Youtube;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

public class DataTest extends AppTest {

    @Test
    public void rowsAreSavedPinnedSyncedAndDeleted() throws Exception {
        Youtube youtube = new Youtube();
        String name = unique("Finals");
        youtube.setName(name);
        youtube.save();
        assertEquals(name, Youtube.getEntityById(youtube.getObjectId()).getPlaylistName());

        // A row another client saved after the newest local one is brought in by sync().
        String otherId = restCreate("Youtube", "{\"name\":\"Heats\"}");
        // Not yet in the local store, because getEntityById finds only pinned rows until sync
        // runs.
        assertNull(Youtube.getEntityById(otherId));
        ParseObject.pinAll(Youtube.sync());
        assertEquals("Heats", Youtube.getEntityById(otherId).getPlaylistName());

        youtube.delete();
        assertNull(Youtube.getEntityById(youtube.getObjectId()));
        try {
            // Asks the server directly. OBJECT_NOT_FOUND is the pass case, and a successful get
            // fails the test.
            ParseQuery.getQuery("Youtube").get(youtube.getObjectId());
            fail("deleted on the server too");
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }
}
