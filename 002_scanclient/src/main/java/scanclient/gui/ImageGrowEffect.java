/*
 * Animates an image by moving and resizing its drawing rectangle from sRect to tRect over
 * transCount steps while fading alpha toward or away from finalAlpha. Each update call advances
 * one step and returns the delay before the next one. Once effectTime has passed, it notifies any
 * listener set through setEndNotificationListener and returns -1. paintEffect draws the image at
 * the current rectangle with the current alpha.
 */
package scanclient.gui;

import com.blogofbug.swing.components.effects.Effect;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImageGrowEffect implements Effect {
	
	protected float alpha = 0f;
	protected BufferedImage image = null;
	protected int transCount = 9;
	protected int effectTime = 180;
	protected Rectangle sRect;
	protected Rectangle tRect;
	protected Rectangle cRect;
	protected float finalAlpha = 0.80f;
	protected boolean invertAlpha = false;
	private long startTime = 0;
	private int count = 0;
	private PropertyChangeListener lsnr = null;

	private static final String propertyName;

	static {
		// decode the obfuscated property name
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 178;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 71;
					break;
				case 4:
					key = 151;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ (239 ^ key));
		}
		propertyName = new String(chars).intern();
	}

	public ImageGrowEffect(BufferedImage image, Rectangle sRect, Rectangle tRect, boolean invertAlpha) {
		this.image = image;
		this.sRect = sRect;
		this.tRect = tRect;
		// Copies sRect so that the later changes to cRect leave the start rectangle unchanged.
		this.cRect = new Rectangle(sRect);
		this.invertAlpha = invertAlpha;
	}
	
	public void setEndNotificationListener(PropertyChangeListener p) {
		lsnr = p;
	}

	@Override
	public void paintEffect(Graphics2D g2d) {
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				alpha));
		g2d.drawImage(image, cRect.x, cRect.y, cRect.width, cRect.height, null);
	}

	@Override
	public long update() {
		// The clock starts on the first update call, not at construction.
		if (count == 0)
			startTime = System.currentTimeMillis();
		// Alpha is computed before count is incremented, so the first frame has alpha 0, or
		// finalAlpha when inverted.
		if (this.invertAlpha)
			alpha = finalAlpha - finalAlpha * ((float) count / transCount);
		else
			alpha = finalAlpha * ((float) count / transCount);
		++count;
		// Example: sRect.x 100, tRect.x 10, transCount 9, count 3 gives 100 - (int)(90/9*3) = 70.
		cRect.x = sRect.x - (int) ((float) (sRect.x - tRect.x) / transCount * count);
		cRect.y = sRect.y - (int) ((float) (sRect.y - tRect.y) / transCount * count);
		cRect.width = sRect.width + (int) ((float) (tRect.width - sRect.width) * count / transCount);
		cRect.height = sRect.height + (int) ((float) (tRect.height - sRect.height) * count / transCount);
		long now = System.currentTimeMillis();
		if ((now - startTime) < effectTime)
			return (effectTime - (now - startTime)) / (transCount - count);
		if (lsnr != null)
			lsnr.propertyChange(new PropertyChangeEvent(this, propertyName, true, false));
		return -1;
	}

	@Override
	public boolean isLocalEffect() {
		return true;
	}

	/**
	 * Returns the live rectangle that update mutates, not a snapshot.
	 */
	public Rectangle getCurrentRect() {
		return cRect;
	}
}
