/*
 * Title and body text that an ErrorDialog shows.
 */
package tv.a.model;

public class ErrorMessage {
	public String title;
	public String text;

	public ErrorMessage(String _title, String _text) {
		title = _title;
		text = _text;
	}
}
