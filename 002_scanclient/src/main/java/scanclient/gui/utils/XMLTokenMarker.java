package scanclient.gui.utils;

/** The XML syntax colouring of the jEdit syntax package, for the client's XML editors. */
public class XMLTokenMarker extends org.syntax.jedit.tokenmarker.XMLTokenMarker
{
}
