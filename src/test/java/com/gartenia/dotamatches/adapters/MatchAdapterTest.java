/*
 * Builds a MatchAdapter directly under the app theme with isLive off and feeds it matches starting
 * yesterday, today and tomorrow, checking each row's day-named start time, then the countdown text
 * and an empty list after setData(null).
 */
package com.gartenia.dotamatches.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.gartenia.dotamatches.R;
import com.gartenia.dotamatches.data.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MatchAdapterTest {

    @Test
    public void startTimesNameTheDayAndTheCountdownSplitsTheRest() {
        // The rows are built under the app's theme, as in MainActivity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Holo_Theme_Light);
        MatchAdapter adapter = new MatchAdapter(context);
        adapter.isLive = false;
        ArrayList<Match> matches = new ArrayList<Match>();
        String[] days = {"Today ", "Tomorrow ", "Yesterday "};
        int[] offsets = {0, 1, -1};
        long[] starts = new long[3];
        for (int i = 0; i < 3; i++) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, offsets[i]);
            // Rounds down to a multiple of 300000 ms (five minutes), so the expected HH:mm is
            // built from the same value the row gets.
            starts[i] = start.getTimeInMillis() / 300000L * 300000L;
            Match match = new Match();
            match.date = starts[i];
            match.tourneyName = "Cup";
            matches.add(match);
        }
        adapter.setData(matches);
        for (int i = 0; i < 3; i++) {
            TextView shown = (TextView) adapter.getView(i, null, null).findViewById(R.id.timeuntil);
            assertEquals(days[i] + new SimpleDateFormat("HH:mm").format(new Date(starts[i])),
                    shown.getText().toString());
        }

        TextView countdown = new TextView(context);
        // 90061500 ms is 86400000 + 3600000 + 60000 + 1000 + 500: one day, hour, minute and
        // second, with 500 ms spare for time spent before the call.
        adapter.setUntillTime(countdown, System.currentTimeMillis() + 90061500);
        assertEquals("1d 1h 1m 1s ", countdown.getText().toString());

        // Null data leaves an empty adapter rather than failing.
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
    }
}
