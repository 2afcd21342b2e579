package com.gartenia.dotamatches.web;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gartenia.dotamatches.R;
import com.gartenia.dotamatches.data.Database;
import com.gartenia.dotamatches.data.Match;
import com.gartenia.dotamatches.data.NewsItem;
import com.gartenia.dotamatches.data.Ranking;
import com.gartenia.dotamatches.data.Stream;
import com.gartenia.dotamatches.data.Tournament;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the feed: one JSON document per list under the base URL in the "feed_url" preference
 * (R.string.feed_url by default). Each object's keys are the field names of its data class; a
 * missing key leaves the field's default. A feed that cannot be read is printed and gives an
 * empty result, and nothing is stored.
 */
public class WebRequest {

    private final Context context;

    private WebRequest(Context context) {
        this.context = context;
    }

    /**
     * The context only serves to read the feed_url setting, so it is not kept beyond the
     * returned object.
     */
    public static WebRequest getInstance(Context context) {
        return new WebRequest(context);
    }

    /**
     * Matches are stored with insertMatches(.., true), replacing the upcoming rows.
     */
    public ArrayList<Match> getMatchesUpcomingSynchronous() {
        return getMatches("matches_upcoming.json", true);
    }

    /**
     * Matches are stored with insertMatches(.., false), replacing the finished rows.
     */
    public ArrayList<Match> getMatchesRecentSynchronous() {
        return getMatches("matches_recent.json", false);
    }

    public ArrayList<Tournament> getTournamentsSynchronous(int page) {
        return getList("tournaments_" + page + ".json", Tournament.class);
    }

    public ArrayList<Stream> getStreamsSynchronous() {
        return getList("streams.json", Stream.class);
    }

    public ArrayList<Ranking> getRankingSynchronous() {
        return getList("rankings.json", Ranking.class);
    }

    /**
     * One document holds every news feed, keyed by name ("gg", "jd").
     */
    public HashMap<String, ArrayList<NewsItem>> getNewsSynchronous() {
        HashMap<String, ArrayList<NewsItem>> news = new HashMap<String, ArrayList<NewsItem>>();
        try {
            JSONObject feeds = new JSONObject(read("news.json"));
            for (Iterator<String> keys = feeds.keys(); keys.hasNext(); ) {
                String key = keys.next();
                news.put(key, parse(feeds.getJSONArray(key), NewsItem.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            news.clear();
        }
        return news;
    }

    private ArrayList<Match> getMatches(String document, boolean live) {
        try {
            ArrayList<Match> matches = parse(new JSONArray(read(document)), Match.class);
            Database.getInstance().insertMatches(matches, live);
            return matches;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Match>();
        }
    }

    private <T> ArrayList<T> getList(String document, Class<T> type) {
        try {
            return parse(new JSONArray(read(document)), type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    private String read(String document) throws Exception {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("feed_url", context.getString(R.string.feed_url));
        InputStream in = new URL(new URL(base), document).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static <T> ArrayList<T> parse(JSONArray array, Class<T> type) throws Exception {
        ArrayList<T> items = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            T item = type.newInstance();
            for (Field field : type.getFields()) {
                String name = field.getName();
                if (!object.has(name)) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(item, object.getInt(name));
                } else if (field.getType() == long.class) {
                    field.setLong(item, object.getLong(name));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(item, object.getBoolean(name));
                } else {
                    field.set(item, object.getString(name));
                }
            }
            items.add(item);
        }
        return items;
    }
}
