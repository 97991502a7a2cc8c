/*
 * Wraps a scanned-page Annotation so it can be handed out through the IPageAnnotation interface.
 * getAnnotationType maps the wrapped object's exact class to an AnnotationType. getProperty reads
 * one property value from the annotation. When the class-wide flag is off, getProperty also
 * converts geometric values into page pixels or point-scaled sizes, using the page width, page
 * height and point size given at construction. getProperties lists the properties that apply to
 * the annotation's class once, caches that set, and collects every value through getProperty, so
 * the same scaling applies to the map.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IPageAnnotation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import scanclient.comm.ConfigConst;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.EllipseAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.TriangleAnnotation;

public class TCPageAnnotation extends TCObject<Annotation> implements
                IPageAnnotation {

        /**
         * The annotation whose properties are read; it is fixed for the life of this wrapper.
         */
        private final Annotation annot;
        /**
         * Page width and height multiply relative X/width and Y/height values. A value of zero or
         * less means the size is unknown, and scaling those properties then throws.
         */
        private final int pageWidth;
        private final int pageHeight;
        /**
         * Multiplier for outline and stroke widths and for the size part of the font string. It
         * must be positive when scaling is active.
         */
        private final double pointSize;
        /**
         * Cached on the first getProperties call. It is volatile so other threads see the set once
         * it has been assigned.
         */
        private volatile Set<Property<?>> props = null;

        /**
         * Read from configuration once, when the class loads, and defaults to true. While it is
         * true, getProperty returns stored values unscaled.
         */
        protected static transient boolean useRelativePageCoordinatesAndPointSize = ConfigConst.getBooleanProperty("use_relative_page_coordinates_and_point_size", true);

        TCPageAnnotation(Annotation pAnnotation, int pPageWidth, int pPageHeight,
                        double pPointSize, TCContext pTCCtx) {
                super(pTCCtx);
                this.annot = pAnnotation;
                this.pageWidth = pPageWidth;
                this.pageHeight = pPageHeight;
                this.pointSize = pPointSize;
        }

        public Annotation getWrappedObject() {
                return this.annot;
        }

        public AnnotationType getAnnotationType() {
                // Each test compares the exact class, so a subclass of one of these annotation
                // types matches no branch and reaches the exception below.
                Class annotClazz = this.annot.getClass();
                if (annotClazz == BlockArrowAnnotation.class) {
                        return AnnotationType.BlockArrow;
                }
                else if (annotClazz == BracketsAnnotation.class) {
                        return AnnotationType.Bracket;
                }
                else if (annotClazz == CommentsAnnotation.class) {
                        return AnnotationType.Comment;
                }
                else if (annotClazz == EllipseAnnotation.class) {
                        return AnnotationType.Ellipse;
                }
                else if (annotClazz == HighlightAnnotation.class) {
                        return AnnotationType.Highlight;
                }
                else if (annotClazz == ImageAnnotation.class) {
                        return AnnotationType.Image;
                }
                else if (annotClazz == RectangleAnnotation.class) {
                        return AnnotationType.Rectangle;
                }
                else if (annotClazz == RectangleCalloutAnnotation.class) {
                        return AnnotationType.RectangleCallout;
                }
                else if (annotClazz == TriangleAnnotation.class) {
                        return AnnotationType.Triangle;
                }
                throw new RuntimeException("Unsupported Annotation type: "
                                + annotClazz.getName());
        }

        @SuppressWarnings("unchecked")
        public <T> T getProperty(Property<T> pProperty) {
                if (pProperty == null) {
                        throw new NullPointerException("Specified property is null");
                }
                // The property must be declared for the wrapped annotation's class or one of its
                // supertypes. Otherwise the request is rejected before any value is read.
                if (!pProperty.getAnnotationClass().isAssignableFrom(
                        this.annot.getClass())) {
                        throw new IllegalArgumentException("Specified property "
                                        + pProperty.getName()
                                        + " does not belong to class "
                                        + this.annot.getClass().getName());
                }

                T retVal = pProperty.getValue(this.annot);
                // Relative mode stops here. Every scaling branch below runs only when the flag is
                // false.
                if (TCPageAnnotation.useRelativePageCoordinatesAndPointSize) {
                        return retVal;
                }
                
                final String delim = ":";
                if (pProperty == PROPERTY_X || pProperty == PROPERTY_WIDTH) {
                        if (pageWidth <= 0) {
                                throw new RuntimeException("No imageWidth available");
                        }
                        // The value is multiplied and rounded to a whole number but stays a
                        // Double. For example, X = 0.25 on a 2000-pixel-wide page gives 500.0.
                        double t = Math.round((Double) retVal * pageWidth);
                        return (T) retVal.getClass().cast(t);
                }
                else if (pProperty == PROPERTY_Y || pProperty == PROPERTY_HEIGHT) {
                        if (pageHeight <= 0) {
                                throw new RuntimeException("No imageHeight available");
                        }
                        double t = Math.round((Double) retVal * pageHeight);
                        return (T) retVal.getClass().cast(t);
                }
                else if (pProperty == PROPERTY_OUTLINE_WIDTH
                                || pProperty == PROPERTY_STROKE_WIDTH) {
                        if (pointSize <= 0) {
                                throw new RuntimeException("No pointSize available");
                        }
                        // Stroke and outline widths scale by point size. For example, 2.0 with
                        // point size 1.5 gives 3.0.
                        double t = Math.round((Double) retVal * pointSize);
                        return (T) retVal.getClass().cast(t);
                }
                else if (pProperty == PROPERTY_FONT) {
                        if (pointSize <= 0) {
                                throw new RuntimeException("No pointSize available");
                        }
                        String ret = (String)retVal;
                        // A null or empty font string is returned as stored, before any
                        // tokenizing.
                        if (ret == null || ret.isEmpty()) {
                                return retVal;
                        }
                        // The font string is expected as name:style:size. Fewer than three tokens
                        // makes nextToken throw, and a non-integer size makes parseInt throw. Only
                        // the size changes: "Serif:Bold:10" with point size 1.5 becomes
                        // "Serif:Bold:15".
                        StringTokenizer tok = new StringTokenizer(ret, delim);
                        String font = tok.nextToken();
                        String style = tok.nextToken();
                        int size = Integer.parseInt(tok.nextToken());
                        size = (int)Math.round(size * pointSize);
                        String styledFont = new StringBuilder()
                                        .append(font).append(delim).append(style)
                                        .append(delim)
                                        .append(size).toString();
                        return (T) retVal.getClass().cast(styledFont);
                }
                else if (pProperty == PROPERTY_HIGHLIGHT_PATH) {
                        // Path points need both page dimensions, since x scales by width and y by
                        // height.
                        if (pageWidth <= 0 || pageHeight <= 0) {
                                throw new RuntimeException("No imageWidth and or imageHeight available");
                        }
                        HighlightPathElement[] in = (HighlightPathElement[])retVal;
                        // A new array is built, so the stored path elements are left as they are.
                        // Each element keeps its type.
                        HighlightPathElement[] out = new HighlightPathElement[in.length];
                        for (int i = 0; i < in.length; ++i) {
                                HighlightPathElement e = in[i];
                                out[i] = new HighlightPathElement(e.getType(), Math.round(e.getXpos() * pageWidth), Math.round(e.getYpos() * pageHeight));
                        }
                        return (T) retVal.getClass().cast(out);
                }
                // Any property without scaling rules is returned as read.
                return retVal;
        }

        public Map<String, ?> getProperties() {
                if (this.props == null) {
                        this.props = Property.properties(this.annot.getClass());
                }
                // The capacity is sized so the default 0.75 load factor never forces a rehash. For
                // example, 12 properties give (int)(12 / 0.75) + 1 = 17.
                HashMap map = new HashMap<String, Object>((int) (this.props
                                .size() / 0.75F) + 1);
                for (Property p : this.props) {
                        // Values go through getProperty, so they are scaled the same way, and a
                        // missing page size makes the whole map call throw.
                        map.put(p.getName(), getProperty(p));
                }
                return map;
        }
}
