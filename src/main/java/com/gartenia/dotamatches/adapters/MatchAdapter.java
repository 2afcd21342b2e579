/*
 * Builds list rows for matches in one of two modes, chosen by the public isLive flag. Upcoming
 * mode shows a start time or "LIVE!" with a countdown, and results mode hides the score behind a
 * spoiler button. setData replaces the list and sizes three parallel per-position arrays, and
 * getView fills them as rows are built. setUntillTime recomputes a countdown string from a stored
 * start time. Tournament names come from the match itself, then from a Database lookup, then from
 * a name built out of the tournament ID.
 */
package com.gartenia.dotamatches.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenia.dotamatches.R;
import com.gartenia.dotamatches.data.Database;
import com.gartenia.dotamatches.data.Match;
import com.gartenia.dotamatches.data.Tournament;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.widget.Button;

public class MatchAdapter extends BaseAdapter {
	private ArrayList<Match> matches = new ArrayList<Match>();
	private Context mContext;
	/**
	 * Selects the mode and is read on every getView call, so a change takes effect on the next
	 * redraw.
	 */
	public boolean isLive = true;
	/**
	 * These three arrays are indexed by list position and are only allocated by setData with a
	 * non-null list, so setData must run before getView.
	 */
	public Long[] timestamps;
	public TextView[] textviews;
	public Boolean[] scoreShown;

	public MatchAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return matches == null ? 0 : matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Truncates both the given time and the current time to local midnight and compares them, so
	 * equal means the same calendar day in the default time zone.
	 */
	public static boolean isDateToday(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date startDate = calendar.getTime();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();
		return ((startDate.compareTo(today) == 0));
	}

	public static boolean isDateTomorrow(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Moving the given day back by one makes it equal to today exactly when it was tomorrow.
		calendar.add(Calendar.DATE, -1);
		Date startDate = calendar.getTime();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();
		return ((startDate.compareTo(today) == 0));
	}

	public static boolean isDateYesterday(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Moving the given day forward by one makes it equal to today exactly when it was
		// yesterday.
		calendar.add(Calendar.DATE, 1);
		Date startDate = calendar.getTime();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();
		return ((startDate.compareTo(today) == 0));
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Match match = matches.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so the arrays below always receive the newest
		// views for each position.
		View rootView = inflater.inflate(R.layout.match_item, null, false);
		final TextView date = (TextView) rootView.findViewById(R.id.timestamp);
		// round down to five minutes
		long time = (match.date / 300000L) * 300000L;
		String theDate = "";
		if (isDateToday(time)) {
			theDate = "Today ";
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			theDate += formatter.format(new Date(time));
		} else if (isDateTomorrow(time)) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			theDate = "Tomorrow ";
			theDate += formatter.format(new Date(time));
		} else if (isDateYesterday(time)) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			theDate = "Yesterday ";
			theDate += formatter.format(new Date(time));
		} else if (time > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd MMMM, yyyy HH:mm");
			theDate = formatter.format(new Date(time));
		} else {
			theDate = "Unknown Time";
		}

		// A match counts as live once its start time has passed or its own isLive flag is set, but
		// only in live mode.
		if (isLive
				&& (match.date <= System.currentTimeMillis() || match.isLive))
			date.setText("LIVE!");
		else
			date.setText(theDate);
		final TextView untill = (TextView) rootView
				.findViewById(R.id.timeuntil);
		if (isLive) {
			// Stores this row's countdown view and start time so setUntillTime can later be
			// applied to this position.
			textviews[position] = untill;
			timestamps[position] = match.date;
			if (System.currentTimeMillis() >= match.date)
				untill.setVisibility(View.GONE);
			setUntillTime(untill, match.date);
		} else {
			// In results mode the countdown view shows the formatted start time, and the date view
			// is reused to show the score.
			untill.setText(date.getText());
			date.setVisibility(View.VISIBLE);
			// scoreShown keeps a reveal across rebuilds, so a row whose spoiler was clicked comes
			// back with the score visible and the button hidden.
			if (!scoreShown[position])
				date.setVisibility(View.GONE);
			Button b = (Button) rootView.findViewById(R.id.spoiler);
			b.setVisibility(View.GONE);
			if (!scoreShown[position])
				b.setVisibility(View.VISIBLE);
			date.setText(match.score1 + " - " + match.score2);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					date.setVisibility(View.VISIBLE);
					// Records the reveal for this position; the captured date view belongs to this
					// row only.
					scoreShown[position] = true;
				}
			});
		}

		final TextView tournament = (TextView) rootView
				.findViewById(R.id.tournament);
		if (match.tourneyName != null)
			tournament.setText(match.tourneyName);
		else {
			// Database needs a context set before getInstance is called.
			Database.setContext(mContext);
			Tournament t = Database.getInstance().getTournament(match.tourneyID);
			if (t != null && t.name != null && t.name.length() > 0)
				tournament.setText(t.name);
			else if (match.tourneyID != null) {
				// Drops the first dash-separated part and capitalises the rest, so
				// "x-the-international" gives "The International " with a trailing space.
				String[] parts = match.tourneyID.split("-");
				String tourneyName = "";
				for (int i = 1; i < parts.length; i++)
					tourneyName += Character.toUpperCase(parts[i].charAt(0))
							+ parts[i].substring(1) + " ";
				tournament.setText(tourneyName);
			}
		}
		final TextView text1 = (TextView) rootView.findViewById(R.id.team1);
		text1.setText(match.team1);
		final TextView text2 = (TextView) rootView.findViewById(R.id.team2);
		text2.setText(match.team2);
		return rootView;
	}

	/**
	 * A null view is ignored, since a position's slot stays null until its row has been built.
	 */
	public void setUntillTime(TextView tv, long timestamp) {
		if (tv != null) {
			// Once the start time passes on a visible view, it hides the view and calls
			// notifyDataSetChanged so rows rebuild and can switch to "LIVE!".
			if (System.currentTimeMillis() >= timestamp
					&& tv.getVisibility() == View.VISIBLE) {
				tv.setVisibility(View.GONE);
				notifyDataSetChanged();
			} else {
				long difference = timestamp - System.currentTimeMillis();
				String date = "";
				// Takes off whole days, hours and minutes using strict greater-than tests, then
				// seconds. For example, 90061000 ms gives "1d 1h 1m 1s ", while exactly 86400000
				// ms gives "24h 0s ".
				if (difference > 24 * 60 * 60 * 1000) {
					date += (difference / (24 * 60 * 60 * 1000)) + "d ";
					difference -= (difference / (24 * 60 * 60 * 1000))
							* (24 * 60 * 60 * 1000);
				}
				if (difference > 60 * 60 * 1000) {
					date += (difference / (60 * 60 * 1000)) + "h ";
					difference -= (difference / (60 * 60 * 1000))
							* (60 * 60 * 1000);
				}
				if (difference > 60 * 1000) {
					date += (difference / (60 * 1000)) + "m ";
					difference -= (difference / (60 * 1000)) * (60 * 1000);
				}
				date += (difference / (1000)) + "s ";
				difference -= (difference / (1000)) * (1000);
				tv.setText(date);
			}
		}
	}

	/**
	 * Allocates new per-position arrays with every score hidden; a null list skips the allocation,
	 * leaves the old arrays in place and shows no rows.
	 */
	public void setData(ArrayList<Match> m) {
		matches = m;
		if (m != null) {
			timestamps = new Long[matches.size()];
			textviews = new TextView[matches.size()];
			scoreShown = new Boolean[matches.size()];
			for (int i = 0; i < matches.size(); i++)
				scoreShown[i] = false;
		}
		notifyDataSetChanged();
	}
}
