package activity;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;

/**
 * The user's friends, highest score first: Facebook names the friends who use the app (the user signs in with
 * Facebook), the quiz server ranks them.
 */
public class RankingAmigosFragment extends RankingGeralFragment implements GraphRequest.GraphJSONArrayCallback {

	@Override
	void requestRanking() {
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), this).executeAsync();
	}

	@Override
	public void onCompleted(JSONArray friends, GraphResponse response) {
		if (friends == null) {
			Log.e(AtividadePrincipal.TAG, "Facebook friends: " + response.getError());
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < friends.length(); i++) {
			ids.append(i == 0 ? "" : ",").append(friends.optJSONObject(i).optString("id"));
		}
		requestRanking(RANKING_URL + "?facebook_ids=" + ids);
	}
}
