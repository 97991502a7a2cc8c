package scanclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A properties reader which treats "sections" and "includes" specially.
 * <ul>
 * <li>"sections" - like .ini files, this looks like: [SectionName]. This will
 *     keep all properties in this "section" separate from all the others
 * <li>"include" - specify a file name preceded by a single '@'. If
 *     this is seen after the '=', then the contents of the file become the
 *     value. If it is seen as the key, the file is loaded as a properties file
 *     and its entries are added as if they were in the main file. A value
 *     starting with "@@" is taken literally, with one '@' removed.
 * <li>a '!' or '#' for the first non-whitespace character means
 *     this is a comment.
 * </ul>
 *
 * @see java.util.Properties
 */
public class PropertiesEx
{
/**
 * Last-resort lookup, used after the given loader and the plain file path have both failed.
 */
private static SystemClassLoader systemClassLoader=new SystemClassLoader();
	static Logger logger = Logger.getLogger(PropertiesEx.class);
    /**
     * Entries read before any [section] line are stored under this name. A real section with the
     * same name would merge with them and be hidden from getSections().
     */
    private static String DEF_SECTION = "_default_section_name_do_not_use_this_name_for_another_section_name";
    private static final String m_fileSep = System.getProperty("file.separator");
    /**
     * Every file read by this object, with includes in the order they were met. Duplicates are
     * kept, and every load returns this same Vector.
     */
    private Vector files = new Vector();
    /**
     * Keyed by section name without the brackets.
     */
    protected Hashtable<String, PropertiesExSection> m_sections = new Hashtable<String, PropertiesExSection>(5);
    private boolean permitDuplicateSections = false;
    /**
     * Kept across load calls, so a second load continues in the section where the previous one
     * ended.
     */
    private PropertiesExSection m_currentSection = null;
    private ClassLoader m_classLoader = null;
    private String m_basePath = null;
    /**
     * Used to decode keys, values and '@' value includes.
     */
    private String charset;

    /**
     * Create a new, empty property set.
     */
    public PropertiesEx(String charset)
    {

    	this.charset=charset;
    }
    
    public PropertiesEx()
    {
    	this("UTF-8");
    }

    public boolean getPermitDuplicateSections()
    {
        return permitDuplicateSections;
    }

    public void setPermitDuplicateSections(boolean bCan)
    {
        permitDuplicateSections = bCan;
    }

    /**
     * Load properties from the specified filename.
     */
    public synchronized Vector load(String sFilename)
        throws IOException
    {
        return load(sFilename, (java.lang.ClassLoader) null);
    }

    /**
     * Load properties from the specified filename using the specified class 
     * loader.
     */
    public synchronized Vector load(String sFilename, 
    		java.lang.ClassLoader p_classLoader)
        throws IOException
    {      	
        m_classLoader = p_classLoader;

        // Runs before anything is opened, and throws FileNotFoundException when the name is found
        // nowhere.
        m_basePath  = getBasePath(sFilename, m_classLoader);

        File fSrcFileName = new File(sFilename);
        // A name missing relative to the working directory is retried under the base path.
        if (!fSrcFileName.exists())
            fSrcFileName = new File(m_basePath + sFilename);      
        
        // Recorded before parsing, so the top file comes first in the returned list.
        files.add(fSrcFileName.getCanonicalPath());

        FileInputStream fin = new FileInputStream(fSrcFileName);
        try
        {
            return load(fin, m_classLoader);
        }
        finally
        {
            fin.close();
        }
    }
    
   
    public String[] getIncludedFiles()
    {
    	// A copy, so changing the array does not change the list of files.
    	String s[] = new String[files.size()];
    	files.copyInto(s);
    	return s;
    }
    
    /**
     * Get the base path of a file
     */
    private String getBasePath(
    		String sFilename, java.lang.ClassLoader p_classLoader)
        throws IOException
    {
    	// See if we can get a resource with that name
    	if (p_classLoader != null)
    	{
    		// Lookup order is the given loader, then the plain path, then the system loader. Each
    		// result ends with a separator so a relative name can be appended directly, e.g.
    		// "/etc/app/a.properties" gives "/etc/app/" on Unix.
    		URL url = p_classLoader.getResource(sFilename);
    		if (url != null)
    		{
    			String sFileName = url.getFile();
    			File fSrcFileName = new File(sFileName);
    			// For a resource inside a jar the URL file part is not a real file, so lookup
    			// falls through to the next source.
    			if (fSrcFileName.exists())
    			{
    				return  fSrcFileName.getParent() + m_fileSep;
    			}
    		}
    	}
    	
    	// See if we can get a file with that full name
    	File fSrcFileName = new File(sFilename);
    	if (fSrcFileName.exists())
    	{
    		// Convert the absolute path into the canonical form of the path
    		fSrcFileName = new File(fSrcFileName.getCanonicalPath());
    		return fSrcFileName.getParent() + m_fileSep;
    	}
    	
    	// See if the system class loader has a resource with that name
    	URL url = systemClassLoader.getResource(sFilename);
    	if (url != null)
    	{
    		String sFileName = url.getFile();
    		fSrcFileName = new File(sFileName);
    		if (fSrcFileName.exists())
    		{
    			return  fSrcFileName.getParent() + m_fileSep;
    		}
    	}
    	
    	throw new FileNotFoundException(sFilename);
        
    }

    /**
     * Get the path and file handle to the included file.
     * @param p_classLoader The ClassLoader to get from
     * @return an Object[2] on which the 1st is the path
     *                                   2nd is the InputStream
     */
    private Object[] pathFromLoader(String sFilename, 
    		java.lang.ClassLoader p_classLoader)
        throws IOException
    {
    	Object[] oaPathAndStream;
    		
    	URL url = p_classLoader.getResource(sFilename);
    	// A missing resource throws, which lets getIncludedFile go on to its next source.
    	if (url == null) 
    	{
    		throw new FileNotFoundException(sFilename);
    	}
    	
    	oaPathAndStream = new Object[2];
    	
        String sFileName = url.getFile();    		
        
        if (sFileName.charAt(0) == '/')
        {
        	sFileName.substring(1);
        }

        File fSrcFileName = new File(sFilename);
        // A plain file with the name takes precedence over the loader's resource stream. Its path
        // is canonical, while a resource keeps the given name.
        if (fSrcFileName.exists())
        {    	      
        	oaPathAndStream[0] = fSrcFileName.getCanonicalPath();
        	oaPathAndStream[1] = new FileInputStream(fSrcFileName);
        	
        	return oaPathAndStream;
        }
        else 
        {
        	oaPathAndStream[0] = sFilename;
        	oaPathAndStream[1] = p_classLoader.getResourceAsStream(sFilename);
        	
        	return oaPathAndStream;
        }
    }

    /**
     * Get the path and file handle to the included file.
     * The path is have the potential of having the filename
     * appended if it was a relative path.
     * @return Object[2] on which the 1st is the path
     *                             2nd is the InputStream
     */
    private Object[] getIncludedFile(String sFilename)
        throws IOException
    {   		
    	try
    	{
    		// With a null loader this throws NullPointerException, which the catch turns into the
    		// file lookup.
    		return pathFromLoader(sFilename, m_classLoader);
    	}
    	catch (Exception e)
    	{    		
    		Object[] oaPathAndStream = new Object[2];
    		    		
            // Tries the working directory, then the base path, then the system loader. Any failure
            // ends as FileNotFoundException naming the file.
            File fSrcFileName = new File(sFilename);
            if (!fSrcFileName.exists())
               fSrcFileName = new File(m_basePath + sFilename);      
            
        	if (fSrcFileName.exists())
            {    	      
            	oaPathAndStream[0] = fSrcFileName.getCanonicalPath();
            	oaPathAndStream[1] = new FileInputStream(fSrcFileName);
            	
            	return oaPathAndStream;
            }                    
        	
       		try
        	{
        		return pathFromLoader(sFilename, systemClassLoader);
        	}
        	catch (Exception e1)
        	{
        		throw new FileNotFoundException(sFilename);
        	}
    	}
    }

    public synchronized Vector load(InputStream inStream)
        throws IOException
    {
        return load(inStream, (Vector) null, (ClassLoader) null);
    }

    public synchronized Vector load(InputStream inStream, ClassLoader p_classLoader)
        throws IOException
    {
        return load(inStream, (Vector) null, p_classLoader);
    }

    /**
     * Reads the properties from the stream. If vCompiledEntries is null the
     * entries are put into this object, otherwise they are added to the
     * vector as String[2] key/value pairs.
     *
     * @return the list of files loaded so far
     */
    public synchronized Vector load(InputStream inStream, 
    		java.util.Vector vCompiledEntries, java.lang.ClassLoader p_classLoader)
        throws IOException
    {
    	
        // Every stream load replaces the loader used for includes; the no-loader overloads
        // pass null here.
        m_classLoader = p_classLoader;
        
        // One buffer, grown by doubling (the 81st byte makes it 160), holds first the key and then
        // the value of each line.
        byte[] convtBuf = new byte[80];  
        int nextChar;
        int offset = 0;
        // nextChar always holds the next unconsumed byte, or -1 at end of stream.
        nextChar = inStream.read();

        while (true) 
        {
            switch( nextChar )
            {
                case -1:
                    // End of stream ends loading even in the middle of a line, and the pending
                    // line is dropped.
                    return files;

                /* skip leading whitespace and search for beginning of key */
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    nextChar = inStream.read();
                    continue;

                // Only a marker at the start of a key is a comment; '#' inside a value is kept.
                case '#':
                case '!':
                    /* skip to the end of line */
                    do
                    {
                        nextChar = inStream.read();
                    }
                    while (nextChar >= 0 && nextChar != '\n' && nextChar != '\r');
                    continue;

                default:
                    break;
            }

            // Keys take no escapes and end at '=', blank or line end. "a b=c" gives key "a" and
            // value "b=c".
            offset = 0;
            while(nextChar >=0 && nextChar != '=' && nextChar != ' ' 
            	&& nextChar != '\t' && nextChar != '\n'
            	&& nextChar != '\r')
            {
            	if (offset >= convtBuf.length)
            	{
            		byte temparray[] =  new byte[convtBuf.length * 2];
            		System.arraycopy(convtBuf,0,temparray,0,convtBuf.length);
            		convtBuf = temparray;
            	}
            	// Raw bytes are kept, so multi-byte characters survive until decoded with charset
            	// below.
            	convtBuf[offset++] = (byte) nextChar;
            	
           		nextChar = inStream.read();             
            }

            /* skip whitespace around the optional '=' */
            while (nextChar == ' ' || nextChar == '\t')
            {
            	nextChar = inStream.read();
            }
            // Only one '=' is consumed: "a==b" gives the value "=b".
            if (nextChar == '=')
            {
            	nextChar = inStream.read();
            }
            while (nextChar == ' ' || nextChar == '\t')
            {
            	nextChar = inStream.read();
            }
            
            // A line like "=x" gives the empty key.
            String sPropertyName = 
            	new String(convtBuf, 0, offset, charset );

            offset = 0;

            int readchar;
            while(nextChar >=0 && nextChar != '\n' && nextChar != '\r')
            {
            	int following = 0;
                if( nextChar == '\\')                 
                {
                    switch( nextChar = inStream.read())
                    {
                        case '\r':
                            nextChar = inStream.read();
                            // a '\r' alone ends the continuation, the next character is kept as it is
                            if (nextChar != '\n' && nextChar != ' ' && nextChar != '\t')
                            {
                                continue;
                            }
                            // fall through
                        case '\n':
                            /* line continuation: skip the leading whitespace of the next line */
                            do
                            {
                                nextChar = inStream.read();
                            }
                            while (nextChar == ' ' || nextChar == '\t');
                            continue;
                        case 'n':
                            nextChar = '\n';
                            following = inStream.read();
                            break;
                        case 'r':
                            nextChar = '\r';
                            following = inStream.read();
                            break;
                        case 't':
                            nextChar = '\t';
                            following = inStream.read();
                            break;
                        case 'u':
                            while((readchar = inStream.read()) == 'u'){ }
                            int value = 0;
                            hexloop:
                            for(int i = 0; i < 4 ; i++){
                                following = inStream.read();
                                switch (readchar){
                                    case '0': case '1': case '2': case '3': case '4': case '5':
                                    case '6': case '7': case '8': case '9':
                                        value = (value<<4) + readchar - '0';
                                        break;
                                    case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                                        value = (value<<4) + 10 + readchar - 'A';
                                        break;
                                    case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                                        value = (value<<4) + 10 + readchar - 'a';
                                        break;
                                    default:
                                        break hexloop;
                                }
                                readchar = following;
                            }
                            nextChar = value;
                            if (value > 0x7F)
                            {
                                byte[] enc = String.valueOf((char) value).getBytes(charset);
                                while (offset + enc.length > convtBuf.length)
                                {
                                    byte temparray[] =  new byte[convtBuf.length * 2];
                                    System.arraycopy(convtBuf,0,temparray,0,convtBuf.length);
                                    convtBuf = temparray;
                                }
                                System.arraycopy(enc, 0, convtBuf, offset, enc.length);
                                offset += enc.length;
                                nextChar = following;
                                continue;
                            }
                            break;
                        // Any other escaped character is kept without the backslash, so "\=" gives
                        // "=" and "\\" gives "\".
                        default:					                    
                            following = inStream.read();
                            break;
                    }
                }
                else
                {
                     following = inStream.read();
                }

                if (offset >= convtBuf.length)
                {
                	byte temparray[] =  new byte[convtBuf.length * 2];
                	System.arraycopy(convtBuf,0,temparray,0,convtBuf.length);
                	convtBuf = temparray;
                }
                convtBuf[offset++] = (byte) nextChar;
                nextChar = following;
            }	
			
			String s = new String(convtBuf, 0, offset, charset );

			/* a value starting with '@' names a file whose contents become the value */
			if (s.length() > 1 && s.charAt(0) == '@')
	   		{
			 	// check for escaping the '@'
			 	if (s.charAt(1) == '@')
			 	{
			 		// "@@x" gives the literal "@x".
			 		s = s.substring(1);
				}
			 	else
			 	{
			 		// The file name is trimmed, and the whole file then replaces the value.
			 		Object[] oaPathAndStream = 
			 			getIncludedFile(s.substring(1).trim());
			 		String sIncludedFile = (String) oaPathAndStream[0];
			 		/** add file to the array */
			 		files.add(	sIncludedFile); 
			 			
			 		InputStream incStream = (InputStream) oaPathAndStream[1];
			 		try
			 		{
			 			s = readFile(incStream);
			 		}
			 		finally
			 		{
			 			incStream.close();
			 		}
			 	}
	   		}
  	
			/* a key starting with '@' names a properties file whose entries are included */
			if (sPropertyName.length() > 1 && sPropertyName.charAt(0) == '@')
			{
				
	   			// The nested reader decodes the included file as UTF-8.
	   			PropertiesEx subpropertyset = new PropertiesEx();
	   			subpropertyset.m_basePath = m_basePath;
	   			// Entries are collected instead of stored, so [section] lines in the included file
	   			// act on this object in file order.
	   			java.util.Vector vCompiledProperties = new java.util.Vector();

	   			Object[] oaPathAndStream = 
		 			getIncludedFile(sPropertyName.substring(1).trim());
		 		String sIncludedFile = (String) oaPathAndStream[0];
	   			/** add file to the array */
	   			files.add(sIncludedFile);

	   			InputStream subStream = (InputStream) oaPathAndStream[1];
	   			Vector subPathAndName;
	   			try
	   			{
	   				subPathAndName =  
	   					subpropertyset.load(subStream, 
	   						vCompiledProperties, m_classLoader);
	   			}
	   			finally
	   			{
	   				subStream.close();
	   			}
	   			
	   			/** add possible include files to the list */
	   			files.addAll(subPathAndName);
	   			
	   			for (int i = 0; i < vCompiledProperties.size(); i++)
    			{
	   				String[] saKeyAndValue = (String[]) vCompiledProperties.elementAt(i);
	   				if(vCompiledEntries == null)
    				{
	   					// Goes through put, so a section opened in the included file stays current
	   					// after the include.
	   					put(saKeyAndValue[0], saKeyAndValue[1]);
    				}
    				else
    				{
    					vCompiledEntries.add(saKeyAndValue);
    				}
    			}
    			
               // The include line itself is never stored as a property.
               continue;
			}
			
			if (vCompiledEntries == null)
			{
				put(sPropertyName, s);
			}
			else
			{
				// Section headers pass through as plain pairs, and the outermost put resolves
				// them.
				vCompiledEntries.add(new String[] {sPropertyName, s});
			}
        }
    }
    
    /**
     * Reads the specified stream that is used as an 'include' to a 
     * property. Returns a String representing the contents of the stream
     * 
     * @param fin the stream to read as a String
     * @return String The contents of the stream
     */
    private String readFile(InputStream fin) throws IOException
    {
    	Vector chunks = new Vector();
    	int n = 0;
    	int l = 512;
    	
    	byte[] buf = new byte[l];
    	
    	
	    // Collects whole 512-byte chunks plus a remainder: reads of 512, 512 and 276 give 1300
	    // bytes.
	    while ((n = fin.readNBytes(buf, 0, l)) == l)
	    {
	        chunks.add(buf);
	        buf = new byte[l];
	    }
	    
	    // A stream ending on a chunk boundary ends with a read of zero bytes.
	        
	    byte[] bytes = new byte[n + chunks.size() * l];
	    
	    for (int i = 0; i < chunks.size(); i++)
	    {
	        System.arraycopy((byte[]) chunks.elementAt(i), 0, bytes, i * l, l);
	    }
	    System.arraycopy(buf, 0, bytes, chunks.size() * l, n);
	    
	    return new String(bytes, charset);
    }
    
    

    /**
     * Adds the key/value pair to the current section. A key of the form
     * [name] starts a new section instead.
     *
     * @param key the key to be placed into this property list.
     * @param value the value corresponding to <tt>key</tt>.
     */
    private  void put(String key, String value)
    {
        // if a new section, add a new PropertiesExSection to the sections 
        if (key.startsWith("[") && key.endsWith("]"))
        {
        	// "[name]" opens section "name", and "[]" opens the empty-named section. The value on
        	// a section line is ignored.
        	String section = key.substring(1, key.length() - 1);
        	
        	if (m_sections.containsKey(section))
        	{
        		// With duplicates permitted, later keys merge into the existing section. Otherwise
        		// loading stops with a RuntimeException.
        		if (permitDuplicateSections)
        		{	
        			//leave object permit multiple identical section names
                	logger.debug("Duplicate section "+ section + " found in PropertiesEx");
                	m_currentSection = m_sections.get(section) ;                		
        		}
        		else
        		{
        			throw new RuntimeException("Duplicate section "+ section + " found in PropertiesEx");        			
        		}
        	}
        	else
        	{
            	m_currentSection = new PropertiesExSection(section);
            	m_sections.put(section, m_currentSection);
        	}
        }
        // if we haven't encountered a section yet, it goes into 
        // the default entries
        else 
        {
            if (m_currentSection == null)
            {
        	    // Created only when needed, so getSections() can tell whether to leave it out.
        	    m_currentSection = new PropertiesExSection(DEF_SECTION);
        	    m_sections.put(DEF_SECTION, m_currentSection);
            }
            m_currentSection.put(key, value);
        }
    }


    /**
     * Get an array of the sections in this PropertiesEx. The
     * returned array does not have the "default" or base section included
     * (all entries that are found before any "section", go into the default
     *  section).
     *
     * @return The list of sections in this PropertiesEx
     */
    public String[] getSections()
    {
        // With three stored sections including the default one, two names are returned.
        int sectionCount = m_sections.get(DEF_SECTION) == null ? 
        								m_sections.size() : 
        								m_sections.size() - 1;
        String[] sectionList = new String[sectionCount];
        int listIndex = 0;

        // the way the hashtable operates, we don't know which order
        // the sections will come out
        Enumeration e = m_sections.keys();
        while (e.hasMoreElements())
        {
        	String sectionName = (String)e.nextElement();
        	if (!sectionName.equals(DEF_SECTION))
        	    sectionList[listIndex++] = sectionName;
        }
        
        return sectionList;
    }

    /**
     * Return the entries associated with the section. Pass in null to
     * get the base section (outside any [sections])
     * 
     * @param section the section to get the key/values from.
     */
    public Hashtable<String, String> getSectionEntries(String section)
    {
    	// Null or blank means the base section. An unknown section returns null.
    	if (section == null || section.trim().equals(""))
    	{
    		section = DEF_SECTION;
    	}
        return m_sections.get(section);
    }


    public List<String> getSectionKeysOrdered(String section)
    {
    	List keys = new ArrayList();
    	
    	if (section == null || section.trim().equals(""))
    	{
    		section = DEF_SECTION;
    	}
        PropertiesExSection sectionTable = m_sections.get(section);
        
        if (sectionTable != null)
        {
        	// Copied, so the caller cannot reorder the section's keys.
        	keys.addAll(sectionTable.getKeysOrdered());
        }
        
        return keys;
    }
    
    /**
     * Get the property from the specified section.
     *
     * @param section the section in which to find the property.
     * @param key the key of the property.
     */
    public String getProperty(String section, String key)
    {
        return getProperty(section, key, null);
    }

    /**
     * Get the property from the specified section.
     *
     * @param section the section in which to find the property.
     * @param key the key of the property.
     * @param defaultValue if the property isn't found, return this instead
     */
    public String getProperty(String section, String key, 
    		String defaultValue)
    {
        //If null was passed in, use the default section
        if (section == null || section.trim().equals(""))
        {
        	section = DEF_SECTION;
        }
        PropertiesExSection sectionTable = m_sections.get(section);
        
        if (sectionTable == null)
        {
        	return defaultValue;
        }

        // A null key throws NullPointerException from Hashtable.
        String val = sectionTable.get(key);
        
    	return (val == null) ? defaultValue : val;
    }

    /**
     * @param section the section in which to add a key/value
     * @param key the property key
     * @param value the property value
     */
    public void setProperty(String section, String key, 
        String value)
    {
        if (section == null || section.trim().equals(""))
        {
        	section = DEF_SECTION;
        }
        PropertiesExSection sectionTable = m_sections.get(section);
        
        if (sectionTable == null)
        {
        	// Creates the section if needed but leaves the section used by load unchanged.
        	sectionTable = new PropertiesExSection(section);
        	m_sections.put(section, sectionTable);
        }
        sectionTable.put(key, value);
    }
    
    /**
     * Returns an enumeration of all the keys in the base section
     *
     * @return     an enumeration of the keys in the base section
     * @see        java.util.Enumeration
     */
    public Enumeration propertyNames()
    {
    	// Needs at least one base-section entry, since getSectionEntries(null) otherwise returns
    	// null.
    	return getSectionEntries(null).keys();
    }
    
    /**
     * Searches for the property with the specified key 
     * in the base section. The method returns
     * <code>null</code> if the property is not found.
     *
     * @param   key   the property key.
     * @return  the value in this property list with the specified key value.
     */
    public String getProperty(String key)
    {
    	return getProperty(null, key, null);
    }

    /**
     * Lists this property list to System.out. 
     * This method is useful for debugging.
     */
    public void dump() throws IOException
    {
    	dump(System.out);
    }
    
    /**
     * Lists this property list to the specified output stream. 
     *
     * @param   output   an output stream.
     */
    public void dump(OutputStream output) throws IOException
    {
    	// Flushed rather than closed, so the caller's stream stays open.
    	PrintWriter writer = new PrintWriter(output);

    	// Sections and keys come out in hashtable order, and the base section prints under its
    	// internal name.
    	Enumeration sections = m_sections.elements();
    	
    	while (sections.hasMoreElements())
    	{
    		PropertiesExSection section = (PropertiesExSection) sections.nextElement();
    		
    		writer.println("[" + section.getName() + "]");
	    	Enumeration propertyKeys = section.keys();
	        while ( propertyKeys.hasMoreElements() )
	        {
	            Object key = propertyKeys.nextElement();
	            writer.println(
	            		key + " = " + section.get(key));
	        }
	        
	        writer.println();
    	}
    	writer.flush();
    }
    
    /**
     * A Hashtable that also remembers the order in which keys were put.
     */
    class PropertiesExSection extends Hashtable<String, String>
    {
    	public String name;
    	private List<String> orderedKeys = new ArrayList<String>();
    
        public PropertiesExSection(String name)
        {
            this.name = name;
            if (this.name == null)
            	this.name = DEF_SECTION;
        }
        
        public String getName()
        {
        	return name;
        }
        
        // we need to hold on to the keys in an ordered fashion so we can
        // regenerate them in the same order; a key that is put again
        // moves to the end
        @Override
        public synchronized String put(String s, String v) 
        {
        	// Putting a key again moves it to the end: puts of a, b, a give the order b, a.
        	if (containsKey(s)) 
        	{
        		orderedKeys.remove(s);
        	}
        	orderedKeys.add(s);
        	return super.put(s, v);
        }
        
        public List<String> getKeysOrdered()
        {
        	// The live list, changed by later puts.
        	return orderedKeys;
        }
    }
    
    private static char toHex(int nibble) {
        // Only the low four bits count: 0x2B gives 'B'.
        return hexDigit[nibble & 0xF];
    }

    private static char[] hexDigit = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
}
