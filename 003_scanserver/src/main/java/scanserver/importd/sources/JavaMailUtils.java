package scanserver.importd.sources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

import daltetec.util.SafeMethods;

public class JavaMailUtils
{
    private static final Logger LOG = Logger.getLogger( JavaMailUtils.class );
    
    private static final String MIME_MP_MIXED = "multipart/mixed";
    private static final String MIME_MIXED = "mixed";
    private static final String MIME_MP_ALTERNATIVE = "multipart/alternative";
    private static final String MIME_ALTERNATIVE = "alternative";
    private static final String MIME_RELATED = "related";
    private static final String MIME_MP = "multipart/*";
    private static final String MIME_TEXT_PLAIN = "text/plain";
    private static final String MIME_TEXT_HTML = "text/html";
    
    /**
     * javaMail requires a non-null mail session. The session is created in the static initializer.
     */
    private static Session dummySession = null;

    static{
        // System properties serve as defaults under the two entries below.
        // Session.getDefaultInstance returns any default session that already exists in the JVM,
        // and then these properties are ignored.
        Properties props = new Properties( System.getProperties() );

        // Host and protocol only satisfy session creation. This class parses messages and never
        // sends them.
        props.put( "mail.host", "smtp.dummydomain.com");
        props.put( "mail.transport.protocol", "smtp");

        dummySession = Session.getDefaultInstance( props, null );
    }
    
    public enum ExtractionType
    {
        Text( JavaMailUtils.MIME_TEXT_PLAIN ), Html( JavaMailUtils.MIME_TEXT_HTML );
        
        private String _mt = null;
        
        ExtractionType( String mimeType )
        {
            _mt = mimeType;
        }
        
        public String getMime()
        {
            return _mt;
        }
    }

    /**
     * Loads a mime message from an .eml file.
     * @param emlFile
     * @return
     * @throws FileNotFoundException
     * @throws MessagingException
     */
    public static MimeMessage loadMessage( String emlFile ) throws FileNotFoundException, MessagingException 
    {
        return loadMessage( new File( emlFile ) );
    }
    
    /**
     * Loads a mime message from an .eml file.
     * @param emlFile
     * @return
     * @throws FileNotFoundException
     * @throws MessagingException
     */
    public static MimeMessage loadMessage( File emlFile ) throws FileNotFoundException, MessagingException 
    {
        InputStream source = new FileInputStream( emlFile );
        try
        {
            // The MimeMessage constructor parses the whole stream at this point.
            return new MimeMessage( dummySession, source );
        }
        finally
        {
            SafeMethods.close( source );
        }
    }
    
    public static String getTextContent( Part part ) throws IOException, MessagingException
    {
        // A null part yields an empty string, so getBodyByType returns "" when no matching body
        // part is found.
        String text = "";
        
        if (part != null)
        {
            ContentType ct = new ContentType( part.getContentType() );
            
            Object content = part.getContent();
            text = content.toString();
            // Only HTML is wrapped; plain text is returned as is.
            if( ct.match( JavaMailUtils.MIME_TEXT_HTML ))
            {
                text = fixHtmlWrapping(text);
            }
        }

        return text;
    }
    
    /**
     * Utility method to extract text or html body from mime email message
     * @param msg
     * @param type
     * @return
     * @throws IOException
     * @throws MessagingException 
     */
    public static String getBodyByType( Message msg, ExtractionType type ) throws IOException, MessagingException {
        return getTextFromPart( msg, type );
    }
    
    private static String getTextFromPart( Part part, ExtractionType type ) throws IOException, MessagingException 
    {        
        Part bodyPart = getBodyPart( part, type );
        return JavaMailUtils.getTextContent( bodyPart );
    }
    
    /**
     * A matching part is returned and a multipart is searched recursively. Any other content type
     * yields null.
     */
    private static Part getBodyPart( Part part, ExtractionType type ) throws IOException, MessagingException 
    {
        
        Part result = null;
        ContentType ct = new ContentType( part.getContentType() );
        if ( ct.match( type.getMime() ) ) 
        {
            // a matching body part with attachment disposition is no body
            String disposition = part.getDisposition();
            if( disposition != null && disposition.equalsIgnoreCase( Part.ATTACHMENT ))
            {
                return null;
            }
            
            Object content = part.getContent();
            LOG.trace(String.format( "Found %s content, content class=%s", type.getMime(), content.getClass().getName() ));

            result = part;
            
        } 
        else if ( ct.match( JavaMailUtils.MIME_MP ) ) 
        {
            MimeMultipart mimeMultipart = (MimeMultipart)part.getContent();
            // The subtype is the part after the slash, e.g. "alternative" for
            // multipart/alternative.
            result = getPartFromMultipart( mimeMultipart, ct.getSubType(), type );
        }
        
        return result;
    }
    
    /**
     * Handles the 3 most common multiparts, subtype=[alternative, mixed, related].
     * For alternative, we check all body parts for the requested mime type.
     * For mixed and related, we merely search the first body part for the requested mime type.
     * @param multipart
     * @param subtype
     * @param type
     * @return
     * @throws IOException
     * @throws MessagingException 
     */
    private static Part getPartFromMultipart( MimeMultipart multipart, String subtype, ExtractionType type ) throws IOException, MessagingException 
    {
        Part result = null;
        
        LOG.trace(String.format( "Message Mime Type is multipart/%s with %s parts", subtype, multipart.getCount() ));

        // Subtypes are compared case-insensitively. Any other subtype, such as signed, throws
        // rather than returning null.
        if( subtype.equalsIgnoreCase( JavaMailUtils.MIME_ALTERNATIVE ))
        {
            result = getPartFromMultipartAlternative( multipart, type );
        }
        else if( subtype.equalsIgnoreCase( JavaMailUtils.MIME_MIXED ))
        {
            // Only the first part is searched, so later parts such as attachments are never read.
            // An empty multipart makes getBodyPart(0) throw.
            Part bodyPart = multipart.getBodyPart( 0 );
            result = getBodyPart( bodyPart, type );
        }
        else if( subtype.equalsIgnoreCase( JavaMailUtils.MIME_RELATED ) ) // multipart/related is handled the same as mixed
        {
            Part bodyPart = multipart.getBodyPart( 0 );
            result = getBodyPart( bodyPart, type );
        }
        else
        {
            throw new MessagingException(String.format( "Unsupported content-type multipart/%s", subtype ));
        }

        return result;
    }

    /**
     * Searches the multipart body for a body part which matches the requested 
     * mime type, i.e. text or html.
     * @param mpAlternative
     * @param type
     * @return
     * @throws IOException
     * @throws MessagingException 
     */
    private static Part getPartFromMultipartAlternative( MimeMultipart mpAlternative, ExtractionType type ) throws IOException, MessagingException
    {
        int bodyPartCount = mpAlternative.getCount();
        for( int i=0; i<bodyPartCount; i++ )
        {
            Part bodyPart = mpAlternative.getBodyPart(i);

            // The first part in order that matches wins. Nested multiparts inside an alternative
            // are not descended into, and the attachment check of getBodyPart does not apply here.
            if (bodyPart.isMimeType( type.getMime() ) )
            {
                return bodyPart;
            }
        }

        return null;
    }
    
    /**
     * Adds a DOCTYPE declaration to the html content unless it has one, and wraps it in basic
     * html tags if it does not start with an html tag.
     * @param htmlContent
     * @return 
     */
    private static String fixHtmlWrapping( String htmlContent )
    {
        // Null stays null, but getTextContent never passes null here.
        if( htmlContent == null )
            return null;

        // Only the first 100 characters are checked, trimmed and uppercased, so case and leading
        // whitespace do not matter: "  <html lang=en>" becomes "<HTML LANG=EN>" and only gets the
        // DOCTYPE.
        String prefix = htmlContent.substring( 0, Math.min( htmlContent.length(), 100 )).trim().toUpperCase();
        // Content that is empty or only whitespace is returned unchanged, without a DOCTYPE.
        if( prefix.isEmpty() )
            return htmlContent;

        // Note that we can get tag names, as such <HTML= without actually being a real html file...
        // this optimization will detect them as html and not add the wrapping
        if( prefix.startsWith("<!DOCTYPE") )
            return htmlContent;
        if( prefix.startsWith("<HTML") )
            return ("<!DOCTYPE html>" + System.lineSeparator() + htmlContent);

        // otherwise we wrap the html in basic html tags
        return ("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"/></head>\n<body>\n" + htmlContent + "</body>\n</html>\n");
    }
}
