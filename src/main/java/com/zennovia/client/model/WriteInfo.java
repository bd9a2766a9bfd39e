/*
 * Groups a word card, a feeling and a notebook object in one holder. Each is set and read on its
 * own, and any part that is never set stays null.
 */
package com.zennovia.client.model;

public class WriteInfo extends BaseBean {
	private WordCardInfo wordcard;
	private FeelingInfo feeling;
	private NotebookInfo notebook;
	
	public WordCardInfo getWordcard() {
		return wordcard;
	}

	public void setWordcard(WordCardInfo wordcard) {
		this.wordcard = wordcard;
	}

	public FeelingInfo getFeeling() {
		return feeling;
	}

	public void setFeeling(FeelingInfo feeling) {
		this.feeling = feeling;
	}

	public NotebookInfo getNotebook() {
		return notebook;
	}

	public void setNotebook(NotebookInfo notebook) {
		this.notebook = notebook;
	}

}
