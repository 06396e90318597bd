package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import guilhermecosta.br.quizconcursopmmg2015.R;

import java.util.ArrayList;

import ranking.RankingAdapter;
import utils.CustomApplication;
import utils.User;

/** Every user of the quiz server, highest score first. */
public class RankingGeralFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener {
	static final String RANKING_URL = "https://www.quizserver.example/smpmmg/ranking.php";

	RankingAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ranking, container, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_ranking);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new RankingAdapter(getActivity(), new ArrayList());
		recyclerView.setAdapter(adapter);
		requestRanking();
		return view;
	}

	void requestRanking() {
		requestRanking(RANKING_URL);
	}

	final void requestRanking(String url) {
		CustomApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, this, this));
	}

	// The server sends the users already in ranking order
	@Override
	public void onResponse(String response) {
		try {
			JSONArray users = new JSONArray(response);
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				User user = new User(u.getString("name"), u.optString("email"), u.getString("facebook_id"),
						u.optString("photo_url"));
				user.setPoints(u.getInt("score"), u.getInt("informatica"), u.getInt("historia"),
						u.getInt("geografia"), u.getInt("dh"), u.getInt("matematica"));
				adapter.addUser(user, i);
			}
		} catch (JSONException e) {
			onErrorResponse(new VolleyError(e));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(AtividadePrincipal.TAG, "ranking: " + error);
	}
}
