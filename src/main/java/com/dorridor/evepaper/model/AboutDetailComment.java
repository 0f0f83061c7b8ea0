/*
 * Holds one reply to an appointment: id, text, author nickname and avatar, time, and praise count
 * and state.
 */
package com.dorridor.evepaper.model;

public class AboutDetailComment {
	public String appointment_reply_id;
	public String reply_text;
	public String user_headpic_url;
	public String reply_datetime;
	public String praise_sum;
	public String is_praise;
	public String user_nickname;
	public transient boolean is_Readly = true;// 可点赞，不存入缓存
}
