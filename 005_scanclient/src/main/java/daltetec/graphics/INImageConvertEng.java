package daltetec.graphics;

import com.miriria.tc.model.object.ColorReduceMode;

/** Engines that convert NImages into their own image type T should implement
 * this interface.
 *
 * @param <T>
 */
public interface INImageConvertEng<T> {

    /**
     * Wraps the given nimage as is, with minimal/no conversions. Return the
     * wrapped resource handle/instance.
     *
     * @param nimage
     * @return
     */
    public Wrapped<T> wrapAsIs(NImage nimage);

    /**
     * <br/>Read the nimage's internal instance.
     * <br/>depending on the color depth, apply the color image type to the
     * internal instance such that it has the requisite bits per pixel count
     *
     * @param nimage
     * @param colorCount
     * @param colorReduceMode
     * @return
     */
    public Wrapped<T> convert(NImage nimage,
             int colorCount, ColorReduceMode colorReduceMode);

    /**
     * Holder for an engine image and the flag given at construction. It neither frees nor copies
     * value.
     */
    public static class Wrapped<T> {

        public T value;
        public boolean wrapsOriginal;

        public Wrapped(T value, boolean wrapsOriginal) {
            this.value = value;
            this.wrapsOriginal = wrapsOriginal;
        }

        /**
         * Same as the constructor. The raw new is unchecked but yields the given T.
         */
        public static <T> Wrapped<T> from(T value, boolean wrapsOriginal) {
            Wrapped<T> wrapped = new Wrapped(value, wrapsOriginal);
            return wrapped;
        }
    }
}
