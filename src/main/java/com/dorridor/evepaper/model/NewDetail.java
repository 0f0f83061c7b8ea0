/*
 * Holds one news article: title, time, source name, text, title image and view count.
 */
package com.dorridor.evepaper.model;

public class NewDetail {
	public String news_title;
	public String news_datetime;
	public String news_from_name;
	public String news_text;
	public String news_title_image_url;
	public String look_sum;
}
