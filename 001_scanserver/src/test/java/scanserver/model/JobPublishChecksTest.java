/*
 * Gives a job's batch class one CHAR field, Customer, and a custom indexing form with a field
 * editor for it. It then runs JobPublishChecks.checkForErrors once with a combo box presentation
 * and once with a text box.
 */
package scanserver.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.model.Job;
import scanclient.model.index.BatchClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.util.translate.TrMessage;

/** A job is published only when the field editors of its custom indexing forms suit their fields. */
class JobPublishChecksTest {

    /**
     * Puts one fieldEditor component for Customer into a designerForm string value. The inner
     * quotes are escaped so the component's JSON sits as text inside the outer object.
     */
    static String form(String presentation) {
        String component = "{\"type\":\"fieldEditor\",\"fieldName\":\"Customer\",\"presentation\":{\"type\":\"" + presentation + "\"}}";
        return "{\"designerForm\":\"" + component.replace("\"", "\\\"") + "\"}";
    }

    @Test
    void aComboBoxOnAFieldWithoutAListIsReportedAndATextBoxIsNot() {
        Job job = new Job();
        BatchClass batchClass = job.getBatchIndexClass();
        batchClass.setName("Batches");
        FieldType text = new FieldType();
        text.setName("Text");
        text.setDataType(FieldType.FieldDataType.CHAR);
        Field field = new Field();
        field.setName("Customer");
        field.setType(text);
        batchClass.addField(field);

        batchClass.setCustomIndexingForm(form("comboBoxPresentation"));
        List<TrMessage> errors = JobPublishChecks.checkForErrors(job);
        // A combo box on a field whose type has no list gives exactly one error, and the error's
        // message is its translation key.
        assertEquals(1, errors.size());
        assertEquals("__rc_indexClassInvalidFieldEditorType", errors.get(0).getMsg());

        batchClass.setCustomIndexingForm(form("textBoxPresentation"));
        assertTrue(JobPublishChecks.checkForErrors(job).isEmpty());
    }
}
