/*
 * Holds one answer to a question: author, text, time, praise count and state, and a best-answer
 * flag. is_Readly starts as true.
 */
package com.dorridor.evepaper.model;

public class QuestionReplys {
	public String answer_id;
	public String answer_text;
	public String answer_user_id;
	public String answer_headpic;
	public String answer_datetime;
	public String  praise_count;
	public String answer_nickname;
	public boolean is_praise;
	public boolean is_best_answer;
	public boolean is_Readly = true;
}
