/*
 * Declares one content update that takes lesson JSON, name, intro, container and script tag
 * strings and returns a boolean.
 */
package com.drabeza.android.interfaces;

public interface ILessonsFragment {

	public boolean updateContent(String jsonString, String lessonName, String lessonIntro, String container, String scriptTag);

}
