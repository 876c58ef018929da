/*
 * Runs simple and advanced searches and checks the results left in the static Results.allResults:
 * their order, their text, the maximum taken from the numRes setting, and how a rotation affects
 * them. Other tests check the error dialogs for missing terms and for no match, the rows of the
 * advanced search surviving a recreation, the rule that the last criterion stays, and the mime
 * type icons fetched once per object. The helpers read that static list, find views of a type
 * under a root, and count how often the server received a path.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Simple and advanced search show results with their icons. */
public class SearchTest extends AppFlow {

	/**
	 * The list is static, so it holds the latest search's results whichever Results screen shows
	 * them.
	 */
	static List<String> uris() {
		List<String> uris = new ArrayList<String>();
		for (ResultBean result : Results.allResults)
			uris.add(result.getObjectURI());
		return uris;
	}

	/**
	 * The views come in the order views(root) gives them; the tests pick rows and buttons by
	 * index, so they depend on that order.
	 */
	static <T extends View> List<T> below(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (View v : views(root))
			if (type.isInstance(v))
				found.add(type.cast(v));
		return found;
	}

	/**
	 * Counts each received request whose path is exactly this one; for example, two Search clicks
	 * followed by a recreation give 2.
	 */
	static long requests(String path) {
		return server.requests.stream().filter(path::equals).count();
	}

	@Test
	public void simpleSearchListsTheMatchingObjectsUpToTheMaximum() throws Exception {
		// Lower- and upper-case terms must both match, and both objects hold "North Sea", with the
		// cod report listed first.
		Results results = search("north SEA");
		assertEquals(Arrays.asList("gcube://fish-stocks/cod-report", "gcube://fishing-fleets/fleet-guide"), uris());
		// Each result shows its fields as label: value lines joined by newlines.
		assertTrue(texts(results).contains("title: Fleet guide\nauthor: Marine Lab\ndescription: Guide to the fleet registers of the North Sea"));

		// With a maximum of 1, the same search must keep only the first of the two matches.
		settings().edit().putString("numRes", "1").commit();
		results.onBackPressed();
		// The terms are still in the search field after going back, so this repeats the same
		// search.
		click(SimpleSearch.getSearchAct(), "Search");
		ActivityController<Results> again = controller(SimpleSearch.getSearchAct(), Results.class);
		settled(again.get());
		assertEquals(Arrays.asList("gcube://fish-stocks/cod-report"), uris());
		again.recreate();
		assertTrue(texts(again.get()).contains("title: Atlantic cod stock report\nauthor: Nordic Fisheries Council\ndescription: Assessment of the cod stock in the North Sea"));
		assertEquals(2, requests("/search"));
	}

	@Test
	public void noTermsOrNoMatchShowTheirErrors() throws Exception {
		SimpleSearch search = chooseCollections("Fish Stocks");
		// The search field is still empty here, which gives the no-terms dialog.
		click(search, "Search");
		assertEquals("No search terms: " + search.getString(R.string.noTerms), dialog());

		((EditText) search.findViewById(R.id.search_terms)).setText("fleet");
		click(search, "Search");
		Results results = next(search, Results.class);
		assertEquals("Error 20: " + search.getString(R.string.error20), dialog());
		// Confirming the error dialog closes the empty Results screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> results.isFinishing());
	}

	@Test
	public void advancedSearchKeepsItsRowsAndMeetsEveryCriterion() throws Exception {
		SimpleSearch search = chooseCollections("Fish Stocks", "Fishing Fleets");
		click(search, "Advanced search");
		ActivityController<AdvancedSearch> advanced = controller(search, AdvancedSearch.class);
		View rows = advanced.get().findViewById(R.id.searchView);
		// Spinner position 2 in the first row is the "author" field, so this row looks for "marine
		// lab" in authors only.
		below(rows, EditText.class).get(0).setText("marine lab");
		below(rows, Spinner.class).get(0).setSelection(2);
		assertEquals("author", below(rows, Spinner.class).get(0).getSelectedItem());
		// In each row the first ImageButton removes that row and the second adds a new one, so
		// index 1 adds a second row.
		below(rows, ImageButton.class).get(1).performClick();
		below(rows, EditText.class).get(1).setText("North Sea");
		// A new row's field starts at "Any".
		assertEquals("Any", below(rows, Spinner.class).get(1).getSelectedItem());

		// After the recreation both rows come back with their text and the first row's chosen
		// field.
		advanced.recreate();
		rows = advanced.get().findViewById(R.id.searchView);
		assertEquals(2, below(rows, EditText.class).size());
		assertEquals("marine lab", below(rows, EditText.class).get(0).getText().toString());
		assertEquals(2, below(rows, Spinner.class).get(0).getSelectedItemPosition());
		assertEquals("North Sea", below(rows, EditText.class).get(1).getText().toString());

		// Only the fleet guide meets both criteria: the cod report mentions the North Sea, but its
		// author is not Marine Lab, so the criteria combine as AND.
		click(advanced.get(), "Search");
		settled(next(advanced.get(), Results.class));
		assertEquals(Arrays.asList("gcube://fishing-fleets/fleet-guide"), uris());
	}

	@Test
	public void theLastCriterionCannotBeRemoved() throws Exception {
		SimpleSearch search = chooseCollections("Fish Stocks");
		click(search, "Advanced search");
		AdvancedSearch advanced = next(search, AdvancedSearch.class);
		View rows = advanced.findViewById(R.id.searchView);
		below(rows, ImageButton.class).get(1).performClick();
		// With two rows, index 2 is the second row's remove button.
		assertEquals(2, below(rows, EditText.class).size());
		below(rows, ImageButton.class).get(2).performClick();
		assertEquals(1, below(rows, EditText.class).size());
		// The only row left must keep a visible add button.
		assertEquals(View.VISIBLE, below(rows, ImageButton.class).get(1).getVisibility());
		below(rows, ImageButton.class).get(0).performClick();
		// Removing the only row is refused with a dialog, and the row stays.
		assertEquals("Remove error: Cannot remove last criterion", dialog());
		assertEquals(1, below(rows, EditText.class).size());
	}

	@Test
	public void resultIconsFollowTheirMimeTypesFetchedOnce() throws Exception {
		// "atlantic" matches three objects, one for each icon in the expected list.
		Results results = search("atlantic");
		assertEquals(3, Results.allResults.size());
		List<Integer> expected = Arrays.asList(R.drawable.mime_application, R.drawable.mime_image, R.drawable.mime_text);
		// The icons appear asynchronously, so the test waits until each one matches its object's
		// mime type, in order: application, image, text.
		idleUntil(() -> icons(results).equals(expected));
		// One /mimetype request per result.
		assertEquals(3, requests("/mimetype"));

		// The same search again must reuse the mime types already fetched: the count stays at 3
		// and does not rise to 6.
		results.onBackPressed();
		click(SimpleSearch.getSearchAct(), "Search");
		Results again = next(SimpleSearch.getSearchAct(), Results.class);
		settled(again);
		idleUntil(() -> icons(again).equals(expected));
		assertEquals(3, requests("/mimetype"));
	}

	/**
	 * Gives, for each image under the results view in order, the resource id its drawable was
	 * created from, as Robolectric's shadow records it.
	 */
	static List<Integer> icons(Results results) {
		List<Integer> icons = new ArrayList<Integer>();
		for (ImageView image : below(results.findViewById(R.id.resultsView), ImageView.class))
			icons.add(shadowOf(image.getDrawable()).getCreatedFromResId());
		return icons;
	}
}
