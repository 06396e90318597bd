package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import guilhermecosta.br.quizconcursopmmg2015.R;

import utils.User;

/** The user's score and the points by subject that User.addPoints keeps. */
public class MinhaPontuacaoFragment extends Fragment {
	private User user;

	public Fragment setUser(User user) {
		this.user = user;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_minha_pontuacao, container, false);
		((TextView) view.findViewById(R.id.tv_pontuacao_total)).setText("Pontuação: " + user.getScore());
		((TextView) view.findViewById(R.id.tv_pontuacao_materias)).setText("Geografia: " + user.getGeografia()
				+ "\nDireito Humano: " + user.getDh() + "\nInformática: " + user.getInformatica() + "\nHistória: "
				+ user.getHistoria() + "\nMatemática: " + user.getMatematica());
		return view;
	}
}
