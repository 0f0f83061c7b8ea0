/*
 * Holds one question: asker details, text, reward, send time, answer count, flags, solve state,
 * class name and images. MySendQuestionFragment caches each one as gson JSON and rebuilds it from
 * there, so renaming a field changes the cached format.
 */
package com.dorridor.evepaper.model;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {
	public String question_id;
	public String user_id;
	public int user_sex;
	public String question_text;
	public String reward_sum;
	public String question_send_time;
	public String user_nickname;
	public String answer_count;
	public boolean has_images;
	public List<Question_images> question_images;
	public String is_reward;
	public boolean is_answered;
	public String user_headpic_url;
	public boolean is_favorite;
	public int is_solve;
	public String class_name;

	/**
	 * This is Serializable as well, since the image list is part of a serialized Question.
	 */
	public class Question_images implements Serializable {
		public String id;
		public String image_url;

	}
}
