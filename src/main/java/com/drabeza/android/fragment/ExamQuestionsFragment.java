/*
 * Renders one exam question as a pager page: its numbered HTML text, an optional collapsible
 * auxiliary text, lettered answer rows, and previous/next buttons that move the shared ViewPager.
 * The page owner must call setQuestion, setNumberOfQuestions and setPager before the view is built
 * or used, and may register an AnswerListener. Tapping an answer marks it, stores the answer id in
 * the Question, notifies the listener, logs a Flurry event, and then checks whether the exam can
 * be finished. Both the answer tap and a next tap on the last page lead to didReachEnd, which asks
 * ExamActivity whether to offer finishing. The instance is retained across configuration changes,
 * so its fields outlive the view.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.ExamActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Question;
import com.drabeza.android.interfaces.AnswerListener;
import com.drabeza.android.interfaces.IAnswer;
import com.drabeza.android.utility.NetworkUtilities;
import com.drabeza.android.utility.URLImageParser;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamQuestionsFragment extends Fragment implements OnClickListener, IAnswer {
	
	private View _view;
	private ViewPager _examPager;
	private Question _question;
	/**
	 * Total number of questions, used for the "NN de NN" label and to decide whether next moves on
	 * or ends.
	 */
	private int _size;
	/**
	 * 1-based position of this question in the exam; the pager's pages are 0-based.
	 */
	private int _questionNumber;
	private ImageButton _previousButton;
	private ImageButton _nextButton;
	private RobotoLightTextView _hintClickableSpanText;
	private RobotoLightTextView _hint_text;
	/**
	 * True while the auxiliary text is collapsed; onClick flips it each time the hint or the text
	 * is tapped.
	 */
	private boolean _hasHintTextHidden = true;
	private ArrayList<Question> _examQuestionList = new ArrayList<Question>();
	private AnswerListener _answerListener;
	private LinearLayout answersLinearLayout;
	private LinearLayout examControls;
	private RelativeLayout rotateDeviceLayout;
	private ImageView closeRotateBannerIcon;
	
	public ExamQuestionsFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A retained fragment is kept across configuration changes, so the question and chosen
	    // answer stay set while only the view is rebuilt.
	    setRetainInstance(true);
	    }
	    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_exam_questions_fragment, container, false);
		setRetainInstance(true);
		_hintClickableSpanText = (RobotoLightTextView) _view.findViewById(R.id.hint);
	    _hint_text = (RobotoLightTextView) _view.findViewById(R.id.hint_text); 
		answersLinearLayout = (LinearLayout)_view.findViewById(R.id.answers);
		examControls = (LinearLayout)_view.findViewById(R.id.controls);
		rotateDeviceLayout = (RelativeLayout)_view.findViewById(R.id.rotate_device);
		closeRotateBannerIcon = (ImageView)_view.findViewById(R.id.close_banner);
		if(savedInstanceState != null){
			savedInstanceState.getInt("questionNumber");
			Log.i("examquestionsfragment flow", "saved instance is not null:" + savedInstanceState.toString() + " "+ _examQuestionList.size() + " questions " );
		}
		
		if(!getResources().getBoolean(R.bool.landscape)) {
			closeRotateBannerIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rotateDeviceLayout.setVisibility(View.GONE);
					// This static flag is shared by every page, so a closed banner stays closed on
					// pages built later.
					ExamActivity._showRotateBanner = false;
					// Pages the pager has already built beside this one hide theirs too.
					if (_examPager != null)
						for (int i = 0; i < _examPager.getChildCount(); i++) {
							View banner = _examPager.getChildAt(i).findViewById(R.id.rotate_device);
							if (banner != null)
								banner.setVisibility(View.GONE);
						}
				}
			});
		}
		
		if(_question!=null){
			// Starts the highlight from the answer id already stored in the question, so a rebuilt
			// view shows the earlier choice.
			_currentAnswerIndex = _question.getChoosenAnswer();
		} else {
			Log.e("flow ","exam questionfragment question is nulllll");
			// Rebuilt by the system without its question, after the process was ended: the page
			// stays empty, and the pager builds the others from the questions it loads again.
			return _view;
		}
		
		String auxText = _question.getAuxiliaryText();
		if (auxText != null) {
			auxText = NetworkUtilities.replaceNewLineForLineBreaks(auxText);
			// The title is prefixed with "Exibir Texto", matching the collapsed state; onClick
			// switches it to "Esconder Texto".
			_hintClickableSpanText.setText("Exibir Texto " + _question.getAuxiliaryTextTitle());
			_hintClickableSpanText.setVisibility(View.VISIBLE);
			_hint_text.setText(Html.fromHtml(auxText));
	        _hintClickableSpanText.setOnClickListener(this); 
	        _hint_text.setOnClickListener(this);
			
	        // A new view starts with the auxiliary text collapsed.
	        _hasHintTextHidden = true;
	        boolean landscape = getResources().getBoolean(R.bool.landscape);
	        // The rotate banner only appears in portrait, only for questions with auxiliary
	        // text, and only while it has not been closed.
	        
        	if(!landscape && ExamActivity._showRotateBanner)
        		rotateDeviceLayout.setVisibility(View.VISIBLE);
	    } else {
	    	// Without auxiliary text, both hint views are removed from their parent, so the hint
	    	// branch of onClick cannot fire for this question.
	    	LinearLayout parent = (LinearLayout) _hintClickableSpanText.getParent();
	    	parent.removeView(_hintClickableSpanText);
	    	parent.removeView(_hint_text);
	    	
	    	if(!getResources().getBoolean(R.bool.landscape))
	    		rotateDeviceLayout.setVisibility(View.GONE);
	    }
		
		// A canceled question keeps the aborted-question notice visible, and its answer rows get
		// no click listener further down.
		if(!_question.isCanceled()){
			View abortedQuestionView = _view.findViewById(R.id.abortedQuestionView);
			abortedQuestionView.setVisibility(View.GONE);
		}
	
		_previousButton = (ImageButton) _view.findViewById(R.id.button_previous);
		_previousButton.setOnClickListener(this);
		// On the first question, the previous button is drawn inactive: through its image in
		// portrait and through its background in landscape.
		if(_questionNumber == 1) {
			if(!getResources().getBoolean(R.bool.landscape))
				_previousButton.setImageResource(R.drawable.icn_paginacao_inativo_esquerda);
			else
				_previousButton.setBackgroundResource(R.drawable.icn_paginacao_inativo_esquerda);
		}
		_nextButton = (ImageButton) _view.findViewById(R.id.button_next);
		_nextButton.setOnClickListener(this);
		RobotoRegularTextView positioning = (RobotoRegularTextView) _view.findViewById(R.id.positioning);
		// For example, question 3 of 40 reads "03 de 40".
		positioning.setText(String.format("%02d de %02d", _questionNumber, _size));
		
		RobotoLightTextView examQuestionText = (RobotoLightTextView) _view.findViewById(R.id.examQuestionText);
		
		URLImageParser p = new URLImageParser(examQuestionText, getActivity());
		Spanned htmlTextSpan = Html.fromHtml("<b>" + String.format("%02d", _questionNumber) + ". </b>" + _question.getQuestion(), p, null);
		examQuestionText.setText(htmlTextSpan);
        
		// One listener serves every row; each row carries its answer id as a tag, so the listener
		// knows which row was tapped.
		AnswerClickListener answerSelectionListener = new AnswerClickListener(answersLinearLayout);
		int index = 0; 
		for (Answer answer : _question.getAnswers()) {
			
			View view = inflater.inflate(R.layout.layout_exam_questions_item, container, false);
			// The tag is the answer id, not the row position; _currentAnswerIndex and getChildAt
			// both work with this id.
			view.setTag(answer.getId());
			
			RobotoLightTextView choice = (RobotoLightTextView) view.findViewById(R.id.examQuestionLetterImage);
			// 65 is 'A', so the rows are lettered in order: the third row (index 2) shows "C".
			choice.setText("" + (char)(65+index));
			
            // Marks the row whose id equals the stored choice with the selected bullet and white
            // text.
            if(answer.getId()==_currentAnswerIndex){
            	choice.setTextColor(getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            	choice.setBackgroundResource(R.drawable.bullet_alternativa_simulado);
            }
			
			
			RobotoLightTextView examAnswerText = (RobotoLightTextView) view.findViewById(R.id.examAnswerText);
			URLImageParser answerParser = new URLImageParser(examAnswerText, getActivity());
			Spanned answerSpan = Html.fromHtml(answer.getText(), answerParser, null);
			examAnswerText.setText(answerSpan);
			
			
			if(!_question.isCanceled())
				view.setOnClickListener(answerSelectionListener);
			answersLinearLayout.addView(view, index++);	
		}
		
		// Rebuilds the activity's options menu, and declares that this fragment takes part in it.
		getActivity().supportInvalidateOptionsMenu();
		setHasOptionsMenu(true);
		
		return _view;
    }
	
	
	@Override
	public void onDestroyView() {
		Log.i("flow","questionsfragment ondestroyView()");
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		Log.i("flow","questionsfragment onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_previous) {
			if (_questionNumber > 1){
				// Pages are 0-based and _questionNumber is 1-based, so question 3 goes back to
				// page 1, which holds question 2.
				_examPager.setCurrentItem(_questionNumber-2);
				
			}
		} else if (view.getId() == R.id.button_next) {
			if (_questionNumber < _size) {
				// Page index _questionNumber is the next question: from question 3 it opens page
				// 3, which holds question 4.
				_examPager.setCurrentItem(_questionNumber);
				
			} else {
				// On the last question, next moves nowhere and offers to finish instead.
				didReachEnd();
			}
		} else if (view.getId() == R.id.hint || view.getId() == R.id.hint_text) {
			if(_hasHintTextHidden) {
				_hasHintTextHidden = false;
				// Removes any line limit, so the whole auxiliary text shows once expanded.
				_hint_text.setMaxLines(Integer.MAX_VALUE);
				
				_hintClickableSpanText.setText("Esconder Texto " + _question.getAuxiliaryTextTitle());
				_hint_text.setVisibility(View.VISIBLE);
		        _hintClickableSpanText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		        		getResources().getDrawable(R.drawable.icn_seta_encolher), null);
				
			} else {
				_hasHintTextHidden = true;
				_hintClickableSpanText.setText("Exibir Texto " + _question.getAuxiliaryTextTitle());
				_hint_text.setVisibility(View.GONE);
		        _hintClickableSpanText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		        		getResources().getDrawable(R.drawable.icn_expandir), null);
			}
		}
	}
	
	
	
	

	
	/**
	 * Holds an answer id, not a position; -1 means nothing is chosen yet.
	 */
	private int _currentAnswerIndex = -1;
	
	/**
	 * Moves the selection mark from the previous answer row to the tapped one, then records the
	 * choice and reports it.
	 */
	class AnswerClickListener implements OnClickListener {

		private LinearLayout _linearLayout;
		
		public AnswerClickListener(LinearLayout linearLayout) {
			this._linearLayout = linearLayout;
		}
		
		@Override
		@SuppressLint("CutPasteId")
		public void onClick(View view) {

			// Unmarks the old row first; with no prior choice (-1) there is nothing to unmark.
			if(_currentAnswerIndex>=0) {
				View v = getChildAt(_linearLayout, _currentAnswerIndex);
				RobotoLightTextView choice = (RobotoLightTextView) v.findViewById(R.id.examQuestionLetterImage);
				choice.setBackgroundResource(R.drawable.bullet_alternativa_vazia);
				choice.setTextColor(getResources().getColor(R.color.grey));
			}

			_currentAnswerIndex = (Integer)view.getTag();
			View v = getChildAt(_linearLayout, _currentAnswerIndex);
            RobotoLightTextView currentlySelectedAnswerTextView = (RobotoLightTextView) v.findViewById(R.id.examQuestionLetterImage);
            currentlySelectedAnswerTextView.setTextColor(getResources().getColor(com.drabeza.pdflibrary.R.color.white));
			currentlySelectedAnswerTextView.setBackgroundResource(R.drawable.bullet_alternativa_simulado);
			
			// The choice lives in the Question object, which is then handed to the listener, if
			// one is registered.
			_question.setChoosenAnswer(_currentAnswerIndex);
			
			if (_answerListener != null) {
				_answerListener.updateQuestion(_question);
			}
			
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("id_simulado", _question.getExamId() + "");
			
			// A timed Flurry event whose name is the answered-question string joined to the app
			// name, with the exam id as a parameter.
			FlurryAgent.logEvent(getString(R.string.flurry_answered_exam_question) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash, true);			
			
			// Answering the last question offers to finish the exam straight away.
			didReachEnd();
		}	
	}
	
	protected void didReachEnd() {
		
		final ExamActivity activity = (ExamActivity) getActivity();
		
		// Does nothing unless ExamActivity reports this question as the last one.
		if(activity.isLastQuestion(_question)) {

			
			String answeredFormat = activity.getResources().getString(R.string.exam_did_you_answer);
			// Turns the resource's placeholder token into %d, so format fills in the answered
			// count and then the total.
			answeredFormat = answeredFormat.replace("a$ad", "%d");
			String answered = String.format(answeredFormat, activity.getNumberOfAnsweredQuestions(), activity.getExamNumberOfQuestions());
			
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.finish_exam))
			.setMessage(answered)
			.setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finishExam();
				}
			})
			.setNegativeButton(getString(R.string.review), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
			dialog.show();

		}
	}

	
	/**
	 * Finds the answer row whose tag equals the given answer id. If no tag matches, it returns the
	 * last child checked, and it returns null for an empty layout.
	 */
	private static View getChildAt(LinearLayout linearLayout, int id) {
		View froundView = null;
		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			froundView = linearLayout.getChildAt(i);
			int assertId = (Integer) froundView.getTag();
			if(assertId == id) {
				break;
			}
		}	
		return froundView;
	}
	
	public void registerListener(AnswerListener answerlistener) {
		_answerListener = answerlistener;
		
	}

	/**
	 * Must be set before the previous or next button is tapped, because onClick moves this pager.
	 */
	public void setPager(ViewPager examsViewPager) {
		this._examPager = examsViewPager;
	}

	public void setQuestion(Question question) {
		this._question = question;
		// Takes the position from the question's order; the other overload takes it from the
		// caller instead.
		this._questionNumber=_question.getOrder();
	}
	
	public Question getCurrentQuestion() {
		return this._question;
	}
	
	/**
	 * Same as the one-argument version, but with an explicit 1-based position instead of getOrder.
	 */
	public void setQuestion(Question question, int index) {
		this._questionNumber = index;
		this._question = question;
	}
	


	public void setNumberOfQuestions(int size) {
		this._size = size;
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.i("flow onconfig", "ORIENTATION CHANGED!!");
	}
	

	@Override
	public void onStart() {
		Log.i("flow","fragmentquestions onStart()");
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the question id and position, and the chosen answer id only once one has been
		// chosen.
		if(_question!=null)
			outState.putInt("questionId",_question.getId());
		outState.putInt("questionNumber",_questionNumber);
		if(_currentAnswerIndex >=0)
			outState.putInt("chosenAnswer",_currentAnswerIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null){

			Log.i("flow","savendIntance has something on activitycreated");

		}
	}
	
	@Override 
	public void onPause(){
		Log.i("flow getQuestion","onPause() questionfragment");
		super.onPause();
		
	}
	
	public void onResume(){
		super.onResume();
		if(_question!=null)
			Log.i("flow getQuestion", "onresume() questionfragment exam " + this._question.getExamId() + "," +_questionNumber +"th question with id: " + this._question.getId()+",catId: " + this._question.getMainCategoryId()+"," +this._question.getMainCategory()+ " e subCatId: " + this._question.getSubCategoryId()+","+ this._question.getSubCategory());
		
	}
}
