/*
 * Wraps a Parse object of the Youtube class holding a name, a description and a link string. Local
 * reads return either every pinned row or one row by id. sync and getLatestEntities ask the server
 * for rows updated after the newest pinned one, and save pins those rows before saving and pinning
 * its own object.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Youtube {

    private static final String TABLE_NAME = "Youtube";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DESCRIPTION = "description";
    /**
     * This key is upper case, unlike the others, and Parse field keys are case-sensitive, so it
     * must match the stored field name exactly.
     */
    private static final String COLUMN_LINK = "LINK";
    private static final String COLUMN_SYNC_STATUS = "syncStatus";


    private static final String SYNC_READY = "syncReady";
    private static final String SYNC_EDIT = "syncEdit";
    private static final String SYNCED = "syncComplet";

    private ParseObject parseObject;

    public Youtube() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public Youtube(ParseObject object) {
        this.parseObject = object;
    }

    /**
     * Setting an id points this wrapper at an existing object, so a later save updates that object
     * rather than creating one; null is ignored.
     */
    public void setObjectId(String objectId) {
        if (objectId != null) {
            parseObject.setObjectId(objectId);
        }
    }

    public void setName(String name) {
        if (name != null) {
            parseObject.put(COLUMN_NAME, name);
        }
    }

    public void setDescription(String description) {
        if (description != null) {
            parseObject.put(COLUMN_DESCRIPTION, description);
        }
    }

    public void setLink(String link) {
        if (link != null) {
            parseObject.put(COLUMN_LINK, link);
        }
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public String getPlaylistName() {
        return parseObject.getString(COLUMN_NAME);
    }

    public String getDescription() {
        return parseObject.getString(COLUMN_DESCRIPTION);
    }

    public String getLink() {
        return parseObject.getString(COLUMN_LINK);
    }

    public void save() throws ParseException {
        // Syncs before saving so lastUpdated is read before this object is pinned; a failure in
        // sync or save leaves this object unpinned.
        ParseObject.pinAll(Youtube.sync());
        parseObject.save();
        parseObject.pin();
    }

    /**
     * Returns every pinned row with no filter; on a query error it prints the trace and returns an
     * empty list.
     */
    public static List<Youtube> getAllLocalEntities() {
        List<Youtube> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            List<ParseObject> results = entityQuery.find();

            for (ParseObject object : results) {
                entities.add(new Youtube(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Null comes back when the id is not pinned locally or the query fails.
     */
    public static Youtube getEntityById(String objectId) {
        Youtube entity = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entity = new Youtube(entityQuery.get(objectId));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public void delete() throws ParseException {
        // If the server delete throws, unpin is skipped and the local copy remains.
        parseObject.delete();
        parseObject.unpin();
    }

    /**
     * @return the newest updatedAt among locally stored objects, or null if there are none
     */
    public static Date lastUpdated() {
        // Sorting newest first puts the latest row at index 0; with no pinned rows, sync fetches
        // the whole class.
        ParseQuery<ParseObject> query = new ParseQuery<>(TABLE_NAME);
        query.fromLocalDatastore();
        query.addDescendingOrder("updatedAt");

        List<ParseObject> results = new ArrayList<>();

        try {
            results = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (results.size() > 0) ? results.get(0).getUpdatedAt() : null;
    }

    /**
     * Server-side query for rows newer than the newest local row; nothing here pins the results,
     * which save does.
     */
    public static List<ParseObject> sync() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();
    }

    /**
     * Starts the server query in the background and returns null at once; rows reach the caller
     * only through the callback, unpinned.
     */
    public static List<Youtube> getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        entitiesQuery.findInBackground(callback);

        return null;
    }
}
