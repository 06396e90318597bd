package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import guilhermecosta.br.quizconcursopmmg2015.R;

import utils.User;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private User user;

	public Fragment setUser(User user) {
		this.user = user;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		((TextView) view.findViewById(R.id.tv_welcome)).setText("Olá " + user.getName());
		view.findViewById(R.id.btn_praticar).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		((AtividadePrincipal) getActivity()).selectDrawerItem(2);
	}
}
