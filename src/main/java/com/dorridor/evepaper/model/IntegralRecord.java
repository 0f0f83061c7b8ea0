/*
 * Holds one points record, which is Serializable: amount, type, text, time and an image URL.
 */
package com.dorridor.evepaper.model;

import java.io.Serializable;

public class IntegralRecord implements Serializable{
	public String amount;
	public String head_img;
	public String record_datetime;
	public String record_text;
	public String record_type;

}
