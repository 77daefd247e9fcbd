package com.drabeza.android.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Question;
import com.drabeza.android.data.QuestionText;
import com.drabeza.android.utility.NetworkUtilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsProvider extends AbstractProvider<Question, Integer> {
    /** API Endpoint */
    private static final String URL = "http://apps.examprovider.example/canalconcurso_v2/br/exams/data/%d.json";
    private static final String RIGHT = "Certa.";
    private static final String WRONG = "Errada.";

    /** Context for this provider */
    private Context _context;

    /** Reference to the Dababase class */
    private DBHelper _dbHelper;

    /** List of questions for this provider */
    private ArrayList<Question> _questionsList;
    
    /** True if the question is of right/wrong type only, false otherwise */
    private boolean _isRightWrong;
    
    private ArrayList<Answer> _answers;

    /**
     * Constructs a QuestionsProvider object, given the application context
     * 
     * @param context
     *            The application context
     */
    public QuestionsProvider(Context context, boolean isRightWrong) {
        this._context = context;
        this._isRightWrong = isRightWrong; 
    }

    /**
     * Saves a list of questions in the DB.
     * 
     * @param param
     *            The list of questions
     */
    @Override
    protected void putDB(ArrayList<Question> param) {
        _questionsList = param;
        new BackupQuestions().execute();
    }

    public ArrayList<Question> getFromDBOfCategory(int examId, String category) {
    	_dbHelper = DBHelper.getInstance(_context);
    	ArrayList<Question> questionsList = _dbHelper.getQuestions(String.valueOf(examId), category);
    	Hashtable<Integer, Question> questionsHashTable = new Hashtable<Integer, Question>();
        for (Question q : questionsList) {
            questionsHashTable.put(q.getId(), q);
        }
        ArrayList<Answer> answers = _dbHelper.getAnswers(String.valueOf(examId));
        for (Answer answer : answers) {
            int qId = answer.getQuestionIdentifier();
            Question q = questionsHashTable.get(qId);
            if (q != null) {                    
                q.addAnswerAndSetOrder(answer);
            }
        }      
    	return questionsList;
    }
    
    /**
     * Gets a list of questions from the DB.
     * 
     * @param param
     *            The exam id
     * @return The list of questions
     */
    @Override
    protected ArrayList<Question> getFromDB(Integer param) throws SQLiteException {
        _dbHelper = DBHelper.getInstance(_context);
        Hashtable<Integer, Question> questionsHashTable = new Hashtable<Integer, Question>();
        ArrayList<Question> questionsList = _dbHelper.getQuestions(String.valueOf(param));
        for (Question q : questionsList) {
            questionsHashTable.put(q.getId(), q);
        }
        ArrayList<Answer> answers = _dbHelper.getAnswers(String.valueOf(param));
        Log.v("questionsprovider", "fromdb - number of answers from exam with id " + param + ": " + answers.size());
        for (Answer answer : answers) {
            int qId = answer.getQuestionIdentifier();
            Question q = questionsHashTable.get(qId);
            q.addAnswerAndSetOrder(answer);
        }        
        return questionsList;
    }

    /**
     * Gets a list of questions from the API endpoint.
     * 
     * @param param
     *            The exam id
     * @return The list of questions
     * @throws APIRequestException 
     */
    @Override
    protected ArrayList<Question> getFromAPI(Integer param) throws APIRequestException {
        long t0 = System.currentTimeMillis();
        // create questions list
        ArrayList<Question> questionsList = new ArrayList<Question>();
        // create hashtables to retrieve object based in their ids
        Hashtable<Integer, Question> questionsHashTable = new Hashtable<Integer, Question>(); 
        Hashtable<Integer, QuestionText> questionsTexts = new Hashtable<Integer, QuestionText>();
        // initialize answers list
        _answers = new ArrayList<Answer>();
        // create default HttpClient & request object
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(String.format(URL, param));
        httpget.setHeader("Accept", "application/json"); // set json header
        httpget.addHeader("Accept-Encoding", "gzip"); // gzipped
        try { // execute request & get entity
            HttpResponse execute = httpclient.execute(httpget);
            HttpEntity entity = execute.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent(); // get content
                
                // check if server response is in the gzip format and if so, ungzip it               
                Header[] contentEncodingHeaders = execute.getHeaders("Content-Encoding");
                if (contentEncodingHeaders != null) {
                    for (Header h: contentEncodingHeaders) {                        
                        if (h.getValue().equalsIgnoreCase("gzip"))
                            instream = new GZIPInputStream(instream);                    
                    }
                }

                String result = NetworkUtilities.convertStreamToString(instream); // json result
                // parse json from result
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");

                JSONArray jsonQuestions = data.getJSONArray("questions");
                SQLiteDatabase db = new ExamsDBHelper(_context).getReadableDatabase();
                for (int i = 0; i < jsonQuestions.length(); i++) { // iterate questions from json and add to list
                    Question question = getQuestionFromJSON(jsonQuestions.getJSONObject(i));
                    Cursor questionCategoryIdCursor = db.rawQuery(
                            "SELECT cat_name, subcat_name FROM questioncategory_view WHERE sub_id = ?",
                            new String[] { String.valueOf(question.getSubCategoryId()) });                    
                    if (questionCategoryIdCursor.moveToFirst()) {                
                        question.setSubCategory(questionCategoryIdCursor.getString(1));
                        question.setMainCategory(questionCategoryIdCursor.getString(0));
                    } else {                     
                        Cursor questionCategoryNameCursor = db.rawQuery(
                                "SELECT name FROM questioncategory WHERE id = ? AND active = 1",
                                new String[] { String.valueOf(question.getSubCategoryId()) });
                        if (questionCategoryNameCursor.moveToFirst()) {                            
                            question.setMainCategory(questionCategoryNameCursor.getString(0));
                            question.setSubCategory(questionCategoryNameCursor.getString(0));
                        }
                        questionCategoryNameCursor.close();
                    }
                    questionCategoryIdCursor.close();                    
                    questionsList.add(question);
                    question.setExamId(param);
                    questionsHashTable.put(question.getId(), question);
                }
                
                // adds the answers either from json or creates them if its right/wrong type
                JSONArray jsonAnswersArray = data.getJSONArray("questionsOptions"); // json answers
                if (_isRightWrong) { // creates right wrong answers
                    for (int i = 0; i < jsonQuestions.length(); i++) {
                        Question question = questionsList.get(i);
                        Answer right = new Answer(0, question.getId(), RIGHT);
                        Answer wrong = new Answer(1, question.getId(), WRONG);
                        right.setExamId(param);
                        wrong.setExamId(param);
                        _answers.add(right);
                        _answers.add(wrong);
                        question.addAnswerAndSetOrder(right);
                        question.addAnswerAndSetOrder(wrong);
                    }
                } else { // otherwise, gets them from json
                    for (int i = 0; i < jsonAnswersArray.length(); i++) {
                        Answer answer = getAnswerFromJSON(jsonAnswersArray.getJSONObject(i));                        
                        answer.setExamId(param);
                        _answers.add(answer);
                        int questionId = answer.getQuestionIdentifier();
                        Question q = questionsHashTable.get(questionId);
                        q.addAnswerAndSetOrder(answer);
                    }
                }
                
                // adds texts from json
                JSONArray jsonTexts = data.getJSONArray("texts");                
                for (int i = 0; i < jsonTexts.length(); i++) {
                    QuestionText text = getTextFromJSON(jsonTexts.getJSONObject(i));
                    questionsTexts.put(text._id, text);
                }

                // gets questions-texts relation from json                
                JSONArray jsonTextsAssociators = data.getJSONArray("questionsTexts");
                for (int i = 0; i < jsonTextsAssociators.length(); i++) {
                    Pair<Integer, Integer> pair = getTextAssociatorPairFromJSON(jsonTextsAssociators.getJSONObject(i));
                    QuestionText auxText = questionsTexts.get(pair.second);
                    Question examQuestion = questionsHashTable.get(pair.first);
                    if (examQuestion != null) {
                        examQuestion.setAuxiliaryText(auxText._title, auxText._text);
                    }
                }

                instream.close(); // close stream

                boolean needsToCloseDatabase = false;
            
                // verify if current exam have a generic question section
                Cursor genericCursor = db.rawQuery(
                        "SELECT generic_question_id FROM exam WHERE id = ?",
                        new String[] { String.valueOf(param) });
                if (genericCursor.moveToFirst()) {
                    int genericExamId = genericCursor.getInt(0);
                    if (genericExamId != 0) {
                        needsToCloseDatabase = true;
                        db.close();
                        // load the generic question section
                        getGenericQuestions(questionsList, genericExamId, param);                        
                    }
                }
                genericCursor.close();
                if (!needsToCloseDatabase) db.close(); // close database after all reads
            }
        } catch (Exception e) {            
            e.printStackTrace();
            throw new APIRequestException();
        }
        long t1 = System.currentTimeMillis();
        return questionsList;
    }

    /**
     * Appends the questions of a generic question section to the given list.
     * 
     * @param questionsList
     * @param genericExamId
     * @param examId
     * @throws APIRequestException
     */
	private void getGenericQuestions(ArrayList<Question> questionsList,
                                  int genericExamId, int examId)
            throws APIRequestException {
        Hashtable<Integer, Question> questionsHashTable = new Hashtable<Integer, Question>();
        Hashtable<Integer, QuestionText> questionsTexts = new Hashtable<Integer, QuestionText>();
        // create default HttpClient & request object
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(String.format(URL, genericExamId));
        httpget.setHeader("Accept", "application/json"); // set json header
        httpget.addHeader("Accept-Encoding", "gzip"); // gzipped
        try { // execute request & get entity
            HttpResponse response = httpclient.execute(httpget);            
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent(); // get content
                
                // check if server response is in the gzip format and if so, ungzip it               
                Header[] contentEncodingHeaders = response.getHeaders("Content-Encoding");
                if (contentEncodingHeaders != null) {
                    for (Header h: contentEncodingHeaders) {                        
                        if (h.getValue().equalsIgnoreCase("gzip"))
                            instream = new GZIPInputStream(instream);                    
                    }
                }

                String result = NetworkUtilities.convertStreamToString(instream); // json result
                // parse json from result
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");

                // gets questions from json                
                JSONArray jsonGenericQuestions = data.getJSONArray("questions");
                SQLiteDatabase db = new ExamsDBHelper(_context).getReadableDatabase();
                for (int i = 0; i < jsonGenericQuestions.length(); i++) { // iterate questions from json and add to list
                    Question genericQuestion = getQuestionFromJSON(jsonGenericQuestions.getJSONObject(i));                    
                    Cursor genCatCursor = db.rawQuery(
                            "SELECT cat_name, subcat_name FROM questioncategory_view WHERE sub_id = ?",
                            new String[] { String.valueOf(genericQuestion.getSubCategoryId()) });
                    if (genCatCursor.moveToFirst()) {
                        genericQuestion.setSubCategory(genCatCursor.getString(1));
                        genericQuestion.setMainCategory(genCatCursor.getString(0));
                    } else {
                        Cursor altGenCatCursor = db.rawQuery(
                                "SELECT name FROM questioncategory WHERE id = ? AND active = 1",
                                new String[] { String.valueOf(genericQuestion.getSubCategoryId()) });
                        if (altGenCatCursor.moveToFirst()) {
                            genericQuestion.setSubCategory(altGenCatCursor.getString(0));
                            genericQuestion.setMainCategory(altGenCatCursor.getString(0));
                        }
                        altGenCatCursor.close();
                    }
                    genCatCursor.close();
                    questionsList.add(genericQuestion);
                    genericQuestion.setExamId(examId);
                    questionsHashTable.put(genericQuestion.getId(), genericQuestion);
                }
                
                // adds the answers either from json or creates them if its right/wrong type
                JSONArray jsonAnswersArray = data.getJSONArray("questionsOptions");
                if (_isRightWrong) { // creates right wrong answers
                    for (int i = questionsList.size() - jsonGenericQuestions.length(); i < questionsList.size(); i++) {
                        Question question = questionsList.get(i);
                        Answer right = new Answer(0, question.getId(), RIGHT);
                        Answer wrong = new Answer(1, question.getId(), WRONG);
                        right.setExamId(examId);
                        wrong.setExamId(examId);
                        _answers.add(right);
                        _answers.add(wrong);
                        // only add the right/wrong answers if the question doesn't have them yet
                        if (question.getAnswers().size() < 2) {
                            question.addAnswerAndSetOrder(right);
                            question.addAnswerAndSetOrder(wrong);
                        }
                    }
                } else { // otherwise, gets them from json 
                    for (int i = 0; i < jsonAnswersArray.length(); i++) {
                        Answer answer = getAnswerFromJSON(jsonAnswersArray.getJSONObject(i));
                        answer.setExamId(examId);
                        _answers.add(answer);
                        int questionId = answer.getQuestionIdentifier();
                        Question q = questionsHashTable.get(questionId);
                        q.addAnswerAndSetOrder(answer);
                    }
                }                

                // adds texts
                JSONArray jsonTexts = data.getJSONArray("texts");
                for (int i = 0; i < jsonTexts.length(); i++) {
                    QuestionText text = getTextFromJSON(jsonTexts.getJSONObject(i));
                    questionsTexts.put(text._id, text);
                }
                
                // gets questions-texts relation from json                
                JSONArray jsonTextsAssociators = data.getJSONArray("questionsTexts");
                for (int i = 0; i < jsonTextsAssociators.length(); i++) {
                    Pair<Integer, Integer> pair = getTextAssociatorPairFromJSON(jsonTextsAssociators.getJSONObject(i));
                    QuestionText auxText = questionsTexts.get(pair.second);
                    Question genQuestion = questionsHashTable.get(pair.first);
                    if (genQuestion != null) {
                        genQuestion.setAuxiliaryText(auxText._title, auxText._text);
                    }
                }

                instream.close();

                boolean needsToCloseDatabase = false;
                
                // verify if current exam have a generic question section
                Cursor genericCursor = db.rawQuery(
                        "SELECT generic_question_id FROM exam WHERE id = ?",
                        new String[] { String.valueOf(genericExamId) });
                if (genericCursor.moveToFirst()) {
                    int genericId = genericCursor.getInt(0);
                    if (genericId != 0) {
                        needsToCloseDatabase = true;
                        db.close(); // close database after all reads
                        getGenericQuestions(questionsList, genericId, examId);
                    }
                } 
                genericCursor.close();
                if (!needsToCloseDatabase) db.close(); // close database after all reads           
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new APIRequestException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new APIRequestException();
        }
    }
    
    /**
     * Gets a question from a JSONObject
     * 
     * @param obj
     *            The JSONObject with the question
     * @return The Question object parsed from json
     */
    private Question getQuestionFromJSON(JSONObject obj) throws NumberFormatException, JSONException {            
        Question question;
        try {
            question = new Question(obj.getInt("identifier"), obj.getInt("correctAnswer"),
                        obj.getString("question"), obj.getInt("order"), obj.getInt("questionCategoryId"),
                        obj.getInt("canceled"));
        } catch (JSONException e) {       
            int canceled;
            if (obj.getString("canceled").equals(""))
                canceled = 0;
            else 
                canceled = Integer.parseInt(obj.getString("canceled"));
            question = new Question(obj.getInt("identifier"), obj.getInt("correctAnswer"),
                    obj.getString("question"), obj.getInt("order"), obj.getInt("questionCategoryId"),
                    canceled);
            e.printStackTrace();
        }        
        return question;
    }

    /**
     * Gets an answer from a json object
     * 
     * @param obj
     *            The object with the answer
     * @return The Answer object parsed from json
     * @throws JSONException 
     */
    private Answer getAnswerFromJSON(JSONObject obj) throws JSONException {
        return new Answer(obj.getInt("identifier"), obj.getInt("examQuestionId"), obj
                .getString("questionOption"));
    }
    
    /**
     * Gets a text from a json object
     * 
     * @param obj
     *            The object with the text
     * @return The text object parsed from json
     * @throws JSONException 
     */
    private QuestionText getTextFromJSON(JSONObject obj) throws JSONException {
        return new QuestionText(obj.getInt("identifier"), obj
                .getString("title"),obj.getString("text"));
    }
    
    /**
     * Gets a text associator pair (question and text id) from a json object
     * 
     * @param obj
     *            The object with the text associator pair
     * @return The text associator pair (question and text id) object parsed from json
     * @throws JSONException 
     */
    private Pair<Integer, Integer> getTextAssociatorPairFromJSON(JSONObject obj) throws JSONException {
        return new Pair<Integer, Integer>(obj.getInt("examQuestionId"), obj
                .getInt("examTextId"));
    }

    /**
     * AsyncTask to backup questions and answers.
     */
    private class BackupQuestions extends AsyncTask<Void, Void, Void> {
        ArrayList<Question> questionsToSave = _questionsList;
        ArrayList<Answer> answersToSave = _answers;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                _dbHelper.addExamQuestions(questionsToSave);
                if (answersToSave != null) {
                    _dbHelper.addExamAnswers(answersToSave);
                }
            } catch (SQLiteConstraintException e) {
                // insert duplicate
            }
            return null;
        }
    }
}
