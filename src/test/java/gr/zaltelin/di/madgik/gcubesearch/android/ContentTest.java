/*
 * These Robolectric tests go from a results list into a result's details and then on to saving its
 * content. Each test searches "north sea" through AppFlow, taps a result box and builds the next
 * screen from the intent the previous screen started. The saved bytes are compared with the
 * server's data directory. The viewer intent that Save starts is checked for its action, type and
 * file path.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A result's details open, and its content is saved and opened. */
public class ContentTest extends AppFlow {

	/**
	 * The result boxes are the children of resultsView in result order, so index 0 and 1 pick the
	 * first and second result.
	 */
	static ActivityController<DetailedResult> details(int index) throws Exception {
		Results results = search("north sea");
		((ViewGroup) results.findViewById(R.id.resultsView)).getChildAt(index).performClick();
		ActivityController<DetailedResult> details = controller(results, DetailedResult.class);
		settled(details.get());
		return details;
	}

	/** Saves the content, checks it holds the server's bytes of the file, and returns the viewer's intent. */
	static Intent saved(Save save, String file) throws Exception {
		// settled returns after SaveContent's onPostExecute, and by then open() has started the
		// viewer, so getNextStartedActivity returns that intent.
		click(save, "Save");
		settled(save);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files", file)), Files.readAllBytes(Paths.get(Save.filePath)));
		return shadowOf(save).getNextStartedActivity();
	}

	@Test
	public void detailsShowTheLabelsValuesAndMimeIcon() throws Exception {
		ActivityController<DetailedResult> details = details(0);
		assertTrue(texts(details.get()).containsAll(java.util.Arrays.asList("title : ", "Atlantic cod stock report",
				"author : ", "Nordic Fisheries Council")));
		// The icon changes only after the mime type arrives in the background, so the test polls
		// until the drawable comes from mime_application, the icon for any "application/" type.
		idleUntil(() -> shadowOf(DetailedResult.image.getDrawable()).getCreatedFromResId() == R.drawable.mime_application);

		// recreate rebuilds the screen the way a rotation does, and the title and icon must appear
		// again afterwards.
		details.recreate();
		assertTrue(texts(details.get()).contains("Atlantic cod stock report"));
		idleUntil(() -> shadowOf(DetailedResult.image.getDrawable()).getCreatedFromResId() == R.drawable.mime_application);
	}

	@Test
	public void detailsResumedOfflineShowOnce() throws Exception {
		Results results = search("north sea");
		// With no active network, isOnline returns false before the details screen opens, so the
		// screen shows Error 1 instead of loading.
		shadowOf((ConnectivityManager) results.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ViewGroup) results.findViewById(R.id.resultsView)).getChildAt(0).performClick();
		ActivityController<DetailedResult> details = controller(results, DetailedResult.class);
		assertEquals("Error 1: " + details.get().getString(R.string.error1), dialog());
		// After a pause and resume while offline, DetailsView must still hold exactly one child,
		// so resuming must not add to it.
		details.pause().resume();
		assertEquals(1, ((ViewGroup) details.get().findViewById(R.id.DetailsView)).getChildCount());
	}

	@Test
	public void contentIsSavedUnderItsNameAndOpenedWithItsViewer() throws Exception {
		DetailedResult details = details(0).get();
		click(details, "View content");
		Save save = next(details, Save.class);
		// The file takes the server file's name, cod-report.pdf.
		assertTrue(Save.filePath, Save.filePath.endsWith("/cod-report.pdf"));
		assertTrue(texts(save).contains("Save to " + Save.filePath));

		Intent viewer = saved(save, "cod-report.pdf");
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// Save.open passes on the mime type it received, or, if that is empty, the type
		// MimeTypeMap derives from the .pdf extension.
		assertEquals("application/pdf", viewer.getType());
		// Uri.fromFile yields a file URI whose path is the file's absolute path.
		assertEquals(new File(Save.filePath).getAbsolutePath(), viewer.getData().getPath());
	}

	@Test
	public void anHtmlPageIsFollowedToItsMetaRefreshTarget() throws Exception {
		// For the second result, Save is expected to get the URL the page's meta refresh points
		// to, and the saved bytes must match fleet-handbook.pdf.
		DetailedResult details = details(1).get();
		click(details, "View content");
		Save save = next(details, Save.class);
		assertTrue(Save.contentUrl, Save.contentUrl.endsWith("/files/fleet-handbook.pdf"));
		assertTrue(Save.filePath, Save.filePath.endsWith("/fleet-handbook.pdf"));

		assertEquals("application/pdf", saved(save, "fleet-handbook.pdf").getType());
	}
}
