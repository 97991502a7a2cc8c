package scanserver.restapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.naming.InitialContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.log4j.Logger;

import scanclient.util.FileUtils;

import daltetec.util.SafeMethods;

import scanserver.StringTable;
import scanserver.clientapi.RestCallContext;
import scanserver.model.ScanServerException;
import scanserver.workflow.WorkflowEngineImpl;

@Path("fres")
public class FileResource {
	private final static Logger logger = Logger.getLogger(FileResource.class);
	
	protected final WorkflowEngineImpl wFlowEngine;
	
	public FileResource() { 
		try {
			wFlowEngine = (WorkflowEngineImpl) 
				InitialContext.doLookup(messages[3]);		
		}
		catch(Exception x) {
			throw new RuntimeException(x);
		}
	}
	
	@GET
	public void download(final RestCallContext callContext) 
			throws ScanServerException {
		
		try {
			if (!checkAuthorization(callContext)) {
				return;
			}
			
			final String parameterNotNull = 
				callContext.getParameterNotNull(messages[2]);

			final File file = resolveResourceFile(parameterNotNull); 
		
			if (!file.exists()) {
				callContext.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, 
						messages[1]);
			}
			
			final DataSource dataSource = new DataSource() {
	
				private final String contentType = xorDecode(181, 
						toXorChars(""));
				
				@Override
				public InputStream getInputStream() throws IOException {
					return new FileInputStream(file);
				}
	
				@Override
				public OutputStream getOutputStream() throws IOException {
					return null;
				}
	
				@Override
				public String getContentType() {
					return contentType;
				}
	
				@Override
				public String getName() {
					return parameterNotNull;
				}
				
				private char[] toXorChars(String in) {
					char[] out = in.toCharArray();
					if (out.length < 2) {
						out[0] ^= (char)0x00fa;
					}
			
					return out;
				}
			
				// Decodes an obfuscated string constant with a 7-char rolling key.
				private String xorDecode(int c0, char[] c) {
			
					for (int i = 0, len = c.length, i0 = c0; 
							i < len; 
							c[i] ^= (i0 ^ ((int) "\u00f7\u00f7\u008d\u004c\u00b6\u00ea\u00fa".charAt(i % 7))), i++) { }
			
					return new String(c).intern();
				}
			};
	
			HttpServletResponse response = callContext.getResponse();
			response.addHeader(messages[5], 
					messages[0] + parameterNotNull);
			
			callContext.setReturnObject(dataSource);
		}
		catch (Exception x) {
			logger.error(String.format(messages[7], x), x);
			throw x instanceof ScanServerException 
					? (ScanServerException) x : new ScanServerException(x);			
		}
	}
	
	@POST
	public void upload(final RestCallContext callContext) 
			throws ScanServerException {
		
		try {
			if (!checkAuthorization(callContext)) {
				return;
			}		
			
			String parameterNotNull = callContext.getParameterNotNull(messages[2]);
					
			ServletInputStream is = null;	
			try {
				is = callContext.getRequest().getInputStream();
				
				final File resultFile =  resolveResourceFile(parameterNotNull);
				FileUtils.toFile(is, resultFile);
				
				if (logger.isDebugEnabled()) {
					logger.debug(String.format(messages[6], resultFile.getAbsolutePath(), 
							resultFile.length()));
				}

			} finally {
				SafeMethods.close(is);
			}
		}
		catch (Exception x) {
			logger.error(String.format(messages[4], x), x);
			throw x instanceof ScanServerException 
					? (ScanServerException) x : new ScanServerException(x);			
		}
	}

	@HEAD
	public void checkExistence(final RestCallContext callContext) 
			throws ScanServerException {
		
		try {
			if (!checkAuthorization(callContext)) {
				return;
			}
			
			String parameterNotNull = callContext.getParameterNotNull(messages[2]);
							
			File file = resolveResourceFile(parameterNotNull); 
			
			if (file.exists()) {
				return;
			}
				
			callContext.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, 
					messages[1]);		
		} 
		catch (Exception x) {
			logger.error(String.format(messages[8], x), x);
			throw x instanceof ScanServerException 
					? (ScanServerException) x : new ScanServerException(x);			
		}
	}

	private File resolveResourceFile(String name) throws IOException {
		String basePath = new File(wFlowEngine.fileResourcesDir(), ".")
				.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		
		File file = new File(wFlowEngine.fileResourcesDir(), name);
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		
		return file;
	}

	private boolean checkAuthorization(RestCallContext callContext) 
			throws IOException {
	
		// Rejects the request with 403 unless its session is valid.
		
		HttpServletRequest request = callContext.getRequest();
		
		if (!StringTable.isSessionValid(request)) {
		
			callContext.getResponse().sendError(
					HttpServletResponse.SC_FORBIDDEN);
			
			return false;
		}
		
		return true;
	}


	private static final String[] messages;
	
	static {
		String[] decoded = new String[9];
		
		int count = unpackChunks("", 20, 88, decoded, 0);
		unpackChunks("", 47, 64, decoded, count);
		
		messages = decoded;
	}
	
	// Splits a packed source into chunks (each later chunk is prefixed by its
	// length char) and stores them decoded; returns the next free index.
	private static int unpackChunks(String src, int firstLength, int key, 
			String[] out, int count) {
		
		int pos = 0;
		int len = firstLength;
		
		while (true) {
			out[count++] = xorDecode(key, toXorChars(src.substring(pos, pos + len)));
			pos += len;
			
			if (pos >= src.length()) {
				return count;
			}
			
			len = src.charAt(pos++);
		}
	}
	
	private static char[] toXorChars(String in) {
		char[] out = in.toCharArray();
		if (out.length < 2) {
			out[0] ^= (char)0x0072;
		}

		return out;
	}

	// Decodes an obfuscated string constant with a 7-char rolling key.
	private static String xorDecode(int c0, char[] c) {

		for (int i = 0, len = c.length, i0 = c0; 
				i < len; 
				c[i] ^= (i0 ^ ((int) "\u00cf\u00e9\u0076\u000f\u005e\u00af\u0072".charAt(i % 7))), i++) { }

		return new String(c).intern();
	}
}
