package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import searchserver.SearchServer;

/** Runs the app from its start against the stand-in search server, as a user walks through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
	static SearchServer server;
	ServletURLBean conf;

	@Before
	public void startServerAndReset() throws Exception {
		if (server == null)
			server = SearchServer.start(0, Paths.get("stubs/data"));
		server.requests.clear();
		String port = String.valueOf(server.http.getAddress().getPort());
		conf = new ServletURLBean("http", "localhost", port);
		settings().edit().putString("host", "localhost").putString("port", port).commit();
		// the screens keep their state in static fields, which outlive one test
		MainActivity.sid = MainActivity.username = null;
		SelectVre.list_vres = new ArrayList<String>();
		SimpleSearch.searchterms = null;
		DetailedResult.mimeType = null;
		Results.mimetypes.clear();
		SelectVre.vreAct = null;
		SelectCollections.collectionsAct = null;
		SimpleSearch.searchAct = null;
		AdvancedSearch.searchAct = null;
		Results.resultsAct = null;
		DetailedResult.detailedResultAct = null;
		Save.saveAct = null;
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", cond.getAsBoolean());
	}

	/** Waits until the screen's background task has ended (the tasks lock the orientation meanwhile). */
	static void settled(Activity a) throws InterruptedException {
		idleUntil(() -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** The screen that from starts, created as the system would create it. */
	static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> screen) throws InterruptedException {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		return controller(from, screen).get();
	}

	/** Title and message of the dialog shown last, once no progress dialog hides it. */
	static String dialog() throws InterruptedException {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	/** Every view below root, depth first. */
	static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
		return all;
	}

	/** The texts of the text views (buttons, check boxes) of the screen that show. */
	static List<String> texts(Activity a) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown())
				texts.add(((TextView) v).getText().toString());
		return texts;
	}

	/** Clicks the view that shows this text, as a user does. */
	static void click(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		throw new AssertionError("no " + text + " in " + texts(a));
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void logIn(MainActivity main, String user, String password) {
		((EditText) main.findViewById(R.id.username)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		click(main, "Log in");
	}

	/** Logs alice in and chooses her VRE at index vre. */
	static ActivityController<SelectCollections> chooseVre(int vre) throws InterruptedException {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		SelectVre select = next(main, SelectVre.class);
		settled(select);
		SelectVre.spin.setSelection(vre);
		click(select, "Confirm");
		ActivityController<SelectCollections> collections = controller(select, SelectCollections.class);
		settled(collections.get());
		return collections;
	}

	/** Picks the named collections of alice's fisheries VRE and goes on to the simple search. */
	static SimpleSearch chooseCollections(String... names) throws InterruptedException {
		SelectCollections collections = chooseVre(0).get();
		for (String name : names)
			click(collections, name);
		click(collections, "Search");
		return next(collections, SimpleSearch.class);
	}

	static Results search(String terms) throws InterruptedException {
		SimpleSearch search = chooseCollections("Fish Stocks", "Fishing Fleets");
		((EditText) search.findViewById(R.id.search_terms)).setText(terms);
		click(search, "Search");
		Results results = next(search, Results.class);
		settled(results);
		return results;
	}
}
