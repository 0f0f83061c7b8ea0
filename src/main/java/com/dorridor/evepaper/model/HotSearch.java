/*
 * Holds one search keyword in key_name.
 */
package com.dorridor.evepaper.model;

public class HotSearch {
	public String key_name;
}
