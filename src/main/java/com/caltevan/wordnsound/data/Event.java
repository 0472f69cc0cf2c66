/*
 * Wraps one Parse object of the Event class, which stores a name, description, location, start and
 * end dates and two visibility flags, and formats the dates for display. Lookups read only the
 * local datastore. lastUpdated takes the newest pinned updatedAt as the lower bound for
 * incremental server pulls. save pins newer server rows before it saves and pins this event, and
 * delete removes the event from the server and then from the local store.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {
    private static final String TABLE_NAME = "Event";

    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_START_DATE = "startDate";
    private static final String COLUMN_END_DATE = "endDate";

    private static final String COLUMN_CROWD_VOTE_VISIBLE = "crowdVoteVisible";
    private static final String COLUMN_JUDGES_SCORE_VISIBLE = "judgesScoreVisible";

    private static final String COLUMN_SYNC_STATUS = "syncStatus";

    private static final String SYNCED = "syncComplet";
    private static final String SYNC_READY = "syncReady";
    private static final String SYNC_EDIT = "syncEdit";

    /**
     * All getters and setters work on this object; the no-argument constructor creates a new,
     * unsaved Event row.
     */
    private ParseObject parseObject;

    public Event() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public Event(ParseObject object) {
        parseObject = object;
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    /**
     * Setting an id makes this object refer to the server row with that id. Like every setter
     * below, it ignores null.
     */
    public void setObjectId(String id) {
        if (id != null) {
            parseObject.setObjectId(id);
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

    public void setLocation(String location) {
        if (location != null) {
            parseObject.put(COLUMN_LOCATION, location);
        }
    }

    public void setStartDate(Date date) {
        if (date != null) {
            parseObject.put(COLUMN_START_DATE, date);
        }
    }

    public void setEndDate(Date date) {
        if (date != null) {
            parseObject.put(COLUMN_END_DATE, date);
        }
    }

    public void setCrowdVoteVisible(Boolean crowdVoteVisible) {
        if (crowdVoteVisible != null) {
            parseObject.put(COLUMN_CROWD_VOTE_VISIBLE, crowdVoteVisible);
        }
    }

    public void setJudgesScoreVisible(Boolean judgesScoreVisible) {
        if (judgesScoreVisible != null) {
            parseObject.put(COLUMN_JUDGES_SCORE_VISIBLE, judgesScoreVisible);
        }
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public String getEventName() {
        return parseObject.getString(COLUMN_NAME);
    }

    public String getDescription() {
        return parseObject.getString(COLUMN_DESCRIPTION);
    }

    public String getLocation() {
        return parseObject.getString(COLUMN_LOCATION);
    }

    public Date getStartDate() {
        return parseObject.getDate(COLUMN_START_DATE);
    }

    public Date getEndDate() {
        return parseObject.getDate(COLUMN_END_DATE);
    }

    /**
     * Missing flags read as false, so neither visibility getter returns null.
     */
    public Boolean getCrowdVoteVisibility() {
        return parseObject.has(COLUMN_CROWD_VOTE_VISIBLE) && parseObject.getBoolean(COLUMN_CROWD_VOTE_VISIBLE);
    }

    public Boolean getJudgesScoreVisibility() {
        return parseObject.has(COLUMN_JUDGES_SCORE_VISIBLE) && parseObject.getBoolean(COLUMN_JUDGES_SCORE_VISIBLE);
    }

    /**
     * The date and time are formatted separately and joined with a space. The result gives the
     * abbreviated weekday, abbreviated month, day of month, an apostrophe and a two-digit year,
     * then 24-hour hours and minutes. The doubled quote in the pattern stands for a literal
     * apostrophe. Both parts use the default locale and time zone, and a null date yields the
     * fixed text instead.
     */
    public String getEndDateString() {
        Date timeInstance = getEndDate();
        String s;
        if (timeInstance != null) {
            // Formatters are built on each call, so no SimpleDateFormat instance is shared between
            // threads.
            DateFormat df = new SimpleDateFormat("EEE, MMM d, ''yy");
            DateFormat tf = new SimpleDateFormat("HH:mm");
            String dateSyntax = df.format(timeInstance);
            String timeSyntax = tf.format(timeInstance);
            s = dateSyntax + " " + timeSyntax;
        } else {
            s = "Time not set";
        }
        return s;
    }

    public String getStartDateString() {
        Date timeInstance = getStartDate();
        String s;
        if (timeInstance != null) {
            DateFormat df = new SimpleDateFormat("EEE, MMM d, ''yy");
            DateFormat tf = new SimpleDateFormat("HH:mm");
            String dateSyntax = df.format(timeInstance);
            String timeSyntax = tf.format(timeInstance);
            s = dateSyntax + " " + timeSyntax;
        } else {
            s = "Time not set";
        }
        return s;
    }

    /**
     * Gives the date part only, with the same pattern as getStartDateString.
     */
    public String getStartDayString() {
        Date timeInstance = getStartDate();
        String s;
        if (timeInstance != null) {
            DateFormat df = new SimpleDateFormat("EEE, MMM d, ''yy");
            s = df.format(timeInstance);
        } else {
            s = "Time not set";
        }
        return s;
    }

    /**
     * Gives the time part only, as 24-hour hours and minutes.
     */
    public String getStartTimeString() {
        Date timeInstance = getStartDate();
        String s;
        if (timeInstance != null) {
            DateFormat tf = new SimpleDateFormat("HH:mm");
            s = tf.format(timeInstance);
        } else {
            s = "Time not set";
        }
        return s;
    }

    /**
     * Pulling and pinning newer server rows before the save matters. Otherwise this event's new
     * updatedAt would become the local maximum ahead of unfetched server changes, and the next
     * sync would skip those changes.
     */
    public void save() throws ParseException {
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    /**
     * The server delete runs first; if it throws, the pinned copy stays and local lookups still
     * return this event.
     */
    public void delete() throws ParseException {
        parseObject.delete();
        parseObject.unpin();
    }

    public static List<Event> getAllEntities() {
        List<Event> events = new ArrayList<>();
        try {
            ParseQuery<ParseObject> eventQuery = new ParseQuery<>(TABLE_NAME);
            eventQuery.fromLocalDatastore();
            // Results come back with the earliest start date first.
            eventQuery.orderByAscending(COLUMN_START_DATE);
            List<ParseObject> results = eventQuery.find();
            for (ParseObject object: results) {
                events.add(new Event(object));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return events;
    }

    public static Event getEntityById(String objectId) {
        Event event;
        try {
            ParseQuery<ParseObject> eventQuery = new ParseQuery<>(TABLE_NAME);
            eventQuery.fromLocalDatastore();
            // get throws when the id is not pinned; that is caught and turned into a null result.
            event = new Event(eventQuery.get(objectId));
        } catch (ParseException e) {
            e.printStackTrace();
            event = null;
        }
        return event;
    }

    public static List<ParseObject> sync() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        Date lastUpdate = lastUpdated();
        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();
    }

    /**
     * Uses the same incremental bound as sync, but the server query runs in the background and its
     * results or error go to the callback. Nothing is pinned here, so pinning is left to the
     * callback.
     */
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

        // Descending order puts the newest updatedAt first. The result is null when the store
        // holds no events or the query fails, and the next pull then fetches every event.
        return results.size() > 0 ? results.get(0).getUpdatedAt() : null;
    }


}
