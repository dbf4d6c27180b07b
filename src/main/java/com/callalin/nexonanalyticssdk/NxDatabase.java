/*
 * Stores analytics logs in a local SQLite database through one shared instance that create builds
 * and getInstance hands out. Each session gets a log_common_info row whose base time is inserted
 * first; getLatestLogKey then reads that row id, and every log row stores that key plus the time
 * passed since the base time. loadNxLogInfo joins one session's logs with its base time into a
 * bracketed content text and an id list held in shared builders, which getBulkLog and getLogIds
 * read and reset before the ids go to deleteLog. Per-type delivery outcomes go into summary_info
 * and are counted and emptied by popSummaryInfo, while funnels and summary_sub_info keep funnel
 * names and a summary begin time.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class NxDatabase extends SQLiteOpenHelper {


    /** Summary Info Log Type **/
    public static final int IS_NOT_NXLOG = 0;
    /**
     * Values stored in log.is_nxlog_type; insertLog maps its boolean to them, and loadNxLogInfo
     * and insertBulkSummaryInfo compare rows against IS_NXLOG.
     */
    public static final int IS_NXLOG = 1;

    /** summary_type of summary_info: a log that failed, was requested, sent or deleted **/
    static final int SUMMARY_FAILED = 1;
    static final int SUMMARY_REQUESTED = 2;
    static final int SUMMARY_SENT = 3;
    static final int SUMMARY_DELETED = 4;

    public static final String DATABASE_NAME = "nxlog";
    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNAL = "PRAGMA journal_mode=";

    /**
     * log_key ties each log to one session row in log_common_info; passing_time is an offset that
     * loadNxLogInfo adds to that row's base_time.
     */
    private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE log"
            + "(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, " +
            "passing_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER, " +
            "FOREIGN KEY(log_key) REFERENCES log_common_info (log_key));";

    /**
     * time_sync stays 0 from insertBaseTime until updateBaseTimeAndTimeSync sets it.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE log_common_info"
            + "(log_key INTEGER PRIMARY KEY AUTOINCREMENT, base_time INTEGER, time_sync INTEGER DEFAULT 0)" ;

    /**
     * No key column: each row is one counted event outcome, so the same log_type repeats once per
     * occurrence.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE summary_info"
            + "(log_type TEXT, summary_type INTEGER );" ;

    /**
     * insertSummaryBeginTime adds rows here, but only the row with rowid 1 is ever read or
     * updated.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE summary_sub_info"
            + "(summary_begin_time INTEGER );" ;

    private final String QUERY_CREATE_FUNNELS_TABLE = "CREATE TABLE funnels "
            + "( funnel_id INTEGER PRIMARY KEY AUTOINCREMENT, funnel_name TEXT  );";

    /**
     * Get Summary Info
     */
    private final String QUERY_SELECT_SUMMARY_INFO =
            "SELECT log_type, summary_type FROM summary_info";

    /**
     * Insert Summary Info
     */
    private final String QUERY_INSERT_SUMMARY_INFO =
            "INSERT INTO summary_info ( log_type, summary_type ) VALUES ( ?, %d )";

    /**
     * Bulk Insert Summary Info.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO summary_info VALUES %s;";


    /**
     * Get oldest logKey
     */
    private final String QUERY_SELECT_LOG_KEY = "SELECT log_key FROM log_common_info "
            + "ORDER BY log_key ASC LIMIT 1;";


    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT summary_begin_time FROM "
            + "summary_sub_info WHERE ROWID = 1";

    private final String QUERY_SELECT_FUNNEL_NAMES = "SELECT funnel_name FROM funnels";

    /**
     * Insert SummaryBeginTime
     */
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME =
            "INSERT INTO summary_sub_info ( summary_begin_time ) VALUES ( %d )";

    /**
     * Insert Funnelname
     */
    private final String QUERY_INSERT_FUNNEL_NAME =
            "INSERT INTO funnels ( funnel_name ) VALUES ( ? )";

    /**
     * Update SummaryBeginTime
     */
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME =
            "UPDATE summary_sub_info SET summary_begin_time = %d WHERE rowid = 1";


    /** Delete all Summary log **/
    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM summary_info";


    /**
     * Counts every log row across all sessions, not just one log key.
     */
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(log_id) FROM log";

    /** Insert Query - String.format(Locale.US, QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime) **/
    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE =
            "INSERT INTO log_common_info ( base_time) VALUES ( %d );";


    /** Row id of the last insert **/
    private final String QUERY_SELECT_LAST_INSERT_ROWID = "SELECT LAST_INSERT_ROWID();";



    /** Insert Query - String.format(Locale.US, QUERY_INSERT_LOG, passingTime, logKey, isNxLogType), contents and logType are bound **/
    private final String QUERY_INSERT_LOG = "INSERT INTO log ( contents, passing_time, log_key, "
            + "log_type, is_nxlog_type) VALUES ( ?, %d, %d, ?, %d );";


    /**
     * Select logs to delete.
     * ex) if limit = 50, select to delete log between 0 ~ 50.
     */
    private final String QUERY_SELECT_LOG_TO_DELETE =
            "SELECT log_id, log_type, is_nxlog_type FROM log LIMIT %d;";


    /** Select logs of one log key with their base time and time sync **/
    private final String QUERY_SELECT_LOG = "SELECT log.log_id, log.contents, "
            + "log.passing_time, log.log_type, log.is_nxlog_type, log_common_info.base_time, "
            + "log_common_info.time_sync FROM log INNER JOIN log_common_info ON "
            + "log.log_key = log_common_info.log_key WHERE log_common_info.log_key = %d "
            + "ORDER BY log.log_id ASC LIMIT %d ;";


    /**
     * Select base time of a log key.
     */
    private final String QUERY_SELECT_BASETIME = "SELECT base_time FROM log_common_info "
            + "WHERE log_key = %d ";


    /**
     * Update base time and time sync.
     * ex) if one session end, need to update base time and time sync.
     */
    private final String QUERY_UPDATE_BASETIME_TIMESYNC =
            "UPDATE log_common_info SET base_time = %d, time_sync = %d  WHERE log_key = %d;";


    /** Delete where clause - String.format(Locale.US, QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey) * */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = "log_key = %d";


    /**
     * Delete Log
     */
    private final String QUERY_DELETE_BULK_LOG_IN_LOGID = "log_id IN ( %s );";
    /**
     * Used by deleteLog(String), whose argument is the text from getLogIds, e.g. "5,6,7 ".
     */
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = "log_id IN ( %s )";

    interface JournalMode
    {
        String OFF = "OFF";
        String PERSIST = "PERSIST";
        String TRUNCATE = "TRUNCATE";
        String WAL = "WAL";
    }



    interface SyncLevel
    {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }



    /**
     * Version 3 is the schema onUpgrade brings older files to: version 1 lacks the summary tables
     * and the two extra log columns, version 2 lacks funnels.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME_LOG = "log";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";

    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String COLUMN_FUNNEL_ID = "funnel_id";
    private static final String COLUMN_FUNNEL_NAME = "funnel_name";

    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";

    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";

    /**
     * The single instance; it stays null until create runs, and each create call replaces it.
     */
    private static NxDatabase database;

    /**
     * Defaults to 1000; this class only stores and returns it, and a 0 passed to the setter is
     * ignored.
     */
    private int storageLimitCount = 1000;
    /**
     * Comma-separated ids of the last loaded batch, written by loadNxLogInfo and emptied by
     * getLogIds.
     */
    private StringBuilder logIdCounterBuilder;
    /**
     * Holds the bracketed array of the last batch; only getBulkLog empties it, so each
     * loadNxLogInfo that finds rows must be followed by getBulkLog before the next load or the
     * arrays run together.
     */
    private StringBuilder logContentBuilder;
    /**
     * Log types of the loaded rows flagged IS_NXLOG, cleared at the start of each load that finds
     * rows.
     */
    private ArrayList<String> loadedNxLogType;

    /**
     * Private so instances come only from create; the builders are sized up front for a batch of
     * ids and contents and grow if needed.
     */
    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        logIdCounterBuilder = new StringBuilder(2048);
        logContentBuilder = new StringBuilder(40960);

        loadedNxLogType = new ArrayList<>();
    }

    /**
     * Returns null with a warning when create has not run yet, so callers must check the result.
     */
    static NxDatabase getInstance() {
        if (database == null) {
            NxLogcat.w("You must create Nxdatabase!");
            return null;
        } else {
            return database;
        }
    }

    public static void create(Context context)
    {
        database = new NxDatabase(context);
    }

    /**
     * Creates log_common_info first so the table that log references already exists; an
     * SQLException is logged and swallowed, leaving any tables made before the failing statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
        } catch (SQLException ex) {
            NxLogcat.e("NxDatabase onCreate : " +ex.getMessage());
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        setDatabaseMode(db);
    }

    /**
     * From version 1 both the summary and funnel changes are applied, from version 2 only funnels;
     * an old version equal to or above DATABASE_VERSION returns at once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : "
                + DATABASE_VERSION);
        if(oldVersion >= DATABASE_VERSION){
            return;
        }

        switch(oldVersion){
            case 1:
                addSummaryDB(db);
                addFunnelDB(db);
                break;
            case 2:
                addFunnelDB(db);
                break;
            default:
                break;
        }
    }

    public void addSummaryDB(SQLiteDatabase db)
    {
        // Looks up summary_info in sqlite_master; if the table already exists the log columns are
        // taken to exist too and nothing is altered.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' "
                + "AND name ='" + TABLE_NAME_SUMMARY_INFO + "'", null);

        try{
            if(c.moveToFirst() && c.getString(0)!=null && c.getString(0).equals(TABLE_NAME_SUMMARY_INFO)){
                return;
            } else{
                // Logs stored before the upgrade get null in both new columns.
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN "
                        + COLUMN_LOG_TYPE + " TEXT ");
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN "
                        + COLUMN_IS_NXLOG_TYPE + " INTEGER ");

                db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
                db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            }
        }
        finally{
            c.close();
        }
    }

    public void addFunnelDB(SQLiteDatabase db)
    {
        // Plain CREATE TABLE without IF NOT EXISTS, so this must run only where funnels is absent.
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    public void setStorageLimitCount(int limit) {

        // Zero keeps the current limit; negative values are stored as given.
        if (limit == 0) {
            return;
        }
        storageLimitCount = limit;
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }

    public void setDatabaseMode(SQLiteDatabase db) {

        // Runs through onConfigure, so both settings are OFF on every connection this helper
        // opens.
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * Set Sqlite Journal Mode.
     * @param journalmode The Journal mode. Please see JournalMode value.
     */
    public void setJournalMode(SQLiteDatabase db, final String journalmode) {

        String query = QUERY_PRAGMA_JOURNAL + journalmode;
        Cursor c = db.rawQuery(query, null);

        try{
            c.moveToNext();
            NxLogcat.i("Database journal mode : " + journalmode);
        }
        finally{
            c.close();
        }
    }

    /**
     * Set Sqlite Synchronous.
     * @param synclevel The Synchronous level. Please see SyncLevel value.
     */
    public void setSynchronous(SQLiteDatabase db, final int synclevel) {

        if (synclevel > 3 || synclevel < 0) {
            NxLogcat.w("Sqlite Sync level Out of range.");
        }

        String query = QUERY_PRAGMA_SYNC + synclevel;
        Cursor c = db.rawQuery(query, null);

        try{
            c.moveToNext();

            NxLogcat.i("Sqlite Sync level : " + synclevel);
        }
        finally{
            c.close();
        }
    }

    /**
     * Insert the first obtained server time into the log_common_info table.
     *
     * @param baseTime server time
     * @throws Exception Database exception
     */
    public boolean insertBaseTime(final long baseTime) throws Exception{

        // getWritableDatabase opens the file and runs onConfigure, then onCreate or onUpgrade as
        // needed, on first use.
        SQLiteDatabase db = getWritableDatabase();

        if(db == null){
            return false;
        }
        // The new row gets an autoincremented log_key and time_sync 0; callers read that key with
        // getLatestLogKey before any other insert on this connection.
        String baseTimeQuery = String.format(Locale.US, QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime);
        db.execSQL(baseTimeQuery);
        return true;
    }

    /**
     * Update baseTime and timeSync using sync time.
     */
    public boolean updateBaseTimeAndTimeSync(final long baseTime, final int timeSync, final long key){

        SQLiteDatabase db = getWritableDatabase();

        if(db == null){
            return false;
        }

        // Locale.US keeps the digits ASCII in the SQL text; if no row has this key nothing changes
        // and true is still returned.
        String query = String.format(Locale.US, QUERY_UPDATE_BASETIME_TIMESYNC, baseTime, timeSync, key);

        try{
            db.execSQL(query);
        }catch(SQLException sqlex){
            NxLogcat.e("updateBaseTimeAndTimeSync : " + sqlex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * @param key the key for each session
     * @return server's base time
     */
    public long getBaseTime(final long key)
    {
        // No null check on the database here, unlike the insert and key methods.
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = String.format(Locale.US, QUERY_SELECT_BASETIME, key);

        Cursor cur = db.rawQuery(selectQuery, null);
        try{
            // The key must exist; with no row the cursor has no position and getLong throws
            // instead of giving a default.
            cur.moveToFirst();
            return cur.getLong(0);
        }
        finally{
            cur.close();
        }
    }


    /**
     * return last insert row id. = previous insert row id.
     * Log Data and baseTime Data inserted at the same time. so, get last insert ROWID
     * rowid will be session key.
     * if this method returns -1, need to check the database data
     *
     * @return log key in log table
     * @throws Exception Database exception.
     */
    public long getLatestLogKey() throws Exception {

        SQLiteDatabase db = getWritableDatabase();

        if(db == null){
            NxLogcat.i("getLastestLogKey(), Database error is " + db);
            return -1;
        }

        // LAST_INSERT_ROWID is per connection and follows the latest insert, so any insert in
        // between, such as insertLog, would return that row's id instead of the session key.
        Cursor c = db.rawQuery(QUERY_SELECT_LAST_INSERT_ROWID, null);

        try{
            // Example: after insertBaseTime creates log_common_info row 7, this returns 7, which
            // becomes the logKey for insertLog.
            c.moveToFirst();
            return c.getLong(0);
        }
        finally{
            c.close();
        }
    }

    /**
     * @param contents log contents
     * @param logKey session log key
     * @param passingTime time passed since the base time
     * @param logType type of the log
     * @param is_nxlog_type stored as 1 or 0
     */
    public synchronized void insertLog(final String contents, final long logKey,
                                       final long passingTime, final String logType,
                                       final boolean is_nxlog_type ){

        // Synchronized on the instance, so concurrent calls to this method are serialized.
        SQLiteDatabase db = getWritableDatabase();

        // Only the numbers are formatted into the text; contents and logType are bound as
        // arguments, so quotes in a log need no escaping.
        String query = String.format(Locale.US, QUERY_INSERT_LOG, passingTime, logKey,
                (is_nxlog_type)?NxDatabase.IS_NXLOG:NxDatabase.IS_NOT_NXLOG);

        // A failed insert is only logged; the caller gets no signal.
        try{
            db.execSQL(query, new Object[]{contents, logType});
        }catch(SQLException sqlex){
            NxLogcat.e("insertLog : " + sqlex.getMessage());
        }

    }


    /**
     * @return the oldest log key, or 0 if there is none.
     */
    public long getOldestLogKey() {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery(QUERY_SELECT_LOG_KEY, null);

        try{
            // On an empty table moveToFirst leaves the cursor after the last row, which the next
            // check turns into 0.
            c.moveToFirst();
            if (c.isAfterLast()) {
                return 0;
            } else {
                return c.getInt(0);
            }
        }
        finally{
            c.close();
        }
    }

    /**
     * @return the all of log count at the database.
     * @throws Exception Database exception Unable to get a new cursor
     */
    public int getLogCount() throws Exception {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery(QUERY_SELECT_COUNT, null);

        try{
            c.moveToFirst();
            return c.getInt(0);
        }
        finally{
            c.close();
        }
    }

    /**
     * Load the logs of one log key into the bulk log and log id builders.
     *
     * @param logKey the log key to load
     * @param limit maximum number of logs
     * @return number of loaded logs
     */
    public int loadNxLogInfo(final long logKey, final int limit){

        SQLiteDatabase db = getWritableDatabase();

        // Example: logKey 7 and limit 50 selects at most the 50 lowest log ids of session 7
        // together with its base_time and time_sync.
        String selectQuery = String.format(Locale.US, QUERY_SELECT_LOG,logKey, limit);

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Counted before moving, so an empty result returns 0 without touching any builder or the
        // type list.
        int count = cursor.getCount();
        try{
            cursor.moveToFirst();

            if (count == 0) {
                return 0;
            }

            long originalTime;

            // Only reached with rows, so a load that finds none leaves the previous ids and types
            // in place.
            loadedNxLogType.clear();
            logIdCounterBuilder.setLength(0);

            logContentBuilder.append("[");
            while (!cursor.isAfterLast()) {

                // Indexes 0 to 6 follow the SELECT column order: id, contents, passing_time,
                // log_type, flag, base_time, time_sync; reordering that query breaks these reads.
                final long logId = cursor.getLong(0);
                final String logContent = cursor.getString(1);
                final long passingTime = cursor.getLong(2);
                final String logType = cursor.getString(3);
                final int is_nx_log_type = cursor.getInt(4);
                final long baseTime = cursor.getLong(5);
                final int timeSync = cursor.getInt(6);

                // Start offset of this entry, passed on so NxUtils.completeLog can work on the
                // text appended for this row only.
                int lastContentLength = logContentBuilder.length();

                logContentBuilder.append(logContent);

                // Absolute event time: the session's base time plus the stored offset, e.g. 1000 +
                // 250 gives 1250.
                originalTime = baseTime + passingTime;

                // The returned builder replaces the field, so later appends and getBulkLog use
                // whatever completeLog hands back.
                logContentBuilder = NxUtils.completeLog(logContentBuilder, lastContentLength,
                        originalTime, timeSync);
                logContentBuilder.append(",");

                logIdCounterBuilder.append(logId + ",");

                if(is_nx_log_type == NxDatabase.IS_NXLOG)
                    loadedNxLogType.add(logType);

                cursor.moveToNext();
            }
            // Overwrites each trailing comma with a space: ids 5 and 6 give "5,6 " and two
            // contents give "[a,b ]"; count is at least 1 here, so neither builder is empty.
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
            logContentBuilder.setCharAt(logContentBuilder.length() - 1, ' ');
            logContentBuilder.append("]");
        }
        finally{
            cursor.close();
        }
        return count;
    }

    public String getBulkLog()
    {
        // Returns the array and empties the builder, so a second call without a new load returns
        // an empty string.
        String ret = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return ret;
    }

    public List<String> getBulkNxLogType()
    {
        // Returns the live list, not a copy; the next loadNxLogInfo that finds rows clears it.
        return loadedNxLogType;
    }

    public String getLogIds()
    {
        // Example: "5,6 ", ready for deleteLog(String); the builder is emptied after reading.
        String ret = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return ret;
    }

    /**
     * Delete data in log_common_info table to make a new BaseTime and TimeSync. <br/>
     *
     * @param key as a where key
     * @return true if any row was deleted.
     */
    public boolean deleteLogKey(final long key) {

        SQLiteDatabase db = getWritableDatabase();
        NxLogcat.d("delete logKey Number : " + key);
        // True only if a row with this key existed; log rows carrying the key are not deleted
        // here.
        return db.delete(TABLE_NAME_LOG_COMMON_INFO, String.format(Locale.US,
                QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, key), null) > 0;
    }


    /**
     * Reads only row[0], the id, of each row from selectLogToDelete and returns the deleted count;
     * the list must not be empty because the trailing comma is overwritten by index.
     */
    public long deleteLog(List<Object[]> selectedLogIds)
    {
        SQLiteDatabase db = getWritableDatabase();

        StringBuilder logIds = new StringBuilder();
        for (Object[] row : selectedLogIds) {
            logIds.append(row[0]);
            logIds.append(",");
        }
        // Example: ids 5 and 9 give "5,9 " and the clause "log_id IN ( 5,9  );".
        logIds.setCharAt(logIds.length() - 1, ' ');

        return db.delete(TABLE_NAME_LOG,
                String.format(QUERY_DELETE_BULK_LOG_IN_LOGID, logIds.toString()), null);
    }

    /**
     * Takes the id text produced by getLogIds and returns the number of deleted rows.
     */
    public long deleteLog(String logIds)
    {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_NAME_LOG,
                String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, logIds), null);
    }


    /**
     * @param logType name of event
     * @param status summary type of the event
     */
    public void insertSummaryInfo(final String logType, final int status) {
        SQLiteDatabase db = getWritableDatabase();

        // Only status is formatted in; logType is bound, so quotes in a type name need no
        // escaping.
        String query = String.format(Locale.US, QUERY_INSERT_SUMMARY_INFO, status);

        try {
            db.execSQL(query, new Object[]{logType});
        } catch (SQLException sqlex) {
            NxLogcat.e("insertSummaryInfo : " + sqlex.getMessage());
        }
    }


    /**
     * limit caps the rows returned; each row is {Long id, String log_type, Integer is_nxlog_type},
     * the layout deleteLog(List) and insertBulkSummaryInfo index into.
     */
    public List<Object[]> selectLogToDelete(int limit){

        String deleteQuery = String.format(Locale.US, QUERY_SELECT_LOG_TO_DELETE, limit);
        SQLiteDatabase db = getWritableDatabase();

        final Cursor cursor = db.rawQuery(deleteQuery, null);

        List<Object[]> logIds = new ArrayList<Object[]>();

        try{
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                Object[] cols = new Object[3];

                // log id, log type, is nxlog type
                cols[0] = cursor.getLong(0);
                cols[1] = cursor.getString(1);
                cols[2] = cursor.getInt(2);

                cursor.moveToNext();
                logIds.add(cols);
            }
        }finally{
            cursor.close();
        }

        return logIds;
    }

    public long getSummaryBeginTime(){

        SQLiteDatabase db = getWritableDatabase();

        // Reads only rowid 1 and returns 0 when no begin time has been inserted yet.
        Cursor cursor = db.rawQuery(QUERY_SELECT_SUMMARY_BEGIN_TIME, null);

        try{
            cursor.moveToFirst();

            if(!cursor.isAfterLast()){
                return cursor.getLong(0);
            }
            else{
                return 0;
            }
        }
        finally{
            cursor.close();
        }
    }

    /**
     * Returns false only when the database is null; query failures propagate to the caller.
     */
    public boolean loadFunnelNames() throws Exception{

        SQLiteDatabase db = getWritableDatabase();

        if(db == null){
            NxLogcat.i("loadFunnelName(), Database is " + db);
            return false;
        }

        Cursor c = db.rawQuery(QUERY_SELECT_FUNNEL_NAMES, null);

        try{
            c.moveToFirst();
            String funnelname = null;
            while (!c.isAfterLast()) {
                funnelname = c.getString(0);
                NxLogcat.i("load funnel name : " + funnelname);
                // Each stored name is handed to NxLogInfo.checkAndSetFunnelName in cursor order.
                NxLogInfo.checkAndSetFunnelName(funnelname);
                c.moveToNext();
            }
        }
        finally{
            c.close();
        }

        NxLogcat.i("LoadFunnel Name completed!");
        return true;
    }

    /**
     * Changes only rowid 1, so it has no effect until insertSummaryBeginTime has created that row.
     */
    public void updateSummaryBeginTime(final long time){
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(Locale.US, QUERY_UPDATE_SUMMARY_BEGIN_TIME, time);

        try{
            db.execSQL(query);
        } catch(SQLException sqlex){
            NxLogcat.e("updateSummaryBeginTime : " + sqlex.getMessage());
        }
    }

    /**
     * The name is bound; false comes only from an SQLException, which is logged.
     */
    public boolean insertFunnelName(final String funnelName){
        SQLiteDatabase db = getWritableDatabase();
        try{
            db.execSQL(QUERY_INSERT_FUNNEL_NAME, new Object[]{funnelName});
            return true;
        } catch(SQLException sqlex){
            NxLogcat.e("insert FunnelName : " + sqlex.getMessage());
            return false;
        }
    }

    /**
     * Each call adds a row; only the first, rowid 1, is read or updated by the other methods.
     */
    public void insertSummaryBeginTime(final long time){
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(Locale.US, QUERY_INSERT_SUMMARY_BEGIN_TIME, time);

        try{
            db.execSQL(query);
        } catch(SQLException sqlex){
            NxLogcat.e("insertSummaryBeginTime : " + sqlex.getMessage());
        }
    }

    /**
     * Insert the summary entries of several logs at once.
     * @param summaryEntries log types, or selected log rows (only nxlog rows are counted)
     * @param status summary type stored for every entry
     * @param <T> String or Object[]
     */
    public <T> void insertBulkSummaryInfo(List<T> summaryEntries, int status){

        // An empty list returns before the database is opened.
        if (summaryEntries.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        StringBuilder query = new StringBuilder();

        int nxlogCount = 0;

        for (T summaryEntry : summaryEntries) {
            String type = null;

            // Rows from selectLogToDelete: index 2 is the flag and index 1 the log type; rows not
            // flagged IS_NXLOG are skipped and add no value.
            if (summaryEntry instanceof Object[]) {
                if(((Integer)(((Object[]) summaryEntry)[2]))
                        == NxDatabase.IS_NXLOG){
                    nxlogCount++;
                    type = (String) ((Object[]) summaryEntry)[1];
                }
                else{
                    continue;
                }
            } else if(summaryEntry instanceof String){
                // A plain string is taken as a log type; entries of any other class keep type
                // null.
                type = (String)summaryEntry;
            }

            query.append("('");
            // Single quotes are doubled, so it's becomes 'it''s'; a null type appends the text
            // null inside quotes and is stored as the string 'null'.
            query.append(type == null ? null : type.replace("'", "''"));
            query.append("',");
            query.append(status);
            query.append("),");
        }

        // Only the first entry decides this check: a row list with none flagged IS_NXLOG has built
        // no values and returns without running SQL.
        if(summaryEntries.get(0) instanceof Object[]){
            if(nxlogCount == 0){
                return;
            }
        }

        // Example: types login and buy with status 3 build "('login',3),('buy',3) ", giving
        // "INSERT INTO summary_info VALUES ('login',3),('buy',3) ;" with columns filled as
        // log_type, summary_type.
        query.setCharAt(query.length() - 1, ' ');

        String sql = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, query.toString());

        try {
            db.execSQL(sql);
        } catch (SQLException sql_ex) {
            NxLogcat.e("insertBulkSummaryInfo : " + sql_ex.getMessage());
        }
    }

    /**
     * Collect the stored summary entries per summary type and delete them.
     * @return summary map, or null if there is no entry
     */
    public Map<String, Object> popSummaryInfo(){

        // One map per summary type, from log type to its row count; each size counter holds that
        // map's total.
        Map<String, Integer> failedMap = new HashMap<>();
        Map<String, Integer> requestedMap = new HashMap<>();
        Map<String, Integer> sentMap = new HashMap<>();
        Map<String, Integer> deletedMap = new HashMap<>();

        int failed_size=0, requested_size=0, sent_size=0, deleted_size=0;

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;

        try {
            // Reading and deleting share one transaction, so the rows counted are the rows
            // removed.
            db.beginTransaction();
            cursor = db.rawQuery(QUERY_SELECT_SUMMARY_INFO, null);
            cursor.moveToFirst();

            if (cursor.isAfterLast()) {
                // Returns null on an empty table; the finally block still closes the cursor and
                // ends the transaction.
                return null;
            } else {
                while (!cursor.isAfterLast()) {
                    String type = cursor.getString(0);

                    // Rows with any other summary type are not counted but are still removed by
                    // the delete below.
                    switch (cursor.getInt(1)) {
                        case SUMMARY_FAILED:
                            failedMap.put(type,
                                    (failedMap.containsKey(type)) ? failedMap.get(type) + 1 : 1);
                            failed_size++;
                            break;
                        case SUMMARY_REQUESTED:
                            requestedMap.put(type,
                                    (requestedMap.containsKey(type)) ? requestedMap.get(type) + 1 : 1);
                            requested_size++;
                            break;
                        case SUMMARY_SENT:
                            sentMap.put(type, (sentMap.containsKey(type)) ? sentMap.get(type) + 1 : 1);
                            sent_size++;
                            break;
                        case SUMMARY_DELETED:
                            deletedMap.put(type,
                                    (deletedMap.containsKey(type)) ? deletedMap.get(type) + 1 : 1);
                            deleted_size++;
                            break;
                    }
                    cursor.moveToNext();
                }

                // Empties the whole table once every row has been counted.
                db.execSQL(QUERY_DELETE_SUMMARY_INFO);
            }
        } catch (SQLException sql_ex) {
            NxLogcat.e("popSummaryInfo : " + sql_ex.getMessage());
        } finally {
            cursor.close();
            // Marked successful even after a caught SQLException, so whatever ran before the
            // failure is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Only categories with at least one row get a key, e.g. only "sent_messages" if every row
        // had SUMMARY_SENT.
        Map<String, Object> summaryMap = new HashMap<>();

        checkAndSetSummary(failedMap, summaryMap, "failed_messages", failed_size);
        checkAndSetSummary(requestedMap, summaryMap, "requested_messages", requested_size);
        checkAndSetSummary(sentMap, summaryMap, "sent_messages", sent_size);
        checkAndSetSummary(deletedMap, summaryMap, "deleted_messages", deleted_size);

        return summaryMap;
    }

    /**
     * Builds one {typename, count} map per log type and then appends {typename: "total", count:
     * total_size}; an empty map adds nothing to summaryMap. Example: requested rows login, login,
     * buy give login 2 and buy 1 in map order, then total 3.
     */
    public void checkAndSetSummary(Map<String, Integer> mapItem, Map<String, Object> summaryMap,
                                   String key, int total_size){
        if(!mapItem.isEmpty()){
            List<Map> countList = new ArrayList<>();
            for(String k : mapItem.keySet()){
                int v = mapItem.get(k);
                Map<String, Object> counter = new HashMap<>();
                counter.put("typename", k);
                counter.put("count", v);
                countList.add(counter);
            }

            Map<String, Object> total = new HashMap<>();
            total.put("typename", "total");
            total.put("count", total_size);
            countList.add(total);

            summaryMap.put(key, countList);
        }
    }
}
