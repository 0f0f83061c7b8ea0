/*
 * Pairs an area id with its area name.
 */
package com.dorridor.evepaper.model;

public class Address {
	public String area_name;
	public String id;
}
