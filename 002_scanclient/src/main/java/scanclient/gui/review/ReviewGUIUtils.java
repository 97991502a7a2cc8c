package scanclient.gui.review;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RectangularShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextArea;

import scanclient.gui.CircularIndicator;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.viewer.Checkmark;
import scanclient.gui.viewer.ExclamationMark;
import scanclient.gui.viewer.Rejected;
import scanclient.model.NodeReviewComment;
import scanclient.model.WNode;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.BasePanel;

/**
 * 
 * Some utility functions for creating and caching icons needed in the GUI ...
 * 
 */
public class ReviewGUIUtils {

	private static final String[] strings;

	// decodes the obfuscated string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int index = -1;
		while (true) {
			index++;
			char[] cs = packed.substring(index, index + chunkLength).toCharArray();
			for (int j = 0; j < cs.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 129;
						break;
					case 1:
						mask = 171;
						break;
					case 2:
						mask = 219;
						break;
					case 3:
						mask = 226;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 136;
						break;
					default:
						mask = 212;
						break;
				}
				cs[j] = (char) (cs[j] ^ (186 ^ mask));
			}
			decoded[count++] = new String(cs).intern();
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
			} else {
				break;
			}
		}
		strings = decoded;
	}

	// icon settings for the BEP GUI ...
	private static int bepIconSize = 14;
	private static Icon bepAcceptedIcon;
	private static Icon bepRejectedIcon;
	private static Icon bepRejectedDescendantsIcon;

	public static void setIconSizeForBEP(int iconSize) {
		if (iconSize != bepIconSize) {
			bepIconSize = iconSize;
			bepAcceptedIcon = null;
			bepRejectedIcon = null;
			bepRejectedDescendantsIcon = null;
		}
	}

	public static Icon getAcceptedIconForBEP() {
		if (bepAcceptedIcon == null) {
			bepAcceptedIcon = new Checkmark(bepIconSize, bepIconSize);
		}
		return bepAcceptedIcon;
	}

	public static Icon getRejectedIconForBEP() {
		if (bepRejectedIcon == null) {
			bepRejectedIcon = new Rejected(bepIconSize, bepIconSize);
		}
		return bepRejectedIcon;
	}

	public static Icon getRejectedDescendantsIconForBEP() {
		if (bepRejectedDescendantsIcon == null) {
			bepRejectedDescendantsIcon = new ExclamationMark(bepIconSize, bepIconSize);
		}
		return bepRejectedDescendantsIcon;
	}

	/**
	 * Retrieve the correct icon for the current last review status of the node.
	 * An accepted node gets an accepted icon, a rejected node a rejected icon. A node with
	 * clear status but rejected descendants gets a rejected descendants icon. Can also
	 * return null (no status available, no status needed).
	 * 
	 * @param node The node for which the status should be rendered
	 * 
	 * @return a possible BEP context icon
	 */
	public static Icon getBEPReviewStatusIconForNode(WNode node) {
		Icon accIcon = null;

		switch (node.getLastReviewStatus()) {
			case ACCEPTED:
				accIcon = getAcceptedIconForBEP();
				break;
			case REJECTED:
				accIcon = getRejectedIconForBEP();
				break;
			case CLEAR:
				if (node.hasRejectedDescendants()) {
					accIcon = getRejectedDescendantsIconForBEP();
				}
				break;
			default:
				break;
		}
		return accIcon;
	}

	// stuff related to the page viewer
	private static int pvIconSize = 20;
	private static Icon pvAcceptedIcon;
	private static Icon pvRejectedIcon;

	private static void setIconSizeForPageViewer(int iconSize) {
		if (iconSize != pvIconSize) {
			pvIconSize = iconSize;
			pvAcceptedIcon = null;
			pvRejectedIcon = null;
		}
	}

	private static Icon getAcceptedIconForPV() {
		if (pvAcceptedIcon == null) {
			Checkmark cmIcon = new Checkmark(pvIconSize, pvIconSize);
			CircularIndicator circularIcon = new CircularIndicator(cmIcon, Color.GREEN.darker());
			circularIcon.paddingColor = new Color(255, 255, 255, 210);
			pvAcceptedIcon = circularIcon;
		}
		return pvAcceptedIcon;
	}

	private static Icon getRejectedIconForPV() {
		if (pvRejectedIcon == null) {
			Rejected rejectedIcon = new Rejected(pvIconSize, pvIconSize);
			CircularIndicator circularIcon = new CircularIndicator(rejectedIcon, Color.RED);
			circularIcon.paddingColor = new Color(255, 255, 255, 210);
			pvRejectedIcon = circularIcon;
		}
		return pvRejectedIcon;
	}

	public static Icon getPVStatusIconForNode(WNode node) {
		Icon accIcon = null;

		switch (node.getLastReviewStatus()) {
			case ACCEPTED:
				accIcon = getAcceptedIconForPV();
				break;
			case REJECTED:
				accIcon = getRejectedIconForPV();
				break;
			default:
				break;
		}
		return accIcon;
	}

	// icon settings for the MDV GUI ...
	private static int mdvIconSize = 16;
	private static Icon mdvAcceptedIcon;
	private static Icon mdvRejectedIcon;
	private static Icon mdvRejectedDescendantsIcon;

	public static void setIconSizeForMDV(int iconSize) {
		if (iconSize != mdvIconSize) {
			mdvIconSize = iconSize;
			mdvAcceptedIcon = null;
			mdvRejectedIcon = null;
			mdvRejectedDescendantsIcon = null;
		}
	}

	public static Icon getAcceptedIconForMDV() {
		if (mdvAcceptedIcon == null) {
			mdvAcceptedIcon = new CircularIndicator(new Checkmark(mdvIconSize, mdvIconSize), Color.WHITE, 1, false);
		}
		return mdvAcceptedIcon;
	}

	public static Icon getRejectedIconForMDV() {
		if (mdvRejectedIcon == null) {
			mdvRejectedIcon = new CircularIndicator(new Rejected(mdvIconSize, mdvIconSize), Color.WHITE, 1, false);
		}
		return mdvRejectedIcon;
	}

	public static Icon getRejectedDescendantsIconForMDV() {
		if (mdvRejectedDescendantsIcon == null) {
			mdvRejectedDescendantsIcon =
					new CircularIndicator(new ExclamationMark(mdvIconSize, mdvIconSize), Color.WHITE, 1, false);
		}
		return mdvRejectedDescendantsIcon;
	}

	/**
	 * Retrieve the correct icon for the current last review status of the node.
	 * An accepted node gets an accepted icon, a rejected node a rejected icon. A node with
	 * clear status but rejected descendants gets a rejected descendants icon. Can also
	 * return null (no status available, no status needed).
	 * 
	 * @param node The node for which the status should be rendered
	 * 
	 * @return a possible MDV context icon
	 */
	public static Icon getMDVReviewStatusIconForNode(WNode node) {
		Icon accIcon = null;

		switch (node.getLastReviewStatus()) {
			case ACCEPTED:
				accIcon = getAcceptedIconForMDV();
				break;
			case REJECTED:
				accIcon = getRejectedIconForMDV();
				break;
			case CLEAR:
				if (node.hasRejectedDescendants()) {
					accIcon = getRejectedDescendantsIconForMDV();
				}
				break;
			default:
				break;
		}
		return accIcon;
	}

	/**
	 * Creates and configures a tip instance for a given node depending on the nodes last
	 * comment information. If there is a comment with subject and content, a full comment view
	 * is used, otherwise a simplified one. If there is no node review comment but there are
	 * rejected descendants, there will be a tip to display information about that.
	 * Otherwise (no comment, no rejected descendants) null will be returned since no tip should be
	 * displayed in this case.
	 * 
	 * @param node The node whose review information is shown
	 * @param anchor The component the tip belongs to
	 * @return the configured tip or null
	 */
	public static BalloonTip getTipForNode(WNode node, Component anchor) {
		NodeReviewComment lastNRC = node.getLastNodeReviewComment();

		GuiTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();

		// generate the view instance based on the node data
		JComponent userCommentView = null;
		if (lastNRC != null) {
			if (lastNRC.getSubject() != null && lastNRC.getContent() != null) {
				FullNodeReviewCommentView view = new FullNodeReviewCommentView();

				view.setTransparent();
				view.setComment(lastNRC);
				view.applyTheme(currentTheme);
				view.translate();

				userCommentView = view;
			} else {
				SimplifiedNodeReviewCommentView view = new SimplifiedNodeReviewCommentView();

				view.setTransparent();
				view.setComment(lastNRC);
				view.applyTheme(currentTheme);
				view.translate();

				userCommentView = view;
			}
		} else if (node.hasRejectedDescendants()) {
			// the node has no comment but rejected subnodes,
			// so the tip contains a hint on this
			JTextArea msgComp = new JTextArea();

			msgComp.setOpaque(false);
			msgComp.setWrapStyleWord(true);
			msgComp.setLineWrap(true);
			msgComp.setSize(200, Short.MAX_VALUE);

			msgComp.setText(GuiConfig.getTransMsg(strings[2], strings[1]));

			userCommentView = msgComp;
		}

		// if we do not have something to show we should return null
		if (userCommentView == null) {
			return null;
		}

		userCommentView.setBorder(BorderFactory.createEmptyBorder());

		BasePanel hostPanel = new BasePanel(new BorderLayout());
		hostPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(currentTheme
				.getDefaultDarkForeground()), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		hostPanel.setBackgroundPainter(currentTheme.getContentPanelPainter());

		hostPanel.add(userCommentView, strings[0]);

		BalloonTip comTip = new BalloonTip(hostPanel) {
			@Override
			protected void customizePopup(JidePopup popup) {
				popup.setPopupType(JidePopup.HEAVY_WEIGHT_POPUP);
				popup.setPopupBorder(BorderFactory.createEmptyBorder());
			}

			@Override
			public void paintBalloonForeground(Graphics2D g, Shape balloonShape) {
				// intentionally empty: no balloon foreground is painted
			}
		};

		RectangularShape shape = new RectangularShape();
		shape.setCornerSize(0);
		comTip.setShadowStyle(null);
		comTip.setBalloonShape(shape);

		return comTip;
	}

}
