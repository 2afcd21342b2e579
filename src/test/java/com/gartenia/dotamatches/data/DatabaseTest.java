/*
 * Uses a Database built on the Robolectric application, a new one per test, to check that upcoming
 * and finished matches each replace only their own rows, that a finished refresh moves a match out
 * of the upcoming rows, and that tournaments keep one row per id.
 */
package com.gartenia.dotamatches.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Only the id and score1 are set; every other field keeps its default.
     */
    static Match match(String id, String score) {
        Match match = new Match();
        match.matchID = id;
        match.score1 = score;
        return match;
    }

    @Test
    public void upcomingAndFinishedMatchesReplaceOnlyTheirOwnRows() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.insertMatches(new ArrayList<Match>(Arrays.asList(match("u1", "-1"), match("r1", "2"))), true);
        database.insertMatches(new ArrayList<Match>(Arrays.asList(match("r2", "1"))), false);
        assertEquals("u1", database.getAllMatches(true).get(0).matchID);
        // r1 went in with the upcoming call, so the finished list holds only r2.
        assertEquals(1, database.getAllMatches(false).size());
        assertEquals("r2", database.getAllMatches(false).get(0).matchID);

        database.insertMatches(new ArrayList<Match>(Arrays.asList(match("u2", "-1"))), true);
        // The new upcoming set replaces the old one, while r2 among the finished rows is
        // untouched.
        assertEquals(1, database.getAllMatches(true).size());
        assertEquals("u2", database.getAllMatches(true).get(0).matchID);
        assertEquals("r2", database.getAllMatches(false).get(0).matchID);

        // u2 has finished: the recent refresh stores its score in place of the upcoming row.
        database.insertMatches(new ArrayList<Match>(Arrays.asList(match("u2", "3"))), false);
        assertEquals(0, database.getAllMatches(true).size());
        assertEquals("3", database.getAllMatches(false).get(0).score1);
    }

    @Test
    public void tournamentsKeepOneRowPerIdAndAnUnknownIdGivesAnEmptyOne() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Tournament first = new Tournament();
        first.id = "t-cup";
        first.name = "Cup";
        database.insertTournament(first);
        first.name = "The Cup";
        database.insertTournament(first);
        // Inserting the same id twice keeps one row, holding the later name.
        assertEquals(1, database.getAllTournaments().size());
        assertEquals("The Cup", database.getTournament("t-cup").name);
        // An unknown id gives a Tournament with null fields, not null.
        assertNull(database.getTournament("t-none").name);
    }
}
