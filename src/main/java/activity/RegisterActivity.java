/*
 * Lets the user submit a new multiple-choice question made of a subject from a spinner, a
 * description, four alternatives and a correct answer chosen in a radio group. The activity
 * listens to the text of all five fields, and on each edit it rechecks only the field that has
 * focus. validateForm checks the whole form at submit time. selectedSubject and correctAnswer stay
 * empty until a choice is made, and validateForm treats empty as not chosen. clearForm resets the
 * form. The activity also shows a banner ad, preloads an interstitial ad and reports screen views
 * to analytics.
 */
package activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import guilhermecosta.br.quizconcursopmmg2015.R;

import utils.CustomApplication;
import utils.Question;
import utils.TrackerType;

public class RegisterActivity extends android.support.v7.app.AppCompatActivity implements TextWatcher {

	public EditText editTextQuestion;
	public EditText alternativeA;
	public EditText alternativeB;
	public EditText alternativeC;
	public EditText alternativeD;
	public TextInputLayout layoutAnswer;
	public TextInputLayout layoutA;
	public TextInputLayout layoutB;
	public TextInputLayout layoutC;
	public TextInputLayout layoutD;
	public RadioGroup answerGroup;
	public Spinner spinner;

	String selectedSubject = "";
	String correctAnswer = "";
	/**
	 * Same order as the entries added to the spinner adapter, with the empty string at index 6,
	 * where the hint entry sits.
	 */
	String subjects[] = { "Direito Humano", "Geografia", "História",
			"Informática", "Matemática", "Português", "" };
	static String TAG = "RegisterAnswer";

	Question question;

	InterstitialAd interstitialAd;

	/**
	 * Returns true when the field is empty, not when it is filled, and shows the error message in
	 * that case. An empty field is marked as invalid and a filled one has its error cleared.
	 */
	private boolean checkFieldFilled(EditText editTextField,
			TextInputLayout layoutTextField, String errorFieldMsgString) {
		boolean isFieldEmpty = true;
		if (editTextField.getText().length() == 0) {

			layoutTextField.setErrorEnabled(true);
			layoutTextField.setError(errorFieldMsgString);

		} else {
			layoutTextField.setErrorEnabled(false);
			isFieldEmpty = false;
		}

		return isFieldEmpty;
	}

	final void clearForm() {
		editTextQuestion.getText().clear();
		layoutAnswer.setErrorEnabled(false);
		alternativeA.getText().clear();
		layoutA.setErrorEnabled(false);
		alternativeB.getText().clear();
		layoutB.setErrorEnabled(false);
		alternativeC.getText().clear();
		layoutC.setErrorEnabled(false);
		alternativeD.getText().clear();
		layoutD.setErrorEnabled(false);
		answerGroup.clearCheck();
		// Moves the spinner back to the hint position and clears both choice fields, so the next
		// validateForm asks for a subject and a correct answer again.
		spinner.setSelection(spinner.getCount());
		selectedSubject = "";
		correctAnswer = "";
		layoutAnswer.requestFocus();
		// editTextQuestion is focused last, so the cursor ends up in the description field.
		editTextQuestion.requestFocus();

	}

	// getCurrentFocus() is null while no view has the focus
	private void clearCurrentFocus() {
		View focus = getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	/**
	 * Every text field is checked because checkFieldFilled runs before the && test, so all empty
	 * fields show their errors. Only the first invalid field takes focus. With a subject chosen
	 * and alternatives A and C empty, both show errors but only layoutA is focused. With no
	 * subject, the spinner keeps the focus.
	 */
	final boolean validateForm() {
		boolean isFormValid = true;
		// Stays true until the first invalid field has taken the focus
		boolean isFormFilled = false;

		try {
			if (selectedSubject.length() == 0) {
				clearCurrentFocus();
				spinner.requestFocus();
				isFormValid = false;
				isFormFilled = false;
				de.keyboardsurfer.android.widget.crouton.Crouton.makeText(this, "Escolha a matéria!", de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();

			} else {
				isFormFilled = true;
			}

			if (checkFieldFilled(editTextQuestion, layoutAnswer,
					"Campo descrição vazio!")
					&& isFormFilled) {
				isFormFilled = false;
				clearCurrentFocus();
				layoutAnswer.requestFocus();
				isFormValid = false;

			}
			if (checkFieldFilled(alternativeA, layoutA,
					"Campo alternativa A vazio!") && isFormFilled) {
				isFormFilled = false;
				clearCurrentFocus();
				layoutA.requestFocus();
				isFormValid = false;
			}

			if (checkFieldFilled(alternativeB, layoutB,
					"Campo alternativa B vazio!") && isFormFilled) {
				isFormFilled = false;
				clearCurrentFocus();
				layoutB.requestFocus();
				isFormValid = false;
			}

			if (checkFieldFilled(alternativeC, layoutC,
					"Campo alternativa C vazio!") && isFormFilled) {
				isFormFilled = false;
				clearCurrentFocus();
				layoutC.requestFocus();
				isFormValid = false;
			}

			if (checkFieldFilled(alternativeD, layoutD,
					"Campo alternativa D vazio!") && isFormFilled) {
				isFormFilled = false;
				clearCurrentFocus();
				layoutD.requestFocus();
				isFormValid = false;
			}

			// The alert appears whenever no answer is chosen. isFormValid is only cleared here
			// when nothing failed earlier, because any earlier failure has already cleared it.
			if (correctAnswer.length() == 0) {
				de.keyboardsurfer.android.widget.crouton.Crouton.makeText(this, "Escolha a alternativa correta!", de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();
				if (isFormFilled) {
					isFormFilled = false;
					clearCurrentFocus();
					answerGroup.requestFocus();
					isFormValid = false;
				}
			}

		} catch (Exception e) {
			// On any exception the result keeps whatever validity was set so far, and focus moves
			// to the description layout.
			layoutAnswer.requestFocus();
		}

		return isFormValid;

	}

	/**
	 * Loads the interstitial ahead of time with a registered test device, so it is ready before it
	 * has to be shown.
	 */
	final void loadInterstitialAd() {
		// Creating an AdRequest instance
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("0929BCFFA9CA80F24B82DDBDE5CC0976").build();

		// Starting an interstitial ad request
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs with the new text. Typing a first character into an empty field sets the error in
		// beforeTextChanged and clears it here.
		View focus = getCurrentFocus();
		if (focus != null) {
			validateFocusedField(focus.getId());
		}

	}

	public String getSavedUserId() {
		SharedPreferences prefs = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return prefs.getString("id", "");
	}

	/**
	 * Ids other than the five text fields, such as the spinner's, leave every error unchanged.
	 */
	public void validateFocusedField(int field) {

		switch (field) {

		case R.id.editA:
			setFieldError(alternativeA, layoutA, "Campo Alternativa A em branco!");
			break;

		case R.id.editDesc:
			setFieldError(editTextQuestion, layoutAnswer,
					"Campo Alternativa Descrição em branco");
			break;

		case R.id.editB:
			setFieldError(alternativeB, layoutB, "Campo Alternativa B em branco!");
			break;

		case R.id.editC:
			setFieldError(alternativeC, layoutC, "Campo Alternativa C em branco!");
			break;

		case R.id.editD:
			setFieldError(alternativeD, layoutD, "Campo Alternativa D em branco!");
			break;

		}

	}

	public void setFieldError(EditText editTextField,
			TextInputLayout layoutTextField, String errorFieldMsgString) {
		// Same check as checkFieldFilled but without a result, used for the live per-keystroke
		// feedback.
		if (editTextField.getText().length() == 0) {
			layoutTextField.setErrorEnabled(true);
			layoutTextField.setError(errorFieldMsgString);

		} else {
			layoutTextField.setErrorEnabled(false);
		}
	}

	private AdView adView;

	/**
	 * No work is needed here because the two neighbouring callbacks already recheck the field.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Assumes the activity's theme supplies an action bar, since getSupportActionBar is used
		// without a null check.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(4.0F);
		getSupportActionBar().setTitle("Adicionando Perguntas");
		com.google.android.gms.analytics.Tracker mTracker = ((CustomApplication) getApplication())
				.getTracker(TrackerType.GLOBAL_TRACKER);

		com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext())
				.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);

		// Set screen name.

		mTracker.setScreenName("Adicionando Perguntas");
		// Send a screen view.
		mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Prepara os editText
		alternativeA = (EditText) findViewById(R.id.editA);
		alternativeB = (EditText) findViewById(R.id.editB);
		alternativeC = (EditText) findViewById(R.id.editC);
		alternativeD = (EditText) findViewById(R.id.editD);

		adView = (AdView) findViewById(R.id.adView);

		AdRequest request = new AdRequest.Builder().addTestDevice(

		"B9CFEFE4613E0FEFB234EC9B192F9FC1").build();


		adView.loadAd(request);

		answerGroup = (RadioGroup) findViewById(R.id.rbGroup);
		layoutA = (TextInputLayout) findViewById(R.id.optA_text_input_layout);
		layoutB = (TextInputLayout) findViewById(R.id.optB_text_input_layout);
		layoutC = (TextInputLayout) findViewById(R.id.optC_text_input_layout);
		layoutD = (TextInputLayout) findViewById(R.id.optD_text_input_layout);
		layoutAnswer = (TextInputLayout) findViewById(R.id.answer_text_input_layout);

		editTextQuestion = (EditText) findViewById(R.id.editDesc);


		// Get the spinner from the xml.
		spinner = (Spinner) findViewById(R.id.spinner);

		// Create an ArrayAdapter using a simple spinner layout
		ArrayAdapter aa = new SubjectSpinnerAdapter(this, this,
				android.R.layout.simple_spinner_dropdown_item);

		// Set layout to use when the list of choices appear
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Add Strings to adapter to be shown in spinner
		aa.add("Direito Humano");
		aa.add("Geografia");
		aa.add("História");
		aa.add("Informática");
		aa.add("Matemática");
		aa.add("Português");
		aa.add("Escolha a matéria da pergunta!");

		// Set adapter to spinner
		spinner.setAdapter(aa);

		// Making the spinner focusable lets validateForm move the focus to it when no subject is
		// chosen.
		spinner.setFocusable(true);
		spinner.setFocusableInTouchMode(true);

		// Show the hint item as the default selection
		spinner.setSelection(aa.getCount());

		// Add listener to spinner to notify when a selection has been made
		spinner.setOnItemSelectedListener(new SubjectSelectedListener(this));

		Button btnAdd = (Button) findViewById(R.id.buttonAdd);

		btnAdd.setOnClickListener(new AddQuestionClickListener(this));

		// Validate fields

		alternativeA.addTextChangedListener(this);
		alternativeB.addTextChangedListener(this);
		alternativeC.addTextChangedListener(this);
		alternativeD.addTextChangedListener(this);
		editTextQuestion.addTextChangedListener(this);

		// Chooses correct anwer
		answerGroup.setOnCheckedChangeListener(new AnswerCheckedListener(this));

		// Creating the interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

	
		loadInterstitialAd();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		// Pending alert messages are cancelled so they don't stay on screen once the activity is
		// gone.
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen and returns to the one below it.
		case android.R.id.home:
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs with the old text, so it shows the field's state before the edit. afterTextChanged
		// then updates it.
		View focus = getCurrentFocus();
		if (focus != null) {
			validateFocusedField(focus.getId());
		}

	}

}
