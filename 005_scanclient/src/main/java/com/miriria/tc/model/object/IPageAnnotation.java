/*
 * Describes an annotation on a page and a typed, reflection-based catalogue of the values that can
 * be read from it. Each Property constant binds an annotation class, a value type and a getter
 * found by name when the constant is built. It also registers itself in a static map keyed by that
 * class. Property.properties walks an annotation class up its Annotation superclasses to gather
 * the registered properties that apply, and Property.getValue reads one value through the getter.
 * HighlightPathProperty replaces that reading to convert the highlight path into this interface's
 * own element type.
 */
package com.miriria.tc.model.object;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.FilledShape;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.StrokedShape;
import scanclient.model.annotations.TriangleAnnotation;

public interface IPageAnnotation {

    /**
     * Declared on Annotation itself, so properties() includes these for any subclass whose
     * superclass chain reaches Annotation; a constant with two names reads the getter by the first
     * and reports the second, e.g. X reads getX and reports XCoordinate.
     */
    Property<String> PROPERTY_COMMENT = new Property<>(Annotation.class, String.class, "Comment");
    Property<String> PROPERTY_DESCRIPTION = new Property<>(Annotation.class, String.class, "Description");
    Property<String> PROPERTY_DISPLAY_TEXT = new Property<>(Annotation.class, String.class, "DisplayText");
    Property<String> PROPERTY_FONT = new Property<>(Annotation.class, String.class, "Font");
    Property<String> PROPERTY_NAME = new Property<>(Annotation.class, String.class, "Name");
    Property<Integer> PROPERTY_Z_ORDER = new Property<>(Annotation.class, Integer.class, "ZOrder");
    Property<Integer> PROPERTY_HORIZ_TEXT_ALIGN = new Property<>(Annotation.class, Integer.class, "HorizontalTextAlignment", "HorizTextAlign");
    Property<Integer> PROPERTY_VERT_TEXT_ALIGN = new Property<>(Annotation.class, Integer.class, "VerticalTextAlignment", "VertTextAlign");
    Property<Integer> PROPERTY_TEXT_COLOR = new Property<>(Annotation.class, Integer.class, "TextColor");

    Property<Double> PROPERTY_ROTATION = new Property<>(Annotation.class, Double.class, "Rotation");
    Property<Double> PROPERTY_X = new Property<>(Annotation.class, Double.class, "X", "XCoordinate");
    Property<Double> PROPERTY_Y = new Property<>(Annotation.class, Double.class, "Y", "YCoordinate");
    Property<Double> PROPERTY_WIDTH = new Property<>(Annotation.class, Double.class, "Width");
    Property<Double> PROPERTY_HEIGHT = new Property<>(Annotation.class, Double.class, "Height");
    /**
     * Resolves to getRedaction, or to isRedaction if that is missing; Method.invoke boxes a
     * primitive boolean result, so Boolean.class.cast accepts it.
     */
    Property<Boolean> PROPERTY_REDACTION = new Property<>(Annotation.class, Boolean.class, "Redaction");

    Property<Integer> PROPERTY_FILL_COLOR = new Property<>(FilledShape.class, Integer.class, "FillColor");
    Property<Integer> PROPERTY_OUTLINE_COLOR = new Property<>(FilledShape.class, Integer.class, "OutlineColor");
    Property<Double> PROPERTY_OUTLINE_WIDTH = new Property<>(FilledShape.class, Double.class, "OutlineWidth");
    Property<Float> PROPERTY_FILL_OPACITY = new Property<>(FilledShape.class, Float.class, "FillOpacity");
    Property<Float> PROPERTY_OUTLINE_OPACITY = new Property<>(FilledShape.class, Float.class, "OutlineOpacity");

    Property<Integer> PROPERTY_STROKE_COLOR = new Property<>(StrokedShape.class, Integer.class, "StrokeColor");
    Property<Float> PROPERTY_STROKE_OPACITY = new Property<>(StrokedShape.class, Float.class, "StrokeOpacity");
    Property<Double> PROPERTY_STROKE_WIDTH = new Property<>(StrokedShape.class, Double.class, "StrokeWidth");

    Property<Double> PROPERTY_ARROW_SIZE = new Property<>(BlockArrowAnnotation.class, Double.class, "ArrowSize");
    Property<Double> PROPERTY_LINE_SIZE = new Property<>(BlockArrowAnnotation.class, Double.class, "LineSize");

    Property<Double> PROPERTY_TIP_POSITION = new Property<>(BracketsAnnotation.class, Double.class, "TipPosition");
    /**
     * This and PROPERTY_RECTANGLE_ARC_RADIUS both read getArcRadius, on different classes, but
     * report BracketArcRadius and RectangleArcRadius, so getName tells them apart.
     */
    Property<Double> PROPERTY_BRACKET_ARC_RADIUS = new Property<>(BracketsAnnotation.class, Double.class, "ArcRadius", "BracketArcRadius");

    /**
     * Needs its own subclass because the raw path elements have HighlightAnnotation's type, not
     * this interface's HighlightPathElement.
     */
    HighlightPathProperty PROPERTY_HIGHLIGHT_PATH = new HighlightPathProperty();

    Property<Long> PROPERTY_IMAGE_ID = new Property<>(ImageAnnotation.class, Long.class, "Id", "ImageId");
    Property<String> PROPERTY_IMAGE_PATH = new Property<>(ImageAnnotation.class, String.class, "Path", "ImagePath");

    Property<Double> PROPERTY_RECTANGLE_ARC_RADIUS = new Property<>(RectangleAnnotation.class, Double.class, "ArcRadius", "RectangleArcRadius");

    Property<Double> PROPERTY_CALLOUT_LOW = new Property<>(RectangleCalloutAnnotation.class, Double.class, "CalloutLow");
    Property<Double> PROPERTY_CALLOUT_HIGH = new Property<>(RectangleCalloutAnnotation.class, Double.class, "CalloutHigh");
    Property<Double> PROPERTY_CALLOUT_TIP = new Property<>(RectangleCalloutAnnotation.class, Double.class, "CalloutTip");
    Property<Double> PROPERTY_CALLOUT_SIDEPOS = new Property<>(RectangleCalloutAnnotation.class, Double.class, "CalloutSidePos");

    Property<Double> PROPERTY_VERTEX_POSITION = new Property<>(TriangleAnnotation.class, Double.class, "VertexPosition");
    Property<Double> PROPERTY_BASE_LENGTH = new Property<>(TriangleAnnotation.class, Double.class, "BaseLength");

    AnnotationType getAnnotationType();

    <T> T getProperty(final Property<T> property);

    Map<String, ?> getProperties();

    enum AnnotationType {
        BlockArrow,
        Bracket,
        Comment,
        Ellipse,
        Highlight,
        Image,
        Rectangle,
        RectangleCallout,
        Triangle
    }

    enum HighlightPathElementType {
        /**
         * Each renders as a single path command letter, M for move and L for line; the trailing
         * super call runs only if a constant has no case.
         */
        MOVE_TO,
        LINE_TO;

        @Override
        public String toString() {
            switch (this) {
                case MOVE_TO:
                    return "M";
                case LINE_TO:
                    return "L";
            }
            return super.toString();
        }
    }

    /**
     * One immutable point of a highlight path, e.g. MOVE_TO at 10.0, 20.5 prints as M:10.0,20.5.
     */
    class HighlightPathElement {
        private final HighlightPathElementType type;
        private final double xpos;
        private final double ypos;

        public HighlightPathElement(final HighlightPathElementType type, final double xpos, final double ypos) {
            this.type = type;
            this.xpos = xpos;
            this.ypos = ypos;
        }

        public HighlightPathElementType getType() {
            return type;
        }

        public double getXpos() {
            return xpos;
        }

        public double getYpos() {
            return ypos;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append(this.type.toString()).append(':').append(this.xpos).append(',').append(this.ypos);
            return builder.toString();
        }
    }

    class Property<T> {
        /**
         * Registry filled by each constructor, keyed by the class the getter was looked up on;
         * registration synchronizes on the map itself.
         */
        private final static Map<Class<? extends Annotation>, Set<Property<?>>> propMap = new HashMap<>();
        private final Class<? extends Annotation> annotClass;
        private final Class<T> propClass;
        private final String outerName;
        private Method getter;

        private Property(final Class<? extends Annotation> annotClass, final Class<T> propClass, final String name) {
            this(annotClass, propClass, name, name);
        }

        /**
         * The first name builds the getter name, and outerName is what getName returns; the
         * three-argument form passes one name as both.
         */
        private Property(final Class<? extends Annotation> annotClass, final Class<T> propClass, final String name, final String outerName) {
            this.annotClass = annotClass;
            this.propClass = propClass;
            this.outerName = outerName;
            try {
                // A null parameter-type array means a public no-argument method, inherited ones
                // included; "get" is tried first, then the "is" form.
                this.getter = annotClass.getMethod("get" + name, (Class<?>[]) null);
            } catch (final NoSuchMethodException e) {
                try {
                    this.getter = annotClass.getMethod("is" + name, (Class<?>[]) null);
                } catch (final NoSuchMethodException exc) {
                    // The constants are built while IPageAnnotation initializes, so this exception
                    // would surface as an initialization error of the interface.
                    throw new RuntimeException("Unsupported Annotation property: " + name, exc);
                }
            }
            synchronized (propMap) {
                Set<Property<?>> set = propMap.get(annotClass);
                if (set == null) {
                    set = new HashSet<>();
                    propMap.put(annotClass, set);
                }
                set.add(this);
            }
        }

        public Class<? extends Annotation> getAnnotationClass() {
            return annotClass;
        }

        public String getName() {
            return outerName;
        }

        /**
         * Only Annotation objects are accepted; an object whose class does not declare or inherit
         * the getter makes invoke throw IllegalArgumentException.
         */
        public T getValue(final Object annotation) {
            if (annotation == null) {
                throw new NullPointerException("Specified Annotation object is null");
            }
            if (!(annotation instanceof Annotation)) {
                throw new IllegalArgumentException("Specified object is not an Annotation");
            }
            try {
                // Primitive results come back boxed, so Integer.class matches an int getter; a
                // null result passes through cast as null, and a mismatched type throws
                // ClassCastException.
                return propClass.cast(this.getter.invoke(annotation, (Object[]) null));
            } catch (final Exception e) {
                // Runtime exceptions are rethrown as they are; checked ones, such as
                // InvocationTargetException wrapping an exception thrown inside the getter, are
                // wrapped in RuntimeException.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns a new set, so callers may change it without touching the registry. The map fills
         * only as IPageAnnotation's constants are created, so the interface must be initialized
         * first, e.g. by reading one constant. Only the superclass chain is walked, not
         * implemented interfaces, and a Property reached twice is kept once.
         */
        public static Set<Property<?>> properties(Class<? extends Annotation> annotationClass) {
            final Set<Property<?>> set = new HashSet<>();
            while (annotationClass != null) {
                final Set<Property<?>> annotSet = propMap.get(annotationClass);
                if (annotSet != null) {
                    set.addAll(annotSet);
                }
                final Class<?> superclass = annotationClass.getSuperclass();
                // The walk ends at the first superclass outside the Annotation hierarchy, e.g.
                // Object above Annotation itself.
                if (Annotation.class.isAssignableFrom(superclass)) {
                    annotationClass = superclass.asSubclass(Annotation.class);
                } else {
                    annotationClass = null;
                }
            }
            return set;
        }
    }

    class HighlightPathProperty extends Property<HighlightPathElement[]> {
        /**
         * Also resolves and registers the getPath getter on HighlightAnnotation, although the
         * getValue override below reads the path directly.
         */
        private HighlightPathProperty() {
            super(HighlightAnnotation.class, HighlightPathElement[].class, "Path", "HighlightPath");
        }

        @Override
        public HighlightPathElement[] getValue(final Object annotation) {
            if (annotation == null) {
                throw new NullPointerException("Specified Annotation object is null");
            }
            if (!(annotation instanceof Annotation)) {
                throw new IllegalArgumentException("Specified object is not an Annotation");
            }
            // Throws ClassCastException for other annotation kinds. Element types map by constant
            // name, so HighlightAnnotation's element types must be named MOVE_TO and LINE_TO or
            // valueOf throws; each call returns a new array.
            final HighlightAnnotation.HighlightPathElement[] path = ((HighlightAnnotation) annotation).getPath();
            final HighlightPathElement[] elements = new HighlightPathElement[path.length];
            for (int i = 0; i < path.length; ++i) {
                elements[i] = new HighlightPathElement(HighlightPathElementType.valueOf(path[i].getType().name()), path[i].getX(), path[i].getY());
            }
            return elements;
        }
    }
}
