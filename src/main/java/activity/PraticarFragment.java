package activity;

import android.support.v4.app.Fragment;

import utils.User;

public class PraticarFragment extends Fragment {
    private User user;

    public Fragment a(User user) {
        this.user = user;
        return this;
    }
}
