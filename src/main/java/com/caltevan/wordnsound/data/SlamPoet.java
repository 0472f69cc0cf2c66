/*
 * Wraps a Parse object of the SlamPoet class holding a poet's name, surname and aggregate
 * counters, along with static local-datastore queries and a server sync helper. The name setters
 * ignore null arguments, and the count getters return their numbers as strings. totalPoints and
 * slamCount are written by SlamPerformance.save rather than by this class, and top5 and
 * kingOfTheMic have getters here but no setters. save pins newer server rows, saves this poet,
 * then pins it.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SlamPoet {

    private static final String TABLE_NAME = "SlamPoet";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SURNAME = "surname";
    public static final String COLUMN_TOTAL_POINTS = "totalPoints";
    public static final String COLUMN_SLAM_COUNT = "slamCount";
    public static final String COLUMN_TOP_5_COUNT = "top5";
    public static final String COLUMN_KING_OF_THE_MIC = "kingOfTheMic";

    /**
     * The format shows at most one fractional digit with a dot separator regardless of locale.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

    private ParseObject parseObject;

    public ParseObject getParseObject(){
        return parseObject;
    }

    public SlamPoet(){
        parseObject = ParseObject.create(TABLE_NAME);
    }

    public SlamPoet(ParseObject po) {
        parseObject = po;
    }

    public void setName(String name){
        if(name != null){
            parseObject.put(COLUMN_NAME, name);
        }
    }

    public void setSurname(String surname){
        if(surname != null){
            parseObject.put(COLUMN_SURNAME, surname);
        }
    }

    public String getObjectId(){
        return parseObject.getObjectId();
    }

    public String getSlamName(){
        return parseObject.getString(COLUMN_NAME);
    }

    public String getTop5Count(){
        // getInt yields 0 for a missing field, so an unset count becomes the string "0".
        return "" + parseObject.getInt(COLUMN_TOP_5_COUNT);
    }

    public String getKOMCount(){
        return "" + parseObject.getInt(COLUMN_KING_OF_THE_MIC);
    }

    public String getSlamCount(){
        return "" + parseObject.getInt(COLUMN_SLAM_COUNT);
    }

    public String getTotalPoints(){
        // The sum of averaged totals is shown to one decimal; 23.0, for example, shows as "23".
        return decimalFormat.format(parseObject.getDouble(COLUMN_TOTAL_POINTS));
    }

    public String getSurname(){
        return parseObject.getString(COLUMN_SURNAME);
    }

    public void save() throws ParseException {
        // Newer server poets are pinned before the save, and this poet is pinned after it, so
        // local queries such as getTop10SlamPoets include both.
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }

    public static List<SlamPoet> getAllEntities() {
        List<SlamPoet> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamPoet entity = new SlamPoet(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Returns up to 10 pinned poets ordered by totalPoints from highest, fewer if fewer are
     * stored, and an empty list if the query throws.
     */
    public static List<SlamPoet> getTop10SlamPoets() {
        List<SlamPoet> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();

            entityQuery.setLimit(10);
            entityQuery.orderByDescending(COLUMN_TOTAL_POINTS);
            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamPoet entity = new SlamPoet(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Queries the server for poets updated after the newest pinned one, or for all poets when none
     * are pinned, and returns them unpinned.
     */
    public static List<ParseObject> sync() throws ParseException {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        Date lastUpdate = lastUpdated();
        if(lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }
        return entitiesQuery.find();
    }

    /**
     * Matches the name field exactly against pinned poets; the surname takes no part in the match.
     */
    public static List<SlamPoet> getAllEntitiesByName(String searchedName) {
        List<SlamPoet> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();

            entityQuery.whereEqualTo(COLUMN_NAME, searchedName);

            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamPoet entity = new SlamPoet(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Returns null when the id is not among the pinned poets or the query throws.
     */
    public static SlamPoet getEntityById(String id) {
        SlamPoet sp = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            ParseObject slamObj = entityQuery.get(id);
            sp = new SlamPoet(slamObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sp;
    }

    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        Date lastUpdate = lastUpdated();
        if(lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }
        entitiesQuery.findInBackground(callback);
    }

    /**
     * Returns the newest updatedAt among the pinned poets, or null if none are pinned or the query
     * fails.
     */
    public static Date lastUpdated(){
        ParseQuery<ParseObject> query = new ParseQuery<>(TABLE_NAME);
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

    public void getSlamPoetSeason(){
        ParseQuery<ParseObject> slamPoetsQuery = new ParseQuery<>(TABLE_NAME);
        slamPoetsQuery.setLimit(10);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(SlamPerformance.TABLE_NAME);
        query1.fromLocalDatastore();
        query1.whereMatchesQuery(SlamPerformance.COLUMN_SLAM_POET, slamPoetsQuery);
    }
}
