/*
 * Padlock icon: a single filled path made of the outer body with its shackle, a keyhole, and the
 * gap inside the shackle, drawn with the paint c inherited from BaseSVGIcon.
 */
package scanclient.gui.viewer;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import scanclient.gui.review.BaseSVGIcon;

public class Lock extends BaseSVGIcon{
	
	public Lock(int iconWidth, int iconHeight) {
		super(iconWidth, iconHeight);
		// 384 by 512 matches the path's extent: x runs from 64 to 448 and y from 0 to 512.
		xScale = 384.0f;
		yScale = 512.0f;
	}

	@Override
	protected void paint(Graphics2D g2d) {		
		GeneralPath p0 = null;
		float alpha = 1.0f;
		
		new LinkedList<>();
		
		{
			// The first subpath is the outline of body and shackle. The second is the keyhole, a
			// circle of radius 32 around (256, 352) with a stem down to 448. The third is the
			// opening inside the shackle.
			p0 = new GeneralPath();
			p0.moveTo(384.0, 224.0);
			p0.lineTo(384.0, 128.0);
			p0.curveTo(384.0, 57.438, 326.594, 0.0, 256.0, 0.0);
			p0.curveTo(185.422, 0.0, 128.0, 57.438, 128.0, 128.0);
			p0.lineTo(128.0, 224.0);
			p0.curveTo(92.656, 224.0, 64.0, 252.656, 64.0, 288.0);
			p0.lineTo(64.0, 448.0);
			p0.curveTo(64.0, 483.344, 92.656, 512.0, 128.0, 512.0);
			p0.lineTo(384.0, 512.0);
			p0.curveTo(419.344, 512.0, 448.0, 483.344, 448.0, 448.0);
			p0.lineTo(448.0, 288.0);
			p0.curveTo(448.0, 252.656, 419.344, 224.0, 384.0, 224.0);
			p0.closePath();
			p0.moveTo(272.0, 379.094);
			p0.lineTo(272.0, 432.0);
			p0.curveTo(272.0, 440.844, 264.844, 448.0, 256.0, 448.0);
			p0.curveTo(247.156, 448.0, 240.0, 440.844, 240.0, 432.0);
			p0.lineTo(240.0, 379.094);
			p0.curveTo(230.609, 373.531, 224.0, 363.719, 224.0, 352.0);
			p0.curveTo(224.0, 334.312, 238.328, 320.0, 256.0, 320.0);
			p0.curveTo(273.672, 320.0, 288.0, 334.313, 288.0, 352.0);
			p0.curveTo(288.0, 363.719, 281.391, 373.531, 272.0, 379.094);
			p0.closePath();
			p0.moveTo(320.0, 224.0);
			p0.lineTo(192.0, 224.0);
			p0.lineTo(192.0, 128.0);
			p0.curveTo(192.0, 92.687, 220.703, 64.0, 256.0, 64.0);
			p0.curveTo(291.281, 64.0, 320.0, 92.688, 320.0, 128.0);
			p0.lineTo(320.0, 224.0);
			p0.closePath();
		}
		
		g2d.setPaint(c);
		g2d.fill(p0);		
	}	
	
}
