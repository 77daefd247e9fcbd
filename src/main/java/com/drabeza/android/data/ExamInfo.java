/*
 * Holds descriptive data about one exam, such as year, phase, level, organizer and question count,
 * and is Serializable so it can be passed whole. The constructor stores its arguments as given,
 * except the level, which setLevel maps to one of four fixed labels, and the type, which only
 * isRightWrongType reads.
 */
package com.drabeza.android.data;

import java.io.Serializable;

public class ExamInfo implements Serializable {
    private int             _id;
    private int             _year;
    private String          _phase;
    private int             _questionsNumber;
    private String          _position;
    private String          _category;
    private String          _area;
    private String          _level;
    private String          _expertise;
    private String          _organizer;
    /**
     * Declared as Object but assigned only the String type argument, and compared through equals.
     */
    private Object             _type;

    /**
     * Fallback label for any level whose first letter is not a lowercase f, m or s.
     */
    private static final String LEVEL_N = "0";
    private static final String LEVEL_F = "Fundamental";
    private static final String LEVEL_M = "Médio";
    private static final String LEVEL_S = "Superior";

	private static final long serialVersionUID = 1L;

    public ExamInfo( int Id, int year, String phase, String type, int questionsNumber,
                     String level, String position, String category, String area,
                     String expertise, String organizer) {

        _id = Id;
        _year = year;
        _phase = phase;
        _questionsNumber = questionsNumber;
        // The level goes through setLevel, not straight into the field, so the stored value is one
        // of the LEVEL_ constants.
        this.setLevel(level);
        _position = position;
        _category = category;
        _area = area;
        _expertise = expertise;
        _organizer = organizer;
        _type = type;

    }

    private void setLevel( String level ) {
        // Only the first character is checked, and the match is case-sensitive: "médio" becomes
        // "Médio", but "Médio" falls to the default "0". An empty string throws
        // StringIndexOutOfBoundsException and null throws NullPointerException.
        switch( level.charAt(0) ) {
            case 'f':
                _level = LEVEL_F;
                break;
            case 'm':
                _level = LEVEL_M;
                break;
            case 's':
                _level = LEVEL_S;
                break;
            default:
                _level = LEVEL_N;
        }
    }

    public String getLevel() {
        return _level;
    }

    public int getYear() {
        return _year;
    }

    public void setYear( int year ) {
        _year = year;
    }


    public int getId() {
        return _id;
    }

    public void setId( int id ) {
        _id = id;
    }


    public String getOrganizer() {
        return _organizer;
    }

    public void setOrganizer( String organizer ) {
        _organizer = organizer;
    }


    public String getArea() {
        return _area;
    }

    public void setArea( String area ) {
        _area = area;
    }


    public String getPosition() {
        return _position;
    }

    public void setPosition( String position ) {
        _position = position;
    }


    public String getPhase() {
        return _phase;
    }

    public void setPhase( String phase ) {
        _phase = phase;
    }


    public int getQuestionsNumber() {
        return _questionsNumber;
    }

    public void setQuestionsNumber( int questionsNumber ) {
        _questionsNumber = questionsNumber;
    }




    public String getCategory() {
        return _category;
    }

    public void setCategory( String category ) {
        _category = category;
    }


    public String getExpertise() {
        return _expertise;
    }

    public void setExpertise( String expertise ) {
        _expertise = expertise;
    }

	public boolean isRightWrongType() {
		// The null check comes first, so a missing type returns false; the match is exact, so "A"
		// does not count.
		return _type != null && _type.equals("a");
	}
}
