package scanclient.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * The class implements java.awt.event.MouseWheelListener.
 * 
 */
class WheelScrollListener implements MouseWheelListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the WheelScrollListener class.
   *
   * @param panel the image viewer panel
   */
  WheelScrollListener(ImageViewerPanel panel) {
    this.panel = panel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent me) {
    if (me.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      return;
    } 

    int scrollValue = 100 * (int) Math.signum(me.getUnitsToScroll());

    if (me.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      return;
    } 

    // with shift held the wheel scrolls horizontally
    if ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
      panel.bottomSB.getModel().setValue(panel.bottomSB.getModel().getValue() + scrollValue);
    } else {
      panel.rightSB.getModel().setValue(panel.rightSB.getModel().getValue() + scrollValue);
    }
  }
}
