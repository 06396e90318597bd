/*
 * Runs the app's main screen once the user is signed in, with a navigation drawer that switches
 * between content fragments. onCreate first loads currentUser, from the local database when the
 * "user" preferences mark the account as registered and from the "userapp" intent extra otherwise.
 * It then builds the toolbar, the account header and the drawer, because all of them read
 * currentUser or the toolbar. Drawer clicks reach showFragment with the item's position, which
 * swaps the fragment, starts RegisterActivity or opens a share dialog. The "user" and "gplus"
 * preference files hold the saved id, the registration and login flags, the profile picture URL
 * and the date the contribute prompt may next appear. Server calls go through the Volley queue
 * held by CustomApplication.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;

import guilhermecosta.br.quizconcursopmmg2015.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utils.CustomApplication;
import utils.User;
import utils.UserDao;

public class AtividadePrincipal extends android.support.v7.app.AppCompatActivity {
	static String TAG = "AtividadePrincipal";
	private Toolbar toolbar;
	private com.mikepenz.materialdrawer.accountswitcher.AccountHeader accountHeader;

	/**
	 * Taken when the activity is created and used as "today" by the contribute-prompt scheduling,
	 * so every date check within one activity instance uses the same moment.
	 */
	private Date startDate = new Date();

	/**
	 * Never assigned here, so the selection applied after the drawer items are added is always
	 * position 0.
	 */
	private int selectedDrawerItem;

	private List drawerItems;

	com.mikepenz.materialdrawer.Drawer drawer;
	com.facebook.CallbackManager facebookCallbackManager;
	/**
	 * Shared by the fragments, the share dialog, the account header and the score update, so it
	 * must be set before onCreate builds the header.
	 */
	User currentUser;

	// Return drawer items
	private List createDrawerItems() {
		// The three arrays are read in parallel by index and must all keep eight entries, because
		// item i in the drawer becomes case i in showFragment.
		String titles[] = { "Home", "Minha Pontuação", "Praticar",
				"Ranking Amigos", "Ranking Geral", "Adicionar Perguntas",
				"Compartilhar com amigos", "Sobre" };

		int item_icons[] = { R.drawable.home, R.drawable.about_user,
				R.drawable.play, R.drawable.rank, R.drawable.rank,
				R.drawable.more, R.drawable.invite, R.drawable.about };

		int item_selected_icons[] = { R.drawable.home_selected,
				R.drawable.about_user_selected, R.drawable.play_selected,
				R.drawable.rank_selected, R.drawable.rank_selected,
				R.drawable.more_selected, R.drawable.invite_selected,
				R.drawable.about_selected };

		List list = new ArrayList();

		for (int i = 0; i < titles.length; i++) {

			// Set the item's title, icons and colors
			com.mikepenz.materialdrawer.model.PrimaryDrawerItem drawerItem = new com.mikepenz.materialdrawer.model.PrimaryDrawerItem();

			drawerItem.withName(titles[i]);
			drawerItem.withIcon(getResources().getDrawable(
					item_icons[i]));
			drawerItem.withTextColor(getResources().getColor(R.color.colorPrimaryText));
			drawerItem.withSelectedIcon(getResources().getDrawable(
					item_selected_icons[i]));
			drawerItem.withSelectedTextColor(getResources().getColor(R.color.colorPrimary));

			// assign the item to the list
			list.add(drawerItem);
		}
		return list;
	}

	// Registers the user on the server if not registered yet
	private void registerUser() {
		Log.i(TAG, "carregaImageProfile()");
		// Only queues the request while the "isregistered" flag is false, so a registered user
		// triggers no network call here.
		if (!isRegistered()) {

			RegisterUserRequest registerUserRequest = new RegisterUserRequest(
					AtividadePrincipal.this, Request.Method.POST,
					"https://www.quizserver.example/smpmmg/register_user2.php",
					new RegisterUserResponseListener(AtividadePrincipal.this),
					new RegisterUserErrorListener(AtividadePrincipal.this));

			CustomApplication.getInstance().addToRequestQueue(
					registerUserRequest, "tag");
		}

	}

	/**
	 * Unlike registerUser it has no registered check, so each call queues a new request, and it is
	 * added without a tag.
	 */
	final void registerGcmServer() {

		Log.i(TAG, "RegisterGcmServer()");

		RegisterGcmRequest registerGcmRequest = new RegisterGcmRequest(
				AtividadePrincipal.this, Request.Method.POST,
				"https://www.quizserver.example/smpmmg/register_gcm.php",
				new RegisterGcmResponseListener(AtividadePrincipal.this),
				new RegisterGcmErrorListener(AtividadePrincipal.this));

		CustomApplication.getInstance().addToRequestQueue(registerGcmRequest);
	}

	public void loadUserFromPrefs() {

		// When no id has been saved, the lookup key is the empty string that getSavedUserId
		// returns by default.
		currentUser = new UserDao(this).findUser(getSavedUserId());
	}

	/**
	 * Positions follow createDrawerItems. Cases 5 and 6 leave fragment null, so the current
	 * fragment and title stay, and positions outside 0 to 7 do nothing.
	 */
	public void showFragment(int position) {
		Fragment fragment = null;
		String title = "Simulado Prova PMMG 2015";
		switch (position) {
		case 0:
			fragment = new HomeFragment().setUser(currentUser);
			title = "Home";
			break;
		case 1:
			fragment = new MinhaPontuacaoFragment().setUser(currentUser);
			title = "Minha Pontuação";
			break;
		case 2:
			fragment = new PraticarFragment().setUser(currentUser);
			title = "Praticando";
			break;
		case 3:
			fragment = new RankingAmigosFragment();
			title = "Ranking Amigos";
			break;
		case 4:
			fragment = new RankingGeralFragment();
			title = "Ranking Geral";
			break;
		case 5:
			Intent registerActivity = new Intent(this, RegisterActivity.class);
			startActivity(registerActivity);
			title = "Simulado Prova PMMG 2015";
			break;
		case 6:

			// The buttons are looked up on this same inflated view after the dialog is shown,
			// which is why their listeners still reach the dialog's contents.
			View alertView = View.inflate(getApplicationContext(),
					R.layout.dialog_share, null);
			toolbar.setTitle("Share Dialog");

			new android.support.v7.app.AlertDialog.Builder(this).setOnDismissListener(new ShareDialogCallback(this))
					.setView(alertView)
					.setTitle("Oi " + currentUser.getName())
					.setMessage("Convide seus amigos para estudar no app também! ").setCancelable(true).show();

			// Share buttons
			ImageView facebookImageView = (ImageView) alertView
					.findViewById(R.id.imgFacebook);
			ImageView whatsappImageView = (ImageView) alertView
					.findViewById(R.id.imgWhatsApp);

			facebookImageView
					.setOnClickListener(new FacebookShareClickListener(this));
			whatsappImageView
					.setOnClickListener(new WhatsAppShareClickListener(this));
			title = "Simulado Prova PMMG 2015";
			break;
		case 7:
			fragment = new AboutFragment();
			title = getString(R.string.title_about);
			break;
		default:
			break;
		}
		// Only the cases that build a fragment replace the container and set the toolbar title, so
		// the title chosen in cases 5 and 6 is never applied.
		if (fragment != null) {
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_fragment_container, fragment);
			transaction.commit();
			toolbar.setTitle(title);

		}
	}

	public void savePontuacao(int pontos, int informaticaP, int geografiaP,
			int dhP, int historiaP, int matematicaP) {

		Log.i(TAG, "setPontuacao()");

		// The in-memory user is updated first, then the local database copy, and only then is the
		// points request queued.
		currentUser.addPoints(pontos, informaticaP, historiaP, geografiaP,
				dhP, matematicaP);

		// updating local database

		new UserDao(getBaseContext()).updateUser(currentUser);

		// registrando pontos do user no servidor
		RegisterPointsRequest registerPointsRequest = new RegisterPointsRequest(
				AtividadePrincipal.this, Request.Method.POST,
				"https://www.quizserver.example/smpmmg/register_points.php",
				new RegisterPointsResponseListener(AtividadePrincipal.this),
				new RegisterPointsErrorListener(AtividadePrincipal.this));

		CustomApplication.getInstance().addToRequestQueue(
				registerPointsRequest, "tag");

	}

	public Context getActivityContext() {

		return this;
	}

	public void selectDrawerItem(int position) {

		drawer.setSelection(position);
	}

	/**
	 * After a Google Plus login the stored "url" is used, and it is empty when none was saved.
	 * Otherwise a Facebook graph picture URL is built from the user's Facebook id with a width of
	 * 150.
	 */
	public String getProfileImageUrl() {
		String url = "";

		if (isLoggedWithGplus()) {
			SharedPreferences prefs = getSharedPreferences("gplus",
					Context.MODE_PRIVATE);
			Log.i("Script", "url : " + prefs.getString("url", ""));
			url = prefs.getString("url", "");

		} else {

			url = "https://graph.facebook.com/" + currentUser.getFacebookId()
					+ "/picture?width=" + 150;
		}

		return url;

	}

	public String getSavedUserId() {
		SharedPreferences prefs = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return prefs.getString("id", "");
	}

	public boolean isRegistered() {
		SharedPreferences prefs = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("isregistered", false);
	}

	public boolean isLoggedWithGplus() {

		SharedPreferences prefs = getSharedPreferences("gplus",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("islogged", false);
	}

	/**
	 * If no date has been stored yet, it first stores tomorrow and reads it back. Parsing
	 * "dd/MM/yyyy" gives midnight of that day, so "11/05/2016" becomes 11 May 00:00. If parsing
	 * fails, the calendar keeps the current time.
	 */
	public Calendar getShowAnswerDate() {

		Calendar showdateCal = Calendar.getInstance();
		SharedPreferences prefs = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String savedDate = prefs.getString("dataIsShowAnswer", "");
		if (savedDate.isEmpty()) {
			saveShowAnswerDate();
			savedDate = prefs.getString("dataIsShowAnswer", "");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		try {
			Date newDate = sdf.parse(savedDate);

			showdateCal.setTime(new Date(newDate.getTime()));

		} catch (ParseException e) {
			Log.e("Error", e.toString());
		}

		Log.i(TAG, "Data para mostrar " + savedDate.toString());

		return showdateCal;
	}

	public void saveShowAnswerDate() {
		Calendar showDate = java.util.Calendar.getInstance();
		showDate.setTime(startDate);
		// Adding to DAY_OF_YEAR also moves the month and year, so a start on 31/12 stores 01/01 of
		// the next year.
		showDate.add(java.util.Calendar.DAY_OF_YEAR, 1);

		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

		SharedPreferences prefs = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dataIsShowAnswer", df.format(showDate.getTime()));
		// commit writes synchronously, which lets getShowAnswerDate read the value back right
		// after calling this method.
		editor.commit();
		Log.i(TAG, "setDateShowDialog " + df.format(showDate.getTime()));

	}

	/**
	 * Shows the prompt at most once per calendar day. Started on 10/05 at 14:00 with 11/05 stored,
	 * midnight of 11/05 is after the start, so nothing is shown. Started on 11/05 at 09:00, it is
	 * not after, so the dialog opens and 12/05 is stored. On a first ever run the date is created
	 * as tomorrow, so the prompt is skipped that day.
	 */
	public void showContributeDialog() {

		Calendar cal = getShowAnswerDate();
		Calendar today = Calendar.getInstance();
		today.setTime(startDate);
		boolean isAlreadyContributed = cal.after(today);

		if (!isAlreadyContributed) {
			saveShowAnswerDate();

			new android.support.v7.app.AlertDialog.Builder(this)
					.setPositiveButton("Sim", new ContributeYesListener(this))
					.setNegativeButton("Não", new ContributeNoListener(this))
					.setMessage("Olá, já contribiu com aplicativo hoje ? Ajude-nos à aumentar o banco de questões.")
					.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result to the Facebook callback manager, so the results of Facebook
		// login and share screens reach their callbacks. super is not called.
		facebookCallbackManager.onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	public void onBackPressed() {
		// Close the drawer if it is open
		if (drawer.isDrawerOpen()) {
			drawer.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything that reads currentUser: the app rater, the account header and
		// the fragments.
		if (isRegistered()) {

			loadUserFromPrefs();
		} else {
			currentUser = getIntent().getParcelableExtra("userapp");

		}
		// Created before any Facebook screen can be started, so that onActivityResult always has a
		// manager to forward to.
		facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
		setContentView(R.layout.activity_atividade_principal);
		CustomApplication.getInstance().initAppRater(currentUser, this);
		CustomApplication.getInstance().checkRatingPrompt();
		Log.i(TAG, "onCreate()");

		// Installed before the account header is built, so the profile icon URL passed to the
		// header can be loaded.
		com.mikepenz.materialdrawer.util.DrawerImageLoader.init(new DrawerProfileImageLoader(this));
		registerUser();
		toolbar = (Toolbar) findViewById(R.id.tb_main);
		setSupportActionBar(toolbar);
		accountHeader = new com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder()
				.withActivity(this)
				.withCompactStyle(false)
				.withSavedInstance(savedInstanceState)
				.withSelectionListEnabledForSingleProfile(false)
				.withHeaderBackground(R.color.colorPrimary)
				.addProfiles(new com.mikepenz.materialdrawer.model.interfaces.IProfile[] {
						new com.mikepenz.materialdrawer.model.ProfileDrawerItem().withName(currentUser.getName())
								.withEmail(currentUser.getEmail())
								.withIcon(getProfileImageUrl()) }).build();

		// Create the drawer
		drawer = new com.mikepenz.materialdrawer.DrawerBuilder().withActivity(this).withAccountHeader(accountHeader)
				.withToolbar(toolbar).withOnDrawerItemClickListener(new DrawerItemClickListener(this))
				.withTranslucentStatusBar(false).withActionBarDrawerToggleAnimated(true).withDrawerGravity(Gravity.LEFT).withSavedInstance(savedInstanceState).withSelectedItem(0).build();

		// Runs after the toolbar is assigned, because it sets the toolbar title, and before the
		// drawer items are added.
		showFragment(0);

		drawerItems = createDrawerItems();
		if (drawerItems != null && drawerItems.size() > 0) {
			for (int i = 0; i < drawerItems.size(); i++) {
				drawer.addItem((com.mikepenz.materialdrawer.model.interfaces.IDrawerItem) drawerItems.get(i));
			}

			drawer.setSelection(selectedDrawerItem);
		}

		boolean startActionButton = getIntent().getBooleanExtra(
				"isClickPraticeButton", false);
		Log.i("ActionButtonBroadCast", String.valueOf(startActionButton));
		if (startActionButton) {
			// Position 2 is "Praticar" in the drawer item order.
			drawer.setSelection(2);

		}

		new RegisterGcmThread(this).start();
		// The contribute prompt is skipped when the activity was opened through the practice
		// button.
		if (!startActionButton) {
			showContributeDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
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
}
