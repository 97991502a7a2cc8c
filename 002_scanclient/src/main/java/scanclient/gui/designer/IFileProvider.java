/*
 * Resolves a path to a File, delivered through a Future.
 */
package scanclient.gui.designer;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.Future;

public interface IFileProvider {
    public Future<File> prepare(Component parent, String path);
}
