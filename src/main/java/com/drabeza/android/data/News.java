package com.drabeza.android.data;

/**
 * One item of the news feed: its title, the page it links to, its id and publish date.
 */
public class News {

	private String title;
	private String url;
	private String id;
	private String publishDate;

	public News(){}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
