/*
 * Wraps a Parse object of the SlamScore class that links an event to its scoring settings: whether
 * deductions apply, whether the record is visible, and how many judges score it. Setters ignore
 * null arguments. The judge count falls back to 5 when unset, the same default that
 * SlamPerformance.save uses to average totals. Static lookups read pinned objects only, and save
 * pins newer server rows, saves this record, then pins it.
 */
package com.caltevan.wordnsound.data;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlamScore {

    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_DEDUCTIONS = "deductions";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_JUDGE_COUNT = "judgeCount";

    public static final String TABLE_NAME = "SlamScore";

    private ParseObject parseObject;

    public ParseObject getParseObject(){
        return parseObject;
    }

    public SlamScore(){
        parseObject = ParseObject.create(TABLE_NAME);

    }

    public SlamScore(ParseObject po){
        parseObject = po;
    }

    public void setEvent(ParseObject event){
        if(event != null){
            parseObject.put(COLUMN_EVENT, event);
        }
    }
    public void setDeductions(Boolean deductions){
        if(deductions != null){
            parseObject.put(COLUMN_DEDUCTIONS, deductions);
        }
    }

    public void setVisible(Boolean visible){
        if(visible != null){
            parseObject.put(COLUMN_VISIBLE, visible);
        }
    }

    public void setJudgeCount(Integer judgeCount){
        if(judgeCount != null){
            parseObject.put(COLUMN_JUDGE_COUNT, judgeCount);
        }
    }

    public String getObjectId(){
        return parseObject.getObjectId();
    }

    public ParseObject getEvent(){
        return parseObject.getParseObject(COLUMN_EVENT);
    }

    public Boolean getDeductions(){
        // getBoolean gives false when the field is unset, and the result is boxed into a Boolean
        // that is never null.
        return parseObject.getBoolean(COLUMN_DEDUCTIONS);
    }

    public String getJudgeCount(){
        // Goes through getJudgeCountInt, so an unset count shows as "5".
        return "" + getJudgeCountInt();
    }

    public int getJudgeCountInt(){
        // This 5 fallback must stay in step with the default in SlamPerformance.save, or the
        // displayed judge count and the averaging divisor would differ.
        return parseObject.has(COLUMN_JUDGE_COUNT) ? parseObject.getInt(COLUMN_JUDGE_COUNT) : 5;
    }

    public Boolean isVisible(){
        // Reads as false when the flag was never set.
        return parseObject.has(COLUMN_VISIBLE) && parseObject.getBoolean(COLUMN_VISIBLE);
    }

    public void save() throws ParseException {
        // The same order as the other wrappers: pin the server rows newer than the local ones,
        // save this record, then pin it so local lookups find it.
        ParseObject.pinAll(sync());
        parseObject.save();
        parseObject.pin();
    }


    public static List<SlamScore> getAllEntities() {
        List<SlamScore> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamScore entity = new SlamScore(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    public static SlamScore getEntityById(String id) {
        SlamScore slamScore = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            ParseObject slamObj = entityQuery.get(id);
            slamScore = new SlamScore(slamObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return slamScore;
    }

    /**
     * Returns the first pinned score linked to the event, with no ordering set, so with several
     * matches any one may come back. getFirst throws when none match, and the method then returns
     * null.
     */
    public static SlamScore getSlamByEvent(ParseObject event) {
        SlamScore slamScore = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_EVENT, event);
            ParseObject slamObj = entityQuery.getFirst();
            slamScore = new SlamScore(slamObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return slamScore;
    }

    /**
     * Fetches from the server the scores updated after the newest pinned one, or all of them when
     * none are pinned, and leaves pinning to the caller.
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
     * Uses the same updatedAt filter as sync, but runs in the background and passes the results to
     * the callback unpinned.
     */
    public static void getLatestEntities(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> entitiesQuery = new ParseQuery<>(TABLE_NAME);
        Date lastUpdate = lastUpdated();
        if(lastUpdate != null) {
            entitiesQuery.whereGreaterThan("updatedAt", lastUpdated());
        }
        entitiesQuery.findInBackground(callback);
    }

    /**
     * Returns the newest updatedAt among the pinned scores, or null if none are pinned or the
     * local query throws.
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
}
