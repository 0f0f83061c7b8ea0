/*
 * Holds one appointment's detail: the listing's fields without the class label, plus a head image
 * URL, and its image URLs.
 */
package com.dorridor.evepaper.model;

import java.util.List;

public class AboutDetail {
	public String head_image;
	public String appointment_position_name;
	public String organization_name;
	public String is_join;
	public String appointment_title;
	public String joiner_sum;
	public String position_distance;
	public String appointment_join_notice;
	public String appointment_id;
	public List<Image> images;
	public class Image{
		public String image_url;
	}
}
