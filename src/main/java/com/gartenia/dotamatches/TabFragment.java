/*
 * Builds one tab of the pager as a ListView of matches, streams, tournaments, rankings or news.
 * The tab is chosen by the integer passed under ARG_OBJECT, and the list sits above a centred
 * progress bar and error message. Each build method makes rows open their link (live matches first
 * offer a dialog with a calendar option) and starts an AsyncTask. That task shows cached data in
 * onPreExecute, fetches from WebRequest or Database in doInBackground when data is missing or
 * stale, then hands the result to the adapter and calls onUpdateSuccess. Streams and live matches
 * are refetched every five minutes by Timers that onResume recreates and onPause cancels, and a
 * one-second timer redraws match countdowns. The instance is retained across configuration
 * changes, so the m_ lists, lastUpdateTime and updateRequested persist as a cache shared by every
 * task of the fragment.
 */
package com.gartenia.dotamatches;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenia.dotamatches.adapters.MatchAdapter;
import com.gartenia.dotamatches.adapters.NewsAdapter;
import com.gartenia.dotamatches.adapters.RankingAdapter;
import com.gartenia.dotamatches.adapters.StreamAdapter;
import com.gartenia.dotamatches.adapters.TournamentAdapter;
import com.gartenia.dotamatches.data.Database;
import com.gartenia.dotamatches.data.Match;
import com.gartenia.dotamatches.data.NewsItem;
import com.gartenia.dotamatches.data.Ranking;
import com.gartenia.dotamatches.data.Stream;
import com.gartenia.dotamatches.data.Tournament;
import com.gartenia.dotamatches.web.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;

public class TabFragment extends Fragment {

    /**
     * Argument key holding a MainActivity tab constant; onCreateView reads it to pick which list
     * to build, and any value not matched there gets a plain placeholder view.
     */
    public static final String ARG_OBJECT = "object";
    /**
     * Last stream list fetched, kept only in memory; both stream refresh timers set it to null so
     * the next UpdateStreamsTask has to download again.
     */
    public ArrayList<Stream> m_streams = null;
    /**
     * Match rows read from Database for the live or recent mode; the match refresh timers null it
     * before each scheduled run to force a new download.
     */
    public ArrayList<Match> m_matches = null;
    public ArrayList<Tournament> m_tournaments = null;
    FrameLayout m_fl = null;
    /**
     * The ListView most recently built by a builder; the countdown timer reads its adapter and
     * visible range every second.
     */
    ListView list = null;
    public ArrayList<Ranking> m_rankings;
    /**
     * News lists keyed by source; each news tab's task reads only the entry under its own myKey.
     */
    private HashMap<String, ArrayList<NewsItem>> m_news;

    private TextView errorText;
    private ProgressBar pb;
    private Timer tournamentTimer;

    /**
     * Adapter of the list this fragment shows; onUpdateSuccess judges success by its row count,
     * and onResume casts it back to the tab's adapter type.
     */
    public ListAdapter m_adapter = null;
    /**
     * Tab constant read from the arguments; onPause and onResume use it to decide which timers
     * belong to this fragment.
     */
    int tab = 0;
    /**
     * Time in milliseconds of the last fetch that produced data, shared by all tasks; each
     * compares it with its own window of 1, 10 or 60 minutes.
     */
    long lastUpdateTime = 0;
    Timer streamTimer = null;
    Timer matchTimer = null;
    Timer countdownTimer = null;
    /**
     * Public flag asking for a refetch; stream, ranking and news tasks honour it only once their
     * window has passed, and every task resets it to false after its background step.
     */
    public boolean updateRequested = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cached lists, timers and lastUpdateTime across rotation, so
        // a rebuilt view is filled from the m_ lists instead of always downloading again.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Stored in tab for the lifecycle methods; the chain below reads the same argument again
        // to choose the builder.
        tab = args.getInt(ARG_OBJECT);
        RelativeLayout rl = new RelativeLayout(getActivity());

        // The progress bar and error text are added before the list, so the list is drawn above
        // them. Both stay centred behind it until onUpdateSuccess hides or shows them.
        pb = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams pbparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(pb, pbparams);

        errorText = new TextView(getActivity());
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorText.setVisibility(View.GONE);
        errorText
                .setText("There was a problem fetching data\nPlease check your network settings and try refreshing!");
        errorText.setPadding(10, 0, 10, 0);
        errorText.setTextSize(20);
        errorText.setGravity(Gravity.CENTER);
        rl.addView(errorText, tparams);

        // The list fills the whole layout and is added last, so it covers the spinner and error
        // text once it has rows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (args.getInt(ARG_OBJECT) == MainActivity.TAB_MATCHES) {
            rl.addView(buildMatchViewLive(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_MATCHES_RECENT) {
            rl.addView(buildMatchViewRecent(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_STREAMS) {
            rl.addView(buildStreamView(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_TOURNAMENTS) {
            rl.addView(buildTournamentsView(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_TEAMS) {
            rl.addView(buildRankingView(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_GGNEWS) {
            rl.addView(buildGGNewsView(), params);
        } else if (args.getInt(ARG_OBJECT) == MainActivity.TAB_JDNEWS) {
            rl.addView(buildJDNewsView(), params);
        } else {
            TextView tv = new TextView(inflater.getContext());
            tv.setText("TODO");
            return tv;
        }
        return rl;
    }

    /**
     * Builds the list for the news source "gg": a row with a link opens it in a browser, and
     * UpdateNewsTask fills the adapter from m_news or a fresh download.
     */
    private View buildGGNewsView() {
        ListView lv = new ListView(getActivity());

        list = lv;
        final NewsAdapter adapter = new NewsAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                NewsItem news = (NewsItem)parent.getItemAtPosition(pos);
                if (news != null) {
                    if (news.link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.link));
                        startActivity(browserIntent);
                    }
                }
            }
        });
        // The task gets both the key and the adapter before it runs, because onPreExecute reads
        // them straight away.
        UpdateNewsTask task = new UpdateNewsTask();
        task.myKey = "gg";
        task.adapter = adapter;
        // From Honeycomb on, plain execute runs AsyncTasks one at a time on a single thread, so
        // the thread pool executor lets this fetch run beside other tabs' tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }

    /**
     * Same as buildGGNewsView except that the task reads the "jd" entry of the shared news map.
     */
    private View buildJDNewsView() {
        ListView lv = new ListView(getActivity());

        list = lv;
        final NewsAdapter adapter = new NewsAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                NewsItem news = (NewsItem)parent.getItemAtPosition(pos);
                if (news != null) {
                    if (news.link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.link));
                        startActivity(browserIntent);
                    }
                }
            }
        });
        UpdateNewsTask task = new UpdateNewsTask();
        task.myKey = "jd";
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }

    /**
     * Builds the team ranking list; rows open their link, and UpdateRankingsTask loads rankings
     * from memory or WebRequest.
     */
    private View buildRankingView() {
        ListView lv = new ListView(getActivity());

        list = lv;
        final RankingAdapter adapter = new RankingAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                Ranking ranking = (Ranking)parent.getItemAtPosition(pos);
                if (ranking != null) {
                    if (ranking.link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ranking.link));
                        startActivity(browserIntent);
                    }
                }
            }
        });
        UpdateRankingsTask task = new UpdateRankingsTask();
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }

    /**
     * Builds the stream list, starts the five-minute stream refresh timer if none exists, and runs
     * one load at once.
     */
    private View buildStreamView() {

        System.out.println("buildstreamview");
        ListView lv = new ListView(getActivity());

        list = lv;
        final StreamAdapter adapter = new StreamAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                Stream stream = (Stream)parent.getItemAtPosition(pos);
                if (stream != null) {
                    if (stream.link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stream.link));
                        startActivity(browserIntent);
                    }
                }
            }
        });
        // onCreateView runs again on the retained instance after rotation; the null check stops a
        // second timer being started. The first run comes 5*60*1000 = 300000 ms after scheduling,
        // then every 300000 ms.
        if (streamTimer == null) {
            streamTimer = new Timer();
            streamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clearing the cache is what forces a download, since the task's other test
                    // also needs updateRequested.
                    m_streams = null;
                    UpdateStreamsTask task = new UpdateStreamsTask();
                    task.adapter = adapter;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }, 5*60 * 1000, 5*60 * 1000);
        }
        // Immediate first load, separate from the timer whose first run is five minutes away.
        UpdateStreamsTask task = new UpdateStreamsTask();
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }
    @Override
    public void onPause() {
        super.onPause();
        if (tab == MainActivity.TAB_STREAMS) {
            if (streamTimer != null) {
                streamTimer.cancel();
            }
        } else if (tab == MainActivity.TAB_MATCHES) {
            if (matchTimer != null) {
                matchTimer.cancel();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tab == MainActivity.TAB_STREAMS) {
            if (streamTimer != null) {
                streamTimer.cancel();
            }
            streamTimer = new Timer();
            streamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    m_streams = null;
                    UpdateStreamsTask task = new UpdateStreamsTask();
                    task.adapter = (StreamAdapter) m_adapter;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }, 5*60 * 1000, 5*60 * 1000);

        } else if (tab == MainActivity.TAB_MATCHES) {
            if (matchTimer != null) {
                matchTimer.cancel();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            matchTimer = new Timer();
            matchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    m_matches = null;
                    UpdateMatchTask task = new UpdateMatchTask();
                    task.adapter = (MatchAdapter) m_adapter;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }, 5*60 * 1000, 5*60 * 1000);
            // Ticks every second, starting one second from now, to rewrite the time-until text of
            // the match rows on screen.
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so the view work is posted
                    // to the UI thread through runOnUiThread.
                    if (list != null) {
                        final MatchAdapter adapter = (MatchAdapter) list.getAdapter();
                        if (adapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Only visible positions are touched; for each Match there,
                                    // setUntillTime receives the adapter's text view at that
                                    // position and the match date.
                                    for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
                                        Match m = (Match) list.getItemAtPosition(i);
                                        if (m != null) {
                                            adapter.setUntillTime(adapter.textviews[i], m.date);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Builds the upcoming match list. A click opens a two-option dialog, five-minute refresh and
     * one-second countdown timers start if absent, and one load runs at once.
     */
    private View buildMatchViewLive() {
        ListView lv = new ListView(getActivity());

        list = lv;
        final MatchAdapter adapter = new MatchAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                final Match match = (Match)parent.getItemAtPosition(pos);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final CharSequence items[] = {"Add to calendar", "Visit website"};
                builder.setTitle("Pick an option")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into items: 1 is "Visit website"; 0, "Add to
                                // calendar", takes the else branch.
                                if (which == 1) {
                                    if (match != null) {
                                        if (match.link != null) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(match.link));
                                            startActivity(browserIntent);
                                        }
                                    }
                                } else {
                                    // The event is titled "team1 versus team2", described by the
                                    // tournament name, starts at match.date, and asks for a
                                    // reminder but no attendee.
                                    pushAppointmentsToCalenderFallback(getActivity(), match.team1+" versus "+match.team2, match.tourneyName, "", 0, match.date, true, false);
                                }
                            }
                        }).show();

            }
        });

        // Prevents duplicate timers when the retained fragment rebuilds its view; onResume cancels
        // and replaces both anyway.
        if (matchTimer == null) {
            matchTimer = new Timer();
            matchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    m_matches = null;
                    UpdateMatchTask task = new UpdateMatchTask();
                    task.adapter = adapter;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }, 5*60 * 1000, 5*60 * 1000);
        }

        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (list != null) {
                        final MatchAdapter adapter = (MatchAdapter) list.getAdapter();
                        if (adapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
                                        Match m = (Match) list.getItemAtPosition(i);
                                        if (m != null) {
                                            adapter.setUntillTime(adapter.textviews[i], m.date);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, 1000, 1000);
        }
        UpdateMatchTask task = new UpdateMatchTask();
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }


    /**
     * Builds the recent results list. The adapter's isLive and the task's live are both false, so
     * Database and WebRequest serve past matches, and rows simply open their link.
     */
    private View buildMatchViewRecent() {
        ListView lv = new ListView(getActivity());

        list = lv;
        final MatchAdapter adapter = new MatchAdapter(getActivity());
        m_adapter = adapter;
        adapter.isLive = false;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                Match match = (Match)parent.getItemAtPosition(pos);
                if (match != null) {
                    if (match.link != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(match.link));
                    startActivity(browserIntent);
                    }
                }
            }
        });
        // No timer is started for this tab, so recent results refetch only when the view is built
        // again.
        UpdateMatchTask task = new UpdateMatchTask();
        task.live = false;
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }



    /**
     * Builds the tournament list; unlike the other builders it leaves the list field unchanged, so
     * the countdown timer never reads this ListView.
     */
    private View buildTournamentsView() {
        ListView lv = new ListView(getActivity());

        final TournamentAdapter adapter = new TournamentAdapter(getActivity());
        m_adapter = adapter;
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {

                Tournament tournament = (Tournament)parent.getItemAtPosition(pos);
                if (tournament != null) {
                    if (tournament.link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tournament.link));
                        startActivity(browserIntent);
                    }
                }

            }
        });
        UpdateTournamentsTask task = new UpdateTournamentsTask();
        task.adapter = adapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return lv;
    }

    /**
     * Fills the tournament list from the local Database first, then refreshes Database from
     * WebRequest when the stored data is missing or older than an hour.
     */
    private class UpdateTournamentsTask extends
            AsyncTask<Void, Void, ArrayList<Tournament>> {
        public TournamentAdapter adapter;

        @Override
        protected void onPreExecute() {
            // Only an empty adapter is filled here, so a rebuilt view shows stored rows at once;
            // Database is given the activity context before getInstance is used.
            if (adapter.getCount()==0) {
                Database.setContext(getActivity());
                m_tournaments = Database.getInstance().getAllTournaments();
                if (m_tournaments != null && m_tournaments.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(m_tournaments);
                        onUpdateSuccess();
                    }
                }
            }


        }

        @Override
        protected ArrayList<Tournament> doInBackground(Void... params) {
            // Both time tests use the same 60-minute window, so a download happens when nothing is
            // stored or lastUpdateTime is over an hour old; with lastUpdateTime 0, any current
            // clock exceeds 3600000 ms and the test passes.
            if (m_tournaments == null || m_tournaments.size() == 0 ||  (updateRequested && System.currentTimeMillis() > lastUpdateTime + 60 * 60000)  || System.currentTimeMillis() > lastUpdateTime + 60 * 60000) {
                ArrayList<Tournament> tournaments = new ArrayList<Tournament>();
                // Results for the arguments 1 and 2 are concatenated into one list before storing.
                tournaments.addAll(WebRequest.getInstance(getActivity()).getTournamentsSynchronous(1));
                tournaments.addAll(WebRequest.getInstance(getActivity()).getTournamentsSynchronous(2));
                // Only a combined result of two or more rows is written to Database; with zero or
                // one the stored rows are left as they were.
                if (tournaments.size() > 1) {
                    Database.getInstance().insertTournaments(tournaments);
                }
                // Rereading Database makes m_tournaments reflect what is stored, and
                // lastUpdateTime advances only when that read is non-empty.
                m_tournaments = Database.getInstance().getAllTournaments();
                if (m_tournaments != null && m_tournaments.size() > 0) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            updateRequested = false;
            // Returns a fresh Database read, so onPostExecute can show stored rows even when the
            // download added nothing.
            return Database.getInstance().getAllTournaments();
        }

        @Override
        protected void onPostExecute(ArrayList<Tournament> tournaments) {


            if (tournaments != null && tournaments.size() > 0) {
                if (adapter != null) {
                    adapter.setData(tournaments);
                }
            }
            // Called whatever happened; onUpdateSuccess shows the error text itself when the
            // adapter is still empty.
            onUpdateSuccess();

        }
    }

    /**
     * Refreshes matches for live (upcoming) or recent mode. The return values of the WebRequest
     * calls are not used; doInBackground always reads the list from Database afterwards, and
     * onPostExecute pushes it to the adapter.
     */
    private class UpdateMatchTask extends
            AsyncTask<Void, Void, Boolean> {
        public MatchAdapter adapter;
        public boolean live = true;
        @Override
        protected void onPreExecute() {
            if (adapter.getCount() ==0) {
                Database.setContext(getActivity());
                m_matches = Database.getInstance().getAllMatches(live);
                if (m_matches != null && m_matches.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(m_matches);
                        onUpdateSuccess();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // One-minute window, and the age test alone is enough to refetch: with lastUpdateTime
            // 600000 and a clock of 700000, 700000 > 660000, so it downloads.
            if (m_matches == null || m_matches.size() == 0  || (updateRequested && System.currentTimeMillis() > lastUpdateTime + 1 * 60000)  || System.currentTimeMillis() > lastUpdateTime + 1 * 60000) {
                System.out.println("Downloading");
                if (live)
                {
                    WebRequest.getInstance(getActivity()).getMatchesUpcomingSynchronous();
                }
                else
                {
                    WebRequest.getInstance(getActivity()).getMatchesRecentSynchronous();
                }
                // m_matches here still holds the list from before the download, since it is only
                // reassigned below.
                if (m_matches != null && m_matches.size() > 0) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            updateRequested = false;
            m_matches = Database.getInstance().getAllMatches(live);
            // True only when Database holds at least one match for this mode; false leaves the
            // adapter as it was and the error text may appear.
            return (m_matches != null && m_matches.size() > 0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (m_matches != null && m_matches.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(m_matches);
                    }
                }
            }
            onUpdateSuccess();
        }
    }

    /**
     * Loads the stream list, kept in m_streams rather than in Database, and hands it to the
     * adapter.
     */
    private class UpdateStreamsTask extends
            AsyncTask<Void, Void, ArrayList<Stream>> {
        public StreamAdapter adapter;

        @Override
        protected void onPreExecute() {
            // With the cache already filled, for instance after rotation, the new adapter is
            // filled before the background step runs.
            if (adapter.getCount() == 0) {
                if (m_streams != null && m_streams.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(m_streams);
                        onUpdateSuccess();
                    }
                }
            }
        }

        @Override
        protected ArrayList<Stream> doInBackground(Void... params) {
            System.out.println("updaterequested" + updateRequested);
            // There is no plain age test: a download happens only when the cache is empty or
            // updateRequested is set and a minute has passed, so the timers force it by nulling
            // m_streams.
            if (m_streams == null || m_streams.size() == 0 || (updateRequested && System.currentTimeMillis() > lastUpdateTime + 1 * 60000)) {
                System.out.println("Downloading");
                m_streams = WebRequest.getInstance(getActivity()).getStreamsSynchronous();
                if (m_streams != null && m_streams.size() > 0) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            updateRequested = false;
            // Returns the cached list when no download happened, so onPostExecute refills the
            // adapter with the same rows.
            return m_streams;
        }

        @Override
        protected void onPostExecute(ArrayList<Stream> streams) {
            if (streams != null && streams.size() > 0) {
                if (adapter != null) {
                    adapter.setData(streams);
                }
            }
            onUpdateSuccess();
        }
    }

    /**
     * Loads team rankings into m_rankings from WebRequest and shows them; like streams, they are
     * kept only in memory.
     */
    private class UpdateRankingsTask extends
            AsyncTask<Void, Void, ArrayList<Ranking>> {
        public RankingAdapter adapter;

        @Override
        protected void onPreExecute() {
            if (adapter.getCount()==0) {
                if (m_rankings != null && m_rankings.size() > 0) {
                    if (adapter != null) {
                        adapter.setData(m_rankings);
                        onUpdateSuccess();
                    }
                }
            }


        }

        @Override
        protected ArrayList<Ranking> doInBackground(Void... params) {
            // Ten-minute window: with lastUpdateTime 1000000 and a clock of 1500000, 1500000 is
            // not above 1600000, so the cached list is kept.
            if (m_rankings == null || m_rankings.size() == 0 ||  (updateRequested && System.currentTimeMillis() > lastUpdateTime + 10 * 60000)) {
                m_rankings = WebRequest.getInstance(getActivity()).getRankingSynchronous();
                if (m_rankings != null && m_rankings.size() > 0) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            updateRequested = false;
            return m_rankings;
        }

        @Override
        protected void onPostExecute(ArrayList<Ranking> rankings) {
            // Reads the field rather than the rankings parameter; both are the same list, since
            // doInBackground returns m_rankings.
            if (m_rankings != null && m_rankings.size() > 0) {
                if (adapter != null) {
                    adapter.setData(m_rankings);
                }
            }
            onUpdateSuccess();
        }

    }


    /**
     * Loads the news map, shared by both news tabs, and shows the list stored under myKey.
     */
    private class UpdateNewsTask extends
            AsyncTask<Void, Void, HashMap<String, ArrayList<NewsItem>>> {
        public NewsAdapter adapter;
        /**
         * Key selecting this tab's entry in the news map; a key missing from the map leaves the
         * adapter untouched.
         */
        public String myKey = "";
        @Override
        protected void onPreExecute() {
            System.out.println("Updating news");
            if (adapter.getCount()==0) {
                if (m_news != null && m_news.size() > 0) {
                    if (adapter != null) {
                        if (m_news.containsKey(myKey)) {
                            adapter.setData(m_news.get(myKey));
                        }
                    }
                }
            }
        }

        @Override
        protected HashMap<String,ArrayList<NewsItem>> doInBackground(Void... params) {
            // size() <= 1 treats a map with fewer than two entries as incomplete, so it is fetched
            // again; once two or more are cached, another news tab reuses them without downloading
            // unless a requested refresh is over a minute old.
            if (m_news == null || m_news.size() <= 1 || (updateRequested && System.currentTimeMillis() > lastUpdateTime + 1 * 60000)) {
                m_news = WebRequest.getInstance(getActivity())
                        .getNewsSynchronous();
                if (m_news != null && m_news.size() > 0) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            updateRequested = false;
            return m_news;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<NewsItem>> news) {
            // Reads m_news rather than the parameter; the two are the same map, since
            // doInBackground returns the field.
            if (m_news != null && m_news.size() > 0) {
                if (adapter != null) {
                    if (m_news.containsKey(myKey)) {
                        adapter.setData(m_news.get(myKey));
                    }
                }
            }
            onUpdateSuccess();
        }

    }

    /**
     * Called on the UI thread from task callbacks. It hides the spinner for good, then shows the
     * error text when m_adapter is null or empty and hides it otherwise, so an empty result counts
     * as failure.
     */
    private void onUpdateSuccess() {
        if (pb!=null) {
            pb.setVisibility(View.GONE);
        }
        if (m_adapter == null || m_adapter.getCount() == 0) {
            onUpdateFailed();
        }
        else {
            if (errorText!=null) {
                errorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only reveals the message; the spinner was hidden before this runs, and nothing restarts a
     * task.
     */
    private void onUpdateFailed() {
        if (errorText!=null) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes an event straight into the calendar content provider and returns the id taken from
     * the last path segment of the inserted URI. Any exception, including the NullPointerException
     * from a null URI, shows a dialog and returns 0.
     */
    public long pushAppointmentsToCalender(Activity curActivity, String title, String addInfo, String place, int status, long startDate, boolean needReminder, boolean needMailService)
    {
        long eventID = 0;

        try
        {
            String eventUriString = "content://com.android.calendar/events";
            ContentValues eventValues = new ContentValues ();

            eventValues.put ("calendar_id", 1);
            eventValues.put ("title", title);
            eventValues.put ("description", addInfo);
            eventValues.put ("eventLocation", place);

            // The end time is always one hour after start: 1000 * 60 * 60 = 3600000 ms.
            long endDate = startDate + 1000 * 60 * 60; // 1 hour
            eventValues.put ("dtstart", startDate);
            eventValues.put ("dtend", endDate);

            eventValues.put ("eventStatus", status);

            eventValues.put ("visibility", 0);
            eventValues.put ("hasAlarm", 1); // 0 for false, 1 for true

            TimeZone timeZone = TimeZone.getDefault();
            // The event carries the device's default time zone ID, so dtstart and dtend are read
            // in that zone.
            eventValues.put ("eventTimezone", timeZone.getID());

            Uri eventUri = curActivity.getApplicationContext ().getContentResolver ().insert (Uri.parse (eventUriString), eventValues);
            // The reminder and attendee rows below need this id to link to the event, so they are
            // written only after the event insert succeeds.
            eventID = Long.parseLong (eventUri.getLastPathSegment ());
            if (needReminder)
            {
                /***************** Event: Reminder(with alert) Adding reminder to event *******************/

                String reminderUriString = "content://com.android.calendar/reminders";

                ContentValues reminderValues = new ContentValues ();

                reminderValues.put ("event_id", eventID);
                // Reminder set to fire 5 minutes before the event starts.
                reminderValues.put ("minutes", 5);
                reminderValues.put ("method", 1); // Alert Methods: Default(0), Alert(1), Email(2), SMS(3)

                curActivity.getApplicationContext ().getContentResolver ().insert (Uri.parse (reminderUriString), reminderValues);
            }

            /***************** Event: Meeting(without alert) Adding Attendees to the meeting *******************/

            if (needMailService)
            {
                // Reached only when needMailService is true; the live match dialog passes false,
                // so that path writes no attendee row.
                String attendeesUriString = "content://com.android.calendar/attendees";

                /********
                 * To add multiple attendees need to insert ContentValues multiple
                 * times
                 ***********/
                ContentValues attendeesValues = new ContentValues ();

                attendeesValues.put ("event_id", eventID);
                attendeesValues.put ("attendeeName", "xxxxx"); // Attendees name
                attendeesValues.put ("attendeeEmail", "attendee@mail.example"); // Attendee e-mail id
                attendeesValues.put ("attendeeRelationship", 0); // Relationship_Attendee(1),
                // Relationship_None(0),
                // Organizer(2),
                // Performer(3),
                // Speaker(4)
                attendeesValues.put ("attendeeType", 0); // None(0), Optional(1),
                // Required(2), Resource(3)
                attendeesValues.put ("attendeeStatus", 0); // NOne(0), Accepted(1),
                // Decline(2),
                // Invited(3),
                // Tentative(4)

                curActivity.getApplicationContext ().getContentResolver ().insert (Uri.parse (attendeesUriString), attendeesValues);
            }
        }

        catch (Exception e)
        {
            // Every failure in the inserts lands here; the dialog is built on getActivity() rather
            // than on curActivity.
            new AlertDialog.Builder (getActivity ()).setTitle ("Error").setMessage ("Something went wrong scheduling the event! Do you have Google Calendar installed?").setPositiveButton ("OK", new DialogInterface.OnClickListener () {
                public void onClick (DialogInterface dialog, int which)
                {
                }
            }).show ();
            // 0 marks failure to the caller, since it is also the initial eventID.
            return 0;
        }

        return eventID;
    }

    /**
     * Hands the event to a calendar app through an intent: ACTION_INSERT on CalendarContract from
     * Ice Cream Sandwich on, and the older ACTION_EDIT event type before it. It returns 100 once
     * the activity starts; that is not an event id, since only the provider path produces one.
     */
    public long pushAppointmentsToCalenderFallback(Activity curActivity, String title, String addInfo, String place, int status, long startDate, boolean needReminder, boolean needMailService)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Intent calIntent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDate+1000*60*60)
                        .putExtra(CalendarContract.Events.TITLE, title)
                        .putExtra(CalendarContract.Events.DESCRIPTION, addInfo)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, place)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                // startActivity throws ActivityNotFoundException when no app handles the intent,
                // which sends control to the catch below.
                startActivity(calIntent);
            } else {
                // Before Ice Cream Sandwich the extras use plain string keys, and the place
                // argument is not passed.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", startDate);
                intent.putExtra("endTime", startDate+1000*60*60);
                intent.putExtra("allDay", false);
                intent.putExtra("title", title);
                intent.putExtra("description", addInfo);
                startActivity(intent);
            }
            return 100;

        }

        catch (Exception e)
        {
            // Without a calendar app to take the intent, the event is written straight into the
            // calendar provider.
            e.printStackTrace();
            // The provider method's result is returned unchanged: an event id, or 0 after its
            // error dialog.
            return pushAppointmentsToCalender(curActivity, title, addInfo, place, status, startDate, needReminder, needMailService);
        }
    }
}
