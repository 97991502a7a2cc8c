package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Coordinates the registered annotation editors with the annotation properties panel:
 * forwards property changes to all editors, provides new nodes of the selected
 * annotation type and shows or hides the annotation controls depending on the editing state.
 */
public class AnnotationManager implements NewAnnotationTypeListener,
		INewNodeProvider, IAnnotationEditorListener {
	private static AnnotationManager instance;

	private AnnotationPropertiesPanel propertiesPanel;
	private AnnotationNode newNode;
	/**
	 * whether the selected rubber stamp is kept after an annotation was added.
	 */
	private boolean preserveRubberstampSelection = false;
	/**
	 * handle to services needed by manager and editors 
	 */
	private IAnnotationsUIServices uiServices;

	public void setPreserveRubberstampSelection(boolean preserveRubberstampSelection){
		this.preserveRubberstampSelection = preserveRubberstampSelection;
	}
	
	public void setAnnotationUIServicesProvider(IAnnotationsUIServices uiServices){
		this.uiServices=uiServices;
	}

	private AnnotationManager() {
	}

	public static AnnotationManager getInstance() {
		if (instance == null) {
			instance = new AnnotationManager();
		}
		return instance;
	}

	public void propertiesPanelClosed() {
		stopAnnotationEditing();
	}
	/**
	 * Called by editor, when a new node was added to some page.
	 * Clears the new node type selection, unless the rubber stamp selection is to be preserved
	 * and the current new node type is a rubber stamp.
	 */
	public void addedNewNode() {
		if (!preserveRubberstampSelection||newNode==null || !(newNode instanceof ImageNode)) {
			getPropertiesPanel().clearNewNodeTypeSelection();
		}
	}

	public boolean hasPropertiesPanel() {
		return propertiesPanel != null;
	}

	public AnnotationPropertiesPanel getPropertiesPanel() {
		if (propertiesPanel != null) {
			return propertiesPanel;
		}
		propertiesPanel = new AnnotationPropertiesPanel();
		propertiesPanel.addNewAnnotationTypeListener(this);

		propertiesPanel.addFillColorSelectionListener(new ColorSelectionListener() {

			@Override
			public void hoverColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fillColorHover(color);

				}

			}

			@Override
			public void selectedColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fillColorSelected(color);

				}

			}

			@Override
			public void colorSelectionCancelled() {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fillColorSelectionCancelled();

				}

			}
		});
		propertiesPanel.addTextColorSelectionListener(new ColorSelectionListener() {

			@Override
			public void hoverColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.textColorHover(color);

				}

			}

			@Override
			public void selectedColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.textColorSelected(color);

				}

			}

			@Override
			public void colorSelectionCancelled() {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.textColorSelectionCancelled();

				}

			}
		});
		propertiesPanel.addFontSelectionListener(new FontSelectionListener() {
			@Override
			public void hoverFontChanged(Font newFont) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fontHover(newFont);

				}

			}

			@Override
			public void selectedFontChanged(Font newFont) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fontSelected(newFont);
				}

			}

			@Override
			public void fontSelectionCancelled() {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fontSelectionCancelled();		
				}

			}
		});
		propertiesPanel
				.addFontSizeSelectionListener(new FontSizeSelectionListener() {
					@Override
					public void hoverFontSizeChanged(Integer newSize) {
						for (Iterator iterator = editors.iterator(); iterator
								.hasNext();) {
							AnnotationEditor editor = (AnnotationEditor) iterator
									.next();
							editor.fontSizeHover(newSize);

						}

					}

					@Override
					public void selectedFontSizeChanged(Integer newSize) {
						for (Iterator iterator = editors.iterator(); iterator
								.hasNext();) {
							AnnotationEditor editor = (AnnotationEditor) iterator
									.next();
							editor.fontSizeSelected(newSize);
						}

					}

					@Override
					public void fontSizeSelectionCancelled() {
						for (Iterator iterator = editors.iterator(); iterator
								.hasNext();) {
							AnnotationEditor editor = (AnnotationEditor) iterator
									.next();
							editor.fontSizeSelectionCancelled();
						}

					}
				});

		propertiesPanel.addOutlineColorSelectionListener(new ColorSelectionListener() {

			@Override
			public void hoverColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.strokeColorHover(color);

				}

			}

			@Override
			public void selectedColorChanged(Color color) {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.strokeColorSelected(color);

				}

			}

			@Override
			public void colorSelectionCancelled() {
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.strokeColorSelectionCancelled();
		
				}

			}

		});

		propertiesPanel.addStrokeSizeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				float value = ((SmallSlider) e.getSource()).getValue();
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.strokeSizeChanged(value);

				}

			}

		});
		propertiesPanel.addFillOpacityListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				float value = ((SmallSlider) e.getSource()).getValue() / 100.0F;
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.fillOpacityChanged(value);

				}

			}

		});
		propertiesPanel.addStrokeOpacityListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				float value = ((SmallSlider) e.getSource()).getValue() / 100.0F;
				for (Iterator iterator = editors.iterator(); iterator
						.hasNext();) {
					AnnotationEditor editor = (AnnotationEditor) iterator
							.next();
					editor.strokeOpacityChanged(value);

				}

			}

		});
		propertiesPanel
				.addVerticalTextAlignmentListener(new GroupToolbarSelectionListener<Integer>() {

					@Override
					public void hoverChanged(
							GroupToolbar<Integer> groupToolbar) {
						int hoverValue = groupToolbar.getHoverValue();
						if (hoverValue != -1) {
							for (Iterator iterator = editors.iterator(); iterator
									.hasNext();) {
								AnnotationEditor editor = (AnnotationEditor) iterator
										.next();
								editor.verticalTextAlignmentHover(hoverValue);
							}
						}
					}

					@Override
					public void selectionChanged(
							GroupToolbar<Integer> groupToolbar) {
						int selectedValue = groupToolbar.getSelectedValue();
						if (selectedValue != -1) {
							for (Iterator iterator = editors.iterator(); iterator
									.hasNext();) {
								AnnotationEditor editor = (AnnotationEditor) iterator
										.next();
								editor.verticalTextAlignmentChanged(selectedValue);
							}
						}
					}

					@Override
					public void selectionCancelled(
							GroupToolbar<Integer> groupToolbar) {
						for (Iterator iterator = editors.iterator(); iterator
								.hasNext();) {
							AnnotationEditor editor = (AnnotationEditor) iterator
									.next();
							editor.verticalTextAlignmentSelectionCancelled();
						}
					}
				});
		propertiesPanel
				.addHorizontalTextAlignmentListener(new GroupToolbarSelectionListener<Integer>() {

					@Override
					public void hoverChanged(
							GroupToolbar<Integer> groupToolbar) {
						int hoverValue = groupToolbar.getHoverValue();
						if (hoverValue != -1) {
							for (Iterator iterator = editors.iterator(); iterator
									.hasNext();) {
								AnnotationEditor editor = (AnnotationEditor) iterator
										.next();
								editor.horizontalTextAlignmentHover(hoverValue);
							}
						}
					}

					@Override
					public void selectionChanged(
							GroupToolbar<Integer> groupToolbar) {
						int selectedValue = groupToolbar.getSelectedValue();
						if (selectedValue != -1) {
							for (Iterator iterator = editors.iterator(); iterator
									.hasNext();) {
								AnnotationEditor editor = (AnnotationEditor) iterator
										.next();
								editor.horizontalTextAlignmentChanged(selectedValue);
							}
						}
					}

					@Override
					public void selectionCancelled(
							GroupToolbar<Integer> groupToolbar) {
						for (Iterator iterator = editors.iterator(); iterator
								.hasNext();) {
							AnnotationEditor editor = (AnnotationEditor) iterator
									.next();
							editor.horizontalTextAlignmentSelectionCancelled();
						}
					}
				});

		return propertiesPanel;
	}

	@Override
	public void newAnnotationTypeChanged(AnnotationNode newNode) {
		this.newNode = newNode;
		/*
		 *all kinds of element type checking done in {@link #getNewNode()} based on the newNode as determined here.
		 */
	}

	public boolean isReadyToAddNewNode() {
		// to determine wether the host interface can enter adding mode
		if (newNode == null) {
			return false;
		}
		if (newNode instanceof ImageNode) {
			return getPropertiesPanel().isValidRubberStampImageSelected();
		}
		return true;
	}

	/*
	 * Offers a new node of the currently selected annotation type. Properties
	 * depending on the type of annotation to be added are taken from the
	 * properties panel here.
	 */
	@Override
	public AnnotationNode getNewNode() {
		if (newNode == null) {
			return null;
		}
		//get a new reference to an new instance of the correct node type
		AnnotationNode newNodeOFsameType = newNode.getNewNodeOFsameType();
		if (newNodeOFsameType instanceof FilledShapeNode) {
			// set all non default properties of a shape node with fill color
			((FilledShapeNode) newNodeOFsameType)
					.setFillColor(getPropertiesPanel().getFillColor());
			((FilledShapeNode) newNodeOFsameType)
					.setFillOpacity(getPropertiesPanel().getFillOpacity());
			((FilledShapeNode) newNodeOFsameType)
					.setStrokeColor(getPropertiesPanel().getStrokeColor());
			((FilledShapeNode) newNodeOFsameType)
					.setStrokeWidth(getPropertiesPanel().getStrokeSize());
			((FilledShapeNode) newNodeOFsameType)
					.setStrokeOpacity(getPropertiesPanel().getStrokeOpacity());
		} else if (newNodeOFsameType instanceof StrokedShapeNode) {
			// set all non default properties of a shape node with stroke color
			// and no fill color
			((StrokedShapeNode) newNodeOFsameType)
					.setStrokeColor(getPropertiesPanel().getStrokeColor());
			((StrokedShapeNode) newNodeOFsameType)
					.setStrokeWidth(getPropertiesPanel().getStrokeSize());
			((StrokedShapeNode) newNodeOFsameType)
					.setStrokeOpacity(getPropertiesPanel().getStrokeOpacity());
		} else if (newNodeOFsameType instanceof ImageNode) {
			((ImageNode) newNodeOFsameType).setImage(getPropertiesPanel()
					.getSelectedImagePath());
		}
		newNodeOFsameType.setTextColor(getPropertiesPanel().getTextColor());
		newNodeOFsameType.setFontSize(getPropertiesPanel().getFontSize());
		newNodeOFsameType.setFont(getPropertiesPanel().getTextFont());
		newNodeOFsameType
				.setHorizontalTextAlignment(getPropertiesPanel()
						.getHorizontalTextAlignment());
		newNodeOFsameType.setVerticalTextAlignment(getPropertiesPanel()
				.getVerticalTextAlingment());
		return newNodeOFsameType;
	}
	//this prevents state changes of the editing state to be handed back to handle further state changes
	private boolean ignoreStateChanges=false;
	/*
	 * this prevents signaling selection changes, while other editors are cleared of their selection.
	 */
	public boolean ignoreFurtherSelectionChangeEvents;
	/*
	 * Registered editors.
	 */
	private ArrayList<AnnotationEditor> editors=new ArrayList<AnnotationEditor>();
	/**
	 * called when properties panel is closed
	 */
	private void stopAnnotationEditing(){
        ignoreStateChanges=true;
		for(AnnotationEditor editor:editors){
        	editor.setEditMode(false);
        }
        ignoreStateChanges=false;
	}
	/**
	 * Decide wether properties (and other) annotation toolbar dialogs should be visible and showing for the current editing state and global ui state 
	 */
	private void checkUI(){
		boolean anyEditing=false;
		for(AnnotationEditor editor:editors){
			if(editor.isEditMode()){
				anyEditing=true;
				break;
			}
		}
		if(anyEditing){
			if(uiServices!=null){
				if(!uiServices.isAnnotationControlVisible()){
					//make services show existing annotations toolbars
					getPropertiesPanel().restoreFromPeferences(uiServices.getUserPreferences());
					getPropertiesPanel().getRubberStampPane().collapse(true);
					uiServices.showAnnotationsControl();
				}
			}			
		}
		else{
			if(uiServices!=null){
				if(uiServices.isAnnotationControlVisible()){
					getPropertiesPanel().writeCurrentOptions(uiServices.getUserPreferences());
					uiServices.hideAnnotationsControl();
				}
			}
		}
	}
	/**
	 * If the editor entered edit mode while another editor of the same page is already
	 * in edit mode, the editor is switched back and the page is offered to the ui services.
	 */
	@Override
	public void editorStateChanged(IAnnotationEditor editor) {
		if(ignoreStateChanges){
			//ignore state changes, which are reported from own setEditMode calls
			return ;
		}
		if(editor.isEditMode()){
			//find if any otherEditor referes to same page and is in a state editing
			AnnotationEditor otherEditor=null;
			for(AnnotationEditor ed:editors){
				if(ed.getPage()==editor.getPage()&&ed!=editor){
					if(ed.isEditMode()){
						//another editor of this page is in edit mode.
						otherEditor=ed;
						break;
					}
				}
			}
			if(otherEditor!=null){
				ignoreStateChanges=true;
				editor.setEditMode(false);
				ignoreStateChanges=false;
				 
				if (uiServices!=null){
					uiServices.offerAnnotationEditorForPage(editor.getPage());
				}
				return;
			}
		}
		checkUI();
	}

	@Override
	public void contentChanged(IAnnotationEditor editor) {
	}

	@Override
	public void selectionChanged(IAnnotationEditor editor) {
		if(ignoreFurtherSelectionChangeEvents){
			return;
		}else{
			ignoreFurtherSelectionChangeEvents=true;
			//clear all selected from other editors
			for(AnnotationEditor ed:editors){
				if(ed!=editor&&ed.getSelected()!=null){
						ed.setSelected(null);
				}
			}
			ignoreFurtherSelectionChangeEvents=false;
		}
		AnnotationNode selected = editor.getSelected();
		if(selected==null){
			return;
		}
	
		getPropertiesPanel().setSelectedFont(selected.getFont().getFontName());
		getPropertiesPanel().setSelectedFontSize(selected.getFontSize());
	}
	/**
	 * register editor with Annotation Manager so that selected node and edit mode can be coordinated between afailable editors
	 * @param editor
	 */
	public void registerEditor(AnnotationEditor editor) {
		editors.add(editor);
		editor.addListener(this);
		checkUI();
	}
	/**
	 * deregister editor from the annotation manager
	 * @param editor
	 */
	public boolean deRegisterEditor(AnnotationEditor editor) {
		boolean wasRegistered= editors.remove(editor);
		editor.removeListener(this);
		checkUI();
		return wasRegistered;
	}

}
