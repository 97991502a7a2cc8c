/*
 * A combo box for choosing a recognition profile, with a fixed "no profile" entry at index 0
 * followed by profiles wrapped in GroupedListItem. When showProfileType is on, profiles are sorted
 * by type and then name, and a header item precedes each type's run. Call setShowProfileType
 * before populateRecognitionProfiles, because the sort and the header insertion read that flag. An
 * item listener moves the selection off any header. The getter and setter for the selected profile
 * skip the sentinel and the headers.
 */
package scanclient.gui.utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionProfile.RecognitionProfileType;
import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ITComboBox;

public class RecognitionProfileComboBox extends ITComboBox {
	/**
	 * Sentinel kept at index 0; its toString gives the label that is shown for it.
	 */
	private Object noRecognitionProfile = new Object() {
		private static final String[] messages;

		// Decode the encoded string table
		static {
			String[] decoded = new String[3];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0012';
			int offset = -1;
			while (true) {
				offset++;
				char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int key;
					switch (j % 7) {
						case 0:
							key = 162;
							break;
						case 1:
							key = 246;
							break;
						case 2:
							key = 148;
							break;
						case 3:
							key = 211;
							break;
						case 4:
							key = 215;
							break;
						case 5:
							key = 169;
							break;
						default:
							key = 81;
							break;
					}
					chars[j] = (char) (chars[j] ^ (138 ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if ((offset += chunkLength) < dataLength) {
					chunkLength = data.charAt(offset);
				} else {
					break;
				}
			}
			messages = decoded;
		}

		@Override
		public String toString() {
			// Looks up a translated message with the second table entry as key and the first as
			// the other argument, and falls back to the third entry when the Translator reports
			// NOT_FOUND.
			String result = GuiConfig.getTransMsg(messages[1], messages[0], new Object[0]);
			return result != Translator.NOT_FOUND ? result : messages[2];
		}
	};

	private boolean showProfileType = false;

	public RecognitionProfileComboBox() {
		super();

		// Handle 'item header' selection
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Index 0 holds the plain sentinel object, so only grouped items reach the header
				// check.
				if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof GroupedListItem) {
					GroupedListItem item = (GroupedListItem) e.getItem();

					// Reads the event being dispatched to tell which way the user was moving.
					AWTEvent event = EventQueue.getCurrentEvent();

					if (item.isHeader()) {
						// Skip header item choice
						int selIndex = getSelectedIndex() + 1;

						// Up, keypad up or page up go the other way, so pressing up from 2 onto
						// the header at 1 ends on 0 and does not bounce back down.
						if (event instanceof KeyEvent) {
							int keyCode = ((KeyEvent) event).getKeyCode();
							if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP
									|| keyCode == KeyEvent.VK_PAGE_UP) {
								selIndex = getSelectedIndex() - 1;
							}
						}

						// A header in the last position would give selIndex equal to getItemCount,
						// and the selection then stays on the header.
						if (selIndex < getItemCount())
							setSelectedIndex(selIndex);
					}
				}
			}
		});
	}

	public boolean isShowProfileType() {
		return showProfileType;
	}

	/**
	 * Show recognition profile list grouped by profile type (recognition template
	 * type)
	 */
	public void setShowProfileType(boolean showProfileType) {
		this.showProfileType = showProfileType;

		if (showProfileType) {
			setRenderer(new GroupedListCellRenderer() {
				private static final String labelFormat;

				// Decode the encoded format string
				static {
					char[] chars = "".toCharArray();
					for (int j = 0; j < chars.length; j++) {
						int key;
						switch (j % 7) {
							case 0:
								key = 240;
								break;
							case 1:
								key = 82;
								break;
							case 2:
								key = 59;
								break;
							case 3:
								key = 139;
								break;
							case 4:
								key = 131;
								break;
							case 5:
								key = 21;
								break;
							default:
								key = 63;
								break;
						}
						chars[j] = (char) (chars[j] ^ (20 ^ key));
					}
					labelFormat = new String(chars).intern();
				}

				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);

					// Swing passes a negative index when painting the closed box's selected value,
					// so only that display gets the type and name label; list rows keep the
					// parent's rendering.
					if (index < 0) {
						if (value instanceof GroupedListItem) {
							GroupedListItem item = (GroupedListItem) value;

							RecognitionProfile profile = item.getItem() instanceof RecognitionProfile
									? ((RecognitionProfile) item.getItem()) : null;

							if (profile != null)
								realRenderer
										.setText(String.format(labelFormat, profile.getType(), profile.getName()));
						}
					}

					return c;
				}
			});
		} else {
			// Switching the flag off drops the grouped renderer; the current items are not
			// rebuilt.
			setRenderer(new DefaultListCellRenderer());
		}
	}

	/**
	 * Populate combo box with recognition profiles
	 * 
	 * @param recognitionProfileList
	 *                               list of recognition profiles
	 * @param profileTypeToInclude
	 *                               list of recognition profile types to include
	 *                               in list (all types if none given)
	 */
	public void populateRecognitionProfiles(Collection<RecognitionProfile> recognitionProfileList,
			RecognitionProfileType... profileTypeToInclude) {
		// Clears earlier contents so the sentinel always ends up at index 0.
		removeAllItems();

		addItem(noRecognitionProfile);

		// Make set of profile types
		Set<RecognitionProfileType> includedTypes =
				profileTypeToInclude != null && profileTypeToInclude.length > 0
						? new HashSet<>(Arrays.asList(profileTypeToInclude)) : null;

		// Filter recognition profiles
		List<RecognitionProfile> profilesList = new ArrayList<>();
		for (RecognitionProfile profile : recognitionProfileList) {
			// The filter tests getChildrenType, while the sort and grouping below use getType.
			RecognitionProfileType profileType = RecognitionProfile.getChildrenType(profile);

			// Check profile type is in include list
			if (includedTypes == null || includedTypes.contains(profileType)) {
				profilesList.add(profile);
			}
		}

		Collections.sort(profilesList, new Comparator<RecognitionProfile>() {
			@Override
			public int compare(RecognitionProfile a, RecognitionProfile b) {
				// Type ordering applies only when grouping is on, so each type's profiles are
				// contiguous and one header per type is enough.
				if (showProfileType) {
					int result = a.getType().compareTo(b.getType());
					if (result != 0)
						return result;
				}

				return a.getName().compareTo(b.getName());
			}
		});

		List<RecognitionProfileType> profileTypes = new ArrayList<>();
		for (RecognitionProfile profile : profilesList) {
			if (showProfileType) {
				RecognitionProfileType profileType = profile.getType();
				// A type gets its header on first sight; contains is linear, but the type list is
				// short.
				if (!profileTypes.contains(profileType)) {
					profileTypes.add(profileType);
					addItem(new GroupedListItem<RecognitionProfileType>(profileType, true));
				}
			}
			addItem(new GroupedListItem<RecognitionProfile>(profile, false));
		}

		// Resets the selection to the sentinel after each repopulation.
		setSelectedIndex(0);
	}

	@SuppressWarnings("unchecked")
	public RecognitionProfile getRecognitionProfile() {
		// Index 0 (the sentinel) and -1 (nothing selected) both return null, as does a header.
		if (getSelectedIndex() > 0) {
			GroupedListItem<RecognitionProfile> item = (GroupedListItem<RecognitionProfile>) getSelectedItem();
			return item.isHeader() ? null : item.getItem();
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	public void setRecognitionProfile(RecognitionProfile profile) {
		// Null selects the sentinel; otherwise the first non-header item equal to the profile is
		// selected.
		if (profile == null)
			setSelectedItem(this.noRecognitionProfile);
		else {
			// The scan starts at 1 to pass over the sentinel; if no item matches, the selection is
			// left unchanged.
			for (int i = 1; i < getItemCount(); i++) {
				GroupedListItem<RecognitionProfile> item = (GroupedListItem<RecognitionProfile>) getItemAt(i);
				if (item.isHeader())
					continue;

				if (profile.equals(item.getItem())) {
					setSelectedIndex(i);
					break;
				}
			}
		}
	}
}
