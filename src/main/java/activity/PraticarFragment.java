package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import guilhermecosta.br.quizconcursopmmg2015.R;

import utils.CustomApplication;
import utils.QuizBank;
import utils.User;

/** Asks the quiz server's questions one at a time, then saves a point for each right answer. */
public class PraticarFragment extends Fragment implements View.OnClickListener, Response.Listener<String>,
		Response.ErrorListener {
	private User user;

	final QuizBank quizBank = new QuizBank();
	private int questionCount;
	private int index;

	private TextView progressView;
	private TextView questionView;
	private RadioGroup optionsGroup;
	private RadioButton[] optionButtons;
	private View answerButton;

	public Fragment setUser(User user) {
		this.user = user;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_praticar, container, false);
		progressView = (TextView) view.findViewById(R.id.tv_progresso);
		questionView = (TextView) view.findViewById(R.id.tv_pergunta);
		optionsGroup = (RadioGroup) view.findViewById(R.id.rg_alternativas);
		optionButtons = new RadioButton[] { (RadioButton) view.findViewById(R.id.rb_alternativa1),
				(RadioButton) view.findViewById(R.id.rb_alternativa2),
				(RadioButton) view.findViewById(R.id.rb_alternativa3),
				(RadioButton) view.findViewById(R.id.rb_alternativa4) };
		answerButton = view.findViewById(R.id.btn_responder);
		answerButton.setOnClickListener(this);

		CustomApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET,
				"https://www.quizserver.example/smpmmg/get_questions.php", this, this));
		return view;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONArray questions = new JSONArray(response);
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				quizBank.addQuestion(q.getInt("idmateria"), q.getString("descricao"), q.getString("alternativaA"),
						q.getString("alternativaB"), q.getString("alternativaC"), q.getString("alternativaD"),
						q.getString("alternativaCorreta"));
			}
			questionCount = questions.length();
			optionsGroup.setVisibility(View.VISIBLE);
			answerButton.setVisibility(View.VISIBLE);
			showQuestion();
		} catch (JSONException e) {
			onErrorResponse(new VolleyError(e));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(AtividadePrincipal.TAG, "get_questions: " + error);
		questionView.setText("Não foi possível carregar as questões.");
	}

	@Override
	public void onClick(View v) {
		RadioButton checked = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
		if (checked == null) {
			return;
		}
		quizBank.addAnswer(index, checked.getText().toString());
		index++;
		showQuestion();
	}

	private void showQuestion() {
		if (index == questionCount) {
			finishQuiz();
			return;
		}
		progressView.setText("Questão " + (index + 1) + " de " + questionCount);
		questionView.setText(quizBank.getQuestion(index));
		optionsGroup.clearCheck();
		quizBank.displayOptions(index, optionButtons[0], optionButtons[1], optionButtons[2], optionButtons[3]);
	}

	// One point for each right answer, by subject as utils.Question numbers them
	private void finishQuiz() {
		int geografia = quizBank.countCorrect(1);
		int dh = quizBank.countCorrect(2);
		int portugues = quizBank.countCorrect(3);
		int informatica = quizBank.countCorrect(4);
		int historia = quizBank.countCorrect(5);
		int matematica = quizBank.countCorrect(6);
		int pontos = geografia + dh + portugues + informatica + historia + matematica;

		((AtividadePrincipal) getActivity()).savePontuacao(pontos, informatica, geografia, dh, historia, matematica);

		optionsGroup.setVisibility(View.GONE);
		answerButton.setVisibility(View.GONE);
		progressView.setText("Fim do simulado");
		questionView.setText("Você acertou " + pontos + " de " + questionCount + " questões.\nPontos ganhos: " + pontos);
	}
}
