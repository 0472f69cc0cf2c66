/*
 * Wraps a Parse object of the SlamVote class, which links a voter, a slam poet and a crowd vote
 * with a numbered position, and reads and writes those fields through the column constants below.
 * Lookups run against the local datastore only, so they see just what has been pinned. The sync
 * methods query the server for rows newer than the newest pinned row, and save pins those rows
 * before saving and pinning its own object. The two get-or-create lookups return an unsaved new
 * vote when nothing matches locally, so callers must call save to keep it.
 */
package com.caltevan.wordnsound.data;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlamVote {

    public static final String TABLE_NAME = "SlamVote";
    public static final String COLUMN_VOTE_POSITION = "slamPosition";
    public static final String COLUMN_VOTER = "voter";
    public static final String COLUMN_SLAM_POET = "slamPoet";
    public static final String COLUMN_CROWD_VOTE = "crowdVote";

    /**
     * Backing Parse object that every getter and setter reads or writes directly; changes stay in
     * memory until save is called.
     */
    private ParseObject parseObject;

    public SlamVote() {
        parseObject = ParseObject.create(TABLE_NAME);
    }

    /**
     * Wraps an existing object, such as a query result, without checking that it belongs to this
     * class.
     */
    public SlamVote(ParseObject object) {
        this.parseObject = object;
    }

    public void setVotePosition(int position) {
        parseObject.put(COLUMN_VOTE_POSITION, position);
    }

    public void setSlamPoet(ParseObject slamPoet) {
        // Null is ignored here and in the other pointer setters, so a field that is already set
        // cannot be cleared through them.
        if (slamPoet != null) {
            parseObject.put(COLUMN_SLAM_POET, slamPoet);
        }
    }

    public void setCrowdVote(ParseObject crowdVote) {
        if (crowdVote != null) {
            parseObject.put(COLUMN_CROWD_VOTE, crowdVote);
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

    public ParseObject getParseObject() {
        return parseObject;
    }

    public ParseObject getCrowdVote() {
        return parseObject.getParseObject(COLUMN_CROWD_VOTE);
    }

    /**
     * Returns the stored position as text, or an empty string when the field is absent: a stored 2
     * gives "2", and no field gives "".
     */
    public String getVotePosition() {
        return "" + (parseObject.has(COLUMN_VOTE_POSITION)
                ? parseObject.getInt(COLUMN_VOTE_POSITION)
                : "");
    }

    public int getVotePositionInt() {
        // Caps the position at 5, so a stored 7 returns 5 and a stored 3 returns 3; values below
        // the cap pass through unchanged.
        int position = parseObject.getInt(COLUMN_VOTE_POSITION);
        return position > 5 ? 5 : position;
    }

    public ParseObject getVoter() {
        return parseObject.getParseUser(COLUMN_VOTER);
    }

    public void save() throws ParseException {
        // Syncing first pulls in newer server rows while the local newest updatedAt still predates
        // this save. Pinning this object first would move that timestamp forward and could skip
        // rows changed on the server in between. A ParseException from sync or save stops the
        // method before this object is pinned.
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    public void delete() throws ParseException {
        // Deletes on the server before unpinning, so if the server delete throws, the local copy
        // stays pinned.
        parseObject.delete();
        parseObject.unpin();
    }

    /**
     * Matches both pointers in the local datastore; a query failure is printed and yields an empty
     * list rather than an exception.
     */
    public static List<SlamVote> getAllEntitiesBySlamPoetAndCrowdVote(ParseObject slamPoet, ParseObject crowdVote) {
        List<SlamVote> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, slamPoet);
            entityQuery.whereEqualTo(COLUMN_CROWD_VOTE, crowdVote);
            List<ParseObject> results = entityQuery.find();

            for (ParseObject object : results) {
                entities.add(new SlamVote(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    public static List<SlamVote> getAllVotesByUserInCrowdVote(ParseUser voter, ParseObject crowdVote) {
        List<SlamVote> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            // Leaves out votes with no position, such as those built by
            // getEntityBySlamPoetAndCrowdVote.
            entityQuery.whereExists(COLUMN_VOTE_POSITION);
            entityQuery.whereEqualTo(COLUMN_VOTER, voter);
            entityQuery.whereEqualTo(COLUMN_CROWD_VOTE, crowdVote);
            List<ParseObject> results = entityQuery.find();

            for (ParseObject object : results) {
                entities.add(new SlamVote(object));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Returns null when the id is not found locally or the query fails.
     */
    public static SlamVote getEntityById(String objectId) {
        SlamVote entity = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entity = new SlamVote(entityQuery.get(objectId));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public static SlamVote getEntityByPositionAndCrowdVote(
            ParseObject crowdVote, ParseUser user, int rating) {
        SlamVote entity;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            // Loads the slam poet pointer along with each vote so the poet's fields come back with
            // it.
            entityQuery.include(COLUMN_SLAM_POET);
            entityQuery.whereEqualTo(COLUMN_CROWD_VOTE, crowdVote);
            entityQuery.whereEqualTo(COLUMN_VOTER, user);
            entityQuery.whereEqualTo(COLUMN_VOTE_POSITION, rating);

            // getFirst throws when nothing matches, which sends the no-match case into the catch
            // block below.
            entity = new SlamVote(entityQuery.getFirst());

        } catch (ParseException e) {
            Log.d("Alex", "Couldn't find: " + crowdVote.getObjectId()
                    + " " + user.getUsername() + " " + rating);
            e.printStackTrace();

            // Builds an unsaved vote carrying the searched crowd vote, voter and rating, so
            // callers get a usable object either way; it reaches the server only through save.
            entity = new SlamVote();
            entity.setCrowdVote(crowdVote);
            entity.setVoter(user);
            entity.setVotePosition(rating);
        }

        return entity;
    }

    public static SlamVote getEntityBySlamPoetAndCrowdVote(
            ParseObject crowdVote, ParseUser user, ParseObject poet) {
        SlamVote entity;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_CROWD_VOTE, crowdVote);
            entityQuery.whereEqualTo(COLUMN_VOTER, user);
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, poet);

            // As above, no match throws and leads to a new unsaved vote with the poet set but no
            // position.
            entity = new SlamVote(entityQuery.getFirst());

        } catch (ParseException e) {
            e.printStackTrace();
            entity = new SlamVote();
            entity.setCrowdVote(crowdVote);
            entity.setVoter(user);
            entity.setSlamPoet(poet);
        }

        return entity;
    }

    /**
     * Queries the server, not the local datastore, for rows updated after lastUpdated; with
     * nothing pinned the filter is skipped and every row is requested. Example: pinned rows with
     * updatedAt T1 and T2, where T1 < T2, fetch only rows newer than T2.
     */
    public static List<ParseObject> sync() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();
    }

    public static List<ParseObject> syncUserVotes() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        // Same incremental fetch, limited to the signed-in user's votes; the timestamp still comes
        // from all pinned SlamVote rows, not just this user's.
        entitiesQuery.whereEqualTo(COLUMN_VOTER, ParseUser.getCurrentUser());

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        return entitiesQuery.find();
    }

    /**
     * Runs the incremental server query in the background and hands the rows to the callback
     * without pinning them.
     */
    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);

        Date lastUpdate = lastUpdated();

        if (lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }

        entitiesQuery.findInBackground(callback);
    }

    /**
     * @return the newest updatedAt among locally stored objects, or null if there are none
     */
    public static Date lastUpdated() {

        // Sorting newest first makes element 0 the latest pinned row. A failed query leaves the
        // list empty and the method returns null, which makes the sync methods fetch everything.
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
