package scanserver.released.rdpi;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is what a destination sees during release(): the item, its parameters, page images and
 * expression evaluation. Shared objects carry state between calls of the same destination. They
 * must be Serializable when set and come back as Object.
 */
public interface ReleaseContext {

	// item to be released  
	INode getReleaseItem();
	
	// parameter of destination
	String getReleaseParameter( String name );
	
	// get a hashmap with parameters
	Map<String, String> getReleaseParameters();
	
	// get a shared object, set by previous invocation of release() of that destination 
	Object getSharedObject( String name );
	
	// set a shared object, will be get by next invocation of release() of that destination 
	void setSharedObject( String name, Serializable obj );
	
	// get stream from which the page image can be read 
    InputStream getPageImageStream(IPage page) throws ReleaseException;

    // writes the image from the given page to the outputstream 
    void writePageImageToStream(IPage page, OutputStream out) throws ReleaseException;

    // evaluate an expression
    Object evaluateExpression( String expr );
    
    // evaluate an expression for the given item
    Object evaluateExpression( String expr, INode item );
    
    // add record to history of statistics
    void addStatisticalRecord(Date start, Date end, List<String> input, List<Long> output);
    
}
