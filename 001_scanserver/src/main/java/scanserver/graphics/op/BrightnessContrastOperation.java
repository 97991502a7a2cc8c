/*
 * Describes a dispatcher operation that adjusts brightness and contrast on one page of a file,
 * writing the result to another file. All settings travel in an immutable Config.
 */
package scanserver.graphics.op;

import java.io.File;

import scanserver.dispatcher.Operation;

public class BrightnessContrastOperation extends Operation<File, File, BrightnessContrastOperation.Config> {

    /**
     * Evaluates to "BrightnessContrastOperation", which also serves as the operation name given to
     * the superclass.
     */
    public static final String OP_ID = BrightnessContrastOperation.class.getSimpleName();

    public static class Config {
        /**
         * pgNum selects the page, and out is the file that receives the adjusted image.
         */
        public final int pgNum;
        public final double brightness;
        public final double contrast;
        public final File out;

        public Config(int pgNum, double brightness, double contrast, File out) {
            this.pgNum = pgNum;
            this.brightness = brightness;
            this.contrast = contrast;
            this.out = out;
        }
    }

    public BrightnessContrastOperation(File file, Config config) {
        super(OP_ID, file, config);
    }
}
