/*
 * Wraps a Parse object of the VoteCandidate class, which ties a slam poet and a voter to a crowd
 * vote and carries a numeric vote total. It follows the same pattern as SlamVote: lookups read
 * only the local datastore, and sync and getLatestEntities query the server for rows updated after
 * the newest pinned one. Save pins those rows before saving and pinning its own object.
 * getAllEntitiesByCrowdVote is the one lookup that orders its results, highest total first.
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

public class VoteCandidate {

    public static final String TABLE_NAME = "VoteCandidate";
    public static final String COLUMN_CROWD_VOTE = "crowdVote";
    public static final String COLUMN_SLAM_POET = "slamPoet";
    public static final String COLUMN_VOTER = "voter";
    /**
     * Private, unlike the other keys, so the total is reached only through setTotalVotes and
     * getTotalVotes.
     */
    private static final String COLUMN_TOTAL_VOTES = "totalVotes";

    private ParseObject parseObject;

    public VoteCandidate() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public VoteCandidate(ParseObject object) {
        this.parseObject = object;
    }

    /**
     * Stored as a double; getAllEntitiesByCrowdVote sorts on this field.
     */
    public void setTotalVotes(double totalVotes) {
        parseObject.put(COLUMN_TOTAL_VOTES, totalVotes);
    }

    /**
     * Null arguments are skipped, so a set pointer cannot be cleared through these setters.
     */
    public void setCrowdVote(ParseObject crowdVote) {
        if (crowdVote != null) {
            parseObject.put(COLUMN_CROWD_VOTE, crowdVote);
        }
    }

    public ParseObject getCrowdVote() {
        return parseObject.getParseObject(COLUMN_CROWD_VOTE);
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public void setSlamPoet(ParseObject slamPoet) {
        if (slamPoet != null) {
            parseObject.put(COLUMN_SLAM_POET, slamPoet);
        }
    }

    public void setVoter(ParseUser voter) {
        if (voter != null) {
            parseObject.put(COLUMN_VOTER, voter);
        }
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public ParseObject getSlamPoet() {
        return parseObject.getParseObject(COLUMN_SLAM_POET);
    }

    /**
     * Reads the voter with getParseUser but returns it as a plain ParseObject.
     */
    public ParseObject getVoter() {
        return parseObject.getParseUser(COLUMN_VOTER);
    }

    public double getTotalVotes() {
        return parseObject.getDouble(COLUMN_TOTAL_VOTES);
    }

    public void save() throws ParseException {
        // Pulls newer server rows into the local datastore before saving, while lastUpdated still
        // reflects the state before this object is pinned; if sync or save throws, this object is
        // not pinned.
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    public void delete() throws ParseException {
        // The server delete runs first, so a failure there leaves the object pinned.
        parseObject.delete();
        parseObject.unpin();
    }

    /**
     * Local-only lookup; query errors are printed and an empty list is returned.
     */
    public static List<VoteCandidate> getAllEntitiesBySlamPoet(ParseObject slamPoet) {
        List<VoteCandidate> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, slamPoet);
            List<ParseObject> results = entityQuery.find();

            for (ParseObject object : results) {
                entities.add(new VoteCandidate(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Returns null when the id is not stored locally.
     */
    public static VoteCandidate getEntityById(String objectId) {
        VoteCandidate entity = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entity = new VoteCandidate(entityQuery.get(objectId));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Fetches from the server every row updated after the newest pinned one, or every row when
     * nothing is pinned yet; the caller decides whether to pin them.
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
     * Background form of sync; rows go to the callback and are not pinned here.
     */
    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        entitiesQuery.findInBackground(callback);
    }

    public static List<VoteCandidate> getAllEntitiesByCrowdVote(ParseObject crowdVote) {
        List<VoteCandidate> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            // Loads each candidate's slam poet with it. The ordering puts the highest totalVotes
            // first, so totals 3.0, 7.5 and 1.0 come back as 7.5, 3.0, 1.0.
            entityQuery.include(COLUMN_SLAM_POET);
            entityQuery.orderByDescending(COLUMN_TOTAL_VOTES);
            entityQuery.whereEqualTo(COLUMN_CROWD_VOTE, crowdVote);

            List<ParseObject> results = entityQuery.find();

            for (ParseObject object : results) {
                entities.add(new VoteCandidate(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * @return the newest updatedAt among locally stored objects, or null if there are none
     */
    public static Date lastUpdated() {
        // Newest updatedAt first, so element 0 gives the timestamp; an empty store or a failed
        // query returns null.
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
}
