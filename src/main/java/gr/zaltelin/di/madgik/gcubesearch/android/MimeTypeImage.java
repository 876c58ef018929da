package gr.zaltelin.di.madgik.gcubesearch.android;

/**
 * Chooses the icon of a mime type.
 */
public class MimeTypeImage {

	/**
	 * @return the drawable of the mime type's family; the "unknown" one for "unknown",
	 *         "unknown/unknown" and any type not known here
	 */
	public static int getImageResousceid(String mime) {
		if (mime == null)
			return R.drawable.mime_unknown;
		if (mime.startsWith("image/"))
			return R.drawable.mime_image;
		if (mime.equals("text/html"))
			return R.drawable.mime_html;
		if (mime.startsWith("text/"))
			return R.drawable.mime_text;
		if (mime.startsWith("application/"))
			return R.drawable.mime_application;
		return R.drawable.mime_unknown;
	}
}
