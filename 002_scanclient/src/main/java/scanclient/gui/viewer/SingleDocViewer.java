package scanclient.gui.viewer;

import com.jidesoft.tooltip.BalloonTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import scanclient.gui.review.ReviewGUIUtils;
import scanclient.model.Document;

/**
 * The viewer of one document in the documents strip: its top panel with the actions button, and
 * the review status indicator with its tip.
 */
public class SingleDocViewer extends JComponent {
	private final Document document;

	protected Color borderColor2 = new Color(169, 191, 214);
	protected JPanel pnlTop = new JPanel(new BorderLayout());
	protected JButton cmdActions2 = new JButton();
	boolean dragging;
	BalloonTip statusTip;

	public SingleDocViewer(Document document) {
		this.document = document;
		setLayout(new BorderLayout());
		pnlTop.setOpaque(false);
		pnlTop.add(cmdActions2, BorderLayout.LINE_END);
		add(pnlTop, BorderLayout.PAGE_START);
	}

	public Document getDocument() {
		return document;
	}

	/** The position of the document among the documents of its batch. */
	public int getIndex() {
		return document.getLevelIndex();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Icon icon = ReviewGUIUtils.getMDVReviewStatusIconForNode(document);
		Rectangle r = getReviewStatusIndicatorRect();
		if (icon != null && r != null) {
			icon.paintIcon(this, g, r.x, r.y);
		}
	}

	Rectangle getReviewStatusIndicatorRect() {
		Icon icon = ReviewGUIUtils.getMDVReviewStatusIconForNode(document);
		if (icon == null) {
			return null;
		}
		int x = getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT
				? getWidth() - icon.getIconWidth() - 4 : 4;
		return new Rectangle(x, 4, icon.getIconWidth(), icon.getIconHeight());
	}

	void showReviewStatusTip(Rectangle r) {
		BalloonTip tip = ReviewGUIUtils.getTipForNode(document, this);
		if (tip == null) {
			return;
		}
		statusTip = tip;
		tip.show(pnlTop, r.x - tip.getPreferredSize().width, r.y + tip.getPreferredSize().height);
	}

	void hideReviewStatusTip() {
		if (statusTip == null) {
			return;
		}
		statusTip.hide();
		statusTip = null;
	}
}
