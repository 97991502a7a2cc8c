/*
 * Parses a custom indexing form layout from JSON and checks that each field editor in it uses a
 * presentation that suits the data type of the index field it edits. The constructor decodes the
 * outer JSON, then decodes its designerForm string as a second JSON document into a tree of
 * Component objects. If either step fails, the tree stays null. checkFieldEditorTypeConsistency
 * walks that tree and looks up each editor's field in the IndexClass given at construction. It
 * returns one IncompatibleFieldEditor per broken rule, and each of these later renders a
 * translated message for the context it is shown in.
 */
package scanserver.model;

import com.miriria.workflow.Step;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.util.translate.TrMessage;

public class CustomIndexingFormChecker {
  
  private static final String FIELD_EDITOR_TYPE = "fieldEditor";
  
  /**
   * Root of the decoded layout tree. It is null when designerForm was absent or could not be
   * decoded, and then every check returns an empty list.
   */
  private Component form;
  /**
   * Supplies the field definitions and must be non-null whenever the form holds a field editor
   * that has a name, a presentation and a presentation type, since the check calls getFieldByName
   * on it.
   */
  private IndexClass indexClass;
  
  /**
   * A problem found in the form that can describe itself as a translated message for the index
   * class, form type or workflow step where the form is used.
   */
  public interface CustomFormIssue {
    public TrMessage getErrorMessage(IndexClass indexClass, FormType formType, Step step);
  }

  /**
   * Decoding happens only here, and later checks only read the resulting tree. Exceptions from
   * either decoding pass are caught, so construction itself does not fail on bad JSON.
   */
  public CustomIndexingFormChecker(String customFormJson, IndexClass indexClass) {
    this.indexClass = indexClass;
    GensonBuilder gb = new GensonBuilder();
    Genson g = gb.create();
    CustomForm cf;
    try {
      cf = g.deserialize(customFormJson, CustomForm.class);
      try {
        if (cf.designerForm != null)
          this.form = g.deserialize(cf.designerForm, Component.class);
      } catch (Exception e) {
        // designerForm has wrong content
      }
    } catch (Exception ex) {
    }
  }
  
  /**
   * Pre-order depth-first walk: the visitor sees a component before its children, and children in
   * list order. Null components, null child lists and constraint entries without a component are
   * skipped, so partly filled JSON does not stop the walk.
   */
  private void visitComponents(Component component, Consumer<Component> visitor) {
    if (component == null)
      return;
    visitor.accept(component);
    if (component.components == null)
      return;
    for (ComponentConstraints componentConstraints : component.components) {
      if (componentConstraints.component != null) {
        visitComponents(componentConstraints.component, visitor);
      }
    }
  }

  private boolean isFieldEditor(Component component) {
    return component.type != null && component.type.equals(FIELD_EDITOR_TYPE);
  }
  
      
  /**
   * Editors lacking a field name, presentation or presentation type, or naming a field the index
   * class does not have, are skipped rather than reported. The rules are independent, so one
   * editor can yield several issues. For example, a date-time field shown as a combo box on a
   * non-list type fails both the date-time rule and the combo box rule, and its name appears
   * twice.
   */
  public List<CustomFormIssue> checkFieldEditorTypeConsistency() {
    final List<CustomFormIssue> errors = new ArrayList<>();
    if (form == null) 
      return errors;
    visitComponents(form, component -> {
      if (!isFieldEditor(component))
        return;
      String fieldName = component.fieldName;
      if (fieldName == null)
        return;
      Presentation presentation = component.presentation;
      if (presentation == null)
        return;
      PresentationType presentationType = presentation.type;
      if (presentationType == null)
        return;
      Field field = indexClass.getFieldByName(fieldName);
      if (field == null)
        return;
      FieldType.FieldDataType fieldDataType = field.getType().getDataType();
      // A list view needs a strict field type.
      if (presentationType == PresentationType.listViewPresentation &&
              !field.getType().isStrict()) {
        errors.add(new IncompatibleFieldEditor(fieldName));
      }
      // Date-time data and the date-time picker must go together in both directions, and this
      // check and the next each cover one direction.
      if (fieldDataType.isDateTime() && presentationType != PresentationType.dateTimePickerPresentation) {
        errors.add(new IncompatibleFieldEditor(fieldName));
      }
      if (presentationType == PresentationType.dateTimePickerPresentation && !fieldDataType.isDateTime()) {
        errors.add(new IncompatibleFieldEditor(fieldName));
      }
      // A combo box needs a list field type. Any other presentation ends the checks here.
      if (presentationType != PresentationType.comboBoxPresentation)
        return;
      if (field.getType().isList())
        return;
      errors.add(new IncompatibleFieldEditor(fieldName));
    });
    return errors;
  }
  
  /**
   * Reports one field editor whose presentation does not fit its field. Only the field name is
   * kept, and the context is supplied when the message is built.
   */
  public static class IncompatibleFieldEditor implements CustomFormIssue {
    public String fieldName;

    public IncompatibleFieldEditor(String fieldName) {
      this.fieldName = fieldName;
    }

    /**
     * Picks one of four message keys by which context arguments are null. With no index class, the
     * form type's name and its document class name identify the form, so ft must then be non-null.
     * With an index class, ft is not read. A step, when given, adds its display name.
     */
    @Override
    public TrMessage getErrorMessage(IndexClass ic, FormType ft, Step step) {
      if (step == null && ic == null) {
        return TrMessage.make("__rc_formTypeInvalidFieldEditorType",
                              ft.getName(), ft.getDocClass().getName(), fieldName).section("JobEditDialog");
      } else  if (ic == null) {
        return TrMessage.make("__rc_stepFormTypeInvalidFieldEditorType",
                              ft.getName(), ft.getDocClass().getName(), step.getDisplayName(), fieldName)
                .section("JobEditDialog");
      } else if (step == null) {
        return TrMessage.make("__rc_indexClassInvalidFieldEditorType",
                              ic.getName(), fieldName)
                .section("JobEditDialog");
      } else {   
        return TrMessage.make("__rc_stepIndexClassInvalidFieldEditorType",
                                ic.getName(), step.getDisplayName(), fieldName)
                .section("JobEditDialog");
      }
    }
  }

  public static enum PresentationType {
    textBoxPresentation,
    textAreaPresentation,
    comboBoxPresentation,
    listViewPresentation,
    dateTimePickerPresentation,
    checkBoxPresentation
  }

  public static class Presentation {
    public PresentationType type;
  }

  /**
   * Genson binds JSON keys to these public field names, so renaming a field stops it from being
   * read. type marks the kind of component, and components holds the children, each wrapped in a
   * constraints object.
   */
  public static class Component {
    public String type;
    public Presentation presentation;
    public String fieldName;
    public List<ComponentConstraints> components;
  }

  public static class ComponentConstraints {
    public Component component;
  }

  /**
   * Outer JSON wrapper whose designerForm value holds the layout as a further JSON string.
   */
  public static class CustomForm {
    public String designerForm;
  }
  
  public static void main(String[] args) throws IOException, Exception {
    Path path = Paths.get("c:/temp/bc-2847/customForm.json");
    GensonBuilder gb = new GensonBuilder();
    Genson g = gb.create();
    String designerForm;
    try {
        designerForm = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        new CustomIndexingFormChecker(designerForm, null).checkFieldEditorTypeConsistency();
    } catch (FileNotFoundException ex) {
        Logger.getLogger(CustomIndexingFormChecker.class.getName()).log(Level.SEVERE, null, ex);
    } 
  }
}
