package scanclient.gui.annotations;

import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RoundedRectangularShape;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

import scanclient.model.Page;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.FilledShape;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.StrokedShape;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;

public class AnnotationEditor implements IAnnotationEditor {

	/**
	 * Minimum on-screen side length of a node.
	 */
	private static int MINIMUM_SIDE_LENGTH = 40;

	/**
	 * The canvas managed by this editor.
	 */
	private ExtendedOffscreenCanvas canvas;

	/**
	 * The page represented by the model.
	 */
	private Page page;

	/**
	 * The currently selected node.
	 */
	private AnnotationNode selected;

	/**
	 * The currently selected model.
	 */
	private Annotation selectedModel;

	/**
	 * The interactive text editor.
	 */
	private AnnotationTextEditor textEditor;

	/**
	 * Edit mode state flag.
	 */
	private boolean editMode;

	/**
	 * Rendering context representing the current dpi and size of the input
	 * 'canvas'.
	 */
	private AnnotationRenderingContext renderingContext;

	/**
	 * Installs input listeners on the canvas.
	 */
	private void installListeners() {
		canvas.getCamera().addInputEventListener(getEditorInputHandler());
	}

	/**
	 * Instantiates a new annotation editor from a canvas and page model with
	 * annotations.
	 * 
	 * @param page
	 *            the page
	 * @param canvas
	 *            the canvas
	 */
	public AnnotationEditor(Page page, ExtendedOffscreenCanvas canvas) {
		super();
		this.canvas = canvas;
		this.page = page;
		renderingContext = new AnnotationRenderingContext(page.getImageWidth(), page.getImageHeight(), page.getDpiX());
		installListeners();
		addPageAnnotations(page.getAnnotations());
	}

	public void translate() {
		String duplicateName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[9],
				AnnotationEditor.stringTable[2], new Object[0]);
		String moveForwardName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[3],
				AnnotationEditor.stringTable[2], new Object[0]);
		String moveBackwardName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[12],
				AnnotationEditor.stringTable[2], new Object[0]);
		String moveToFrontName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[7],
				AnnotationEditor.stringTable[2], new Object[0]);
		String moveToBackName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[18],
				AnnotationEditor.stringTable[2], new Object[0]);
		String deleteName = GuiConfig.getTransMsg(AnnotationEditor.stringTable[15],
				AnnotationEditor.stringTable[2], new Object[0]);
		getDuplicateNodeAction().putValue(AnnotationEditor.stringTable[0], duplicateName);
		getMoveForwardAction().putValue(AnnotationEditor.stringTable[0], moveForwardName);
		getMoveBackwardAction().putValue(AnnotationEditor.stringTable[0], moveBackwardName);
		getMoveToFrontAction().putValue(AnnotationEditor.stringTable[0], moveToFrontName);
		getMoveToBackAction().putValue(AnnotationEditor.stringTable[0], moveToBackName);
		getDeleteSelectedNodeAction().putValue(AnnotationEditor.stringTable[0], deleteName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Page getPage() {
		return page;
	}

	/**
	 * Adds all page annotations.
	 * 
	 * @param annotations
	 *            the annotations list
	 */
	private void addPageAnnotations(List<Annotation> annotations) {
		if (annotations == null)
			return;
		Collections.sort(annotations, new Comparator<Annotation>() {
			@Override
			public int compare(Annotation o1, Annotation o2) {
				return o1.getZOrder() - o2.getZOrder();
			}
		});
		DefaultAnnotationFactory factory = new DefaultAnnotationFactory(renderingContext);
		for (Annotation ann : annotations) {
			AnnotationNode node = (AnnotationNode) ann.createNode(factory);
			if (node instanceof CommentNode) {
				((CommentNode) node).addToCanvas(canvas);
				node.addInputEventListener(getCommentsNodeInputHandler());
			} else {
				node.addInputEventListener(getNodeInputHandler());
				canvas.getCamera().getLayer(0).addChild(node);
			}
			node.setApplicationData(ann);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		stopTextEditing();
		setSelected(null);
		fireEditorStateChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(AnnotationNode node) {
		if (selected != node) {
			stopTextEditing();
			if (selected != null) {
				selected.setViewMode();
			}
			selected = node;
			if (selected != null) {
				selectedModel = selected.getModel(renderingContext);
				selected.setEditMode(this);
			} else {
				selectedModel = null;
			}
		}
		boolean enabled = selected != null && !selected.isFixedZOrder();
		getMoveToFrontAction().setEnabled(enabled);
		getMoveToBackAction().setEnabled(enabled);
		getMoveForwardAction().setEnabled(enabled);
		getMoveBackwardAction().setEnabled(enabled);
		fireSelectionChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AnnotationNode getSelected() {
		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteNode(AnnotationNode node) {
		if (node == null)
			return;
		if (node == selected) {
			setSelected(null);
		}
		if (node instanceof CommentNode) {
			((CommentNode) node).removeFromConvas(canvas);
		} else {
			canvas.getCamera().getLayer(0).removeChild(node);
		}
		if (node.getApplicationData() != null) {
			if (page.getAnnotations() != null) {
				page.removeAnnotation((Annotation) node.getApplicationData());
			}
		}
		zOrderModified();
		fireContentsChanged();
	}

	/**
	 * Duplicates the specified node. All model attributes are copied.
	 * 
	 * @param node
	 *            the node
	 */
	private void duplicateNode(AnnotationNode node) {
		if (node == null)
			return;
		Annotation model = node.getModel(renderingContext);
		AnnotationNode newNode = (AnnotationNode) model.createNode(new DefaultAnnotationFactory(renderingContext));
		double zoom = canvas.getCamera().getViewScale();
		PBounds b = node.getBounds();
		double factor = (double) 30 / (zoom * (double) 30);
		double xOff = factor * 30;
		double yOff = factor * 30;
		if (newNode instanceof CommentNode) {
			newNode.setX(node.getX() + xOff);
			newNode.setY(node.getY() + yOff);
			((CommentNode) newNode).addToCanvas(canvas);
			newNode.addInputEventListener(getCommentsNodeInputHandler());
		} else if (newNode instanceof HighlightNode) {
			canvas.getCamera().getLayer(0).addChild(0, newNode);
			((HighlightNode) newNode).move(xOff, yOff);
			newNode.addInputEventListener(getNodeInputHandler());
		} else {
			newNode.setBounds(b.getX() + xOff, b.getY() + yOff, b.getWidth(), b.getHeight());
			canvas.getCamera().getLayer(0).addChild(newNode);
			newNode.addInputEventListener(getNodeInputHandler());
		}
		Annotation newModel = newNode.getModel(renderingContext);
		newNode.setApplicationData(newModel);
		page.addAnnotation(newModel);
		if (newNode instanceof HighlightNode) {
			zOrderModified();
		} else {
			newModel.setZOrder(canvas.getCamera().getLayer(0).getChildrenCount() - 1);
		}
		setSelected(newNode);
		fireContentsChanged();
	}

	/**
	 * Updates the selected node model.
	 */
	private void updateModel() {
		if (selected == null) {
			selectedModel = null;
		} else {
			if (selected.getApplicationData() != null) {
				selected.toModel((Annotation) selected.getApplicationData(), renderingContext);
			}
			selectedModel = (Annotation) selected.getApplicationData();
		}
		fireContentsChanged();
	}

	/**
	 * Whether the canvas currently owns the focus.
	 */
	private boolean isFocusOwner = false;

	/**
	 * {@inheritDoc}
	 */
	public void focusLost(FocusEvent e) {
		isFocusOwner = false;
		if (!isEditMode())
			return;
		stopTextEditing();
	}

	/**
	 * {@inheritDoc}
	 */
	public void focusGained(FocusEvent e) {
		isFocusOwner = true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void stopTextEditing() {
		if (textEditor == null)
			return;
		textEditor.stopEditing();
		canvas.getCamera().getRoot().getDefaultInputManager().setKeyboardFocus(null);
		textEditor = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void nodeModified(AnnotationNode node) {
		if (node.wasFirstResize()) {
			adjustMinimumSize(node);
		}
		node.toModel((Annotation) node.getApplicationData(), renderingContext);
		fireContentsChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void zOrderModified() {
		int count = canvas.getCamera().getLayer(0).getChildrenCount();
		for (int i = 0; i < count; i++) {
			AnnotationNode node = (AnnotationNode) canvas.getCamera().getLayer(0).getChild(i);
			if (node.getApplicationData() == null)
				continue;
			((Annotation) node.getApplicationData()).setZOrder(i);
		}
	}

	/**
	 * Adds the new annotation to the page.
	 * 
	 * @param node
	 *            the node representing the new annotation
	 */
	private void addNewAnnotation(AnnotationNode node) {
		Annotation model = node.getModel(renderingContext);
		if (page.getAnnotations() == null) {
			page.setAnnotations(new ArrayList<Annotation>());
		}
		node.setApplicationData(model);
		page.addAnnotation(model);
		if (model instanceof ImageAnnotation) {
			String hash = ((ImageAnnotation) model).getCustomImageHash();
			if (hash != null) {
				AnnotationImageManager.getInstance().saveCustomImage(hash, page);
			}
		}
		if (node instanceof HighlightNode) {
			zOrderModified();
		} else {
			model.setZOrder(canvas.getCamera().getLayer(0).getChildrenCount() - 1);
		}
		AnnotationManager.getInstance().addedNewNode();
		fireContentsChanged();
	}

	/**
	 * Ensures that the nodes size never is smaller then
	 * MINIMUM_SIDE_LENGTH in on-screen dots.
	 * 
	 * @param node
	 *            the node to be adjusted
	 */
	private void adjustMinimumSize(AnnotationNode node) {
		if (node instanceof CommentNode)
			return;
		double zoom = canvas.getCamera().getViewScale();
		PBounds bounds = node.getBounds();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		double minLen = Math.min(w, h);
		if (minLen * zoom < MINIMUM_SIDE_LENGTH) {
			double factor = (double) MINIMUM_SIDE_LENGTH / (minLen * zoom);
			double ratio = 1;
			if (node instanceof ImageNode) {
				ratio = ((ImageNode) node).getRatio();
			}
			double newW;
			double newH;
			if (w < h) {
				newW = bounds.getWidth() * factor;
				newH = newW * ratio;
			} else {
				newH = bounds.getHeight() * factor;
				newW = newH / ratio;
			}
			node.setBounds(bounds.getX(), bounds.getY(), newW, newH);
		}
	}

	private PBasicInputEventHandler nodeInputHandler;

	/**
	 * Generic node handler.
	 */
	private PBasicInputEventHandler getNodeInputHandler() {
		if (nodeInputHandler != null)
			return nodeInputHandler;
		nodeInputHandler = new PBasicInputEventHandler() {

			private AnnotationNode getTarget(PInputEvent e) {
				return (AnnotationNode) e.getPickedNode();
			}

			public void keyPressed(PInputEvent e) {
				if (!isEditMode())
					return;
				if (e.isHandled())
					return;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					deleteNode(selected);
					break;
				case KeyEvent.VK_ESCAPE:
					setSelected(null);
					break;
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void keyTyped(PInputEvent e) {
				char keyChar = e.getKeyChar();
				if (keyChar == KeyEvent.CHAR_UNDEFINED || selected == null || selected.getTextBounds() == null) {
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
					return;
				}
				stopTextEditing();
				textEditor = new AnnotationTextEditor(selected, AnnotationEditor.this);
				e.getInputManager().setKeyboardFocus(textEditor);
				textEditor.moveToEnd(false);
				textEditor.keyTyped(e);
			}

			@Override
			public void mouseClicked(PInputEvent e) {
				if (!isEditMode())
					return;
				if (e.isLeftMouseButton() && e.getClickCount() == 2) {
					AnnotationNode node = getTarget(e);
					if (node.getTextBoxBounds() != null) {
						stopTextEditing();
						textEditor = new AnnotationTextEditor(node, AnnotationEditor.this);
						e.getInputManager().setKeyboardFocus(textEditor);
						textEditor.mousePressed(e);
					}
				} else if (e.isRightMouseButton()) {
					JPopupMenu menu = getContextMenu();
					{
						if (menu.getComponentOrientation() != canvas.getHost().getComponentOrientation()) {
							menu.applyComponentOrientation(canvas.getHost().getComponentOrientation());
						}
					}
					SwingUtils.showPopup(menu, e.getSourceSwingEvent().getComponent(), ((MouseEvent) e
							.getSourceSwingEvent()).getX(), ((MouseEvent) e.getSourceSwingEvent()).getY());
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseEntered(PInputEvent e) {
				if (e.isHandled())
					return;
				if (isReadyToAddNewNode()) {
					return;
				}
				if (isEditMode()) {
					e.pushCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseExited(PInputEvent e) {
				if (e.isHandled())
					return;
				if (isEditMode()) {
					e.popCursor();
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseReleased(PInputEvent e) {
				if (!isEditMode())
					return;
				if (isReadyToAddNewNode())
					return;
				if (mayDrag != null) {
					mayDrag = null;
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
				}
				if (textEditor == null)
					return;
				if (textEditor.getNode() != getTarget(e))
					return;
			}

			private AnnotationNode mayDrag = null;

			public void mousePressed(PInputEvent e) {
				if (!isEditMode())
					return;
				if (isReadyToAddNewNode())
					return;
				if (defining)
					return;
				if (e.isHandled())
					return;
				AnnotationNode node = getTarget(e);
				if (e.isLeftMouseButton()) {
					mayDrag = node;
				}
				if (textEditor != null && textEditor.getNode() == node)
					return;
				if (!node.isEditMode()) {
					setSelected(node);
				}
				if (textEditor == null || textEditor.getNode() != node) {
					e.getInputManager().setKeyboardFocus(this);
				}
				if (e.isLeftMouseButton()) {
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
				}
			}

			public void mouseDragged(PInputEvent e) {
				if (!isEditMode())
					return;
				AnnotationNode node = getTarget(e);
				if (textEditor != null && textEditor.getNode() == node)
					return;
				if (!node.canMove())
					return;
				if (mayDrag != node)
					return;
				PDimension delta = e.getDeltaRelativeTo(node);
				node.move(delta.getWidth(), delta.getHeight());
				nodeModified(node);
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}
		};
		return nodeInputHandler;
	}

	/**
	 * Tool tips for the annotations.
	 */
	private HashMap<AnnotationNode, Object> tips = new HashMap<AnnotationNode, Object>();

	/**
	 * Wait-for-result marker singleton.
	 */
	private Object NOT_YET = new Object();

	/**
	 * Constructs the comment node tool tip.
	 * 
	 * @param node
	 *            the node
	 * @return the balloon tip
	 */
	private BalloonTip getBalloonTipForNode(CommentNode node) {
		if (tips.get(node) == NOT_YET)
			return null;
		final BalloonTip tip = new BalloonTip();
		JPanel pnl = new JPanel();
		pnl.setBackground(tip.getBackground());
		pnl.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel lblTitle = new JLabel(GuiConfig.getTransMsg(AnnotationEditor.stringTable[13],
				AnnotationEditor.stringTable[2], new Object[0]));
		lblTitle.setBackground(tip.getBackground());
		lblTitle.setOpaque(true);
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 10.0f));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnl.add(lblTitle, gbc);
		JTextPane pane = new JTextPane();
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(tip.getBackground().darker()),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		pane.setText(node.getComment());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		pnl.add(pane, gbc);
		tip.setBalloonShape(new RoundedRectangularShape());
		tip.setShadowStyle(null);
		tip.setContent(pnl);
		pane.setBackground(tip.getBackground());
		tips.put(node, tip);
		return tip;
	}

	/**
	 * Removes the node tool tip.
	 * 
	 * @param node
	 *            the node
	 */
	private void removeNodeTip(CommentNode node) {
		if (tips == null)
			return;
		Object t = tips.remove(node);
		if (t == NOT_YET)
			return;
		BalloonTip tip = (BalloonTip) t;
		if (tip == null)
			return;
		tip.hide();
	}

	/**
	 * The input handler for comment nodes.
	 */
	private PBasicInputEventHandler commentsNodeInputHandler;

	/**
	 * Returns the input handler for comment nodes, which brings up a comment
	 * edit dialog on double click.
	 */
	private PBasicInputEventHandler getCommentsNodeInputHandler() {
		if (commentsNodeInputHandler != null)
			return commentsNodeInputHandler;
		commentsNodeInputHandler = new PBasicInputEventHandler() {

			private AnnotationNode getTarget(PInputEvent e) {
				return ((CommentIndicator) e.getPickedNode()).getNode();
			}

			public void keyPressed(PInputEvent e) {
				if (!isEditMode())
					return;
				if (e.isHandled())
					return;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					deleteNode(selected);
					break;
				case KeyEvent.VK_ESCAPE:
					setSelected(null);
					break;
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			@Override
			public void mouseClicked(PInputEvent e) {
				if (!isEditMode())
					return;
				removeNodeTip((CommentNode) getTarget(e));
				if (e.getClickCount() == 2) {
					stopTextEditing();
					AnnotationCommentDialog dialog = new AnnotationCommentDialog(getTarget(e), true);
					int h = dialog.getHeight();
					Point p = ((MouseEvent) e.getSourceSwingEvent()).getLocationOnScreen();
					dialog.setLocation(p.x + 50, p.y - (h / 2));
					dialog.setVisible(true);
					nodeModified(getTarget(e));
				} else if (e.isRightMouseButton()) {
					JPopupMenu menu = getContextMenu();
					{
						if (menu.getComponentOrientation() != canvas.getHost().getComponentOrientation()) {
							menu.applyComponentOrientation(canvas.getHost().getComponentOrientation());
						}
					}
					SwingUtils.showPopup(menu, e.getSourceSwingEvent().getComponent(), ((MouseEvent) e
							.getSourceSwingEvent()).getX(), ((MouseEvent) e.getSourceSwingEvent()).getY());
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseEntered(PInputEvent e) {
				if (e.isHandled())
					return;
				CommentNode node = (CommentNode) getTarget(e);
				if (isEditMode()) {
					e.pushCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				}
				BalloonTip tip = getBalloonTipForNode(node);
				if (tip != null) {
					double dy = node.getBounds().getY() - e.getPosition().getY();
					Point p = ((MouseEvent) e.getSourceSwingEvent()).getLocationOnScreen();
					canvas.screenToHost(p);
					tip.show(canvas.getHost(), (int) Math.rint(p.x + node.getWidth() / 2), (int) Math.rint(p.y
							- Math.abs(dy)));
					tip.applyComponentOrientation(canvas.getHost().getComponentOrientation());
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseExited(PInputEvent e) {
				if (e.isHandled())
					return;
				if (isEditMode()) {
					e.popCursor();
				}
				removeNodeTip((CommentNode) getTarget(e));
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseReleased(PInputEvent e) {
				if (!isEditMode())
					return;
				e.setHandled(true);
			}

			public void mousePressed(PInputEvent e) {
				if (!isEditMode())
					return;
				AnnotationNode node = getTarget(e);
				if (!node.isEditMode()) {
					setSelected(node);
				}
				e.getInputManager().setKeyboardFocus(this);
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}

			public void mouseDragged(PInputEvent e) {
				if (!isEditMode())
					return;
				AnnotationNode node = getTarget(e);
				if (node.canMove()) {
					PDimension delta = e.getDeltaRelativeTo(e.getPickedNode());
					canvas.getCamera().localToView(delta);
					PBounds b = node.getBounds();
					b.x += delta.getWidth();
					b.y += delta.getHeight();
					node.setBounds(b);
					nodeModified(node);
				}
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}
		};
		return commentsNodeInputHandler;
	}

	/**
	 * The input handler for the canvas itself. Handles the creation of new nodes
	 * and rubberbanding for line based HighlightNodes.
	 */
	private PBasicInputEventHandler editorInputHandler;

	/**
	 * Indicator a line based HighlightNode is defined and ready to expand.
	 */
	private boolean defining;

	/**
	 * Returns a specialized mouse input handler that handles creation of new
	 * nodes.
	 * 
	 * @return the editor input handling delegate.
	 */
	private PBasicInputEventHandler getEditorInputHandler() {
		if (editorInputHandler != null)
			return editorInputHandler;

		editorInputHandler = new PBasicInputEventHandler() {

			private AnnotationNode newNode;

			@Override
			public void mouseClicked(PInputEvent e) {
				super.mouseClicked(e);
				e.getInputManager().getMouseOver();
			}

			public void mousePressed(PInputEvent e) {
				if (!isEditMode())
					return;
				if (e.isHandled())
					return;
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				if (newNode == null || !(newNode instanceof HighlightNode)) {
					AnnotationNode node = getNodeToAdd();
					if (node == null) {
						setSelected(null);
						return;
					}
					newNode = node;
				}
				if (newNode instanceof HighlightNode) {
					if (!defining) {
						canvas.getCamera().getLayer(0).addChild(0, newNode);
						addNewAnnotation(newNode);
						defining = true;
					}
					((HighlightNode) newNode).moveTo(e.getPosition());
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
				} else if (newNode instanceof CommentNode) {
					newNode.setX(e.getPosition().getX());
					newNode.setY(e.getPosition().getY());
					((CommentNode) newNode).addToCanvas(canvas);
					newNode.addInputEventListener(getCommentsNodeInputHandler());
					AnnotationCommentDialog dialog = new AnnotationCommentDialog(newNode, true);
					int h = dialog.getHeight();
					Point p = ((MouseEvent) e.getSourceSwingEvent()).getLocationOnScreen();
					dialog.setLocation(p.x + 50, p.y - (h / 2));
					tips.put(newNode, NOT_YET);
					dialog.setVisible(true);
					addNewAnnotation(newNode);
					tips.remove(newNode);
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
					sendRetypedMouseEventToInputManager((MouseEvent) e.getSourceSwingEvent(), MouseEvent.MOUSE_RELEASED);
				} else {
					newNode.addInputEventListener(getNodeInputHandler());
					newNode.setBounds(e.getPosition().getX(), e.getPosition().getY(), 1, 1);
					canvas.getCamera().getLayer(0).addChild(newNode);
					addNewAnnotation(newNode);
					setSelected(newNode);
					defining = true;
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
					sendRetypedMouseEventToInputManager((MouseEvent) e.getSourceSwingEvent(), MouseEvent.MOUSE_RELEASED);
					sendRetypedMouseEventToInputManager((MouseEvent) e.getSourceSwingEvent(), MouseEvent.MOUSE_PRESSED);
				}
			}

			public void mouseDragged(PInputEvent e) {
				if (!isEditMode())
					return;
				if (newNode == null)
					return;
				if (!defining)
					return;
				if (newNode instanceof HighlightNode) {
					((HighlightNode) newNode).lineTo(e.getPosition());
					nodeModified(newNode);
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
				}
			}

			public void mouseReleased(PInputEvent e) {
				if (!isEditMode())
					return;
				if (newNode instanceof HighlightNode && !isFocusOwner) {
					e.setHandled(true);
					e.getSourceSwingEvent().consume();
					return;
				}
				if (!defining)
					return;
				if (newNode instanceof HighlightNode) {
					// holding control keeps extending the current highlight
					if (e.isControlDown()) {
						e.setHandled(true);
						e.getSourceSwingEvent().consume();
						return;
					}
					newNode.addInputEventListener(getNodeInputHandler());
				}
				setSelected(newNode);
				newNode = null;
				defining = false;
				e.setHandled(true);
				e.getSourceSwingEvent().consume();
			}
		};
		return editorInputHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillColorHover(Color color) {
		if (selected == null)
			return;
		if (selected instanceof FilledShapeNode) {
			((FilledShapeNode) selected).setFillColor(color);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillColorSelected(Color color) {
		if (selected == null)
			return;
		if (selected instanceof FilledShapeNode) {
			((FilledShapeNode) selected).setFillColor(color);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillColorSelectionCancelled() {
		if (selectedModel == null)
			return;
		if (selectedModel instanceof FilledShape) {
			int fillColor = ((FilledShape) selectedModel).getFillColor();
			if (selected instanceof FilledShapeNode) {
				((FilledShapeNode) selected).setFillColor(new Color(fillColor));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void strokeColorHover(Color color) {
		if (selected == null)
			return;
		if (selected instanceof IStroked) {
			((IStroked) selected).setStrokeColor(color);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void strokeColorSelected(Color color) {
		if (selected == null)
			return;
		if (selected instanceof IStroked) {
			((IStroked) selected).setStrokeColor(color);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void strokeColorSelectionCancelled() {
		if (selectedModel == null)
			return;
		if (selectedModel instanceof FilledShape) {
			int outlineColor = ((FilledShape) selectedModel).getOutlineColor();
			((IStroked) selected).setStrokeColor(new Color(outlineColor));
			return;
		}
		if (selectedModel == null)
			return;
		if (selectedModel instanceof StrokedShape) {
			int color = ((StrokedShape) selectedModel).getStrokeColor();
			((IStroked) selected).setStrokeColor(new Color(color));
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void textColorHover(Color color) {
		if (selected != null) {
			selected.setTextColor(color);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void textColorSelected(Color color) {
		if (selected != null) {
			selected.setTextColor(color);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void textColorSelectionCancelled() {
		if (selectedModel == null)
			return;
		int textColor = selectedModel.getTextColor();
		selected.setTextColor(new Color(textColor));
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontHover(Font font) {
		if (selected != null) {
			selected.setFont(font);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontSelected(Font font) {
		if (selected != null) {
			selected.setFont(font);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontSelectionCancelled() {
		if (selectedModel == null)
			return;
		Font font = decodeFont(selectedModel.getFont());
		selected.setFont(font);
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontSizeHover(Integer fontSize) {
		if (selected != null) {
			selected.setFontSize(fontSize);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontSizeSelected(Integer fontSize) {
		if (selected != null) {
			selected.setFontSize(fontSize);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fontSizeSelectionCancelled() {
		if (selectedModel == null)
			return;
		Font font = decodeFont(selectedModel.getFont());
		selected.setFontSize(font.getSize());
	}

	/**
	 * {@inheritDoc}
	 */
	public void strokeSizeChanged(float val) {
		if (selected == null || !(selected instanceof IStroked))
			return;
		((IStroked) selected).setStrokeWidth(val * renderingContext.getPointSize());
		updateModel();
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillOpacityChanged(float val) {
		if (selected == null || !(selected instanceof FilledShapeNode))
			return;
		((FilledShapeNode) selected).setFillOpacity(val);
		updateModel();
	}

	/**
	 * {@inheritDoc}
	 */
	public void strokeOpacityChanged(float val) {
		if (selected == null || !(selected instanceof IStroked))
			return;
		((IStroked) selected).setStrokeOpacity(val);
		updateModel();
	}

	/**
	 * {@inheritDoc}
	 */
	public void verticalTextAlignmentHover(int align) {
		if (selected != null) {
			selected.setVerticalTextAlignment(align);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void verticalTextAlignmentChanged(int align) {
		if (selected != null) {
			selected.setVerticalTextAlignment(align);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void verticalTextAlignmentSelectionCancelled() {
		if (selectedModel != null) {
			selected.setVerticalTextAlignment(selectedModel.getVerticalTextAlignment());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void horizontalTextAlignmentHover(int align) {
		if (selected != null) {
			selected.setHorizontalTextAlignment(align);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void horizontalTextAlignmentChanged(int align) {
		if (selected != null) {
			selected.setHorizontalTextAlignment(align);
			updateModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void horizontalTextAlignmentSelectionCancelled() {
		if (selectedModel != null) {
			selected.setHorizontalTextAlignment(selectedModel.getHorizontalTextAlignment());
		}
	}

	/**
	 * Transforms a font encoded as a string into a Font object.
	 * 
	 * @param s
	 *            the font encoding
	 * @return the decoded font
	 */
	private Font decodeFont(String s) {
		StringTokenizer tok = new StringTokenizer(s, "");
		String family = tok.nextToken();
		String style = tok.nextToken();
		int iStyle = Font.PLAIN;
		if (style.equalsIgnoreCase(AnnotationEditor.stringTable[16])) {
			iStyle = Font.PLAIN;
		} else if (style.equalsIgnoreCase(AnnotationEditor.stringTable[6])) {
			iStyle = Font.BOLD;
		} else if (style.equalsIgnoreCase(AnnotationEditor.stringTable[10])) {
			iStyle = Font.ITALIC;
		} else if (style.equalsIgnoreCase(AnnotationEditor.stringTable[8])) {
			iStyle = Font.BOLD | Font.ITALIC;
		}
		int size = Integer.parseInt(tok.nextToken());
		return new Font(family, iStyle, size);
	}

	/**
	 * Returns whether the editor is waiting to add a new node.
	 * 
	 * @return true, if successful
	 */
	private boolean isReadyToAddNewNode() {
		if (!isEditMode())
			return false;
		if (!AnnotationManager.getInstance().isReadyToAddNewNode())
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public PCamera getCamera() {
		return canvas.getCamera();
	}

	/**
	 * The 'Move to Front' action.
	 */
	private AbstractAction moveToFront;

	/**
	 * Gets the move to front action.
	 * 
	 * @return the move to front action
	 */
	private AbstractAction getMoveToFrontAction() {
		if (moveToFront != null)
			return moveToFront;
		moveToFront = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[7],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[17]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				selected.moveToFront();
				AnnotationEditor.this.zOrderModified();
			}
		};
		return moveToFront;
	}

	/**
	 * The 'Move to Back' action.
	 */
	private AbstractAction moveToBack;

	/**
	 * Gets the move to back action.
	 * 
	 * @return the move to back action
	 */
	private AbstractAction getMoveToBackAction() {
		if (moveToBack != null)
			return moveToBack;
		moveToBack = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[18],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[1]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				PNode parent = selected.getParent();
				int idx = parent.indexOfChild(selected);
				int tIdx = idx;
				while (tIdx > 0 && !(parent.getChild(tIdx) instanceof HighlightNode)) {
					tIdx--;
				}
				if (tIdx == idx)
					return;
				if (parent.getChild(tIdx) instanceof HighlightNode) {
					tIdx++;
				}
				if (tIdx == idx)
					return;
				parent.removeChild(idx);
				parent.addChild(tIdx, selected);
				AnnotationEditor.this.zOrderModified();
			}
		};
		return moveToBack;
	}

	/**
	 * The 'Move Forward' action.
	 */
	private AbstractAction moveForward;

	/**
	 * Gets the move forward action.
	 * 
	 * @return the move forward action
	 */
	private AbstractAction getMoveForwardAction() {
		if (moveForward != null)
			return moveForward;
		moveForward = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[3],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[4]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (selected == null)
					return;
				PNode parent = selected.getParent();
				int idx = parent.indexOfChild(selected);
				if (idx < parent.getChildrenCount() - 1) {
					parent.addChild(idx, parent.removeChild(idx + 1));
					AnnotationEditor.this.zOrderModified();
				}
			}
		};
		return moveForward;
	}

	/**
	 * The 'Move Backward' action.
	 */
	private AbstractAction moveBackward;

	/**
	 * Gets the move backward action.
	 * 
	 * @return the move backward action
	 */
	private AbstractAction getMoveBackwardAction() {
		if (moveBackward != null)
			return moveBackward;
		moveBackward = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[12],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[14]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (selected == null)
					return;
				PNode parent = selected.getParent();
				int idx = parent.indexOfChild(selected);
				if (idx > 0 && !(parent.getChild(idx - 1) instanceof HighlightNode)) {
					parent.removeChild(idx);
					parent.addChild(idx - 1, selected);
					AnnotationEditor.this.zOrderModified();
				}
			}
		};
		return moveBackward;
	}

	/**
	 * The 'Delete' action.
	 */
	private AbstractAction deleteSelectedNode;

	/**
	 * Gets the delete selected node action.
	 * 
	 * @return the delete selected node action
	 */
	private AbstractAction getDeleteSelectedNodeAction() {
		if (deleteSelectedNode != null)
			return deleteSelectedNode;
		deleteSelectedNode = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[15],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[11]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteNode(selected);
			}
		};
		return deleteSelectedNode;
	}

	/**
	 * The 'Duplicate' action.
	 */
	private AbstractAction duplicateNodeAction;

	/**
	 * Gets the duplicate node action.
	 * 
	 * @return the duplicate node action
	 */
	private AbstractAction getDuplicateNodeAction() {
		if (duplicateNodeAction != null)
			return duplicateNodeAction;
		duplicateNodeAction = new AbstractAction(GuiConfig.getTransMsg(AnnotationEditor.stringTable[9],
				AnnotationEditor.stringTable[2], new Object[0]), new ImageIcon(AnnotationEditor.class
				.getResource(AnnotationEditor.stringTable[5]))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				duplicateNode(selected);
			}
		};
		return duplicateNodeAction;
	}

	/**
	 * The context menu that holds all actions.
	 */
	private JPopupMenu contextMenu;

	/**
	 * Gets the context menu shown when right-clicking on a node.
	 * 
	 * @return the context menu
	 */
	private JPopupMenu getContextMenu() {
		if (contextMenu != null)
			return contextMenu;
		contextMenu = new JPopupMenu();
		contextMenu.add(getDuplicateNodeAction());
		contextMenu.addSeparator();
		contextMenu.add(getMoveForwardAction());
		contextMenu.add(getMoveToFrontAction());
		contextMenu.addSeparator();
		contextMenu.add(getMoveBackwardAction());
		contextMenu.add(getMoveToBackAction());
		contextMenu.addSeparator();
		contextMenu.add(getDeleteSelectedNodeAction());
		return contextMenu;
	}

	/**
	 * The registered listeners.
	 */
	private ArrayList<IAnnotationEditorListener> listeners;

	/**
	 * {@inheritDoc}
	 */
	public void addListener(IAnnotationEditorListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<IAnnotationEditorListener>();
		}
		listeners.add(listener);
	}

	public boolean removeListener(IAnnotationEditorListener listener) {
		if (listeners == null)
			return false;
		return listeners.remove(listener);
	}

	/**
	 * Informs listeners about the editor state having changed.
	 */
	private void fireEditorStateChanged() {
		if (listeners != null) {
			for (IAnnotationEditorListener listener : listeners) {
				listener.editorStateChanged(this);
			}
		}
	}

	/**
	 * informs listeners about the contents (the annotation-set) having changed.
	 */
	private void fireContentsChanged() {
		if (listeners != null) {
			for (IAnnotationEditorListener listener : listeners) {
				listener.contentChanged(this);
			}
		}
	}

	/**
	 * Informs listeners about the selection having changed.
	 */
	private void fireSelectionChanged() {
		if (listeners != null) {
			for (IAnnotationEditorListener listener : listeners) {
				listener.selectionChanged(this);
			}
		}
	}

	/**
	 * Creates a re-typed mouse event.
	 * 
	 * @param src
	 *            the source
	 * @param type
	 *            the new type
	 */
	public MouseEvent buildRetypedMouseEvent(MouseEvent src, int type) {
		return buildModifiedMouseEvent(src, type, src.getButton());
	}

	/**
	 * Creates a modified mouse event.
	 * 
	 * @param src
	 *            the source
	 * @param type
	 *            the new type
	 */
	public MouseEvent buildModifiedMouseEvent(MouseEvent src, int type, int button) {
		return new MouseEvent((Component) src.getSource(), type, src.getWhen(), src.getModifiers(), src.getX(),
				src.getY(), src.getClickCount(), src.isPopupTrigger(), button);
	}

	/**
	 * Creates and dispatches a re-typed mouse event.
	 * 
	 * @param src
	 *            the source
	 * @param type
	 *            the type
	 */
	private void sendRetypedMouseEventToInputManager(MouseEvent src, int type) {
		MouseEvent evt = buildRetypedMouseEvent(src, type);
		sendInputEventToInputManager(evt, type);
	}

	/**
	 * Sends an event to the PNodes event manager.
	 * 
	 * @param src
	 *            the event
	 * @param type
	 *            the type
	 */
	protected void sendInputEventToInputManager(InputEvent src, int type) {
		if (canvas != null) {
			canvas.getCamera().getRoot().getDefaultInputManager().processEventFromCamera(src, type, canvas.getCamera());
		}
	}

	/**
	 * Gets the node to add.
	 * 
	 * @return the node
	 */
	private AnnotationNode getNodeToAdd() {
		AnnotationNode node = AnnotationManager.getInstance().getNewNode();
		if (node == null)
			return null;
		if (node instanceof IStroked) {
			IStroked str = (IStroked) node;
			str.setStrokeWidth(str.getStrokeWidth() * renderingContext.getPointSize());
		}
		node.setPointSize(renderingContext.getPointSize());
		return node;
	}

	/**
	 * Decoded string table.
	 */
	private static final String[] stringTable;

	static {
		String[] table = new String[19];
		int tablePos = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 170;
		boolean lastPart = false;

		// Decode each one of the strings
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

			// Decode one string
			for (int i = 0; i < chars.length; i++) {
				int mask;

				switch (i % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 236;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 115;
					break;
				}

				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			table[tablePos++] = new String(chars).intern();
			pos += chunkLength;

			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}

			if (lastPart)
				break;

			// The second packed part uses another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001d';
			pos = -1;
			key = 2;
			lastPart = true;
		}

		stringTable = table;
	}
}
