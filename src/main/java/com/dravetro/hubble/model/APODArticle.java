/*
 * Holds an APOD article's title and id behind plain getters and setters.
 */
package com.dravetro.hubble.model;

public class APODArticle {

	private String title;
	private String articleId;
	
	
	public String getAPODTitle() {
		return title;
	}
	
	public void setAPODTitle(String title) {
		this.title = title;
	}
	
	public String getAPODId() {
		return articleId;
	}
	
	public void setAPODId(String articleId) {
		this.articleId = articleId;
	}
}
