/*
 * Pairs one top-level reply, with its author, praise count and flags, with the list of nested
 * replies beneath it.
 */
package com.dorridor.evepaper.model;

import java.util.List;

public class HotReplys {
	public HotReply hotReply;
	public List<HotReplyReply> hotReplysReply;
	public class HotReply{
		public String reply_id;
		public String reply_text;
		public String reply_datetime;
		public String reply_user_id;
		public String user_nickname;
		public String user_headpic_url;
		public String praise_num;
		public boolean has_reply;
		public boolean is_Readly;
		public boolean is_praise;
	}
}
