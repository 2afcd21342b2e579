/*
 * Checks each tab's rows as read through WebRequest from the default feed, and that the matches
 * tab falls back to stored rows once the feed cannot be read. One test calls WebRequest directly
 * against a missing feed and checks it gives empty results without touching stored matches;
 * another captures the print() output of a Match and a Ranking. Row text is read after row() lays
 * out the list, and links through click().
 */
package com.gartenia.dotamatches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gartenia.dotamatches.data.Database;
import com.gartenia.dotamatches.data.Match;
import com.gartenia.dotamatches.data.Ranking;
import com.gartenia.dotamatches.web.WebRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

/** Each tab on the stand-in feed, read by WebRequest as MainActivity's tabs call it. */
public class WebRequestTest extends AppTestCase {

    /**
     * Every link row opens its item's link with ACTION_VIEW.
     */
    static void assertOpens(String link, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }

    @Test
    public void upcomingMatchesAreStoredAndShownFromDatabaseWhenTheFeedIsGone() throws Exception {
        // The first run reads the feed, and the matches tab stores the upcoming matches in the
        // Database.
        start();
        show(MainActivity.TAB_TOURNAMENTS);
        // Ends the first activity; the Database singleton is reset only in @Before, so its rows
        // survive into the second run.
        stopApp();
        // A relative path that does not exist, so every read fails.
        useFeed(new File("missing"));
        start();
        TabFragment fragment = show(MainActivity.TAB_MATCHES);
        // All three rows come from the Database.
        assertEquals(3, fragment.m_adapter.getCount());
        View live = row(fragment, 0);
        assertEquals("Radiant Five", text(live, R.id.team1));
        // A live match's timestamp field reads LIVE! instead of a time.
        assertEquals("LIVE!", text(live, R.id.timestamp));
        assertEquals("Winter Cup", text(live, R.id.tournament));
        assertEquals("The Spring Major", text(row(fragment, 1), R.id.tournament));
        assertEquals("Open Qualifier ", text(row(fragment, 2), R.id.tournament));

        // The countdown ticks every second.
        String countdown = text(live, R.id.timeuntil);
        // Days, hours, minutes and seconds, each with its unit letter and a trailing space.
        assertTrue(countdown.matches("\\d+d \\d+h \\d+m \\d+s "));
        // Over a second of real time passes before the looper runs, so the next tick must show a
        // different value.
        Thread.sleep(1500);
        idle();
        assertNotEquals(countdown, text(live, R.id.timeuntil));
    }

    @Test
    public void streamsTabShowsStreamsAndOpensTheirLinks() {
        start();
        TabFragment fragment = show(MainActivity.TAB_STREAMS);
        View row = row(fragment, 0);
        assertEquals("Main Stage", text(row, R.id.title));
        // Two lines joined by a newline.
        assertEquals("Winter Cup\nRadiant Five versus Dire Wolves", text(row, R.id.description));
        assertEquals("15234 viewers", text(row, R.id.viewers));
        // The image view has a drawable set.
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        assertOpens("http://localhost:8080/stream/main-stage", click(fragment, 0));
    }

    @Test
    public void tournamentsTabShowsBothPagesAndOpensTheirLinks() {
        start();
        TabFragment fragment = show(MainActivity.TAB_TOURNAMENTS);
        // Both tournament pages together give three rows, and each is also stored in the Database.
        assertEquals(3, fragment.m_adapter.getCount());
        assertEquals(3, Database.getInstance().getAllTournaments().size());
        View cup = row(fragment, 0);
        assertEquals("Winter Cup", text(cup, R.id.title));
        assertEquals("Prizepool: $100,000", text(cup, R.id.prizepool));
        assertEquals("Date: 2099-12-01 - 2099-12-31", text(cup, R.id.date));
        View major = row(fragment, 1);
        // The second tournament shows no prizepool or date row.
        assertEquals(View.GONE, major.findViewById(R.id.prizepool).getVisibility());
        assertEquals(View.GONE, major.findViewById(R.id.date).getVisibility());
        assertEquals("Round robin league.", text(row(fragment, 2), R.id.description));
        assertOpens("http://localhost:8080/tournament/spring-major", click(fragment, 1));
    }

    @Test
    public void teamsTabShowsTheRankingAndOpensTheirLinks() {
        start();
        TabFragment fragment = show(MainActivity.TAB_TEAMS);
        View row = row(fragment, 1);
        // Rank is printed with a trailing dot; position 1 holds the second team.
        assertEquals("2.", text(row, R.id.rank));
        assertEquals("Dire Wolves", text(row, R.id.team));
        assertEquals("1485", text(row, R.id.score));
        assertEquals("28 - 12", text(row, R.id.stats));
        assertOpens("http://localhost:8080/team/dire-wolves", click(fragment, 1));
    }

    @Test
    public void eachNewsTabShowsItsOwnFeed() {
        start();
        TabFragment gg = show(MainActivity.TAB_GGNEWS);
        // Each news tab lists only the two items under its own key in news.json.
        assertEquals(2, gg.m_adapter.getCount());
        assertEquals("Winter Cup groups drawn", text(row(gg, 0), R.id.title));
        assertOpens("http://localhost:8080/news/gg/1", click(gg, 0));
        TabFragment jd = show(MainActivity.TAB_JDNEWS);
        assertEquals(2, jd.m_adapter.getCount());
        assertEquals("Interview with Radiant Five", text(row(jd, 1), R.id.title));
        assertEquals(View.GONE, row(jd, 1).findViewById(R.id.date).getVisibility());
        assertOpens("http://localhost:8080/news/jd/2", click(jd, 1));
    }

    @Test
    public void unreachableFeedGivesEmptyResultsAndKeepsStoredMatches() {
        Context context = RuntimeEnvironment.getApplication();
        // No activity is started here, so the Database is given the application context directly.
        Database.setContext(context);
        ArrayList<Match> matches = new ArrayList<Match>();
        matches.add(new Match());
        matches.get(0).matchID = "1";
        Database.getInstance().insertMatches(matches, true);
        // Every call below fails on read; getMatches fails before insertMatches, so the stored row
        // stays.
        useFeed(new File("missing"));

        WebRequest request = WebRequest.getInstance(context);
        assertTrue(request.getMatchesUpcomingSynchronous().isEmpty());
        assertTrue(request.getMatchesRecentSynchronous().isEmpty());
        assertTrue(request.getTournamentsSynchronous(1).isEmpty());
        assertTrue(request.getStreamsSynchronous().isEmpty());
        assertTrue(request.getRankingSynchronous().isEmpty());
        assertTrue(request.getNewsSynchronous().isEmpty());
        // The match stored above is still the only upcoming row.
        assertEquals(1, Database.getInstance().getAllMatches(true).size());
    }

    @Test
    public void matchAndRankingPrintEveryField() {
        start();
        Match match = (Match) show(MainActivity.TAB_MATCHES).m_adapter.getItem(0);
        Ranking ranking = (Ranking) show(MainActivity.TAB_TEAMS).m_adapter.getItem(0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // print() writes to System.out, which is captured here and restored in finally even if a
        // print fails.
        System.setOut(new PrintStream(printed));
        try {
            match.print();
            ranking.print();
        } finally {
            System.setOut(out);
        }
        // Each expected value must appear somewhere in the combined output, in any order.
        for (String field : new String[] {"Radiant Five versus Dire Wolves", "t-winter-cup", "Winter Cup",
                "http://localhost:8080/match/1001", "http://localhost:8080/team.png", "1001", "radiant-five",
                "dire-wolves", "Team1 Score: -1", "Is Live: true", "2100", "Team: Radiant Five", "1520",
                "32 - 8", "http://localhost:8080/team/radiant-five"}) {
            // The field string is the failure message, naming the value missing from the output.
            assertTrue(field, printed.toString().contains(field));
        }
    }
}
