package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;

import scanclient.model.annotations.Annotation;

/**
 * UI representation of an annotation
 */
public abstract class AnnotationNode extends PNode {

    private Mode      mode;
    private String    displayText;
    private Color     textColor;
    private Font      textFont    = new Font( "Tahoma", Font.PLAIN, 24 );
    private int       fontSize    = 24;
    private String    comments;
    private int       vertTextAlignment;
    private int       horizTextAlignment;
    private double ptSize;

    /**
     * This constructor leaves displayText null, so paint draws no text until setDisplayText or
     * initialize supplies some.
     */
    public AnnotationNode(Annotation annotation) {
    }

    /**
     * Creates a node with empty display text
     */
    public AnnotationNode() {
        // An empty string, unlike null, still takes the text-painting path in paint.
        displayText = "";
    }

    /**
     * fills the given model with the state of this annotation node
     *
     * @param model the model to fill
     * @param ctx the rendering context giving the page dimensions
     */
    protected void getModel(Annotation model, AnnotationRenderingContext ctx)
    {
        PBounds globalBounds = getGlobalBounds();

        double pageWidth = ctx.getPageWidth();
        double pageHeight = ctx.getPageHeight();

        // The model stores the centre and size as fractions of the page, so a centre at 300 on a
        // 600-wide page is saved as 0.5. Position comes from global bounds but size from local
        // bounds, so the stored size stays unrotated. A zero page dimension yields infinite or NaN
        // fractions.
        model.setPosition(globalBounds.getCenterX() / pageWidth, globalBounds.getCenterY() / pageHeight);
        model.setSize(getBounds().getWidth() / pageWidth, getBounds().getHeight() / pageHeight);
        // The mask drops alpha and keeps only 24 RGB bits, so 0xFF123456 is stored as 0x123456.
        model.setTextColor( textColor.getRGB() & 0xFFFFFF );
        model.setFont(getStringifiedFont());
        model.setDisplayText(displayText);
        model.setRotation(getRotation());
        model.setComment( comments );
        model.setVerticalTextAlignment( vertTextAlignment );
        model.setHorizontalTextAlignment( horizTextAlignment );
    }

    /**
     * Produces face:style:size, such as Tahoma:bold:24, which installStringifiedFont parses back.
     * The size comes from fontSize, not from textFont's own size.
     */
    private String getStringifiedFont()
    {
        StringBuilder ret = new StringBuilder();
        ret.append( textFont.getName() ).append( ':' );

        String style;
        switch( textFont.getStyle() )
        {
            case Font.BOLD:
                style = "bold";
                break;

            case Font.ITALIC:
                style = "italic";
                break;

            // BOLD plus ITALIC is the combined style value. Any unrecognised style falls through
            // to plain.
            case (Font.BOLD + Font.ITALIC):
                style = "bolditalic";
                break;

            default:
            case Font.PLAIN:
                style = "plain";
                break;
        }
        ret.append( style ).append( ':' );
        ret.append( fontSize );
        return ret.toString();
    }

    public void setPointSize( double ptSize )
    {
        this.ptSize = ptSize;
        displayFont = null; // have to rebuild the display font
        getTextView().invalidate();
        invalidatePaint();
    }

    protected void initialize( Annotation annotation, AnnotationRenderingContext ctx )
    {
        // Resetting to 1 makes wasFirstResize true until the first endResizeBounds call.
        resizeCount = 1;
        this.ptSize = ctx.getPointSize();
        double pageWidth = ctx.getPageWidth();
        double pageHeight = ctx.getPageHeight();
        // Bounds are built at the origin, then centred on the stored fractions: x 0.5 on an
        // 800-wide page centres at 400. Rotation is applied afterwards, so it pivots on the final
        // centre.
        setBounds( 0, 0, annotation.getWidth() * pageWidth, annotation.getHeight() * pageHeight );
        this.centerBoundsOnPoint( annotation.getX() * pageWidth , annotation.getY() * pageHeight );
        AffineTransform at = new AffineTransform();
        at.rotate( annotation.getRotation(), getBounds().getCenterX(), getBounds().getCenterY() );
        this.setTransform( at );
        // Color(int) treats the value as opaque, so any alpha is lost on the round trip through
        // the model.
        this.setTextColor( new Color( annotation.getTextColor() ) );
        installStringifiedFont( annotation.getFont() );
        setDisplayText( annotation.getDisplayText() );
        setComment( annotation.getComment() );
        this.setHorizontalTextAlignment( annotation.getHorizontalTextAlignment() );
        this.setVerticalTextAlignment( annotation.getVerticalTextAlignment() );
    }

    private void installStringifiedFont( String stringizedFont )
    {
        // we need to set the font of the node
        // the stringized format is face:style:size
        // style is one of plain, bold, italic, bolditalic
        StringTokenizer toker = new StringTokenizer( stringizedFont, ":" );
        // A string with fewer than three tokens throws NoSuchElementException, and a non-numeric
        // size throws NumberFormatException. Style matching ignores case, and unknown styles
        // become plain.
        String face = toker.nextToken();
        String style = toker.nextToken();
        int iStyle;
        if( style.equalsIgnoreCase( "plain"))   iStyle = Font.PLAIN;
        else if( style.equalsIgnoreCase( "bold"))   iStyle = Font.BOLD;
        else if( style.equalsIgnoreCase( "italic"))   iStyle = Font.ITALIC;
        else if( style.equalsIgnoreCase( "bolditalic"))   iStyle = Font.BOLD + Font.ITALIC;
        else iStyle = Font.PLAIN;
        int size = Integer.parseInt( toker.nextToken() );
        textFont = new Font( face, iStyle, size );
        // fontSize is kept in step with textFont so getStringifiedFont writes back the same size.
        fontSize = size;
    }

    /**
     * returns a string that represents the text of the annotation
     *
     * @return a string that represents the text of the annotation
     */
    public String getDisplayText() {
        return displayText;
    }

    /**
     * sets the text displayed by the annotation node
     *
     * @param text The text displayed by the annotation node
     */
    public void setDisplayText(final String text) {
        this.displayText = text;
        if( document != null )
        {
            try
            {
                document.remove( 0, document.getLength() );
                document.insertString( 0, text, null );
            }
            catch( BadLocationException e )
            {
                Logger.getLogger( AnnotationNode.class.getName() ).log( Level.SEVERE, null, e );
            }
        }

        // invalidating the layout will cause the text to be re-wrapped
        // but does not invalidate its size... so...
        getTextView().invalidate();
        invalidatePaint();
        setBounds(getBounds());
    }

    /**
     * returns the comment of the annotation
     *
     * @return the comment of the annotation
     */
    public String getComment() {
        return comments;
    }

    public void setComment( String comment ) {
        comments = comment;
    }

    /**
     * Sets the text color of this node to the specified <code>newColor</code>
     *
     * @param newColor The new color
     */
    public void setTextColor(final Color newColor) {
        this.textColor = newColor;
        invalidatePaint();

        // invalidate the bounds becuase the size of the node text may
        // change... if too small and needs to grow back again
        setBounds(getBounds());
    }

    /**
     * returns the color 
     *
     * @return the color 
     */
    public Color getTextColor() {
        return textColor;
    }

    public void setFont(final Font font) {
        this.textFont = font;
        displayFont = null; // have to rebuild the display font

        // invalidating the layout will cause the text to be re-wrapped
        // but does not invalidate its size... so...
        getTextView().invalidate();
        invalidatePaint();
        setBounds(getBounds());

    }

    public void setFontSize(int iSize)
    {
        this.fontSize = iSize;
        displayFont = null; // have to rebuild the display font
        getTextView().invalidate();
        invalidatePaint();
        setBounds(getBounds());
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public Font getFont() {
        return textFont;
    }

    private Font displayFont;
    
    public Font getDisplayFont()
    {
        // The cached font is cleared by setFont, setFontSize and setPointSize. A later
        // initialize call does not rebuild it.
        if( displayFont == null )
        {
            // The font is first sized to fontSize, then scaled by ptSize, so size 24 with ptSize
            // 0.5 draws at 12. ptSize defaults to 0 until it is set.
            displayFont = textFont.deriveFont((float)fontSize);
            displayFont = displayFont.deriveFont( AffineTransform.getScaleInstance( ptSize, ptSize ));
        }
        return displayFont;
    }

    /**
     * The insets shrink the text box by 2 on the left and 2 at the bottom.
     */
    private static Insets GLOBAL_TEXT_INSETS = new Insets( 0,2,2,0 );
    protected abstract Rectangle2D getTextBounds();

    /**
     * Returns the bounding box for the text boxes. This is a subset of the getTextBounds() with insets stripped out.
     * This allows a small amount of margin on the text.
     * @return the bounding box for the text boxes
     */
    public Rectangle2D getTextBoxBounds()
    {
        // The rectangle from getTextBounds is changed in place, so implementations must return a
        // fresh rectangle on each call.
        Rectangle2D bounds = getTextBounds();
        if( bounds != null )
            bounds.setFrame( bounds.getX() + GLOBAL_TEXT_INSETS.left, bounds.getY() + GLOBAL_TEXT_INSETS.top,
                 bounds.getWidth() - GLOBAL_TEXT_INSETS.left - GLOBAL_TEXT_INSETS.right,
                 bounds.getHeight() - GLOBAL_TEXT_INSETS.top - GLOBAL_TEXT_INSETS.bottom );
        return bounds;
    }

    public int getVerticalTextAlignment() {
        return vertTextAlignment;
    }

    public void setVerticalTextAlignment(int vertTextAlignment) {
        this.vertTextAlignment = vertTextAlignment;
        getTextView().invalidate();
        invalidatePaint();
        setBounds(getBounds());
    }
    public int getHorizontalTextAlignment() {
        return horizTextAlignment;
    }

    public void setHorizontalTextAlignment(int horizTextAlignment) {
        this.horizTextAlignment = horizTextAlignment;
        getTextView().invalidate();
        invalidatePaint();
        setBounds(getBounds());
    }
    // we're the model.. and we can copy ourself if need be
    public abstract Annotation getModel( AnnotationRenderingContext ctx );
    public abstract AnnotationNode getNewNodeOFsameType();
    public abstract Icon getIcon();
    public abstract void toModel( Annotation model, AnnotationRenderingContext ctx );
    protected abstract void paintAnnotationNode(PPaintContext paintContext);
    StickyHandleManager manager;

    private int resizeCount;

    @Override
    public boolean setBounds( double x, double y, double width, double height )
    {
        // The text view is invalidated only when the superclass reports that the bounds were
        // applied.
        if( super.setBounds( x, y, width, height ))
        {
            // invalidating the layout will cause the text to be re-wrapped
            // but does not invalidate its size... so...
            getTextView().invalidate();
            return true;
        }
        return false;
    }

    public void move( double dx, double dy )
    {
        PBounds bounds = getBounds();

        // Shifts the node in its local coordinates and keeps its size.
        setBounds( bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight() );
    }

    /**
     * Painting is clipped to the node's local bounds, so shape and text cannot spill outside. The
     * previous clip is restored afterwards.
     */
    protected void paint(PPaintContext paintContext) {
        Graphics2D g = paintContext.getGraphics();

        // remember our current clip
        Shape oldClip = g.getClip();

        // set the clip to cover our bounds and paint the node-specific graphics
        g.setClip(getBounds());
        paintAnnotationNode(paintContext);

        // did we need to paint text??
        if (getDisplayText() == null) {
        // check to see if we're being edited
        } else if (textEditor != null) {

            // have the implementation of the text editor do it's thing
            textEditor.paint(paintContext.getGraphics());
        } else {

            // do our simple display of text
            AnnotationNodeView anv = getTextView();
            anv.paint(paintContext.getGraphics());
        }

        // reset the clip to whatever it was ( probably null)
        g.setClip(oldClip);
    }

    public boolean canRotate()
    {
        return true;
    }

    public boolean canResize()
    {
        return true;
    }

    public boolean canMove()
    {
        return true;
    }

    public boolean isFixedZOrder()
    {
        return false;
    }

    public Double getRatio()
    {
        return null;
    }

    /**
     * Gets the sticky handle manager.
     * @return the sticky handle manager
     */
    public StickyHandleManager getManager() {
        return manager;
    }

    public void setManager( StickyHandleManager manager )
    {
        this.manager = manager;
    }

    /**
     * Mode is null until a mode setter runs, and isEditMode then reports false.
     */
    private static enum Mode {
        VIEW, EDIT
    }

    public boolean isEditMode() {
        return mode == Mode.EDIT;
    }

    /**
     * Set the editing mode.
     */
    public void setEditMode( IAnnotationEditor handleCallback  ) {
        // Each call creates a new manager and replaces any existing one.
        manager = new StickyHandleManager( handleCallback, this );
        mode = Mode.EDIT;
    }

    /**
     * Set the viewing mode
     */
    public void setViewMode() {
        // The manager is released before the custom editors are uninstalled.
        if( manager != null )
        {
            manager.done();
            manager = null;
        }

        uninstallCustomEditors();

        mode = Mode.VIEW;
    }
    public void endResizeBounds() {
        resizeCount++;
        // This requires a manager, which exists only between setEditMode and setViewMode;
        // otherwise it throws NullPointerException.
        getManager().nodeModified();
    }

    public boolean wasFirstResize()
    {
        return resizeCount == 1;
    }
    protected ArrayList getCustomHandles( PNode pickedNode )
    {
        return null;
    }

    protected void uninstallCustomEditors() {
    }


    // highlighter support

    private Highlighter highlighter;
    public Highlighter getHighlighter()
    {
        if( highlighter != null )
            return highlighter;

        // The highlighter is created and installed once, then reused on every later call.
        AnnotationNodeHighlighter hl = new AnnotationNodeHighlighter();
        hl.install( this );
        highlighter = hl;
        return hl;
    }

    // text editor supporters

    private Document    document;
    private AnnotationNodeView view;
    private AnnotationTextEditor textEditor;
    private Object applicationData;

    public Document getDocument()
    {
        if( document != null )
            return document;
        // The document is seeded from displayText on first use. Later setDisplayText calls replace
        // its contents.
        document = new PlainDocument();
        try
        {
            document.insertString( 0, displayText, null );
        }
        catch( BadLocationException e )
        {
            e.printStackTrace();
        }
        // Any edit to the document forces the text view to re-layout.
        document.addDocumentListener( new DocumentListener(){

            // marks the view as invalid in the event of a change
            // to the document
            
            public void insertUpdate( DocumentEvent e )
            {
                getTextView().invalidate();
            }

            public void removeUpdate( DocumentEvent e )
            {
                getTextView().invalidate();
            }

            public void changedUpdate( DocumentEvent e )
            {
                getTextView().invalidate();
            }
        } );
        return document;
    }

    public void stopTextEditing()
    {
        // The editor is cleared first so the next paint falls back to the plain view. The edited
        // text then becomes displayText.
        textEditor = null;
        invalidatePaint();
        repaint();
        try
        {
            // The text is assigned directly, not through setDisplayText, so the bounds are not
            // reapplied here.
            displayText = getDocument().getText( 0, getDocument().getLength() );
        }
        catch( BadLocationException e )
        {
            Logger.getLogger( AnnotationNode.class.getName() ).log( Level.SEVERE, null, e );
        }
    }

    public Color getCaretColor()
    {
        return getTextColor();
    }

    public Color getSelectionColor()
    {
        // todo - this should come from somewhere
        return new Color( 255, 255, 0, 120 );
    }

    public void scrollRectToVisible( Rectangle r )
    {
        // nothing
    }

    public String getSelectedText()
    {
        return null;
    }

    public AnnotationNodeView getTextView() {
        if( view != null )
            return view;
        // One view is created lazily and shared by paint, the setters and the document listener.
        view = new AnnotationNodeView(  this );
        return view;
    }

    public void setTextEditor( AnnotationTextEditor textEditor ) {
        this.textEditor = textEditor;
    }

    public void setApplicationData( Object applData )
    {
        applicationData = applData;
    }

    public Object getApplicationData()
    {
        return applicationData;
    }
}
