/*
 * Holds a user profile: avatar, nickname, sex, age, area, phone, and a bound flag and nickname for
 * each of three linked accounts.
 */
package com.dorridor.evepaper.model;

public class User {
	public String user_headpic_url;
	public String user_nickname;
	public String user_sex;
	public String user_age;
	public String area_name;
	public String user_phone;
	public String is_bind_weixin;
	public String is_bind_qq;
	public String is_bind_weibo;
	public String weixin_nickname;
	public String qq_nickname;
	public String weibo_nickname;
}
