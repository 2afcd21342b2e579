/*
 * Runs MainActivity under Robolectric through the AppTestCase helpers: start() builds the activity
 * and idles the main looper, show() pages the ViewPager to a tab and returns its fragment, and
 * row() and click() lay out and press list rows. The tests cover the tab set, the choices for an
 * upcoming match, the recent-score spoiler, the error text when nothing can be read, the Refresh
 * action and calendar writes through the content resolver. Each test gets a fresh application and
 * Database singleton, so none depends on another's state.
 */
package com.gartenia.dotamatches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartenia.dotamatches.adapters.MatchAdapter;
import com.gartenia.dotamatches.adapters.NewsAdapter;
import com.gartenia.dotamatches.adapters.RankingAdapter;
import com.gartenia.dotamatches.adapters.StreamAdapter;
import com.gartenia.dotamatches.adapters.TournamentAdapter;
import com.gartenia.dotamatches.data.Match;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    /**
     * Gives each test its own directory, removed afterwards, to serve as a feed base that is
     * missing or that the test rewrites.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The app's start, on the stand-in feed served from stubs/feed (README's start command). */
    @Test
    public void startShowsSevenTabsEachWithItsOwnList() {
        MainActivity activity = start();
        // Seven pages, one per entry of R.array.tab_titles and per TAB_ constant 0 to 6.
        assertEquals(7, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // Expected adapter class by page position in TAB_ order: two match tabs, streams,
        // tournaments, teams through RankingAdapter, then the two news tabs.
        Class<?>[] adapters = {MatchAdapter.class, MatchAdapter.class, StreamAdapter.class,
                TournamentAdapter.class, RankingAdapter.class, NewsAdapter.class, NewsAdapter.class};
        for (int tab = 0; tab < 7; tab++) {
            TabFragment fragment = show(tab);
            assertEquals(tab, fragment.getArguments().getInt(TabFragment.ARG_OBJECT));
            assertTrue(adapters[tab].isInstance(fragment.m_adapter));
            // A non-empty adapter shows that tab's document was read and parsed.
            assertTrue(fragment.m_adapter.getCount() > 0);
        }
        // row() lays the list out at 480 by 4000 pixels so that child 0 exists before its text is
        // read.
        View first = row(show(MainActivity.TAB_MATCHES), 0);
        assertEquals("Radiant Five", text(first, R.id.team1));
        assertEquals("Dire Wolves", text(first, R.id.team2));
    }

    @Test
    public void upcomingMatchClickOffersCalendarAndWebsite() {
        start();
        TabFragment fragment = show(MainActivity.TAB_MATCHES);
        Match match = (Match) fragment.m_adapter.getItem(0);

        // An upcoming match starts no activity on click; it opens a chooser dialog instead.
        assertNull(click(fragment, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pick an option", ((TextView) dialog.findViewById(org.holoeverywhere.R.id.alertTitle)).getText().toString());
        // Item 1 of the dialog list is the website choice, which opens the match link with
        // ACTION_VIEW.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(match.link, web.getDataString());

        // A second click brings the dialog back for item 0, the calendar choice.
        click(fragment, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent calendar = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Radiant Five versus Dire Wolves", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(match.date, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The event lasts one hour: end is begin plus 3600000 ms.
        assertEquals(match.date + 3600000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void addToCalendarWithoutACalendarAppWritesIntoTheProvider() {
        start();
        TabFragment fragment = show(MainActivity.TAB_MATCHES);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // calendar choice ends in an insert through the content resolver; the first recorded
        // insert is that event.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(fragment, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ContentValues event = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        assertEquals("Radiant Five versus Dire Wolves", event.getAsString("title"));
    }

    @Test
    public void recentScoreIsHiddenUntilTheSpoilerIsPressed() {
        start();
        TabFragment fragment = show(MainActivity.TAB_MATCHES_RECENT);
        View row = row(fragment, 0);
        View score = row.findViewById(R.id.timestamp);
        // The score sits in R.id.timestamp and stays GONE until the spoiler view is clicked.
        assertEquals(View.GONE, score.getVisibility());
        row.findViewById(R.id.spoiler).performClick();
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("2 - 1", text(row, R.id.timestamp));
        // A finished match opens its link at once, with no dialog in between.
        assertEquals("http://localhost:8080/match/901", click(fragment, 0).getDataString());
    }

    @Test
    public void unreachableFeedWithNothingCachedShowsTheErrorText() {
        // The base is a folder that does not exist and the fresh Database holds no matches, so the
        // tab has nothing to show.
        useFeed(new File(folder.getRoot(), "missing"));
        start();
        View view = show(MainActivity.TAB_MATCHES).getView();
        // Loading has ended, so the progress bar is hidden, and the first TextView found
        // depth-first is the error message.
        assertEquals(View.GONE, find(view, ProgressBar.class).getVisibility());
        TextView error = find(view, TextView.class);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().contains("try refreshing"));
    }

    @Test
    public void refreshReloadsTheShownTab() throws Exception {
        // Only streams.json is copied, so every other tab's read fails in this test.
        File feed = folder.newFolder("feed");
        Files.copy(new File(STUB_FEED, "streams.json").toPath(), new File(feed, "streams.json").toPath());
        useFeed(feed);
        start();
        TabFragment fragment = show(MainActivity.TAB_STREAMS);
        assertEquals("Main Stage", text(row(fragment, 0), R.id.title));

        // One stream replaces the document; image and link are absent and keep their null
        // defaults.
        Files.write(new File(feed, "streams.json").toPath(),
                "[{\"name\": \"Night Stage\", \"description\": \"\", \"viewers\": 5}]".getBytes("UTF-8"));
        // Past the one-minute rule, which holds a download back unless an update is requested.
        fragment.lastUpdateTime -= 2 * 60000;
        // The menu click goes through onOptionsItemSelected, which flags the fragment and detaches
        // and reattaches it; idle() lets the rerun task finish.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        idle();
        // The same fragment object is reattached, so the held reference reads the rebuilt list.
        assertEquals("Night Stage", text(row(fragment, 0), R.id.title));
    }

    @Test
    public void pushAppointmentsToCalenderWritesTheEventAndItsReminder() {
        MainActivity activity = start();
        TabFragment fragment = show(MainActivity.TAB_MATCHES);
        // The returned value is the new event's id; the second call shows 0 when no row is
        // created.
        long id = fragment.pushAppointmentsToCalender(activity, "A versus B", "Cup", "", 0, 1000000L, true, false);

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals("A versus B", event.getAsString("title"));
        // 4600000 is the 1000000 argument plus one hour, 3600000 ms.
        assertEquals(4600000L, (long) event.getAsLong("dtend"));
        assertTrue(id > 0);
        ContentValues reminder = inserts.get(1).getContentValues();
        // The reminder row points at the event through the id the method returned, set 5 minutes
        // ahead.
        assertEquals(id, (long) reminder.getAsLong("event_id"));
        assertEquals(5, (int) reminder.getAsInteger("minutes"));

        // Registers NoRowProvider for the calendar authority, so inserts now yield a null Uri; the
        // method then returns 0 and shows an Error dialog.
        Robolectric.setupContentProvider(NoRowProvider.class, "com.android.calendar");
        assertEquals(0, fragment.pushAppointmentsToCalender(activity, "A versus B", "Cup", "", 0, 1000000L, true, false));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Error", ((TextView) error.findViewById(org.holoeverywhere.R.id.alertTitle)).getText().toString());
    }

    /** A calendar provider that gives no row for an insert. */
    public static class NoRowProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * A null Uri stands for an insert that created no row.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
