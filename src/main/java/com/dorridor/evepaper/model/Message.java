/*
 * Holds one message entry: sender, type, text, send time, source id, notice count and image.
 */
package com.dorridor.evepaper.model;

public class Message {
	public String message_form;
	public String send_datetime;
	public String message_text;
	public String message_type;
	public String original_id;
	public String notice_sum;
	public String head_img;
}
