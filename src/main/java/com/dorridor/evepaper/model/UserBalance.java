/*
 * Holds a user's balance and points total, both as strings.
 */
package com.dorridor.evepaper.model;

public class UserBalance {
	public String user_balance;	
	public String user_integral;
}
