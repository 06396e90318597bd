/*
 * Holds one multiple-choice exam question with four options and its correct answer, and serializes
 * it to a JSON string. The full constructor maps a subject name to a numeric subject ID, falling
 * back to 0 for any unrecognised name, while the empty constructor leaves every field at its
 * default. toJson writes each field under keys such as "idmateria" and "alternativaCorreta", which
 * any consumer of that JSON must use.
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    private String id;
    private int subjectId;
    private String description;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String correctAnswer;

    public Question() {
        //empty constructor
    }

    public Question(String id, String description, String a, String b, String c, String d, String correctAnswer, String subject) {
        this.id = id;
        this.description = description;
        this.optionA = a;
        this.optionB = b;
        this.optionC = c;
        this.optionD = d;
        this.correctAnswer = correctAnswer;
        // Matching is exact and case-sensitive, accents included: "Português" gives 3 but
        // "Portugues" gives 0. A null subject throws NullPointerException in the string switch.
        switch (subject)
        {
            case "Português":
                this.setSubjectId(3);
                break;
            case "Informática":
                this.setSubjectId(4);
                break;
            case "Direito Humano":
                this.setSubjectId(2);
                break;
            case "Geografia":
                this.setSubjectId(1);
                break;
            case "Matemática":
                this.setSubjectId(6);
                break;
            case "História":
                this.setSubjectId(5);
                break;
            default:
                this.setSubjectId(0);
        }
    }

    public String toJson() {
        JSONObject jsonobject = new JSONObject();
        try {
            // With the org.json put method, a null value removes the key instead of storing it, so
            // unset string fields are absent from the output.
            jsonobject.put("id", this.id);
            jsonobject.put("idmateria", this.subjectId);
            jsonobject.put("descricao", this.description);
            jsonobject.put("alternativaA", this.optionA);
            jsonobject.put("alternativaB", this.optionB);
            jsonobject.put("alternativaC", this.optionC);
            jsonobject.put("alternativaD", this.optionD);
            jsonobject.put("alternativaCorreta", this.correctAnswer);

        } catch (JSONException e) {
            // On a JSONException the fields written before the failure are still serialized below.
            e.printStackTrace();
        }
        return jsonobject.toString();
    }


    /**
     * Lets a caller override the ID the constructor derived from the subject name.
     */
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

}
