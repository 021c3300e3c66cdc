/*
 * Builds the SQLite schema when the database is first created: three CRSP tables with identical
 * columns, seeded from one CSV asset, plus the favourite table whose columns match the keys
 * ImportValuation writes. Each CSV line goes once into each CRSP table, and the copies differ only
 * in which trailing column supplies crsp.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Creates the three CRSP tables, filled from the sample rows in assets/crsp_sample.csv, and the
 * favourite table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "cartax.db";
    // Column 7 + i of each sample row holds the CRSP of CRSP_TABLES[i].
    public static final String[] CRSP_TABLES = {"valuationjuly2020crsp", "valuationapril2020crsp", "valuationmarch2019crsp"};

    /**
     * Kept so that onCreate, which SQLiteOpenHelper runs on the first open of the database rather
     * than here, can reach the assets.
     */
    public final Context context;

    public DatabaseHelper(Context context) {
        // Version 1 is passed, so onCreate runs only when the database file does not exist yet.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : CRSP_TABLES) {
            db.execSQL("create table " + table + " (cartype text, carmake text, bodytype text, model text, " +
                    "engtype text, enginecapacity text, crsp text, fuel text)");
        }
        db.execSQL("create table favourite (_id integer primary key autoincrement, carmakemodel text, crsp text, " +
                "age text, customs_value text, depreciation text, import_duty text, excise_value text, excise_duty text, " +
                "vat_value text, vat_16 text, total_taxes text, idf_fee text, railway_levy text, total_taxes_and_levies text, " +
                "cost_and_freight text, freight_cost text, port_and_agent_cost text, miscellaneous_cost text, final_cost text)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("crsp_sample.csv")))) {
            // The first line names the columns.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // Fields are cut at every comma, with no quoting, and split drops trailing empty
                // fields, so a line whose last CRSP values are blank yields a shorter array; any
                // row with fewer than ten fields throws ArrayIndexOutOfBoundsException.
                String[] row = line.split(",");
                for (int i = 0; i < CRSP_TABLES.length; i++) {
                    db.execSQL("insert into " + CRSP_TABLES[i] + " (cartype, carmake, bodytype, model, engtype, " +
                                    "enginecapacity, fuel, crsp) values (?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7 + i]});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("crsp_sample.csv could not be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
