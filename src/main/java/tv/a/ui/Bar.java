package tv.a.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A strip across the TV canvas, at its top or bottom, with one line of text.
 */
public class Bar {
	public String text = "";

	public int getHeight() {
		return Font.getDefaultFont().getHeight() + 4;
	}

	void paint(Graphics g, int y, int width) {
		g.setColor(0x202040);
		g.fillRect(0, y, width, getHeight());
		g.setColor(0xffffff);
		g.drawString(text, 2, y + 2, Graphics.TOP | Graphics.LEFT);
	}
}
