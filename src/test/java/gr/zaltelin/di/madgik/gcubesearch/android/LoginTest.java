/*
 * Checks, through Robolectric, what a user meets from the first screen to logging out: the login
 * form and credits toast, a good login and each failing one, the home screen once a session
 * exists, the settings screen and its reset, the about dialog and the menu logout. The session
 * lives in static fields (MainActivity.sid, SelectVre.sid and SelectVre.username), which the tests
 * read directly to see whether a session exists. Server settings such as the port are changed
 * through the preferences from settings(), and the paths the server received are read from
 * server.requests.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;


import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Start, log in, home screen, settings, about and log out. */
public class LoginTest extends AppFlow {

	@Test
	public void startShowsTheLoginFormAndCredits() {
		MainActivity main = start();
		// With no session the screen shows the login form; "Continue" appears only once a session
		// exists, as the home screen test below shows.
		assertTrue(texts(main).containsAll(Arrays.asList("User name", "Password", "Log in")));
		assertFalse(texts(main).contains("Continue"));
		// The credits string is shown as a toast as soon as the app starts.
		assertEquals(main.getString(R.string.credits), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodCredentialsOpenTheVreScreenWithTheSession() throws Exception {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		SelectVre vre = next(main, SelectVre.class);
		// MainActivity and SelectVre each hold the session id in a static field, and both must
		// hold the same id after a good login.
		assertNotNull(MainActivity.sid);
		assertEquals(MainActivity.sid, SelectVre.sid);
		assertEquals("alice", SelectVre.username);
		assertTrue(texts(vre).contains("Welcome alice"));
	}

	@Test
	public void badLoginsShowTheirDialogs() throws Exception {
		MainActivity main = start();
		// A password of a single space counts as blank and gives the blank-credentials dialog, not
		// a server error.
		logIn(main, "alice", " ");
		assertEquals("Username and/or password error: " + main.getString(R.string.blankCreds), dialog());

		// A wrong password gives error 2 and must leave no session behind.
		logIn(main, "alice", "queen");
		assertEquals("Error 2: " + main.getString(R.string.error2), dialog());
		assertNull(MainActivity.sid);

		// Binding port 0 lets the system pick a free port, and closing the socket leaves nothing
		// listening there, so any connection to it is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// The stored port now points at the closed socket, so the next login can't reach the
		// server and must give error 19.
		settings().edit().putString("port", String.valueOf(closed.getLocalPort())).commit();
		main = start();
		logIn(main, "alice", "wonderland");
		assertEquals("Error 19: " + main.getString(R.string.error19), dialog());

		// With no active network the login gives error 1 even though the port still points at the
		// closed socket, so the network check has to come before any attempt to connect.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn(main, "alice", "wonderland");
		assertEquals("Error 1: " + main.getString(R.string.error1), dialog());
		assertNull(MainActivity.sid);
		// None of the four failed logins may have started another screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeScreenWithASessionContinuesOrLogsOut() throws Exception {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		next(main, SelectVre.class);
		// A new MainActivity started while the session from the login above is still set shows the
		// logged-in view instead of the form.
		main = start();
		assertTrue(texts(main).containsAll(Arrays.asList("Logged in as alice", "Continue", "Logout")));
		assertFalse(texts(main).contains("Log in"));

		// "Continue" reuses the existing session and goes straight to the VRE screen with the same
		// user.
		click(main, "Continue");
		assertEquals("alice", next(main, SelectVre.class).username);

		// "Logout" clears the static session id and brings back a MainActivity that shows the
		// login form again.
		click(main, "Logout");
		assertNull(MainActivity.sid);
		assertTrue(texts(next(main, MainActivity.class)).contains("Log in"));
	}

	@Test
	public void settingsShowTheirValuesAndResetToDefaults() throws Exception {
		// The values are stored before the activity starts, so the summaries must show them rather
		// than the defaults.
		settings().edit().putString("numRes", "3").putBoolean("https_enable", true).commit();
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ShowSettingsActivity prefs = next(main, ShowSettingsActivity.class);
		Preference numRes = prefs.findPreference("numRes");
		assertEquals("3", numRes.getSummary());
		// The change listener is called directly, as the preference screen would call it, and the
		// summary must follow the new value.
		numRes.getOnPreferenceChangeListener().onPreferenceChange(numRes, "7");
		assertEquals("7", numRes.getSummary());

		// The reset asks for confirmation in an alert, and only its positive button resets the
		// values.
		Preference reset = prefs.findPreference("reset");
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset ends by finishing the settings screen, so the stored values are checked only
		// after that.
		idleUntil(() -> prefs.isFinishing());
		// The defaults after a reset are numRes 10, port 8888, host localhost and HTTPS off.
		assertEquals("10", settings().getString("numRes", null));
		assertEquals("8888", settings().getString("port", null));
		assertEquals("localhost", settings().getString("host", null));
		// The fallback here is true, so the check passes only if false is actually stored and
		// fails if the key is simply missing.
		assertFalse(settings().getBoolean("https_enable", true));
		// After finishing, the settings screen must start itself again.
		next(prefs, ShowSettingsActivity.class);
	}

	@Test
	public void aboutShowsItsTextWithWorkingLinks() throws Exception {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = about.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Searches the collections"));
		// LinkMovementMethod is what makes the spans in the message clickable.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		// The message text has to be Spanned, and its first URLSpan must carry the project's site.
		URLSpan[] links = ((android.text.Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("http://www.gcube-system.org", links[0].getURL());
	}

	@Test
	public void menuLogoutClosesTheScreensAndEndsTheSession() throws Exception {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		SelectVre vre = next(main, SelectVre.class);
		// The id is copied now because the logout clears MainActivity.sid.
		String sid = MainActivity.sid;
		shadowOf(vre).clickMenuItem(R.id.menu_logout);
		assertTrue(vre.isFinishing());
		assertNull(MainActivity.sid);
		// The sign-out reaches the server after the screen has already finished, so the test waits
		// until the server has seen /signout before checking the old session.
		idleUntil(() -> server.requests.contains("/signout"));
		// The old session id, used directly with the library, must now be refused with
		// UnauthorizedException; a normal return fails the test.
		try {
			LoginHandler.getVREs(conf, sid);
			throw new AssertionError("the session still works");
		} catch (UnauthorizedException expected) {
		}
		// The logout leads back to a MainActivity that shows the login form.
		assertTrue(texts(next(main, MainActivity.class)).contains("Log in"));
	}
}
