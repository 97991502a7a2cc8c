/*
 * Reacts to property changes of the viewer's image panel, choosing what to refresh by matching the
 * property name against a key table built when the class loads. Key 5 saves the view preferences
 * and runs a zoom-level update; key 2 runs an image-origin update. Both run at once on the event
 * dispatch thread and are posted there from other threads. Keys 0 and 4 save preferences or
 * rebuild thumbnail and annotations, then post a content-view refresh. Any other name is ignored.
 */
package scanclient.gui;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * The class implements java.beans.PropertyChangeListener.
 * 
 */
class ImagePanelPropertyListener implements PropertyChangeListener {
  final ImageViewerPanel panel;

  /** The Constant propertyKeys. */
  private static final String[] propertyKeys;

  // Decodes the packed property keys at class load: length-prefixed segments,
  // first packed string with seed 37, second packed string with seed 104.
  static {
    // Six slots, read by propertyChange at indices 0 to 5.
    String[] keys = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int segmentLength = 5;
    int pos = -1;
    int seed = 37;
    boolean lastPart = false;
    while (true) {
      pos++;
      String segment = packed.substring(pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask = seed;
        switch (index % 7) {
          case 0:
            mask ^= 111;
            break;
          case 1:
            mask ^= 143;
            break;
          case 2:
            mask ^= 83;
            break;
          case 3:
            mask ^= 4;
            break;
          case 4:
            mask ^= 228;
            break;
          case 5:
            mask ^= 26;
            break;
          default:
            mask ^= 27;
            break;
        }
        chars[index] = (char) (chars[index] ^ mask);
      }
      keys[count++] = (new String(chars)).intern();
      pos += segmentLength;
      if (pos < packedLength) {
        segmentLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      segmentLength = 5;
      pos = -1;
      seed = 104;
      lastPart = true;
    }
    propertyKeys = keys;
  }

  /**
   * The constructor of the ImagePanelPropertyListener class.
   *
   * @param imageViewerPanel the image viewer panel
   */
  ImagePanelPropertyListener(ImageViewerPanel imageViewerPanel) {
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    Runnable action;
    String propName = evt.getPropertyName();
    if (propName.equals(propertyKeys[5])) {
      // Preferences are saved before the views are redrawn, so the stored zoom matches the new
      // level.
      panel.savePageViewStyleAndZoomPreferences();
      action = new ZoomLevelViewUpdate(this);
      // The update touches Swing components, so it runs directly on the event dispatch thread and
      // is posted there from any other thread.
      if (SwingUtilities.isEventDispatchThread()) {
        action.run();
      } else {
        SwingUtilities.invokeLater(action);
      }
    } else if (propName.equals(propertyKeys[2])) {
      action = new ImageOriginViewUpdate(this);
      if (SwingUtilities.isEventDispatchThread()) {
        action.run();
      } else {
        SwingUtilities.invokeLater(action);
      }
    } else if (propName.equals(propertyKeys[0]) || propName.equals(propertyKeys[4])) {
      if (propName.equals(propertyKeys[4])) {
        panel.savePageViewStyleAndZoomPreferences();
      }

      // With no content provider the rebuild is skipped and only the content refresh is posted.
      if ((propName.equals(propertyKeys[0])) && (panel.imgPnl.getContentProvider() != null)) {
        ImageViewerPanel.logger.trace(propertyKeys[3]);
        panel.thumbNav.setImage(panel.page.getThumbnail(100));
        ImageViewerPanel.logger.trace(propertyKeys[1]);
        // The fresh canvas's camera is aligned to the current image origin and zoom at once, so
        // annotations sit over the image from the first paint.
        panel.createAnnotationsCanvas();
        Point pt = panel.imgPnl.getImageOrigin();
        panel.annotationsHost.getCamera().setViewOffset(pt.x, pt.y);
        panel.annotationsHost.getCamera().setViewScale(panel.imgPnl.getZoomLevel());
      }

      // Always posted with invokeLater, even on the event dispatch thread, so zoom text, rulers
      // and scrollbars refresh after the current event finishes.
      SwingUtilities.invokeLater(new ImageContentViewUpdate(this));
    }
  }
}
