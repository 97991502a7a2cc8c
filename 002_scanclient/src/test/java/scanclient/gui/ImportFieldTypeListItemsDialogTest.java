/*
 * Checks reading a separated list file: the first line gives the column names as the first row,
 * blank lines are dropped, and a trailing separator gives an empty last field.
 */
package scanclient.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFieldTypeListItemsDialogTest {

    @Test
    void firstLineNamesTheColumnsAndBlankLinesAreSkipped(@TempDir Path tmp) throws Exception {
        Path file = tmp.resolve("items.txt");
        Files.write(file, Arrays.asList("code|name", "", "1|Alpha", "2|"));

        List<List<String>> rows = ImportFieldTypeListItemsDialog.read(file.toFile(), "|");

        assertEquals(Arrays.asList(Arrays.asList("code", "name"), Arrays.asList("1", "Alpha"), Arrays.asList("2", "")), rows);
        // A file whose only line is blank must be rejected with IllegalArgumentException.
        Files.write(file, Arrays.asList(" "));
        assertThrows(IllegalArgumentException.class, () -> ImportFieldTypeListItemsDialog.read(file.toFile(), ";"));
    }
}
