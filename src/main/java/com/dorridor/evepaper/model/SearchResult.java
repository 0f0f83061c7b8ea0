/*
 * Holds one search hit: news id, text and time.
 */
package com.dorridor.evepaper.model;

public class SearchResult {

	public String news_text;
	public String news_id;
	public String time;
}
