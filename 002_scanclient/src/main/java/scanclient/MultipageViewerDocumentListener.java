package scanclient;

import com.jidesoft.document.DocumentComponentAdapter;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.FloatingDocumentContainer;

import java.awt.ComponentOrientation;
import java.util.List;

import scanclient.gui.ImageViewerPanel;
import scanclient.model.Page;

import daltetec.gui.GuiConfig;

/**
 * {@code DocumentComponentListener} für die {@code MultipageViewer}.
 * <ul>
 * <li>{@code documentComponentFloated}: die Root Panes der schwebenden Container werden nach der aktuellen
 * LangLocale ausgerichtet.</li>
 * <li>{@code documentComponentActivated}: der Knoten für die aktivierte Seite wird selektiert.</li>
 * <li>{@code documentComponentClosed}: der View-Name wird wieder freigegeben; bleibt nur ein Dokument übrig, wird
 * dessen {@link ImageViewerPanel} wieder als einzelner ImageViewer im Workspace angezeigt.</li>
 * </ul>
 */
class MultipageViewerDocumentListener extends DocumentComponentAdapter {
	final ScanClientView view;
	
	MultipageViewerDocumentListener(ScanClientView view)
	{
		
		super();
		this.view = view;
	}
	
	public void documentComponentFloated(DocumentComponentEvent event) {
		for (FloatingDocumentContainer fdc : (List<FloatingDocumentContainer>) (List) view.getMultipageViewer().getFloatingContainers()) {
			fdc.getRootPane().applyComponentOrientation(ComponentOrientation.getOrientation(GuiConfig.getCurrentLangLocale()));
		}
	}
	
	public void documentComponentActivated(DocumentComponentEvent event) {
		ImageViewerPanel ivp = (ImageViewerPanel)view.getMultipageViewer().getActiveDocument().getComponent();
		if (ivp != null) {
			Page ivpPage = ivp.getPage();
			if (ivpPage != null && ivpPage.getBatch() != null)
				view.bep.selectNode(ivpPage);
		}
	}
	
	public void documentComponentClosed(DocumentComponentEvent event) {
		String docName = event.getDocumentComponent().getName();
		view.availableViewNames.add(Integer.valueOf(docName));
		int docCount = view.getMultipageViewer().getDocumentCount();
		if (docCount > 0) {
			ImageViewerPanel ivp = (ImageViewerPanel)event.getDocumentComponent().getComponent();
			ivp.close();
			view.removePropertyChangeListener(messageTexts[1], ivp.getIndexModeListener());
		}
		
		if (docCount == 1) {
			ImageViewerPanel ivp = (ImageViewerPanel)view.getMultipageViewer().getDocumentAt(0).getComponent();
			view.dockingManager.getWorkspace().removeAll();
			view.getMultipageViewer().closeAll();
			view.imgViewer = ivp;
			view.availableViewNames.clear();
			view.dockingManager.getWorkspace().add(view.createWorkspaceContainer(view.imgViewer, true),
					messageTexts[0]);
			view.dockingManager.getWorkspace().validate();
			view.dockingManager.getWorkspace().repaint();
			view.wsView = ScanClientView.WSVIEW.IMG;
		}
	}
	
	private static final String[] messageTexts;
	
	// Decodes the names: one encoded string, a sequence of length-prefixed chunks
	static {
		String[] texts = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int key = 29;
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 196;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 202;
						break;
					default:
						mask = 71;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		messageTexts = texts;
	}
}
