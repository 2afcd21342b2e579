/*
 * Stores Dota match and tournament lists in a local SQLite file through one shared helper reached
 * with getInstance, which needs setContext to have been called first. The bulk writers replace a
 * whole category inside a transaction and then insert each item through the single-row methods.
 * The readers rebuild Match and Tournament objects from cursors by column position. A match counts
 * as upcoming when its score1 column is "-1", so the delete filters and the queries all split the
 * Matches table on that one value.
 */
package com.gartenia.dotamatches.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates both
     * tables.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "DBName";
    private static final String TABLE_MATCHES_NAME = "Matches";
    private static final String TABLE_TOURNAMENT_NAME = "Tournaments";

    private static Database instance;
    /**
     * Used by getInstance to build the helper; it stays null until setContext runs.
     */
    private static Context m_context;
    private SQLiteDatabase database;

    public static void setContext(Context context)
    {
        m_context = context;
    }


    /**
     * Builds the helper from m_context on the first call, so setContext must come before it; later
     * calls return the same object and ignore any newer context.
     */
    public static Database getInstance() {

        if (instance == null)
            instance = new Database( m_context );

        return instance;
    }

    //Table create statements
    private static final String DATABASE_CREATE_MATCHES = "create table "
            + TABLE_MATCHES_NAME + " ( "
            + "matchid" + " text(20) PRIMARY KEY, "
            + "team1" + " text(100), "
            + "team2" + " text(100), "
            + "date" + " long,"
            + "tourneyid" + " text(100), "
            + "tourneyname" + " text(100), "
            + "link" + " text(200),"
            + "image1" + " text(200), "
            + "image2" + " text(200), "
            + "team1ID" + " text(100), "
            + "team2ID" + " text(100), "
            + "islive" + " integer, "
            + "score1" + " text(10), "
            + "score2" + " text(10));";

    /**
     * This table has no primary key, so an id stays unique only because insertTournament deletes
     * the old row before it inserts.
     */
    private static final String DATABASE_CREATE_TOURNAMENTS = "create table "
            + TABLE_TOURNAMENT_NAME + " ( "
            + "id" + " text(100), "
            + "name" + " text(100), "
            + "date" + " text(50), "
            + "image" + " text(200),"
            + "prizepool" + " text(100), "
            + "description" + " text(500), "
            + "link" + " text(100));";


    /**
     * Opening the writable database here runs onCreate or onUpgrade at once, so the handle the
     * other methods use is ready when construction finishes.
     */
    public Database(Context mcontext) {
        super(mcontext, DATABASE_NAME, null, DATABASE_VERSION);
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_MATCHES);
        db.execSQL(DATABASE_CREATE_TOURNAMENTS);
    }

    /**
     * Keeps no data: any version change, such as 6 to 7, drops both tables and recreates them
     * empty, so cached matches and tournaments must be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(Database.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCHES_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOURNAMENT_NAME);
        onCreate(db);
    }
    
    /**
     * Returns false when the handle is null or the insert fails; isLive is stored as 1 or 0, and
     * extractMatch turns it back into a boolean by comparing it with 1.
     */
    public boolean insertMatch(Match match) {
        boolean inserted = false;
        if (database == null) return inserted;
        ContentValues values = new ContentValues();
        values.put("matchid", match.matchID);
        values.put("team1", match.team1);
        values.put("team2", match.team2);
        values.put("date", match.date);
        values.put("tourneyid", match.tourneyID);
        values.put("tourneyname", match.tourneyName);
        values.put("link", match.link);
        values.put("image1", match.image1);
        values.put("image2", match.image2);
        values.put("team1ID", match.team1ID);
        values.put("team2ID", match.team2ID);

        values.put("islive", match.isLive ? 1 : 0);

        values.put("score1", match.score1);
        values.put("score2", match.score2);

        // A row with the same matchid is replaced, so an upcoming match that has finished takes its
        // score; -1 still means the insert failed.
        if(database.insertWithOnConflict(TABLE_MATCHES_NAME,null,values,SQLiteDatabase.CONFLICT_REPLACE) != -1)
            inserted = true;

        return inserted;
    }

    /**
     * Deleting rows with the same id first gives replace-by-id behaviour on a table without a key;
     * the insert result is not checked.
     */
    public void insertTournament(Tournament tourney) {
        if (database == null) return;
        ContentValues values = new ContentValues();
        values.put("id", tourney.id);
        values.put("name", tourney.name);
        values.put("date", tourney.date);
        values.put("image", tourney.image);
        values.put("prizepool", tourney.prizepool);
        values.put("description", tourney.description);
        values.put("link", tourney.link);

        database.delete(TABLE_TOURNAMENT_NAME, "id=?",new String[]{tourney.id});
        database.insert(TABLE_TOURNAMENT_NAME,null,values);
    }

    /**
     * With live true it removes the rows whose score1 is "-1", the ones getAllMatches(true)
     * returns, and otherwise removes every other row before inserting the list. Each insertMatch
     * uses the same handle, so all rows are committed together with the delete.
     */
    public void insertMatches(ArrayList<Match> matches, boolean live) {
        if(database == null) return;

        database.beginTransaction();

        if(live)
            database.delete(TABLE_MATCHES_NAME,"score1=?",new String[]{"-1"});
        else
            database.delete(TABLE_MATCHES_NAME,"score1!=?",new String[]{"-1"});


        for (Match match : matches) {
            insertMatch(match);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void insertTournaments(ArrayList<Tournament> tournaments) {
        if(database == null) return;

        database.beginTransaction();

        // Clearing first makes the table hold exactly the given list afterwards; an empty list
        // leaves it empty, and a repeated id keeps only its last tournament.
        database.delete(TABLE_TOURNAMENT_NAME, null, null);

        for (Tournament tournament : tournaments) {
            insertTournament(tournament);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Reads by index, which works because the queries pass null columns and so get every column in
     * the order of DATABASE_CREATE_MATCHES. On an exception it prints the trace and still returns
     * the partly filled Match, with defaults in the unread fields.
     */
    private Match extractMatch(Cursor c) {

        Match match = new Match();

        try {

            match.matchID = c.getString(0);

            match.team1 = c.getString(1);

            match.team2 = c.getString(2);

            match.date = c.getLong(3);

            match.tourneyID = c.getString(4);

            match.tourneyName = c.getString(5);

            match.link = c.getString(6);

            match.image1 = c.getString(7);

            match.image2 = c.getString(8);

            match.team1ID = c.getString(9);

            match.team2ID = c.getString(10);

            match.isLive = c.getInt(11) == 1 ? true:  false;

            match.score1 = c.getString(12);

            match.score2 = c.getString(13);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return match;
    }

    /**
     * Reads by position in the column order of DATABASE_CREATE_TOURNAMENTS, with no try block.
     */
    private Tournament extractTournament(Cursor c) {

        Tournament tournament = new Tournament();

        tournament.id = c.getString(0);

        tournament.name = c.getString(1);

        tournament.date = c.getString(2);

        tournament.image = c.getString(3);

        tournament.prizepool = c.getString(4);

        tournament.description = c.getString(5);

        tournament.link = c.getString(6);

        return tournament;
    }

    /**
     * True selects rows with score1 "-1" and false selects the rest; for example, a match saved
     * with the default score "-1" appears only in the upcoming list.
     */
    public ArrayList<Match> getAllMatches(boolean upcoming) {
        ArrayList<Match> matches = new ArrayList<>();

        if(database == null) return matches;

        Cursor c = upcoming ? database.query(TABLE_MATCHES_NAME,null,"score1=?",new String[]{"-1"},null,null,null)
                            : database.query(TABLE_MATCHES_NAME,null,"score1 != ?",new String[]{"-1"},null,null,null);

        if (c == null) return matches;

        while (c.moveToNext()) {
            matches.add(extractMatch(c));
        }

        c.close();

        return matches;
    }

    public ArrayList<Tournament> getAllTournaments() {
        ArrayList<Tournament> tourneys = new ArrayList<>();

        if(database == null) return tourneys;

        Cursor c = database.query(TABLE_TOURNAMENT_NAME,null,null,null,null,null,null);

        if (c == null) return tourneys;

        while (c.moveToNext()) {
            tourneys.add(extractTournament(c));
        }

        c.close();

        return tourneys;
    }

    /**
     * Returns a new empty Tournament rather than null when the handle is missing or no row has the
     * id; with several matching rows only the first is read.
     */
    public Tournament getTournament(String id) {

        if(database == null) return (new Tournament());

        Cursor c = database.query(TABLE_TOURNAMENT_NAME,null,"id=?",new String[]{id},null,null,null);

        Tournament t = new Tournament();

        if(c != null) {
            if (c.moveToNext()) {
                t = extractTournament(c);
            }
            c.close();
        }

        return t;
    }
}
