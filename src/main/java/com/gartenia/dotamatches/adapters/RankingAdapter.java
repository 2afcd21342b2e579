/*
 * Renders a ranked list of teams, each row showing its place, a remotely loaded image, a rank
 * value, the team name and stats. Places come from list position, so the order of the list passed
 * to setData is the displayed ranking.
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
import com.gartenia.dotamatches.data.Ranking;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
	private ArrayList<Ranking> rankings = new ArrayList<Ranking>();
	private Context mContext;

	public RankingAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return rankings.size();
	}

	@Override
	public Object getItem(int position) {
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Ranking ranking = rankings.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.ranking_item, null, false);
		TextView title = (TextView) rootView.findViewById(R.id.rank);
		// Positions start at zero, so the first item is labelled "1.".
		title.setText((position + 1) + ".");
		ImageView iv = (ImageView) rootView.findViewById(R.id.image);
		// UrlImageViewHelper loads the image from the URL in ranking.image and sets it on the view
		// once it is available.
		UrlImageViewHelper.setUrlDrawable(iv, ranking.image);
		TextView score = (TextView) rootView.findViewById(R.id.score);
		// The score view shows ranking.rank, which is separate from the place number derived from
		// position above.
		score.setText(ranking.rank);
		TextView team = (TextView) rootView.findViewById(R.id.team);
		team.setText(ranking.team);
		TextView stats = (TextView) rootView.findViewById(R.id.stats);
		stats.setText(ranking.stats);
		return rootView;
	}

	public void setData(ArrayList<Ranking> s) {
		// Replacing the list renumbers every row, because places are derived from position rather
		// than stored.
		rankings = s;
		notifyDataSetChanged();
	}
}
