/*
 * Builds rows for streams, each with a name, a description, a viewer count and a thumbnail loaded
 * from a URL. A new row is inflated per position from the current list, and setData swaps the list
 * and triggers a redraw.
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
import com.gartenia.dotamatches.data.Stream;

import java.util.ArrayList;

public class StreamAdapter extends BaseAdapter {
	private ArrayList<Stream> streams = new ArrayList<Stream>();
	private Context mContext;

	public StreamAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return streams.size();
	}

	@Override
	public Object getItem(int position) {
		return streams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Stream stream = streams.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.stream_item, null, false);
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(stream.name);
		TextView description = (TextView) rootView
				.findViewById(R.id.description);
		// Turns HTML line breaks into newlines for plain-text display; only the exact lowercase
		// "<br>" is replaced, and description must not be null.
		description.setText(stream.description.replace("<br>", "\n"));
		TextView viewers = (TextView) rootView.findViewById(R.id.viewers);
		// The count is shown without digit grouping, so 1500 is shown as "1500 viewers".
		viewers.setText(String.valueOf(stream.viewers) + " viewers");
		ImageView iv = (ImageView) rootView.findViewById(R.id.image);
		// The thumbnail is fetched from the URL in stream.image and set on the view once it has
		// loaded.
		UrlImageViewHelper.setUrlDrawable(iv, stream.image);
		return rootView;
	}

	public void setData(ArrayList<Stream> s) {
		// The list is held by reference and replaces the old one in full.
		streams = s;
		notifyDataSetChanged();
	}
}
