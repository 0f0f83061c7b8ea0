/*
 * Groups the news feed into a top list and five lists of ordinary entries. Top entries may carry a
 * direct URL flagged by is_direct, while NewInfo holds title, intro, image and view count.
 */
package com.dorridor.evepaper.model;

import java.util.List;

public class New {
	public List<TopNewInfo> top_news;
	public List<NewInfo> topic_news;
	public List<NewInfo> hot_news;
	public List<NewInfo> living_news;
	public List<NewInfo> deepread_news;
	public List<NewInfo> wuhan_news;
	
	public class TopNewInfo{
		public boolean is_direct;
		public String direct_url;
		public String news_id;
		public String news_title;
		public String news_title_image_url;
	}
	
	public class NewInfo{
		public String news_id;
		public String news_title;
		public String news_introduce;
		public String news_title_image_url;
		public String look_sum;
	}
}
