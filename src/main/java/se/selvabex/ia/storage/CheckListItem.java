/*
 * Holds one checklist question and the answer the user picks for it. It is built either from its
 * parts or from a server JSON object carrying question id, sort number, group and question text.
 * toJson sends back only the comment, the question id and an Ok flag derived from the answer.
 * compare orders items by number, and equals and hashCode cover all six fields.
 */
package se.selvabex.ia.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListItem {
	
	/**
	 * NOTSET is the starting answer and marks an item the user has not answered yet.
	 */
	public enum ChecklistAnswer { YES, NO, NA, NOTSET };
	
	public int questionId = 0;
	public int number = 0 ; // Used for sort order
	public String group = "";
	public String question = "";
	public String comment = null;
	public ChecklistAnswer answer = ChecklistAnswer.NOTSET;
	
	public CheckListItem(int questionID, int number, String group, String question) {
		this.questionId = questionID;
		this.number = number;
		this.group = group;
		this.question = question;
	}
	
	//Used when deserializing json
	public CheckListItem(JSONObject obj) {
		// Keys are read in order, and a JSONException stops at the first missing key; e.g. a
		// missing "QuestionGroup" leaves group and question at "". Comment and answer are never
		// read from JSON.
		try {
			this.questionId = obj.getInt("QuestionId");
			this.number = obj.getInt("No");
			this.group = obj.getString("QuestionGroup");
			this.question = obj.getString("Question");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJson() {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("Comment", comment);
			jsonObject.accumulate("QuestionId", questionId);
			// Ok is true for YES and false for NO, and null for both NA and NOTSET, so the
			// produced JSON does not tell those two apart.
			switch (answer) {
			case YES:
				jsonObject.accumulate("Ok", true);
				break;
				
			case NO:
				jsonObject.accumulate("Ok", false);	
				break;
				
			case NA:
				jsonObject.accumulate("Ok", null);
				break;
				
			default:
			    jsonObject.accumulate("Ok", null);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null instead of a partly filled object; Checklist.accumulateJson puts
			// that null straight into its array.
			jsonObject =  null;
		}
		return jsonObject;
	}


	
	@Override
	public String toString() {
		return "CheckListItem [questionId=" + questionId + ", number="
				+ number + ", group=" + group + ", question=" + question
				+ ", comment=" + comment + ", answer=" + answer + "]";
	}

	public int compare(CheckListItem o) { //order asc by number
		
		// Subtraction gives ascending order by number: 3 - 7 = -4 puts this item before one
		// numbered 7.
		return this.number - o.number;
	 }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same six fields that equals compares, so equal items get equal hash codes.
		result = prime * result + ((answer == null) ? 0 : answer.hashCode());
		result = prime * result + ((comment == null) ? 0 : comment.hashCode());
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		result = prime * result + number;
		result = prime * result + ((question == null) ? 0 : question.hashCode());
		result = prime * result + questionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CheckListItem other = (CheckListItem) obj;
		if (answer != other.answer)
			return false;
		if (comment == null) {
			if (other.comment != null)
				return false;
		} else if (!comment.equals(other.comment))
			return false;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		if (number != other.number)
			return false;
		if (question == null) {
			if (other.question != null)
				return false;
		} else if (!question.equals(other.question))
			return false;
		if (questionId != other.questionId)
			return false;
		return true;
	}

}
