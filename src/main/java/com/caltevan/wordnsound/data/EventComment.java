/*
 * Wraps one Parse object of the EventComment class, which links comment text to an event, a
 * commenting user and a root comment. It syncs comments and user rows into the local datastore.
 * Lookups read only pinned data, so a comment is visible locally only after it has been pinned.
 * sync pins users updated since the newest pinned user, then returns comments updated since the
 * newest pinned comment for save to pin. Both bounds come from the lastUpdated overloads, which
 * sort pinned rows by updatedAt in descending order.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventComment {
    public static final String TABLE_NAME = "EventComment";

    private static final String COLUMN_EVENT = "event";
    private static final String COLUMN_COMMENTER = "commenter";
    private static final String COLUMN_ROOT_COMMENT = "rootComment";
    private static final String COLUMN_COMMENT = "comment";

    private ParseObject parseObject;

    public ParseObject getParseObject() {
        return parseObject;
    }

    public EventComment() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public EventComment(ParseObject object) {
        parseObject = object;
    }

    public void setEvent(ParseObject event) {
        if (event != null) {
            parseObject.put(COLUMN_EVENT, event);
        }
    }

    public void setCommenter(ParseUser commenter) {
        if (commenter != null) {
            parseObject.put(COLUMN_COMMENTER, commenter);
        }
    }

    /**
     * The root comment is stored as a pointer to another comment object; null leaves any existing
     * pointer unchanged.
     */
    public void setRootComment(ParseObject comment) {
        if (comment != null) {
            parseObject.put(COLUMN_ROOT_COMMENT, comment);
        }
    }

    public void setComment(String comment) {
        if (comment != null) {
            parseObject.put(COLUMN_COMMENT, comment);
        }
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public ParseObject getEvent() {
        return parseObject.getParseObject(COLUMN_EVENT);
    }

    public String getComment() {
        return parseObject.getString(COLUMN_COMMENT);
    }

    public ParseUser getCommenter() {
        return parseObject.getParseUser(COLUMN_COMMENTER);
    }

    public Date getDate() {
        return parseObject.getCreatedAt();
    }

    /**
     * createdAt is set by the server, so this expects a saved or fetched comment; Date.toString
     * renders it in the default time zone.
     */
    public String getDateString() {
        Date date = parseObject.getCreatedAt();
        return date.toString();
    }

    /**
     * Newer server comments are pinned before this one, so the local store never skips them.
     */
    public void save() throws ParseException {
        // If any pull or the save throws, the exception propagates and this comment is not pinned.
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    /**
     * Returns this event's pinned comments oldest first, with the event pointer included; a query
     * failure gives an empty list.
     */
    public static List<EventComment> getAllEntitiesInEvent(ParseObject event) {
        List<EventComment> entities = new ArrayList<>();

        try {
            ParseQuery <ParseObject>entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.include(COLUMN_EVENT);
            entityQuery.whereEqualTo(COLUMN_EVENT, event);
            entityQuery.orderByAscending("createdAt");
            entityQuery.fromLocalDatastore();
            List<ParseObject> results = entityQuery.find();

            for (ParseObject object: results) {
                entities.add(new EventComment(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return entities;
    }

    public static EventComment getEntityById(String objectId) {
        EventComment comment;
        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            comment = new EventComment(entityQuery.get(objectId));
        } catch (ParseException e) {
            e.printStackTrace();
            comment = null;
        }
        return comment;
    }

    /**
     * Returns only the first matching comment, with its event and commenter included. When none is
     * pinned, getFirst throws and null is returned.
     */
    public static EventComment getCommentByEvent(ParseObject event) {
        EventComment comment;
        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.include(COLUMN_EVENT);
            entityQuery.include(COLUMN_COMMENTER);
            entityQuery.whereEqualTo(COLUMN_EVENT, event);
            comment = new EventComment(entityQuery.getFirst());
        } catch (ParseException e) {
            e.printStackTrace();
            comment = null;
        }
        return comment;
    }

    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        entitiesQuery.findInBackground(callback);
    }

    public static List<ParseObject> sync() throws ParseException {

        // Users updated after the newest pinned user are pinned before comments are fetched, so
        // changed commenter rows sit in the local datastore alongside the comments.
        ParseQuery<ParseUser> query =  ParseUser.getQuery();
        // lastUpdated(query) switches its query to the local datastore, so it gets its own query
        Date latestUserUpdate = lastUpdated(ParseUser.getQuery());
        if (latestUserUpdate != null) {
            query.whereGreaterThan("updatedAt", latestUserUpdate);
        }
        ParseUser.pinAll(query.find());

        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();
    }

    public static void getLatestEntitiesForEvent(ParseObject event, FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        // The bound is the newest pinned comment across all events, not just this one. So a
        // comment on this event updated before that time is not returned.
        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }
        entitiesQuery.whereEqualTo(COLUMN_EVENT, event);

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

        return results.size() > 0 ? results.get(0).getUpdatedAt() : null;
    }

    /**
     * Does the same newest-first lookup as lastUpdated(), but for users. Returns null when no user
     * is pinned or the query fails.
     */
    public static Date lastUpdated(ParseQuery<ParseUser> query)
    {
        query.fromLocalDatastore();
        query.addDescendingOrder("updatedAt");
        List<ParseUser> results = new ArrayList<>();

        try {
            results = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return results.size() > 0 ? results.get(0).getUpdatedAt() : null;
    }
}
