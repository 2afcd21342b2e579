/*
 * Shows news items as rows with a title and an optional date, inflating a new row for each
 * position; setData swaps in a new list and triggers a redraw.
 */
package com.gartenia.dotamatches.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenia.dotamatches.R;
import com.gartenia.dotamatches.data.NewsItem;

import java.util.ArrayList;
import java.util.Date;

public class NewsAdapter extends BaseAdapter {
	private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
	private Context mContext;

	public NewsAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem news = newsItems.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.news_item, null, false);
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(news.title);
		TextView date = (TextView) rootView.findViewById(R.id.date);
		// news.date is in seconds, hence the multiply by 1000L, and toLocaleString formats it in
		// the device locale; a value of 0 means no date and hides the field.
		if (news.date != 0)
			date.setText(new Date(news.date * 1000L).toLocaleString());
		else
			date.setVisibility(View.GONE);
		return rootView;
	}

	public void setData(ArrayList<NewsItem> s) {
		// The list is kept by reference, so later changes to it by the caller show up on the next
		// redraw.
		newsItems = s;
		notifyDataSetChanged();
	}
}
