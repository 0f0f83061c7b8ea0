/*
 * Holds one tip post: id and text, author details, views, send time, favourite and hot flags, and
 * its images.
 */
package com.dorridor.evepaper.model;

import java.io.Serializable;
import java.util.List;

public class Hot implements Serializable {
	public String broke_news_id;
	public String broke_news_text;
	public String has_images;
	public int user_sex;
	public String user_id;
	public String user_nickname;
	public boolean is_favorite;
	public String views;
	public String send_datetime;
	public String user_headpic_url;
	public String is_hot;
	public List<News_images> news_images;
	/**
	 * This is Serializable too, since serializing a Hot also writes each entry of news_images.
	 */
	public class News_images implements Serializable{
		public String id;
		public String pic_url;
	}
	
}
