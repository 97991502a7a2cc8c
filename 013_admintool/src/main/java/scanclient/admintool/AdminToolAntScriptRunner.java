/*
 * Switches the tool class loader off while an Ant target runs and back on afterwards, through the
 * runner's pre- and post-target hooks.
 */
package scanclient.admintool;

import java.io.File;

import daltetec.util.AntScriptRunner;

public class AdminToolAntScriptRunner
    extends AntScriptRunner
{
    public AdminToolAntScriptRunner(File scriptFile, String target, int loggingLevel)
        throws AntScriptRunner.AntException
    {
        super(scriptFile, target, loggingLevel);
    }

    @Override
    protected void preExecuteTarget() {
        // Requires this class to have been loaded by a ToolClassLoader, or the cast throws.
        ToolClassLoader toolClassLoader = (ToolClassLoader)getClass().getClassLoader();
        toolClassLoader.setEnabled(false);
    }

    @Override
    protected void postExecuteTarget() {
        ToolClassLoader toolClassLoader = (ToolClassLoader)getClass().getClassLoader();
        toolClassLoader.setEnabled(true);
    }
}
