/*
 * Keeps a process-wide SQLite table of purchases in which every row carries an HMAC of its fields,
 * the device id and a ReflectiveLookup value, keyed by the package name. Readers recompute that
 * HMAC and silently drop any row whose stored signature no longer matches. getInstance builds and
 * opens the single instance on first use. Writers go through writePurchase, which updates the row
 * with the same order id or inserts a new one. When a database below schema 16 is upgraded, the
 * nested helper adds the source column and then re-signs the rows that still verify, by switching
 * schemaVersion, which computeSignature reads, around a read and a rewrite.
 */
package com.zalvarex.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvarex.billing.model.Purchase;
import com.zalvarex.crypto.HmacUtils;
import com.zalvarex.database.SqliteHelper;
import com.zalvarex.device.DeviceIdentifier;
import com.zalvarex.device.ReflectiveLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class PurchaseCache
{
    /**
     * Returns the shared instance, creating and opening it only on the first call, so the context
     * and database name passed to later calls are ignored. If construction or opening throws, the
     * field is reset to null and null is returned. Callers must therefore handle null, and the
     * next call tries again. The method is synchronized so that two threads cannot build two
     * instances.
     */
    public static synchronized PurchaseCache getInstance (Context context, String databaseName)
    {
        if(instance == null)
        {
            try
            {
                instance = new PurchaseCache(context, databaseName);
                instance.open();
            }
            catch (Exception e)
            {
                instance = null;
            }
        }

        return instance;
    }

    /**
     * This field is public and not final, so any code can read or replace it without taking the
     * lock that getInstance holds.
     */
    public static PurchaseCache instance;

    /**
     * Table and column names are resolved once, at class load, through ColumnNames. The create
     * statement, every query and the migration depend on them, so changing a returned name moves
     * the storage and existing rows are no longer found.
     */
    private static final String TABLE_NAME = ColumnNames.columnName(462058963);
    private static final String KEY_ORDER_ID = ColumnNames.columnName(830069766);
    private static final String KEY_PURCHASE_TIME = ColumnNames.columnName(837628251);
    private static final String KEY_STATE = ColumnNames.columnName(801561467);
    private static final String KEY_SIGNATURE = ColumnNames.columnName(813328082);
    private static final String KEY_PRODUCT_ID = ColumnNames.columnName(1060215777);

    private static final String KEY_CONSUMABLE = ColumnNames.columnName(551100598);
    private static final String KEY_SOURCE = ColumnNames.columnName(823169766);

    public static class ColumnNames
    {
        /**
         * Maps each fixed integer code used above to its name. Any other code returns an empty
         * string.
         */
        public static final String columnName(int cn)
        {
            switch(cn)
            {
                case 462058963:
                    return new String(new byte[] { 116,114,97,110,115,97,99,116,105,111,110,115 });
                case 830069766:
                    return new String(new byte[] { 95, 105, 100 });
                case 837628251:
                    return new String(new byte[] { 116,114,97,110,115,95,116,105,109,101 });
                case 801561467:
                    return new String(new byte[] { 115,116,97,116,101 });
                case 813328082:
                    return new String(new byte[] { 115,105,103,110,97,116,117,114,101 });
                case 1060215777:
                    return new String(new byte[] { 115,107,117 });
                case 551100598:
                    return new String(new byte[] { 99,111,110,115,117,109,97,98,108,101 });
                case 823169766:
                    return new String(new byte[] { 115,111,117,114,99,101 });
            }

            return "";
        }
    }

    private Context context;
    private String databaseName;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private final String packageName;
    /**
     * Selects the signature format in computeSignature. It stays 16 except inside migrate, which
     * sets it to the old version for a moment so that legacy rows can be verified.
     */
    private int schemaVersion = 16;

    /**
     * Keeps the application context, so a short-lived context passed in is not retained. The
     * package name is read once here and later serves as the HMAC key.
     */
    private PurchaseCache (Context context, String databaseName)
    {
        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
        this.packageName = this.context.getPackageName();
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade on first use and throws SQLException if the
     * database cannot be opened; getInstance catches that. The database field stays null until
     * this returns, so every query depends on it.
     */
    private synchronized PurchaseCache open() throws SQLException
    {
        dbHelper = new DatabaseHelper(context, databaseName);
        database = dbHelper.getWritableDatabase();
        return this;
    }


    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /**
     * Releases the helper's database. Because the instance is held by a static field, finalize can
     * only run after that field is cleared.
     */
    private synchronized void close()
    {
        dbHelper.close();
    }

    /**
     * Stores the purchase fields, with the consumable flag as 1 or 0 and a freshly computed
     * signature, then updates rows matching the order id or inserts a new one, returning the
     * helper's result. The database is a parameter so that migrate can write through the handle
     * given to onUpgrade before the field is set.
     */
    private boolean writePurchase(SQLiteDatabase database, Purchase purchase)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ORDER_ID, purchase.getOrderId());
        contentValues.put(KEY_PRODUCT_ID, purchase.getProductId());
        contentValues.put(KEY_STATE, purchase.getPurchaseState());
        contentValues.put(KEY_CONSUMABLE, purchase.isConsumable() ? 1 : 0);
        contentValues.put(KEY_PURCHASE_TIME, purchase.getPurchaseTime());
        contentValues.put(KEY_SIGNATURE, computeSignature(purchase));
        contentValues.put(KEY_SOURCE, purchase.getSource());

        return SqliteHelper.updateOrInsert(database, TABLE_NAME, contentValues, KEY_ORDER_ID + "=?", new String[] { purchase.getOrderId() });
    }

    public boolean savePurchase(Purchase purchase)
    {
        return writePurchase(database, purchase);
    }

    /**
     * Matches on state, consumable flag, order id and source together, so the same order under
     * another source is not counted. Only the row count is read, and the cursor is closed in
     * finally even if counting throws.
     */
    public boolean containsConsumable(Purchase purchase)
    {
        Cursor cursor = database.query(TABLE_NAME, null,
                KEY_STATE + "=? AND " + KEY_CONSUMABLE+ "=? AND " + KEY_ORDER_ID+ " =? AND " + KEY_SOURCE + " =?",
                new String[] {
                        String.valueOf(BillingConstants.STATE_PURCHASED),
                        String.valueOf(1),
                        purchase.getOrderId(),
                        String.valueOf(purchase.getSource()) },
                null, null, null);

        try
        {
            return cursor.getCount() > 0;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Counts purchased consumable rows per product id, skipping any row whose signature fails. For
     * example, rows A, A, B and a tampered A give {A=2, B=1}.
     */
    public HashMap<String, Integer> countConsumablesBySku()
    {
        HashMap<String, Integer> skuToCount = new HashMap<String, Integer>();
        Cursor c = database.query(TABLE_NAME, null, KEY_STATE + "=? AND " + KEY_CONSUMABLE + "=?", new String[]{String.valueOf(BillingConstants.STATE_PURCHASED), String.valueOf(1)}, null, null, null);
        while (c.moveToNext ())
        {
            Purchase purchase = readPurchase(c);
            String signature = SqliteHelper.getStringColumn(c, KEY_SIGNATURE);
            if (matchesSignature(purchase, signature))
            {
                String sku = purchase.getProductId ();
                // The first occurrence of a product id starts from 0, so after the increment it
                // stores 1.
                int currentCount = skuToCount.containsKey (sku) ? skuToCount.get (sku) : 0;
                currentCount++;
                skuToCount.put (sku, currentCount);
            }
        }

        c.close();

        return skuToCount;
    }

    /**
     * A null computed signature counts as a mismatch, so a row cannot pass verification when no
     * HMAC is produced.
     */
    private boolean matchesSignature(Purchase purchase, String signature)
    {
        String computedSignature = computeSignature(purchase);
        return computedSignature != null && computedSignature.equals(signature);
    }

    /**
     * Rebuilds a Purchase from the current cursor row through the four-field constructor, so its
     * original JSON, signature and token stay null. Any positive value in the consumable column
     * reads as true.
     */
    private Purchase readPurchase(Cursor c)
    {
        String orderId = SqliteHelper.getStringColumn(c, KEY_ORDER_ID);
        String productId = SqliteHelper.getStringColumn(c, KEY_PRODUCT_ID);
        long purchaseTime = SqliteHelper.getLongColumn(c, KEY_PURCHASE_TIME);
        int purchaseState = SqliteHelper.getIntColumn(c, KEY_STATE);

        Purchase purchase = new Purchase(orderId, productId, purchaseTime, purchaseState);
        purchase.setSource(SqliteHelper.getIntColumn(c, KEY_SOURCE));
        purchase.setConsumable(SqliteHelper.getIntColumn(c, KEY_CONSUMABLE) > 0);

        return purchase;
    }

    // Rows written before schema version 16 were signed without the source column
    private String computeSignature (Purchase purchase)
    {
        // Fields are joined with no separators, so their order matters. Changing the order, adding
        // a field, or any change in the device id or readCount value alters every signature, and
        // stored rows then fail verification and drop out of reads.
        String contentToHash;
        if(schemaVersion < 16)
        {
            // Besides leaving out the source, the old format also leaves out
            // ReflectiveLookup.readCount.
            contentToHash = purchase.getOrderId() + purchase.getProductId() + purchase.getPurchaseTime() + purchase.getPurchaseState() + DeviceIdentifier.getId(context);
        }
        else
        {
            // The source goes first. For example, source 1, order id "7", product "p", time 5 and
            // state 0 hash as "17p50" followed by the device id and the count.
            contentToHash = purchase.getSource() + purchase.getOrderId() + purchase.getProductId() + purchase.getPurchaseTime() + purchase.getPurchaseState() + DeviceIdentifier.getId(context) + ReflectiveLookup.readCount(context);
        }

        return HmacUtils.hmacMd5(contentToHash, packageName);
    }


    /**
     * Writes through the instance's open database, so open must have succeeded first.
     */
    public void saveAll(Collection<Purchase> purchases)
    {
        saveAllInTransaction(database, purchases);
    }

    /**
     * setTransactionSuccessful is reached only if every write returns without throwing, and a
     * false return does not stop the loop. Any exception is caught here, so endTransaction rolls
     * back all the writes and the caller gets no signal.
     */
    public void saveAllInTransaction(SQLiteDatabase database, Collection<Purchase> purchases)
    {
        database.beginTransaction();

        try
        {
            for (Purchase purchase : purchases)
            {
                writePurchase(database, purchase);
            }

            database.setTransactionSuccessful();
        }
        catch (Exception e) { }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * This is a non-static inner class so that migrate can set the outer schemaVersion and call
     * queryAll and saveAllInTransaction.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * The primary key is the order id plus the source, so one order id may appear once per
         * source. "if not exists" keeps onCreate from failing when the table is already present.
         */
        final String createSql = "create table if not exists " + TABLE_NAME + " (" +
                KEY_ORDER_ID + " text key," +
                KEY_PRODUCT_ID + " text," +
                KEY_SIGNATURE + " text," +
                KEY_STATE + " int," +
                KEY_CONSUMABLE + " int," +
                KEY_PURCHASE_TIME + " long," +
                KEY_SOURCE + " int default 0," +
                "  PRIMARY KEY(" + KEY_ORDER_ID + ", " + KEY_SOURCE + "));";


        DatabaseHelper(Context context, String databaseName)
        {
            // Version 16 must agree with the threshold in onUpgrade and with the default of
            // schemaVersion, because computeSignature picks its format from that field.
            super(context, databaseName, null, 16);
        }

        @Override
        public synchronized void onCreate(SQLiteDatabase database)
        {
            // This runs only for a fresh database. The new table already has the source column, so
            // no migration follows.
            database.execSQL(createSql);
        }

        @Override
        public synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            // Only upgrades that cross 16 run this. For example, 15 to 16 adds the column and
            // re-signs, while 16 to 17 does nothing. The added column gives old rows source 0, and
            // the new signature includes that value.
            if(oldVersion < 16 && newVersion >= 16)
            {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_SOURCE + " int default 0");
                migrate(database, oldVersion, newVersion);
            }
        }

        @Override
        public void onOpen (SQLiteDatabase db)
        {
            super.onOpen (db);
            if (!db.isReadOnly ())
            {
            }
        }

        // Reads rows checked against the old signature format and rewrites them signed in the new one
        private void migrate (SQLiteDatabase database, int oldVersion, int newVersion)
        {
            // schemaVersion must equal oldVersion while queryAll runs so that legacy signatures
            // verify. Only the rows returned are rewritten, so rows that failed keep their old
            // signature and also fail later checks. Writing through the onUpgrade handle is needed
            // because the outer database field is not yet set.
            schemaVersion = oldVersion;
            List<Purchase> purchases = queryAll(database);
            schemaVersion = newVersion;
            saveAllInTransaction(database, purchases);
        }
    }

    /**
     * This requires an opened instance because it reads the database field.
     */
    public List<Purchase> getNonConsumablePurchases()
    {
        return queryNonConsumable(database);
    }

    /**
     * Returns purchased rows whose consumable flag is 0 and whose signature verifies. The row
     * count only sizes the list as an upper bound.
     */
    private List<Purchase> queryNonConsumable(SQLiteDatabase db)
    {
        Cursor cursor = db.query(TABLE_NAME, null, KEY_STATE + "=? AND " + KEY_CONSUMABLE + "=?", new String[] { String.valueOf(BillingConstants.STATE_PURCHASED), String.valueOf(0) }, null, null, null);
        List<Purchase> nonConsumables = new ArrayList<Purchase>(cursor.getCount());
        while(cursor.moveToNext())
        {
            Purchase purchase = readPurchase(cursor);
            String signatureStored = SqliteHelper.getStringColumn(cursor, KEY_SIGNATURE);
            if(matchesSignature(purchase, signatureStored))
            {
                nonConsumables.add(purchase);
            }
        }

        cursor.close();

        return nonConsumables;
    }

    /**
     * Reads every row regardless of state and keeps those that verify under the current
     * schemaVersion.
     */
    private List<Purchase> queryAll(SQLiteDatabase db)
    {
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<Purchase> purchases = new ArrayList<Purchase>(cursor.getCount());
        while(cursor.moveToNext())
        {
            Purchase purchase = readPurchase(cursor);
            String signatureStored = SqliteHelper.getStringColumn(cursor, KEY_SIGNATURE);
            if(matchesSignature(purchase, signatureStored))
            {
                purchases.add(purchase);
            }
        }

        cursor.close();

        return purchases;
    }

}
