/*
 * Pairs a class id with its class name.
 */
package com.dorridor.evepaper.model;

public class Classify {
	public String id;
	public String class_name;
}
