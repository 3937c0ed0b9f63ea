/*
 * Wraps a SQLiteOpenHelper over one meals table and maps its rows to meal objects. open must be
 * called before any read or update, since they use the database field that only open sets; close
 * releases the helper's connection. Every read goes through query, which sorts by _id, so meals
 * come back in the order they were inserted.
 */
package com.dallavel.diet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallavel.diet.coreData.meal;

import java.util.ArrayList;

/**
 * The meals, in SQLite. The schema and the meals that the app ships are made when the database is
 * first opened.
 */
public class MealDatabase {

    private static final String DATABASE_NAME = "meals.db";
    private static final String TABLE = "meals";

    /** The meals that the app ships: name and recipe. */
    private static final String[][] MEALS = {
            {"سلطة الخضار بالليمون", "خس وخيار وطماطم وجزر مقطع، يضاف إليها عصير ليمون وملعقة زيت زيتون ورشة ملح."},
            {"شوربة العدس", "كوب عدس أصفر مع بصلة وجزرة، يسلق في أربعة أكواب ماء ثم يهرس ويتبل بالكمون."},
            {"صدر دجاج مشوي", "صدر دجاج يتبل بالثوم والليمون والبابريكا ثم يشوى في الفرن عشرين دقيقة."},
            {"شوفان بالحليب والتفاح", "نصف كوب شوفان يطهى في كوب حليب قليل الدسم، ويضاف إليه تفاح مبشور وقرفة."},
            {"سمك فيليه بالخضار", "فيليه سمك يوضع مع الكوسا والفلفل في ورق القصدير ويخبز في الفرن ربع ساعة."},
            {"زبادي بالخيار", "كوب زبادي قليل الدسم مع خيار مبشور ونعناع يابس وفص ثوم مهروس."}
    };

    private final Helper helper;
    /**
     * Null until open runs.
     */
    private SQLiteDatabase database;

    public MealDatabase(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<meal> getMeals() {
        return query(null, null);
    }

    public ArrayList<meal> getFavorites() {
        return query("favorite = 1", null);
    }

    /** The meals whose name or recipe holds the text. */
    public ArrayList<meal> search(String text) {
        // The text is bound inside a LIKE pattern rather than joined into the SQL, so soup becomes
        // the argument %soup% for both columns.
        String pattern = "%" + text + "%";
        return query("name LIKE ? OR recipe LIKE ?", new String[]{pattern, pattern});
    }

    public void setFavorite(int id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        // Matches by _id; an id with no row changes nothing and raises no error.
        database.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<meal> query(String selection, String[] args) {
        ArrayList<meal> meals = new ArrayList<>();
        // The columns are read by index below, so this order must match getInt(0) through
        // getInt(3).
        Cursor cursor = database.query(TABLE, new String[]{"_id", "name", "recipe", "favorite"},
                selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Only a stored 1 counts as favourite.
                meals.add(new meal(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
            }
        } finally {
            // Closed in finally so an exception during reading does not leave the cursor open.
            cursor.close();
        }
        return meals;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Schema version 1; SQLiteOpenHelper calls onUpgrade only when this number rises above
            // the one stored in the file.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, so the shipped meals are inserted
            // once; each starts with favorite 0 from the column default.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                    + "recipe TEXT NOT NULL, favorite INTEGER NOT NULL DEFAULT 0)");
            for (String[] meal : MEALS) {
                ContentValues values = new ContentValues();
                values.put("name", meal[0]);
                values.put("recipe", meal[1]);
                db.insert(TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
