package utils;

import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
* Banco de dados de questões, caractersticas da questão e respostas selecionadas.
 */
public class QuizBank {

    /**
     * Always equals the size of each per-question list, so add(count, ...) appends.
     */
    private int count = 0;
    private ArrayList<String> correctAnswers; //Texto da alternativa correta.
    private ArrayList<String> questions; //Descrição
    private ArrayList<Alternatives> alternatives; //Alternativas
    private ArrayList<Integer> subjectIds; //Matéria
    private ArrayList<String> correctLetters;
    private ArrayList<String> userAnswers; //Seleção do usuário ao responder a questão.

    public QuizBank() {
        this.correctAnswers = new ArrayList<String>();
        this.correctLetters = new ArrayList<String>();
        this.questions = new ArrayList<String>();
        this.subjectIds = new ArrayList<Integer>();
        this.alternatives = new ArrayList<Alternatives>();
        this.userAnswers = new ArrayList<String>();
        count = 0;
    }

    /*
    * Retorna o número de acertos para uma determinada matéria.
     */
    public int countCorrect(int subjectId) {
        int correctQuestionsCount = 0;
        // Loops over the answers given, so subjectIds and correctAnswers must be at least that
        // long. Answer text is compared, not the letter, so the shuffled button order in
        // displayOptions does not matter.
        for (int index = 0; index < userAnswers.size(); ++index) {
            if ((subjectIds.get(index).equals(subjectId)) && (userAnswers.get(index).equals(correctAnswers.get(index))))
                ++correctQuestionsCount;
        }
        return correctQuestionsCount;
    }

    public void displayOptions(int index, RadioButton button1, RadioButton button2, RadioButton button3, RadioButton button4) {
        String alt = "";
        List<Integer> numbers = new ArrayList<Integer>();

        for (int i=0; i<=3; ++i)
            numbers.add(i + 1);

        // Shuffles which option goes on which button, e.g. [3, 1, 4, 2] puts C on button1, A on
        // button2, D on button3 and B on button4.
        Collections.shuffle(numbers);

        for (int i=0; i<=3; ++i) {
            switch (numbers.get(i)) {
                case 1:
                    alt = getOptionA(index);
                    break;
                case 2:
                    alt = getOptionB(index);
                    break;
                case 3:
                    alt = getOptionC(index);
                    break;
                case 4:
                    alt = getOptionD(index);
                    break;
                // Unreachable, since numbers holds only 1 to 4.
                default:
                    alt = "";
                    break;
            }
            switch (i + 1) {
                case 1:
                    button1.setText(alt);
                    break;
                case 2:
                    button2.setText(alt);
                    break;
                case 3:
                    button3.setText(alt);
                    break;
                case 4:
                    button4.setText(alt);
                    break;
            }

        }

    }
    /*
    * Adiciona uma seleção do usuário ao vetor.
     */
    public void addAnswer(int answerIndex, String the_answer) {
        // answerIndex must be between 0 and the current answer count, or add throws
        // IndexOutOfBoundsException. A smaller index shifts later answers up by one.
        userAnswers.add(answerIndex, the_answer);
    }

    /*
    * Adiciona uma questão ao vetor.
     */
    public void addQuestion(int assuntoId, String the_question, String a, String b, String c, String d, String correctaltkey) {
        this.questions.add(this.count, the_question);
        this.subjectIds.add(this.count, assuntoId);
        this.alternatives.add(this.count, new Alternatives(a, b, c, d));
        this.correctLetters.add(count, correctaltkey);
        // Runs after the alternatives are added, because getOptionX(count) reads the new entry.
        // Keys other than "A" to "D" add null, which no answer matches, so the lists stay in step.
        switch (correctaltkey) {
            case "A":
                correctAnswers.add(count, getOptionA(count));
                break;
            case "B":
                correctAnswers.add(count, getOptionB(count));
                break;
            case "C":
                correctAnswers.add(count, getOptionC(count));
                break;
            case "D":
                correctAnswers.add(count, getOptionD(count));
                break;
            default:
                correctAnswers.add(count, null);
                break;
        }

        ++this.count;
    }

    /* Retorna a resposta correta.
    * @param index o indíce da questão
    * @return a resposta correta
    */
    public String getCorrectText(int index) {
        return this.correctAnswers.get(index);
    }

    /*
    * Retorna a descrição da questão.
    * @param index o indíce da questão.
    * @return a descrição da questão.
    */
    public String getQuestion(int index) {
        return this.questions.get(index);
    }

    /*
    * Retorna a descrição da alternativa A.
    */
    public String getOptionA(int index) {
        return alternatives.get(index).getA();
    }

    public String getOptionB(int index) {
        return alternatives.get(index).getB();
    }

    public String getOptionC(int index) {
        return alternatives.get(index).getC();
    }

    public String getOptionD(int index) {
        return alternatives.get(index).getD();
    }


}
