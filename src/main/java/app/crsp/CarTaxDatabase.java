/*
 * Wraps one SQLite database, opened through DatabaseHelper, and answers the lookups behind a
 * stepwise vehicle pick. The order is makes for a car type, then body types or models for a make,
 * then engine rows for a model, each read from a table the caller names. A favourite table stores
 * saved calculations, read back as ordered string maps and written from such a map. One shared
 * instance comes from getInstance, and open must run before any query, since each query uses the
 * database field that open sets.
 */
package app.crsp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarTaxDatabase {

    /**
     * Created on the first getInstance call and kept in this static field; later calls ignore
     * their context argument.
     */
    public static CarTaxDatabase instance;

    public final String tag = CarTaxDatabase.class.getSimpleName();

    public SQLiteOpenHelper helper;
    public SQLiteDatabase database;


    /**
     * Only builds the helper; no database is opened until open() is called.
     */
    public CarTaxDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public static CarTaxDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new CarTaxDatabase(context);
        }
        return instance;
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        // Guards against close before open; the field still holds the closed database afterwards,
        // so open must run again before further queries.
        if(database != null) {
            database.close();
        }
    }

    public List<String> getMakes(String tblName, String cartype) {
        List<String> carList = new ArrayList<String>();

        // The placeholder sits at index 0, so with three distinct makes the result has four items.
        // An empty result leaves just the placeholder, because isAfterLast is true at once on an
        // empty cursor.
        carList.add("Select");


        // The table name is pasted into the SQL text, so it must be an exact table name, while the
        // car type is bound as a parameter.
        Cursor cursor = database.rawQuery("SELECT DISTINCT(carmake) FROM " + tblName + " where cartype = ?",
                new String[]{cartype});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            carList.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();



        return carList;
    }

    public List<String> getBodyTypes(String tblName, String carType, String make) {
        List<String> bTypes = new ArrayList<>();

        // Two fixed entries come first, so real body types start at index 2.
        bTypes.add("Select");
        bTypes.add("All");

        Cursor cursor = database.rawQuery("select distinct(bodytype) from " + tblName + " where cartype = ? and carmake = ?",
                new String[]{carType, make});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bTypes.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        return bTypes;
    }

    public List<String> getModels(String tblName, String carType, String make) {
        List<String> carModels = new ArrayList<>();

        carModels.add("Select");

        // No DISTINCT here, so a model listed in several rows, such as once per engine size,
        // appears once per row.
        Cursor cursor = database.rawQuery("select model from " + tblName + " where cartype = ? and carmake = ? ",
                new String[]{carType, make});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            carModels.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();


        return carModels;
    }



    public ArrayList<LinkedHashMap<String, String>> getEngineCapacities(String tblName, String carType, String make, String model) {
        ArrayList<LinkedHashMap<String, String>> engineCapacities = new ArrayList<>();

        // One map per matching row with no placeholder entry; the capacity is stored under the key
        // engcapacity, not the column name enginecapacity.
        Cursor cursor = database.rawQuery("select engtype, enginecapacity, crsp, fuel, bodytype from " + tblName + " where cartype = ? and carmake = ? and model = ?",
                new String[]{carType, make, model});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LinkedHashMap<String, String> carInfo = new LinkedHashMap<>();
            carInfo.put("engtype", cursor.getString(0));
            carInfo.put("engcapacity", cursor.getString(1));
            carInfo.put("crsp", cursor.getString(2));
            carInfo.put("fuel", cursor.getString(3));
            carInfo.put("bodytype", cursor.getString(4));
            engineCapacities.add(carInfo);
            cursor.moveToNext();
        }

        cursor.close();

        return engineCapacities;
    }

    public LinkedHashMap<String, String> getEngineDetails(String tblName, String carType, String make, String model, String capacity) {

        LinkedHashMap<String, String> carInfo = new LinkedHashMap<>();

        Cursor cursor = database.rawQuery("select engtype, crsp, fuel, bodytype from " + tblName + " where cartype = ? and carmake = ? and model = ? and enginecapacity = ?",
                new String[]{carType, make, model, capacity});
        // Each row overwrites the same four keys, so when several rows match only the last row's
        // values remain; no match gives an empty map.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            carInfo.put("engtype", cursor.getString(0));
            carInfo.put("crsp", cursor.getString(1));
            carInfo.put("fuel", cursor.getString(2));
            carInfo.put("bodytype", cursor.getString(3));
            cursor.moveToNext();
        }

        cursor.close();

        return carInfo;
    }



    public List<String> getModelsByBodyType(String tblName, String carType, String make, String bodyType) {
        List<String> carModels = new ArrayList<>();

        carModels.add("Select");

        // Same as getModels but narrowed by body type, which is bound and matched exactly.
        Cursor cursor = database.rawQuery("select model from " + tblName + " where cartype = ? and carmake = ? and bodytype = ?",
                new String[]{carType, make, bodyType});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            carModels.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();


        return carModels;
    }


    public List<LinkedHashMap<String, String>> getFavourites() {

        List<LinkedHashMap<String, String>> favouriteList = new ArrayList<>();

        // Columns are read by position, so each getString index below must follow this select
        // list; _id comes back under the key id.
        Cursor cursor = database.rawQuery("select _id, carmakemodel, crsp, age, customs_value, depreciation, import_duty, excise_value, " +
                " excise_duty, vat_value, vat_16, total_taxes, idf_fee, railway_levy, total_taxes_and_levies, cost_and_freight, freight_cost, " +
                "port_and_agent_cost, miscellaneous_cost, final_cost from favourite ", new String[]{});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LinkedHashMap<String, String> calculationViewDetails = new LinkedHashMap<>();
            calculationViewDetails.put("id", cursor.getString(0));
            calculationViewDetails.put("carmakemodel", cursor.getString(1));
            calculationViewDetails.put("crsp", cursor.getString(2));
            calculationViewDetails.put("age", cursor.getString(3));
            calculationViewDetails.put("customs_value", cursor.getString(4));
            calculationViewDetails.put("depreciation", cursor.getString(5));
            calculationViewDetails.put("import_duty", cursor.getString(6));
            calculationViewDetails.put("excise_value", cursor.getString(7));
            calculationViewDetails.put("excise_duty", cursor.getString(8));
            calculationViewDetails.put("vat_value", cursor.getString(9));
            calculationViewDetails.put("vat_16", cursor.getString(10));
            calculationViewDetails.put("total_taxes", cursor.getString(11));
            calculationViewDetails.put("idf_fee", cursor.getString(12));
            calculationViewDetails.put("railway_levy", cursor.getString(13));
            calculationViewDetails.put("total_taxes_and_levies", cursor.getString(14));
            calculationViewDetails.put("cost_and_freight", cursor.getString(15));
            calculationViewDetails.put("freight_cost", cursor.getString(16));
            calculationViewDetails.put("port_and_agent_cost", cursor.getString(17));
            calculationViewDetails.put("miscellaneous_cost", cursor.getString(18));
            calculationViewDetails.put("final_cost", cursor.getString(19));

            favouriteList.add(calculationViewDetails);
            cursor.moveToNext();
        }
        cursor.close();

        return favouriteList;
    }

    /**
     * Saves one favourite. The keys are the favourite table's column names, as getFavourites
     * returns them; the values are bound.
     */
    public void addFavourite(LinkedHashMap<String, String> favourite) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> column : favourite.entrySet()) {
            values.put(column.getKey(), column.getValue());
        }
        // Keys that are not favourite columns make the insert fail, which insert reports by
        // returning -1 rather than throwing.
        database.insert("favourite", null, values);
    }





}
