/*
 * Shows search hits as rows of news text and time.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.text.Html;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.model.SearchResult;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

public class SearchResultAdapter extends CommonAdapter<SearchResult>{

	public SearchResultAdapter(Context context, List<SearchResult> datas) {
		super(context, datas, R.layout.searchresultitem);
	}

	@Override
	public void convert(ViewHolder holder, SearchResult t) {
		// news_text may carry HTML markup, so Html.fromHtml turns it into styled text instead of
		// showing the tags.
		holder.getTextView(R.id.text).setText(Html.fromHtml(t.news_text));
		holder.setText(R.id.time, t.time);
	}

}
