/*
 * Wraps one Parse object of the SlamPerformance class, which holds a poet's scores in each
 * category and links to a SlamScore record and a SlamPoet record, and adds static queries against
 * the local datastore. Setters write straight onto the wrapped object, and getters read from it,
 * formatting the score categories to one decimal. save first pins server rows that are newer than
 * the newest local copy. It then stores the averaged total, saves and pins this row, and
 * recomputes the linked poet's slam count and point sum from the local rows. The static lookups
 * see only pinned objects, so their results depend on what save and the sync pinning have stored.
 */
package com.caltevan.wordnsound.data;

import android.util.Log;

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

public class SlamPerformance {

    private static final String COLUMN_WRITING = "writing";
    private static final String COLUMN_DEDUCTION = "deduction";
    private static final String COLUMN_SUBJECT_MATTER = "subjectMatter";
    private static final String COLUMN_PERFORMANCE = "performance";
    private static final String COLUMN_AUDIENCE_REACTION = "audienceReaction";
    private static final String COLUMN_JUDGE_5 = "judge5";
    private static final String COLUMN_TOTAL = "total";
    private static final String COLUMN_SLAM_POSITION = "slamPosition";
    private static final String COLUMN_CUT_OFF = "CUT_OFF_POSITION";

    public static final String COLUMN_SLAM_SCORE = "slamScore";
    public static final String COLUMN_SLAM_POET = "slamPoet";

    public static final String TABLE_NAME = "SlamPerformance";

    /**
     * The "#.#" pattern with US symbols gives at most one fractional digit and always a dot
     * separator, whatever the device locale. For example, 7.25 formats as "7.2" under
     * DecimalFormat's default half-even rounding, and 8.0 formats as "8".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

    /**
     * This is the single backing row: every getter and setter reads or writes it directly, and
     * getParseObject hands it out for linking and queries.
     */
    private ParseObject parseObject;

    public ParseObject getParseObject(){
        return parseObject;
    }

    /**
     * The new object has no objectId until save sends it to the server.
     */
    public SlamPerformance(){
        this.parseObject = ParseObject.create(TABLE_NAME);
    }

    public SlamPerformance(ParseObject po){
        this.parseObject = po;
    }

    public void setSlamPosition(int position){
        parseObject.put(COLUMN_SLAM_POSITION, position);
    }
    public void setCutOff(boolean cutOff){
        parseObject.put(COLUMN_CUT_OFF, cutOff);
    }
    /**
     * Each setter here and below ignores a null argument, so passing null leaves any earlier value
     * in place instead of clearing it.
     */
    public void setSlamScore(ParseObject slamScore){
        if(slamScore != null){
            parseObject.put(COLUMN_SLAM_SCORE, slamScore);
        }
    }
    public void setSlamPoet(ParseObject slamPoet){
        if(slamPoet != null){
            parseObject.put(COLUMN_SLAM_POET, slamPoet);
        }
    }
    public void setWriting(Double writing){
        if(writing != null){
            parseObject.put(COLUMN_WRITING, writing);
        }
    }

    public void setPerformance(Double performance){
        if(performance != null){
            parseObject.put(COLUMN_PERFORMANCE, performance);
        }
    }

    public void setDeduction(Double deduction){
        if(deduction != null){
            parseObject.put(COLUMN_DEDUCTION, deduction);
        }
    }

    public void setAudienceReaction(Double audienceReaction){
        if(audienceReaction != null){
            parseObject.put(COLUMN_AUDIENCE_REACTION, audienceReaction);
        }
    }

    public void setSubjectMatter(Double subjectMatter){
        if(subjectMatter != null){
            parseObject.put(COLUMN_SUBJECT_MATTER, subjectMatter);
        }
    }

    public void setJudge5(Double judge5){
        if(judge5 != null){
            parseObject.put(COLUMN_JUDGE_5, judge5);
        }
    }

    public String getObjectId(){
        return parseObject.getObjectId();
    }

    public ParseObject getSlamPoet(){
        return parseObject.getParseObject(COLUMN_SLAM_POET);
    }

    public ParseObject getSlamScore(){
        return parseObject.getParseObject(COLUMN_SLAM_SCORE);
    }

    public boolean isCutOff(){
        Log.d("SlamDebug","has="+parseObject.has(COLUMN_CUT_OFF)+" get="+parseObject.has(COLUMN_CUT_OFF));
        // Checking has first makes a never-set flag read as false instead of depending on how
        // getBoolean treats a missing key.
        return parseObject.has(COLUMN_CUT_OFF) && parseObject.getBoolean(COLUMN_CUT_OFF);
    }

    public String getWriting(){
        // A missing category reads as 0 through getDouble, so it shows as "0".
        return decimalFormat.format(parseObject.getDouble(COLUMN_WRITING));
    }

    public String getAudienceReaction(){
        return decimalFormat.format(parseObject.getDouble(COLUMN_AUDIENCE_REACTION));
    }

    public String getPerformance(){
        return decimalFormat.format(parseObject.getDouble(COLUMN_PERFORMANCE));
    }

    public String getDeduction(){
        return decimalFormat.format(parseObject.getDouble(COLUMN_DEDUCTION));
    }

    public String getJudge5(){
        return decimalFormat.format(parseObject.getDouble(COLUMN_JUDGE_5));
    }

    /**
     * This returns the raw average, unformatted, because save sums it into the poet's points and
     * the by-score query orders by it.
     */
    public double getTotal(){
        return parseObject.getDouble(COLUMN_TOTAL);
    }

    public String getSubjectMatter(){
        return decimalFormat.format(parseObject.getDouble(COLUMN_SUBJECT_MATTER));
    }

    public void save() throws ParseException {

        // Server rows updated after the newest local copy are pinned before anything is written,
        // so the local poet query below also counts performances saved elsewhere. A network
        // failure here throws before this row changes.
        ParseObject.pinAll(sync());

        // Deduction is added like the other fields, so the sign stored in that field decides
        // whether it lowers the total.
        Double total = parseObject.getDouble(COLUMN_AUDIENCE_REACTION) + parseObject.getDouble(COLUMN_PERFORMANCE) +
                parseObject.getDouble(COLUMN_SUBJECT_MATTER) + parseObject.getDouble(COLUMN_WRITING) +
                parseObject.getDouble(COLUMN_JUDGE_5) + parseObject.getDouble(COLUMN_DEDUCTION);
        // The default of 5 matches SlamScore.getJudgeCountInt. For example, fields summing to 40.0
        // with judgeCount 4 give a total of 10.0, and with no judgeCount stored they give 8.0.
        int judgeCount = 5;
        if(getSlamScore().has(SlamScore.COLUMN_JUDGE_COUNT)){
            judgeCount = getSlamScore().getInt(SlamScore.COLUMN_JUDGE_COUNT);
        }
        // The stored total is the average over the slam's judges
        parseObject.put(COLUMN_TOTAL, total / judgeCount);

        // Saving before pinning gives a new row its objectId and updatedAt, and the pin then makes
        // it visible to the local query that follows.
        parseObject.save();

        parseObject.pin();

        final ParseObject slamPoet = getSlamPoet();

        // The query reads only the local datastore, so it counts every pinned performance of this
        // poet, including the one just pinned.
        final List<SlamPerformance> performances = getAllEntitiesBySlamPoet(slamPoet);

        double pointCounter = 0.0;

        for(SlamPerformance sp : performances) {
            pointCounter += sp.getTotal();
        }

        // Both aggregates are overwritten from a full recount rather than incremented, so saving
        // the same performance twice does not count it twice.
        slamPoet.put(SlamPoet.COLUMN_SLAM_COUNT, performances.size());
        slamPoet.put(SlamPoet.COLUMN_TOTAL_POINTS, pointCounter);

        // The poet is saved to the server here but is not pinned by this method.
        slamPoet.save();
    }

    public void delete() throws ParseException {
        // The server delete runs first; if it throws, unpin is skipped and the local copy remains.
        parseObject.delete();
        parseObject.unpin();
    }

    /**
     * Returns the local rows linked to the given score with their poet included, highest total
     * first, or an empty list if the query throws.
     */
    public static List<SlamPerformance> getAllEntitiesBySlamScore(ParseObject slamScore) {
        List<SlamPerformance> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.include(COLUMN_SLAM_POET);
            entityQuery.orderByDescending(COLUMN_TOTAL);
            entityQuery.whereEqualTo(COLUMN_SLAM_SCORE, slamScore);
            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamPerformance entity = new SlamPerformance(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    public static List<SlamPerformance> getAllEntitiesBySlamPoet(ParseObject slamPoet) {
        List<SlamPerformance> entities = new ArrayList<>();

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, slamPoet);
            List<ParseObject> results = entityQuery.find();
            for (ParseObject po : results) {
                SlamPerformance entity = new SlamPerformance(po);
                entities.add(entity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Counts local rows for the poet with a position from 1 to 5 inclusive; rows without a
     * position are not matched, and the count is 0 if the query throws.
     */
    public static int countTop5EntitiesBySlamPoet(ParseObject slamPoet) {
        int count = 0;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, slamPoet);
            entityQuery.whereLessThanOrEqualTo(COLUMN_SLAM_POSITION, 5);
            entityQuery.whereGreaterThanOrEqualTo(COLUMN_SLAM_POSITION, 1);

            count = entityQuery.count();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Counts only rows whose position is exactly 1, and returns 0 if the query throws.
     */
    public static int countKOMEntitiesBySlamPoet(ParseObject slamPoet) {
        int count = 0;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            entityQuery.whereEqualTo(COLUMN_SLAM_POET, slamPoet);
            entityQuery.whereEqualTo(COLUMN_SLAM_POSITION, 1);

            count = entityQuery.count();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns null when the id is not found locally.
     */
    public static SlamPerformance getEntityById(String id) {
        SlamPerformance sp = null;

        try {
            ParseQuery<ParseObject> entityQuery = new ParseQuery<>(TABLE_NAME);
            entityQuery.fromLocalDatastore();
            ParseObject slamObj = entityQuery.get(id);
            sp = new SlamPerformance(slamObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sp;
    }

    /**
     * Queries the server, not the local store, for rows updated after the newest pinned one, or
     * for all rows when nothing is pinned. It returns them without pinning, so callers such as
     * save must pin them.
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
     * This applies the same updatedAt filter as sync but runs in the background and delivers the
     * results to the callback without pinning them.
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
     * Returns the newest updatedAt among the pinned rows, or null when none are pinned or the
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
