/*
 * Holds one appointment listing: title, place name and distance, organization, join state and
 * count, join notice and id, plus image URLs and a class label with r, g, b, alpha and a name.
 */
package com.dorridor.evepaper.model;

import java.util.List;

public class About {
	public String appointment_position_name;
	public String position_distance;
	public String organization_name;
	public String is_join;
	public String appointment_title;
	public String joiner_sum;
	public String appointment_join_notice;
	public String appointment_id;
	public List<Images> images;
	public Class_infomation class_infomation;
	public class Images{
		public String image_url;
	}
	public class Class_infomation{
		public int r;
		public int g;
		public int b;
		public float alpha;
		public String name;
	}
}
