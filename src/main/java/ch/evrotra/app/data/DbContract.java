/*
 * Holds the SQLite schema as string constants: each nested class names one table, its columns, and
 * a matching DROP and CREATE statement. Every CREATE statement starts with the _ID column
 * inherited from BaseColumns as an INTEGER PRIMARY KEY. All tables but the favorites table use a
 * plain CREATE TABLE, which fails if the table already exists, so rebuilding a table needs its
 * DROP_TABLE_QUERY to run first.
 */
package ch.evrotra.app.data;

import android.provider.BaseColumns;

@SuppressWarnings( { "ALL", "WeakerAccess" })
public class DbContract {

    // Has no state to set up; all members are static constants, so callers read them through the
    // nested class names without creating an instance.
    public DbContract() {}

    // Each nested class is abstract and holds only constants, so it serves as a namespace and is
    // never instantiated.
    public static abstract class LogItem implements BaseColumns {
        public static final String TABLE_NAME = "log";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_CATEGORY = "category";
        /**
         * IF EXISTS lets this statement run without error on a fresh database where the table was
         * never created; every table's drop query uses the same form.
         */
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * The extra spaces inside the string are ignored by SQLite, so the result is an ordinary
         * four-column table: _id, time, text, category.
         */
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_TIME + " INTEGER ," +
                COLUMN_NAME_TEXT + " TEXT " +
                "   " +
                "," + COLUMN_NAME_CATEGORY + " TEXT " +
                "    )";
    }

    public static abstract class SectionItem implements BaseColumns {
        public static final String TABLE_NAME = "section";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT ," +
                COLUMN_NAME_TITLE + " TEXT )";
    }

    public static abstract class KinoItem implements BaseColumns {
        public static final String TABLE_NAME = "kino";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT ," +
                COLUMN_NAME_NAME + " TEXT )";
    }

    // The column strings below do not always match the constant names. For example,
    // COLUMN_NAME_DURATION maps to "dauer", so queries and ContentValues keys must use the
    // constants rather than spelled-out names.
    public static abstract class FilmItem implements BaseColumns {
        public static final String TABLE_NAME = "film";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SYNOPSE = "synopse";
        public static final String COLUMN_NAME_STAFF = "staff";
        public static final String COLUMN_NAME_STAFF_DIRECTOR = "staff_director";
        public static final String COLUMN_NAME_DURATION = "dauer";
        public static final String COLUMN_NAME_PYEAR = "pjahr";
        public static final String COLUMN_NAME_GENRE = "genre";
        public static final String COLUMN_NAME_PRODUCTION = "production";
        public static final String COLUMN_NAME_DISTRIBUTION = "distribution";
        public static final String COLUMN_NAME_LANGUAGE = "language";
        /**
         * Sections are kept as one TEXT value per film rather than in a separate table, so any
         * matching against SectionItem rows has to work on this string.
         */
        public static final String COLUMN_NAME_SECTIONS = "sections";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * SQLite types act as column affinities, not strict types. Text holding a number, such as
         * "120", is stored as the integer 120 in the INTEGER columns dauer, pjahr and genre.
         */
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME +
                " ("+ _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT , " +
                COLUMN_NAME_TITLE + " TEXT , " +
                COLUMN_NAME_DURATION + " INTEGER , " +
                COLUMN_NAME_PYEAR + " INTEGER , " +
                COLUMN_NAME_GENRE + " INTEGER , " +
                COLUMN_NAME_SYNOPSE + " TEXT , " +
                COLUMN_NAME_SECTIONS + " TEXT , " +
                COLUMN_NAME_STAFF + " TEXT , " +
                COLUMN_NAME_STAFF_DIRECTOR + " TEXT , " +
                COLUMN_NAME_PRODUCTION + " TEXT , " +
                COLUMN_NAME_DISTRIBUTION + " TEXT , " +
                COLUMN_NAME_LANGUAGE + " TEXT  )";
    }

    public static abstract class BlockItem implements BaseColumns {
        public static final String TABLE_NAME = "block";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_KINO = "kino";
        /**
         * The start column is INTEGER, so start times are kept as numbers and sort numerically in
         * ORDER BY.
         */
        public static final String COLUMN_NAME_START_TS = "start";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT ," +
                COLUMN_NAME_KINO + " TEXT ," +
                COLUMN_NAME_START_TS + " INTEGER )";
    }

    // Each row links one block to one film. The sort column gives a value to order films within a
    // block.
    public static abstract class ProgramItem implements BaseColumns {
        public static final String TABLE_NAME = "program";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_BLOCK = "block";
        public static final String COLUMN_NAME_FILM = "film";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
        public static final String COLUMN_NAME_SORT = "sort";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * The UNIQUE constraint on identifier makes a plain insert of an existing identifier fail
         * with a constraint error. Reloading rows needs a conflict strategy such as replace, or
         * the table emptied first.
         */
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " INTEGER UNIQUE ," +
                COLUMN_NAME_BLOCK + " INTEGER , " +
                COLUMN_NAME_FILM + " INTEGER , " +
                COLUMN_NAME_SORT + " INTEGER , " +
                COLUMN_NAME_SUBTITLE + " INTEGER   )";
    }

    public static abstract class GenreItem implements BaseColumns {
        public static final String TABLE_NAME = "genre";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT ," +
                COLUMN_NAME_NAME + " TEXT )";
    }

    public static abstract class SubtitleItem implements BaseColumns {
        public static final String TABLE_NAME = "subtitle";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " TEXT ," +
                COLUMN_NAME_NAME + " TEXT )";
    }

    // Unlike the other tables, this table name is not the bare entity name, so it must always be
    // referenced through TABLE_NAME.
    public static abstract class FavoriteItem implements BaseColumns {
        public static final String TABLE_NAME = "favorite2016";
        public static final String COLUMN_NAME_FILM = "film";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * IF NOT EXISTS lets this statement run on every setup without error and without touching
         * stored favorites. Only an explicit DROP_TABLE_QUERY removes them.
         */
        public static final String CREATE_TABLE_QUERY= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_FILM + " TEXT )";
    }

    public static abstract class CityMapItem implements BaseColumns {
        public static final String TABLE_NAME = "citymap";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_TYP = "typ";
        public static final String COLUMN_NAME_PHONE = "phone";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_GEOLONG = "geolong";
        public static final String COLUMN_NAME_GEOLAT = "geolat";
        public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * identifier is UNIQUE here too, so inserting an existing identifier fails the same way as
         * in the program table. geolong and geolat are REAL so coordinates keep their fractional
         * part.
         */
        public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("+
                _ID + " INTEGER PRIMARY KEY, "+
                COLUMN_NAME_IDENTIFIER + " INTEGER UNIQUE ," +
                COLUMN_NAME_NAME + " TEXT , " +
                COLUMN_NAME_TYP + " TEXT , " +
                COLUMN_NAME_PHONE + " TEXT , " +
                COLUMN_NAME_ADDRESS + " TEXT , " +
                COLUMN_NAME_URL + " TEXT , " +
                COLUMN_NAME_GEOLONG + " REAL , " +
                COLUMN_NAME_GEOLAT + " REAL  " +
                " )";
    }



}
