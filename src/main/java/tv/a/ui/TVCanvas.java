package tv.a.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The TV screen: a top and a bottom bar, and between them the picture of the clip that plays.
 */
public class TVCanvas extends Canvas {
	private final Bar topBar = new Bar();
	private final Bar bottomBar = new Bar();
	private Image image;

	public Bar getTopBar() {
		return topBar;
	}

	public Bar getBottomBar() {
		return bottomBar;
	}

	/** The height between the bars. */
	public int getScreenHeight() {
		return getHeight() - topBar.getHeight() - bottomBar.getHeight();
	}

	public Image getImage() {
		return image;
	}

	public void show(Image _image, String name) {
		image = _image;
		topBar.text = name != null ? name : "";
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (image != null) {
			g.drawImage(image, getWidth() / 2, topBar.getHeight() + getScreenHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
		}
		topBar.paint(g, 0, getWidth());
		bottomBar.paint(g, getHeight() - bottomBar.getHeight(), getWidth());
	}
}
