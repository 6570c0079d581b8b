/*
 * Keeps the app's local SQLite store behind one lazily opened singleton: cached images, an offline
 * set, favorites with a log of pending favorite changes, visited image ids and stats. Writers
 * either use ContentValues with replace or build one "insert or replace ... select ... union
 * select ..." statement, so a whole list goes in through a single execSQL call. Visited ids gather
 * first in an in-memory vector and reach the table only when flushed, and reads of visited ids
 * merge both sources. Favorite-log and visited rows carry a sync marker: 0 while pending and 2
 * once handed out, and the later clear or remove calls delete rows by that marker. Every public
 * instance method is synchronized, so calls from different threads run one at a time against the
 * shared database handle.
 */
package com.zalvarex.ohmygif.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralledor.ohmygif.App;
import com.zalvarex.stats.Stat;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.common.text.StringUtils;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.GifItemCache;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygiffree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LocalDatabase {

    /**
     * Visited ids not yet written to the visited table. markImageVisited removes duplicates, and
     * each flush or clearVisitedImages empties it; markImageVisited flushes once it holds more
     * than 20.
     */
    private Vector<Long> visitedIds = new Vector<Long>(20);

    /**
     * Null until the first getInstance call.
     */
    public static LocalDatabase instance;

    // Variable to hold the database instance
    private SQLiteDatabase database;

    // Database open/upgrade helper
    private DatabaseHelper helper;

    /**
     * Creates and opens the store on the first call only; later calls return the same object with
     * its helper and database already open.
     */
    public synchronized static LocalDatabase getInstance() {
        if (instance == null) {
            instance = new LocalDatabase();
            instance.open();
        }
        return instance;
    }


    /**
     * getWritableDatabase runs DatabaseHelper.onCreate for a new file, or onUpgrade when the
     * stored version is older than 15, and throws SQLException if the database cannot be opened.
     */
    private synchronized LocalDatabase open() throws SQLException {
        helper = new DatabaseHelper();
        database = helper.getWritableDatabase();
        return this;
    }


    /**
     * Releases the helper and its database when the object is finalized.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private synchronized void close() {
        helper.close();
    }


    /**
     * Writes one image with replace, so an existing row with the same _id is overwritten. Offline
     * takes precedence over favorite, and with neither flag set the row goes to the general images
     * table. Booleans are stored as 1 or 0, and the rank fills the category column. Returns the
     * new row id, or -1 when the write fails.
     */
    public synchronized long saveImage(GifItem fsImage, boolean offline, boolean favorite) {

        ContentValues cv = new ContentValues();
        cv.put(LocalDatabase.IMAGE_ID, fsImage.getImageId());
        cv.put(LocalDatabase.IMAGE_URL, fsImage.getFileName());
        cv.put(LocalDatabase.IMAGE_VISITED, fsImage.getVisited() ? 1 : 0);
        cv.put(LocalDatabase.IMAGE_VOTED, fsImage.getVoted() ? 1 : 0);
        cv.put(LocalDatabase.IMAGE_VOTES, fsImage.getVotes());
        cv.put(LocalDatabase.IMAGE_POSITIES, fsImage.getPositives());
        cv.put(LocalDatabase.IMAGE_TIMESTAMP, fsImage.getTimestamp());
        cv.put(LocalDatabase.IMAGE_CATEGORY, fsImage.getRank());

        long result = -1;

        if (offline) {
            result = database.replace(LocalDatabase.TABLE_OFFLINE, null, cv);
        }
        else if (favorite) {
            // Only the favorites table has the synched column, so a new or replaced favorite
            // always starts as unsynched.
            cv.put(LocalDatabase.IMAGE_SYNCHED, false);
            result = database.replace(LocalDatabase.TABLE_FAVORITES, null, cv);
        }
        else {
            result = database.replace(LocalDatabase.TABLE_IMAGES, null, cv);
        }
        return result;
    }

    /**
     * Saves all images on the passed list to the offline, favorites or images table, in groups of inserts.
     *
     * @param imageList  images to store
     * @param isOffline  stores them in the offline table
     * @param isFavorite stores them in the favorites table when isOffline is false
     * @return the size of the list, or 0 if it was null or empty
     */
    public synchronized long saveImages(List<GifItem> imageList, boolean isOffline, boolean isFavorite) {

        long rowIns = 0;
        if ((imageList != null) && (imageList.size() != 0)) {

            StringBuilder insertSBuilder = new StringBuilder();

            insertSBuilder.append("insert or replace into ");
            if (isOffline) {
                insertSBuilder.append(LocalDatabase.TABLE_OFFLINE);
            }
            else if (isFavorite) {
                insertSBuilder.append(LocalDatabase.TABLE_FAVORITES);
            }
            else {
                insertSBuilder.append(LocalDatabase.TABLE_IMAGES);
            }

            // The column list leaves out synched, so favorite rows written here take that column's
            // default of false, the same as saveImage sets.
            insertSBuilder.append("(");
            insertSBuilder.append(LocalDatabase.IMAGE_ID);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_URL);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_VISITED);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_VOTED);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_VOTES);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_POSITIES);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_TIMESTAMP);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.IMAGE_CATEGORY);
            insertSBuilder.append(")");

            int pos = 0;
            // Sets the rows per statement. Because the check below is pos > 50, each batch holds
            // 51 selects; for example, 120 items run as 51, then 51, then 18 in the final
            // statement.
            int MAX_GROUP_SIZE = 50;
            boolean isFirstItem = true;

            String baseInsert = insertSBuilder.toString();

            // Null entries are skipped, but they still count toward the size returned at the end.
            for (GifItem fs : imageList) {
                if (fs != null) {
                    if (isFirstItem) {
                        isFirstItem = false;
                    }
                    else {
                        // Each later row is chained as another select joined by union, which gives
                        // one multi-row insert; union also drops rows that are identical within
                        // the same batch.
                        insertSBuilder.append(" union");
                    }
                    // Every value is written as a quoted literal. The file name is the only text
                    // value, so its single quotes are doubled to keep the statement well-formed,
                    // and a null name becomes the text null through String.valueOf.
                    insertSBuilder.append(" select '" + fs.getImageId() + "','" + String.valueOf(fs.getFileName()).replace("'", "''") + "','" + (fs.getVisited() ? 1 : 0) + "','" + (fs.getVoted() ? 1 : 0) + "','" + fs.getVotes() + "','" + fs.getPositives() + "','" + fs.getTimestamp() + "','" + fs.getRank() + "'");
                    pos++;

                    if (pos > MAX_GROUP_SIZE) {
                        database.execSQL(insertSBuilder.toString());
                        // Starts the next batch from the saved prefix with the column list, so
                        // rows already executed are not sent again.
                        insertSBuilder = new StringBuilder(baseInsert);
                        isFirstItem = true;
                        pos = 0;
                    }
                }
            }
            // Sends the last partial batch; pos is 0 here only when the list ended exactly on a
            // batch boundary or held nothing but nulls.
            if (pos > 0) {
                database.execSQL(insertSBuilder.toString());
            }

            rowIns = imageList.size();
        }
        return rowIns;

    }

    /**
     * Rows are written with insert or replace, so existing favorites missing from the list remain.
     * With clearFavoriteLog the whole favorite log is then emptied.
     */
    public synchronized long replaceFavorites(List<GifItem> imageList, boolean clearFavoriteLog) {
        long favImgs = saveImages(imageList, false, true);
        if (clearFavoriteLog) database.delete(TABLE_FAV_LOG, null, null);
        return favImgs;
    }

    /**
     * Saves the image into favorites and, when asked, records an add entry (action true, synch
     * "0") in the favorite log keyed by image id. Replace means only the latest action per image
     * is kept. The log entry is written only when replace returned a positive row id, so a failed
     * write (-1) logs nothing.
     */
    public synchronized long addFavorite(GifItem fsImage, boolean persistInFavoriteLog) {

        long result = saveImage(fsImage, false, true);
        if ((result > 0) && (persistInFavoriteLog)) {

            // And stores the change to synch to server
            ContentValues favLog = new ContentValues();
            favLog.put(LocalDatabase.FAV_LOG_ID, fsImage.getImageId());
            favLog.put(LocalDatabase.FAV_LOG_ACTION, true);
            favLog.put(LocalDatabase.FAV_LOG_SYNCH, "0");
            database.replace(LocalDatabase.TABLE_FAV_LOG, null, favLog);

        }
        return result;

    }

    /**
     * Deletes the favorite row. When asked, and only if a row was actually removed, it logs a
     * remove entry (action false) that replaces any earlier add entry for that id, so removing an
     * id that is not a favorite logs nothing. Ends with checkFavoriteLog, which only reads the log
     * and closes the cursor.
     */
    public synchronized void removeFavorite(long imageId, boolean persistInFavoriteLog) {

        int numRemoved = database.delete(LocalDatabase.TABLE_FAVORITES, LocalDatabase.IMAGE_ID + "=" + imageId, null);

        if ((numRemoved > 0) && (persistInFavoriteLog)) {

            // And stores the change to synch to server
            ContentValues favLog = new ContentValues();
            favLog.put(LocalDatabase.FAV_LOG_ID, imageId);
            favLog.put(LocalDatabase.FAV_LOG_ACTION, false);
            favLog.put(LocalDatabase.FAV_LOG_SYNCH, "0");
            database.replace(LocalDatabase.TABLE_FAV_LOG, null, favLog);

        }
        checkFavoriteLog();
    }


    /**
     * Returns every favorite-log entry as id and action pairs. In the same transaction it marks
     * every entry with synch "2", so entries logged afterwards stay at "0" and
     * clearFavorites(false) can later delete only the ones handed out here. The caller owns the
     * returned cursor and must close it.
     */
    public synchronized Cursor getPendingFavoriteChanges() {

        // First retrieves the latest changes
        ContentValues cv = new ContentValues();
        cv.put(LocalDatabase.FAV_LOG_SYNCH, "2");

        Cursor rawResult = null;

        database.beginTransaction();
        rawResult = database.query(LocalDatabase.TABLE_FAV_LOG,
                new String[]{LocalDatabase.FAV_LOG_ID, LocalDatabase.FAV_LOG_ACTION}, null,
                null, null, null, null);

        // NOW sets all records on favoritelog as being sent to the server
        database.update(LocalDatabase.TABLE_FAV_LOG, cv,
                null, null);
        database.setTransactionSuccessful();
        database.endTransaction();


        return rawResult;

    }


    /**
     * Rebuilds favorites through GifItemCache, so each id maps to the shared cached item, updated
     * with the stored values. The third and fifth flags are passed as fixed true and the sixth as
     * false, whereas getOfflineImages reads the third from the visited column and passes false
     * then true. An empty table gives an empty vector.
     */
    public synchronized Vector<GifItem> getFavorites() {

        Cursor rawResult = database.query(LocalDatabase.TABLE_FAVORITES, null,
                null, null, null, null, null);

        Vector<GifItem> result = new Vector<GifItem>(rawResult.getCount());

        while (rawResult.moveToNext()) {
            GifItem item = GifItemCache.getInstance().addOrUpdate(
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_ID)),
                    rawResult.getString(rawResult.getColumnIndex(LocalDatabase.IMAGE_URL)),
                    true,
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.IMAGE_VOTED)) > 0,
                    true,
                    false,
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_VOTES)),
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_POSITIES)),
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_TIMESTAMP)),
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.IMAGE_CATEGORY))
            );

            result.add(item);
        }
        rawResult.close();

        return result;
    }

    /**
     * Writes all stats in one insert or replace statement, overwriting rows with matching ids.
     * Unlike saveImages there is no batching, so the whole list goes into a single execSQL.
     * Booleans are concatenated as the text true or false, and only the description has its quotes
     * doubled. A null or empty list does nothing.
     */
    public synchronized void saveStats(ArrayList<Stat> stats) {

        if ((stats != null) && (stats.size() > 0)) {
            StringBuilder insertSBuilder = new StringBuilder();

            insertSBuilder.append("insert or replace into ");
            insertSBuilder.append(LocalDatabase.TABLE_STATS);

            insertSBuilder.append(" (");
            insertSBuilder.append(LocalDatabase.STAT_ID);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_DESCRIPTION);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_TYPE);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_VALUE);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_SYNC);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_HIDDEN);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.STAT_SENDTOSERVER);
            insertSBuilder.append(")");


            boolean isFirstItem = true;
            for (Stat stat : stats) {
                if (isFirstItem) {
                    isFirstItem = false;
                }
                else {
                    insertSBuilder.append(" union");
                }
                insertSBuilder.append(" select '" + stat.getId() + "','" + String.valueOf(stat.getDescription()).replace("'", "''") + "','" + stat.getType() + "','" + stat.getValue() + "','" + stat.getSync() + "','" + stat.isHidden() + "','" + stat.isSendToServer() + "'");
            }

            database.execSQL(insertSBuilder.toString());

        }
    }

    /**
     * Pushes each stored stat value into StatsManager by id, passing false for the three trailing
     * flags; nothing is written back to the table here.
     */
    public synchronized void loadStats() {

        Cursor rawResult = database.query(LocalDatabase.TABLE_STATS, new String[]{LocalDatabase.STAT_ID,
                        LocalDatabase.STAT_VALUE},
                null, null, null, null, null);

        while (rawResult.moveToNext()) {
            StatsManager.getInstance().updateStat(rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.STAT_ID)),
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.STAT_VALUE)), false, false, false);
        }
        rawResult.close();
    }


    /**
     * Drops both the pending in-memory visits and every stored visit row, whatever its sync
     * marker.
     */
    public synchronized void clearVisitedImages() {
        visitedIds.removeAllElements();
        database.delete(LocalDatabase.TABLE_VISITED, null, null);
    }

    /**
     * Adds the id only once, so an id already pending is ignored. When the pending count goes
     * above 20, for example on the 21st distinct id, the batch is flushed and a server sync is
     * requested.
     */
    public synchronized void markImageVisited(long imageId) {
        if (visitedIds.indexOf(imageId) == -1) {
            visitedIds.add(imageId);
        }
        if (visitedIds.size() > 20) {
            flushVisitedImages(true);
        }

    }


    /**
     * Stores the locally visited images.
     *
     * @param syncToServer also asks the session to sync the stored visits
     */
    public synchronized void flushVisitedImages(boolean syncToServer) {

        // Does nothing when no visits are pending, so the sync request below runs only after rows
        // were written.
        if ((visitedIds != null) && (visitedIds.size() > 0)) {
            StringBuilder insertSBuilder = new StringBuilder();

            insertSBuilder.append("insert or replace into ");
            insertSBuilder.append(LocalDatabase.TABLE_VISITED);

            insertSBuilder.append(" (");
            insertSBuilder.append(LocalDatabase.VISITED_ID);
            insertSBuilder.append(",");
            insertSBuilder.append(LocalDatabase.VISITED_SYNC);
            insertSBuilder.append(")");


            boolean isFirstItem = true;
            for (Long id : visitedIds) {
                if (isFirstItem) {
                    isFirstItem = false;
                }
                else {
                    insertSBuilder.append(" union");
                }
                // Each id is stored with sync marker 0 (pending); replace also resets an id that
                // was already stored back to 0.
                insertSBuilder.append(" select '" + id + "','0'");
            }

            database.execSQL(insertSBuilder.toString());
            // Clearing comes after the write, so the ids stay in memory if execSQL throws.
            visitedIds.clear();

            // The session is notified only after the rows are stored and the in-memory list has
            // been emptied.
            if (syncToServer) {
                // Notifies the session
                AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().syncGifs(null);
            }

        }

    }

    /**
     * Returns the pending in-memory ids first, then every stored id. It then marks stored rows
     * still at 0 as 2 so removeVisitedImages can delete them later. Rows already at 2 keep that
     * marker and are returned again on the next call. In-memory ids are not written here, so they
     * stay pending until a flush.
     */
    public synchronized ArrayList<Long> getVisitedImageIds(boolean setInBatch) {

        Cursor rawResult = database.query(LocalDatabase.TABLE_VISITED, new String[]{LocalDatabase.VISITED_ID},
                null, null, null, null, null);

        ArrayList<Long> result = new ArrayList<Long>(rawResult.getCount() + visitedIds.size());
        result.addAll(visitedIds);
        while (rawResult.moveToNext()) {
            result.add(rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.VISITED_ID)));
        }

        rawResult.close();

        ContentValues cv = new ContentValues();
        cv.put(LocalDatabase.VISITED_SYNC, 2);
        database.update(LocalDatabase.TABLE_VISITED, cv, LocalDatabase.VISITED_SYNC + "=0", null);

        notifyDataChanged();

        return result;
    }

    /**
     * Deletes only listed ids whose marker is 1 or 2, so a visit reset to 0 by a later flush
     * survives. The id list text comes from ArrayList.toString, for example [5, 9], and passes
     * through StringUtils.replaceBrackets before it is placed after in.
     */
    public synchronized void removeVisitedImages(ArrayList<Long> ids) {
        database.delete(LocalDatabase.TABLE_VISITED, LocalDatabase.VISITED_SYNC + " in (2,1) and " + LocalDatabase.VISITED_ID + " in " + StringUtils.replaceBrackets(ids.toString()), null);
        notifyDataChanged();
    }

    /**
     * Empties only the offline table; favorites and the images table are untouched.
     */
    public synchronized void clearOffline() {
        database.delete(LocalDatabase.TABLE_OFFLINE, null, null);
    }

    /**
     * Reads offline rows newest timestamp first and returns the cached GifItem for each, refreshed
     * with the stored values.
     */
    public synchronized Vector<GifItem> getOfflineImages() {

        prepareOffline();


        Cursor rawResult = database.query(LocalDatabase.TABLE_OFFLINE, null,
                null, null, null, null, IMAGE_TIMESTAMP + " desc");

        Vector<GifItem> result = new Vector<GifItem>(rawResult.getCount());

        while (rawResult.moveToNext()) {
            GifItem item = GifItemCache.getInstance().addOrUpdate(rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_ID)),
                    rawResult.getString(rawResult.getColumnIndex(LocalDatabase.IMAGE_URL)),
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.IMAGE_VISITED)) > 0,
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.IMAGE_VOTED)) > 0,
                    false,
                    true,
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_VOTES)),
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_POSITIES)),
                    rawResult.getLong(rawResult.getColumnIndex(LocalDatabase.IMAGE_TIMESTAMP)),
                    rawResult.getInt(rawResult.getColumnIndex(LocalDatabase.IMAGE_CATEGORY))
            );
            result.add(item);
        }

        rawResult.close();

        return result;
    }

    public synchronized void prepareOffline() {
        // Nothing
    }


    public synchronized void inspectCursor(Cursor rawResult, int where) {
        int pos = rawResult.getPosition();
    }

    public synchronized void checkFavoriteLog() {
        Cursor rawResult = database.query(LocalDatabase.TABLE_FAV_LOG, null,
                null, null, null, null, null);
        inspectCursor(rawResult, 11);
        rawResult.close();
    }

    /**
     * Always empties the favorites table. With clearLog the whole log goes too; otherwise only
     * entries marked "2" by getPendingFavoriteChanges are removed, and changes logged since then
     * stay at "0" for the next sync.
     */
    public synchronized void clearFavorites(boolean clearLog) {
        database.delete(LocalDatabase.TABLE_FAVORITES, null, null);
        if (clearLog) {
            database.delete(LocalDatabase.TABLE_FAV_LOG, null, null);
        }
        else {
            database.delete(LocalDatabase.TABLE_FAV_LOG, LocalDatabase.FAV_LOG_SYNCH + "=?", new String[]{String.valueOf(2)});
        }
    }


    /**
     * Values drop to 0, while descriptions, types and flags stay as they are.
     */
    public synchronized void resetStats() {
        ContentValues cv = new ContentValues();
        cv.put(LocalDatabase.STAT_VALUE, 0);
        // Resets every stat except the registration one (id 100)
        database.update(LocalDatabase.TABLE_STATS, cv, LocalDatabase.STAT_ID + " not in (100)", null);
    }

    public synchronized void beginSync() {
        // Nothing
    }

    public synchronized void notifyDataChanged() {
        // Nothing
    }

    public synchronized void endSync() {
        // Nothing
    }

    /**
     * Creates and upgrades the schema for the database file named in its constructor, at schema
     * version 15, using the application context from App.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper() {
            super(App.getAppContext(), "mememania", null, 15);
        }


        /**
         * Creates the six tables and seeds the default stats. Image tables key on _id, the visited
         * table holds only an id and a sync marker, and the favorite log holds one row per image
         * id with its last action and sync marker.
         */
        @Override
        public synchronized void onCreate(SQLiteDatabase db) {

            String sql = "create table " + LocalDatabase.TABLE_IMAGES + " (_id long primary key, visited int default 0, voted int default 0, votes long, positives long, timestamp long, category int, url text not null);";
            db.execSQL(sql);

            sql = "create table " + LocalDatabase.TABLE_FAVORITES + " (_id long primary key, url text not null , visited int default 0, voted int default 0, votes long, positives long, timestamp long, category int, synched boolean default false);";
            db.execSQL(sql);

            sql = "create table " + LocalDatabase.TABLE_OFFLINE + " (_id long primary key, visited int default 0, voted int default 0, votes long, positives long, timestamp long, category int, url text not null );";
            db.execSQL(sql);

            sql = "create table " + LocalDatabase.TABLE_STATS + " (_id int primary key, description text not null , type int not null , value int not null , stathidden boolean default false,sendtoserver boolean default false,statsync int default 0);";
            db.execSQL(sql);

            sql = "create table " + LocalDatabase.TABLE_VISITED + " (_visitedid long primary key ,visitedsync int default 0 );";
            db.execSQL(sql);

            sql = "create table " + LocalDatabase.TABLE_FAV_LOG + " (" + LocalDatabase.FAV_LOG_ID
                    + " long primary key, " + FAV_LOG_ACTION + " boolean default false,"
                    + LocalDatabase.FAV_LOG_SYNCH + " boolean default false);";
            db.execSQL(sql);

            // Default stats
            insertDefaultStats(db);

        }

        /**
         * Looks up the description text from a string resource id, then hands it to the String
         * overload.
         */
        public synchronized void insertStat(SQLiteDatabase db, int id, int description, int currentValue, int statType, boolean hidden, boolean toServer) {
            insertStat(db, id, App.getAppContext().getString(description), currentValue, statType, hidden, toServer);

        }

        /**
         * Inserts one stat row with insertOrThrow. Any failure, such as an id already present, is
         * swallowed so seeding goes on with the next stat.
         */
        public synchronized void insertStat(SQLiteDatabase db, int id, String description, int currentValue, int statType, boolean hidden, boolean toServer) {
            try {
                ContentValues insQ = new ContentValues();
                insQ.put(LocalDatabase.STAT_ID, id);
                insQ.put(LocalDatabase.STAT_DESCRIPTION, description);
                insQ.put(LocalDatabase.STAT_VALUE, currentValue);
                insQ.put(LocalDatabase.STAT_TYPE, statType);
                insQ.put(LocalDatabase.STAT_HIDDEN, hidden);
                insQ.put(LocalDatabase.STAT_SENDTOSERVER, toServer);
                db.insertOrThrow(LocalDatabase.TABLE_STATS, null, insQ);
            } catch (Exception ex) {
            }
        }

        /**
         * Seeds fixed stat ids. The registration stat 100 starts at 100 and every other stat
         * starts at 0. Two stats are flagged hidden and five are flagged for sending to the
         * server.
         */
        public synchronized void insertDefaultStats(SQLiteDatabase db) {
            insertStat(db, 100, R.string.stats_registered, 100, 2, false, false);

            insertStat(db, 200, R.string.stats_images_visited, 0, 1, false, false);
            insertStat(db, 300, R.string.stats_images_voted, 0, 1, false, false);
            insertStat(db, 700, R.string.stats_comments_voted, 0, 1, false, false);

            insertStat(db, 400, R.string.stats_images_commented, 0, 1, false, false);
            insertStat(db, 500, R.string.stats_positive_ratio_comments, 0, 3, false, false);
            insertStat(db, 600, R.string.stats_use_betweem_12_2, 0, 2, false, true);
            insertStat(db, 610, R.string.stats_use_betweem_6_8, 0, 2, false, true);

            insertStat(db, 1400, R.string.stats_awards_awarded, 0, 1, false, false);

            insertStat(db, 1600, R.string.stats_consecutive_days_using, 0, 1, false, false);

            insertStat(db, 900, R.string.stats_images_downloaded, 0, 1, false, true);
            insertStat(db, 1000, R.string.stats_app_shared, 0, 2, false, false);
            insertStat(db, 1100, R.string.stats_visits_shared_links, 0, 1, false, false);

            insertStat(db, 1800, R.string.stats_first_comment, 0, 1, false, false);

            insertStat(db, 1900, R.string.stats_memedroid_installed, 0, 2, true, true);
            insertStat(db, 2100, R.string.stats_demotivapp_installed, 0, 2, true, true);

        }


        /**
         * Drops all six tables and recreates them, so any upgrade loses the stored images,
         * favorites, favorite log and visits, and the stats go back to their seeded defaults.
         */
        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_IMAGES);
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_FAVORITES);
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_STATS);
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_VISITED);
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_OFFLINE);
            db.execSQL("DROP TABLE IF EXISTS " + LocalDatabase.TABLE_FAV_LOG);
            onCreate(db);
        }


    }

    /**
     * Table names. The IMAGE_, FAV_LOG_, STAT_ and VISITED_ constants below are column names, and
     * three of the id columns share the name _id, each in its own table.
     */
    private static final String TABLE_IMAGES = "images";
    private static final String TABLE_STATS = "stats";
    private static final String TABLE_VISITED = "imagevisited";
    private static final String TABLE_OFFLINE = "offline";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_FAV_LOG = "favoritelog";

    private static final String IMAGE_ID = "_id";
    private static final String IMAGE_URL = "url";
    private static final String IMAGE_VOTED = "voted";
    private static final String IMAGE_VOTES = "votes";
    private static final String IMAGE_POSITIES = "positives";
    private static final String IMAGE_TIMESTAMP = "timestamp";
    private static final String IMAGE_CATEGORY = "category";
    private static final String IMAGE_VISITED = "visited";
    private static final String IMAGE_SYNCHED = "synched";

    private static final String FAV_LOG_ID = "_id";
    private static final String FAV_LOG_ACTION = "favaction";
    private static final String FAV_LOG_SYNCH = "synch";

    private static final String STAT_ID = "_id";
    private static final String STAT_DESCRIPTION = "description";
    private static final String STAT_VALUE = "value";
    private static final String STAT_TYPE = "type";
    private static final String STAT_SYNC = "statsync";
    private static final String STAT_HIDDEN = "stathidden";
    private static final String STAT_SENDTOSERVER = "sendtoserver";

    private static final String VISITED_ID = "_visitedid";
    private static final String VISITED_SYNC = "visitedsync";

}
