/*
 * Wraps one Parse object of the CrowdVote class, which holds an event pointer and two boolean
 * flags, and keeps a local datastore copy of the class in step with the server. Every lookup reads
 * only the local datastore, so it sees only rows that save has pinned. Server pulls are
 * incremental. lastUpdated finds the newest updatedAt among pinned rows, and sync or
 * getLatestEntities fetch only server rows updated after it, or all rows when nothing is pinned.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrowdVote {
    public static final String TABLE_NAME = "CrowdVote";

    private static final String COLUMN_EVENT = "event";
    private static final String COLUMN_VOTE_OPEN = "vote";
    private static final String COLUMN_VISIBLE = "visible";

    /**
     * Every accessor reads or writes this object; the no-argument constructor makes a new unsaved
     * one with no objectId.
     */
    private ParseObject parseObject;

    public ParseObject getParseObject() {
        return parseObject;
    }

    public CrowdVote() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public CrowdVote(ParseObject object) {
        parseObject = object;
    }

    /**
     * All three setters ignore null, so a stored value cannot be cleared through them.
     */
    public void setEvent(ParseObject event) {
        if (event != null) {
            parseObject.put(COLUMN_EVENT, event);
        }
    }

    public void setVisible(Boolean visible) {
        if (visible != null) {
            parseObject.put(COLUMN_VISIBLE, visible);
        }
    }

    public void setVoteOpen(Boolean voteOpen) {
        if (voteOpen != null) {
            parseObject.put(COLUMN_VOTE_OPEN, voteOpen);
        }
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public ParseObject getEvent() {
        return parseObject.getParseObject(COLUMN_EVENT);
    }

    /**
     * A missing column reads as false, so the result is never null.
     */
    public Boolean isVisible() {
        return parseObject.has(COLUMN_VISIBLE) && parseObject.getBoolean(COLUMN_VISIBLE);
    }

    public Boolean isVoteOpen() {
        return parseObject.has(COLUMN_VOTE_OPEN) && parseObject.getBoolean(COLUMN_VOTE_OPEN);
    }

    /**
     * The pull must come first. Saving and pinning this object first would make its fresh
     * updatedAt the newest local one. Any server row changed earlier but not yet pinned would then
     * fall below the sync bound and never be fetched. A failure at any step throws before the
     * later steps run.
     */
    public void save() throws ParseException {
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    public static List<CrowdVote> getAllEntities() {
        List<CrowdVote> entities = new ArrayList<>();
        try {
            ParseQuery <ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            List<ParseObject> results = entityQuery.find();
            for (ParseObject object: results) {
                entities.add(new CrowdVote(object));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a query failure the list is returned empty rather than null.
        return entities;
    }

    public static CrowdVote getEntityById(String objectId) {
        CrowdVote vote;
        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            vote = new CrowdVote(entityQuery.get(objectId));
        } catch (ParseException e) {
            e.printStackTrace();
            vote = null;
        }
        return vote;
    }

    /**
     * getFirst throws when no pinned vote points at the event; that case and any other failure
     * return null, so callers must check.
     */
    public static CrowdVote getCrowdVoteByEvent(ParseObject event) {
        CrowdVote vote;
        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_EVENT, event);
            vote = new CrowdVote(entityQuery.getFirst());
        } catch (ParseException e) {
            e.printStackTrace();
            vote = null;
        }
        return vote;
    }

    public static List<ParseObject> sync() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        // With newest pinned time T, the query asks for rows updated strictly after T; with
        // nothing pinned, no filter is added and the query returns every row.
        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();

    }

    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        entitiesQuery.findInBackground(callback);
    }

    public static Date lastUpdated()
    {
        ParseQuery<ParseObject> query =  new ParseQuery<>(TABLE_NAME);
        query.fromLocalDatastore();
        query.addDescendingOrder("updatedAt");
        List<ParseObject> results = new ArrayList<>();

        try {
            results = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Results are sorted newest first, so element 0 holds the maximum; an empty store or a
        // failed query gives null.
        return results.size() > 0 ? results.get(0).getUpdatedAt() : null;
    }
}
