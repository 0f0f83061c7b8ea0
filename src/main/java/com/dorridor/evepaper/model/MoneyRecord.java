/*
 * Holds one money record with amount, type, text, two times, solve state and a user id.
 */
package com.dorridor.evepaper.model;

import java.io.Serializable;

public class MoneyRecord implements Serializable {
	/**
	 * A fixed version id keeps serialized records readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	public String amount;
	public String head_img;
	public String record_datetime;
	public String record_text;
	public String record_type;
	public String record_create_datetime;
	public String solve_states;
	public String message_user_id;
}
