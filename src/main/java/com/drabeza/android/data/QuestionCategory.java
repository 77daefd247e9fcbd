/*
 * Plain holder for a category name and two counters, right and count, which callers read and
 * update directly.
 */
package com.drabeza.android.data;

public class QuestionCategory {
	public String name;
	public int right;
	public int count;
}
