/*
 * Deprecated two-value choice between overlay and native annotation rendering.
 */
package annotations.rendering;

@Deprecated
public enum AnnotationRenderingMode {
    RENDER_IN_OVERLAY,
    RENDER_AS_NATIVE
}
