/*
 * Creates and checks an empty marker file that flags a directory. apply creates the file named by
 * markerFileName inside the given directory and treats a file that is already there as success. It
 * returns false only when creation fails, and it logs that failure. isMarkedDirectory reports
 * whether a directory holds a regular file with the name at string table entry 4, while apply uses
 * entry 2 through markerFileName.
 */
package scanserver.functions;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.Obf;

@Obf
public class MarkerFileCreator
   implements Function<File, Boolean> {

   private static Logger logger;

   /** marker file name */
   public static final String markerFileName;

   private static final String[] strings;

   static {
      // The array has five slots, filled across two blocks, and every index from 0 to 4 is read
      // below.
      String[] decoded = new String[5];
      int count = 0;
      count = decodeBlock(decoded, count, "", '5', 61);
      decodeBlock(decoded, count, "", '>', 55);
      strings = decoded;
      // markerFileName is assigned from the table, so it has a value only once this static block
      // has run.
      markerFileName = strings[2];
      logger = LogManager.getLogger(MarkerFileCreator.class);
   }

   /**
    * Decodes length-prefixed XOR-encoded strings from the given blob into the target array,
    * starting at the given index. Returns the index after the last decoded string.
    */
   private static int decodeBlock(String[] target, int count, String blob, int firstLength, int key) {
      int pos = 0;
      int length = firstLength;
      while (true) {
         char[] chars = blob.substring(pos, pos + length).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ keyAt(i)));
         }
         target[count++] = new String(chars).intern();
         pos += length;
         if (pos >= blob.length()) {
            return count;
         }
         length = blob.charAt(pos);
         pos++;
      }
   }

   private static int keyAt(int index) {
      switch (index % 7) {
         case 0:
            return 50;
         case 1:
            return 30;
         case 2:
            return 114;
         case 3:
            return 97;
         case 4:
            return 101;
         case 5:
            return 46;
         default:
            return 69;
      }
   }

   @Override
   public Boolean apply(File dir) {
      logger.debug(String.format(strings[1], markerFileName, dir.getName()));
      File markerFile = new File(dir, markerFileName);
      try {
         // exists() is also true for a directory with this name, so apply returns true in that
         // case, while isMarkedDirectory would return false because of its isFile check.
         if (markerFile.exists()) {
            return true;
         }
         // createNewFile returns false if the file appeared after the check above; throwing here
         // sends that case to the same catch, which logs it and returns false.
         if (!markerFile.createNewFile()) {
            throw new IOException(strings[3]);
         }
      } catch (IOException ex) {
         logger.error(String.format(strings[0], dir.getName()), ex);
         return false;
      }
      return true;
   }

   /**
    * Returns true if given directory contains marker file, otherwise returns false.
    */
   public static boolean isMarkedDirectory(File dir) {
      // A path that is not a directory returns false before any marker lookup.
      if (!dir.isDirectory()) {
         return false;
      }

      File markerFile = new File(dir, strings[4]);
      if (!markerFile.exists()) {
         return false;
      }

      // A directory carrying the marker name does not count; only a regular file does.
      if (!markerFile.isFile()) {
         return false;
      }

      return true;
   }


}
