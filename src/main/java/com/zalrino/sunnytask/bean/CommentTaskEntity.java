/*
 * Serializable holder for one evaluation: its text, a list of ratingBean entries, a list of
 * Question objects and an edition id, with plain getters and setters that store and return the
 * same references.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentTaskEntity implements Serializable {
	private String EvaluateContent;
	private ArrayList<ratingBean> EvaList;
	private ArrayList<Question> QueList;
	private String EditionId;
	
	public String getEvaluateContent() {
		return EvaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		EvaluateContent = evaluateContent;
	}

	public ArrayList<ratingBean> getEvaList() {
		return EvaList;
	}

	public void setEvaList(ArrayList<ratingBean> evaList) {
		EvaList = evaList;
	}

	public ArrayList<Question> getQueList() {
		return QueList;
	}

	public void setQueList(ArrayList<Question> queList) {
		QueList = queList;
	}

	public String getEditionId() {
		return EditionId;
	}

	public void setEditionId(String editionId) {
		EditionId = editionId;
	}
}
