/*
 * Stand-in for the quiz server (https://www.quizserver.example/smpmmg/): stores users, their points, their
 * push registration ids and the questions, and ranks the users by score. Questions are seeded from
 * stubs/data/questions.json.
 */
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuizServer {
    private static final String BASE = "/smpmmg/";
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray questions;

    QuizServer() throws Exception {
        questions = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/questions.json")), StandardCharsets.UTF_8));
    }

    void register(HttpServer server) {
        server.createContext(BASE + "register_user2.php", StubServer.handler((ex, body, p) -> registerUser(p)));
        server.createContext(BASE + "register_points.php", StubServer.handler((ex, body, p) -> registerPoints(p)));
        server.createContext(BASE + "register_gcm.php", StubServer.handler((ex, body, p) -> registerGcm(p)));
        server.createContext(BASE + "register_question.php", StubServer.handler((ex, body, p) -> registerQuestion(body)));
        server.createContext(BASE + "get_questions.php", StubServer.handler((ex, body, p) -> getQuestions()));
        server.createContext(BASE + "ranking.php", StubServer.handler((ex, body, p) -> ranking(p)));
    }

    private synchronized String registerUser(Map<String, String> p) throws Exception {
        String facebookId = required(p, "facebook_id");
        for (JSONObject user : users) {
            if (facebookId.equals(user.getString("facebook_id"))) {
                return new JSONObject().put("id", user.getString("id")).toString();
            }
        }
        JSONObject user = new JSONObject().put("id", String.valueOf(users.size() + 1))
                .put("name", required(p, "name")).put("email", p.getOrDefault("email", ""))
                .put("facebook_id", facebookId).put("photo_url", p.getOrDefault("photo_url", ""))
                .put("score", 0).put("informatica", 0).put("historia", 0).put("geografia", 0).put("dh", 0)
                .put("matematica", 0);
        users.add(user);
        return new JSONObject().put("id", user.getString("id")).toString();
    }

    /** The app sends the user's totals. */
    private synchronized String registerPoints(Map<String, String> p) throws Exception {
        JSONObject user = user(p);
        for (String key : new String[] { "score", "informatica", "historia", "geografia", "dh", "matematica" }) {
            user.put(key, Integer.parseInt(required(p, key)));
        }
        return user.toString();
    }

    private synchronized String registerGcm(Map<String, String> p) throws Exception {
        return user(p).put("gcm_id", required(p, "gcm_id")).toString();
    }

    private synchronized String registerQuestion(String body) throws Exception {
        JSONObject q = new JSONObject(body);
        for (String key : new String[] { "descricao", "alternativaA", "alternativaB", "alternativaC", "alternativaD",
                "alternativaCorreta" }) {
            if (q.optString(key).isEmpty()) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
        questions.put(q);
        return new JSONObject().put("question", questions.length()).toString();
    }

    private synchronized String getQuestions() {
        return questions.toString();
    }

    /** Users by score, highest first; facebook_ids (comma-separated) keeps only those users. */
    private synchronized String ranking(Map<String, String> p) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String ids = p.get("facebook_ids");
        for (JSONObject user : users) {
            if (ids == null || ("," + ids + ",").contains("," + user.getString("facebook_id") + ",")) {
                list.add(user);
            }
        }
        list.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        return new JSONArray(list).toString();
    }

    private JSONObject user(Map<String, String> p) throws Exception {
        String id = required(p, "id");
        for (JSONObject user : users) {
            if (id.equals(user.getString("id"))) {
                return user;
            }
        }
        throw new IllegalArgumentException("no user " + id);
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }
}
