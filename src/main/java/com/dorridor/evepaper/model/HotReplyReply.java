/*
 * Holds one nested reply: ids, time, text and level, plus a user id and nickname for a left and a
 * right sender and the left sender's avatar.
 */
package com.dorridor.evepaper.model;

public class HotReplyReply {
	public String from_broke_news_reply_id;
	public String inner_reply_id;
	public String reply_time;
	public String right_sender_nickname;
	public String right_sender_userid;
	public String left_sender_userid;
	public String left_sender_nickname;
	public String reply_text;
	public String left_sender_head_image_url;
	public String now_level;
}
