/*
 * Covers the steps between logging in and searching: the VRE spinner, its state across a rotation
 * and across a rotation while the VREs are still loading, and the collection screen with its
 * picks, its no-pick error and a VRE without collections. The tests read the static fields that
 * carry these choices from screen to screen (SelectVre.list_vres, spin and vreAct, then
 * SimpleSearch.collectionsid and searchStatus), and they count server requests to show that a
 * rotation does not fetch again.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.CheckBox;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing a VRE and collections leads to the search screen. */
public class SelectionTest extends AppFlow {

	@Test
	public void theVreSpinnerShowsShortNamesAndKeepsThemOnRotation() throws Exception {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		ActivityController<SelectVre> vre = controller(main, SelectVre.class);
		settled(vre.get());
		// The full VRE paths are kept, while the spinner shows each one without its leading
		// /infra/ part.
		assertEquals(Arrays.asList("/infra/marine/FisheriesVRE", "/infra/earth/ClimateVRE"), SelectVre.list_vres);
		assertEquals("marine/FisheriesVRE", SelectVre.spin.getItemAtPosition(0));
		assertEquals("earth/ClimateVRE", SelectVre.spin.getItemAtPosition(1));
		// The chosen position must survive the recreation, and the spinner must still hold 2
		// entries, not a duplicated list.
		SelectVre.spin.setSelection(1);
		vre.recreate();
		assertEquals(2, SelectVre.spin.getCount());
		assertEquals(1, SelectVre.spin.getSelectedItemPosition());
		// The static reference must point at the newest activity after the recreation.
		assertEquals(SelectVre.vreAct, vre.get());
	}

	@Test
	public void aRotationWhileTheVresLoadShowsEachOnce() throws Exception {
		MainActivity main = start();
		logIn(main, "alice", "wonderland");
		// Waits until the login has started the VRE screen, so the screen is built with a session.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<SelectVre> vre;
		synchronized (server.requests) { // the server answers nothing until both screens fetch
			// Both the first and the recreated screen begin fetching while the lock is held, so
			// their two loads overlap.
			vre = controller(main, SelectVre.class);
			vre.recreate();
		}
		// Waits for the newest screen's loading task; 2 entries and not 4 means the overlapping
		// loads did not both add their VREs.
		idleUntil(() -> vre.get().getVreThread.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, SelectVre.spin.getCount());
	}

	@Test
	public void pickedCollectionsOpenTheSimpleSearchWithTheirStatus() throws Exception {
		SelectCollections collections = chooseVre(0).get();
		assertTrue(texts(collections).containsAll(Arrays.asList("Fish Stocks", "Fishing Fleets")));
		assertFalse(texts(collections).contains("Climate Records"));
		// Clicking the check box's label picks that collection.
		click(collections, "Fishing Fleets");
		click(collections, "Search");
		SimpleSearch search = next(collections, SimpleSearch.class);
		// The search screen receives collection ids, not their shown names.
		assertEquals(Arrays.asList("fishing-fleets"), SimpleSearch.collectionsid);
		List<String> fields = new ArrayList<String>();
		for (FieldBean field : SimpleSearch.searchStatus.getSearchableFields())
			fields.add(field.getName());
		// The searchable fields come back in the server's order, with allIndexes first.
		assertEquals(Arrays.asList("allIndexes", "title", "author", "description", "port"), fields);
		assertTrue(texts(search).contains("Advanced search"));
	}

	@Test
	public void theOtherVreHasItsOwnCollectionsAndKeepsThePickOnRotation() throws Exception {
		// The second VRE offers only its own single collection.
		ActivityController<SelectCollections> collections = chooseVre(1);
		List<CheckBox> boxes = boxes(collections.get());
		assertEquals(1, boxes.size());
		assertEquals("Climate Records", boxes.get(0).getText().toString());
		boxes.get(0).performClick();
		// The pick must survive the recreation without a second /collections request.
		collections.recreate();
		assertTrue(boxes(collections.get()).get(0).isChecked());
		assertEquals(1, server.requests.stream().filter("/collections"::equals).count());
	}

	/**
	 * Gives the check boxes under the collections view in the order views() gives them.
	 */
	private static List<CheckBox> boxes(SelectCollections collections) {
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (android.view.View v : views(collections.findViewById(R.id.collectionsView)))
			if (v instanceof CheckBox)
				boxes.add((CheckBox) v);
		return boxes;
	}

	@Test
	public void noPickStaysOnTheScreen() throws Exception {
		SelectCollections collections = chooseVre(0).get();
		// Searching with no collection picked shows the dialog, starts no screen and leaves this
		// one open.
		click(collections, "Search");
		assertEquals("No collections: " + collections.getString(R.string.noCollections), dialog());
		assertNull(shadowOf(collections).getNextStartedActivity());
		assertFalse(collections.isFinishing());
	}

	@Test
	public void aVreWithoutCollectionsGivesCode17AndGoesBack() throws Exception {
		MainActivity main = start();
		// This user's VRE has no collections.
		logIn(main, "bob", "builder");
		SelectVre vre = next(main, SelectVre.class);
		settled(vre);
		click(vre, "Confirm");
		SelectCollections none = next(vre, SelectCollections.class);
		// The collection screen opens and then reports error 17; confirming the dialog finishes
		// it.
		assertEquals("Error 17: " + none.getString(R.string.error17), dialog());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> none.isFinishing());
	}
}
