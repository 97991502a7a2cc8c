/*
 * Checks how DynaFieldEvaluator fills ${...} placeholders in a template against a document. Batch
 * variables and index field names resolve from the document's tree, and unknown names stay exactly
 * as written. An optional callback answers names the evaluator cannot resolve itself.
 */
package scanclient.model.index;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import scanclient.model.Batch;
import scanclient.model.Document;

class DynaFieldEvaluatorTest {

    @Test
    void variablesFieldsAndCallbacksAreFilledIn() {
        Batch batch = new Batch();
        batch.setName("Morning");
        DocumentClass dc = new DocumentClass();
        Field customer = new Field();
        customer.setName("Customer");
        dc.addField(customer);
        dc.addFormType(new FormType("F", ""));
        Document doc = new Document();
        batch.add(doc);
        doc.setFormType(dc.getFormTypes().get(0));
        doc.setFieldValueAt(customer, 0, "ACME");

        DynaFieldEvaluator ev = new DynaFieldEvaluator();
        assertEquals("Morning/ACME/${Nothing}", ev.eval(doc, "${BatchName}/${Customer}/${Nothing}"));
        // With the counter callback, ${Counter:inv} becomes 7; without a callback, ${Counter}
        // stays unresolved.
        assertEquals("#7", ev.eval(doc, "#${Counter:inv}", DynaFieldEvaluator.createEvalCBForCounterVAR(domain -> 7)));
        assertEquals("${Counter}", ev.eval(doc, "${Counter}"));
        DynaFieldEvaluator.IEvalCB shared = (node, varname, asString) -> 42;
        // A field value wins over the callback: ${Customer} still gives "ACME" although the
        // callback would answer 42.
        assertEquals("ACME", ev.eval(doc, "${Customer}", shared));
        // evalAsObject hands back the callback's object itself, the Integer 42, not its text.
        assertEquals(42, ev.evalAsObject(doc, "${Shared}", shared));
    }
}
