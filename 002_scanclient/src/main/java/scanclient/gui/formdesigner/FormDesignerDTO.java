/*
 * Plain data holder with four public string fields for index class, custom form and scripts.
 */
package scanclient.gui.formdesigner;

public class FormDesignerDTO {
    public String indexClass;

    public String customForm;

    public String indexClassScript;
    public String indexStepScript;

}
