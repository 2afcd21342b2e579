/*
 * Shows tournaments as rows with an image, a name, an optional prize pool, an optional date and a
 * description. Optional fields with no value are hidden rather than left blank. Row builds and
 * data changes are printed to standard output, which shows how often the list redraws.
 */
package com.gartenia.dotamatches.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.gartenia.dotamatches.R;
import com.gartenia.dotamatches.data.Tournament;

import java.util.ArrayList;

public class TournamentAdapter extends BaseAdapter {
	private ArrayList<Tournament> tournaments = new ArrayList<Tournament>();
	private Context mContext;

	public TournamentAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return tournaments.size();
	}

	@Override
	public Object getItem(int position) {
		return tournaments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Prints once per row build, so scrolling or any notifyDataSetChanged produces one line
		// for each visible position.
		System.out.println("Building view: " + position);
		Tournament tournament = tournaments.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.tournament_item, null, false);
		ImageView iv = (ImageView) rootView.findViewById(R.id.image);
		UrlImageViewHelper.setUrlDrawable(iv, tournament.image);
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(tournament.name);
		TextView prizepool = (TextView) rootView.findViewById(R.id.prizepool);
		// A null or empty prizepool hides the line; otherwise the value is shown after the
		// "Prizepool: " prefix.
		if (tournament.prizepool != null && tournament.prizepool.length() > 0)
			prizepool.setText("Prizepool: " + tournament.prizepool);
		else
			prizepool.setVisibility(View.GONE);
		TextView date = (TextView) rootView.findViewById(R.id.date);
		// The same rule applies to the date, which is already a string and is shown exactly as
		// stored.
		if (tournament.date != null && tournament.date.length() > 0)
			date.setText("Date: " + tournament.date);
		else
			date.setVisibility(View.GONE);
		TextView desc = (TextView) rootView.findViewById(R.id.description);
		desc.setText(tournament.description);
		return rootView;
	}

	public void setData(ArrayList<Tournament> s) {
		// s.size() runs before the assignment, so s must not be null when this is called.
		System.out.println("Setting data to " + s.size());
		tournaments = s;
		notifyDataSetChanged();
	}
}
