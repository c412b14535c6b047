package tv.a.ui.dialog.error;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import tv.TVMIDlet;
import tv.a.model.ErrorMessage;

/**
 * Shows an error over the TV canvas until the user dismisses it.
 */
public class ErrorDialog {
	private final Alert alert;

	public ErrorDialog(ErrorMessage message) {
		alert = new Alert(message.title, message.text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
	}

	public void show() {
		TVMIDlet.getDisplay().setCurrent(alert, TVMIDlet.getCanvas());
	}
}
