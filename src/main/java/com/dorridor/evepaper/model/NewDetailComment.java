/*
 * Holds one reply to a news article, with its author, text, time and praise data.
 */
package com.dorridor.evepaper.model;

public class NewDetailComment {
	public String news_reply_id;
	public String reply_text;
	public String user_headpic_url;
	public String reply_datetime;
	public String praise_sum;
	public String is_praise;
	public String user_nickname;
	public String reply_user_id;
	/**
	 * This field is not transient, so Gson includes it in any JSON made from this object.
	 */
	public boolean is_Readly = true;// 可点赞
}
