/*
 * Drives a scanner service over HTTP, one GET per step, reading only the first line of each reply.
 * A session from CreateSession supplies the SessionID that every later call reads through the
 * field result, so initSession or listScanners must run before showScannerUI, doScan or
 * endSession. Replies are turned into Result objects in one of two ways: as JSON through
 * Result.parse and its fromParser hooks, or by splitting the line with Parser.Lookup. Pending
 * operations return a token that is polled until StatusCode becomes non-zero. doScan polls a scan
 * job, then fetches each new image's ID, saves its bytes under spoolDir and hands it to the
 * caller's callback.
 */
package scanclient.interop.emc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class EMCWebCaptureApi {

	static Logger logger = Logger.getLogger(EMCWebCaptureApi.class);
  
	/**
	 * Holds the four fields every reply carries; parse fills them from a JSON line, then calls
	 * fromParser so a subclass can read more keys from the same object.
	 */
	public static class Result {
        public String Version;
        public String SessionID;
        public int Status;
        public String StatusMsg;
        // Parse result
        public final void parse(String result) throws ParseException, Exception {
      	  // A top-level value that is not an object fails the cast with ClassCastException;
      	  // malformed text fails earlier with ParseException.
      	  JSONObject jsonObject;
      	  jsonObject = (JSONObject) new JSONParser().parse(result);

            // These catch blocks only rethrow, so the plain Exception for a missing key also
            // leaves parse at once; the checks run in the order SessionID, Version, status, and
            // nothing after the first failure is assigned.
            try {
                SessionID = (String) jsonObject.get(resultKeys[0]);
    			if (SessionID == null) {
    				throw new Exception(resultKeys[4]);
    			}
            } catch (ParseException e) { throw e;} 

            try {
            	Version = (String) jsonObject.get(resultKeys[1]);
    			if (Version == null) {
    				throw new Exception(resultKeys[6]);
    			}
            } catch (ParseException e) { throw e;} 
            // StatusMsg is optional: a missing key leaves it null without an error.
            StatusMsg = (String) jsonObject.get(resultKeys[3]);

            // The JSON library delivers numbers as Number (Long or Double); intValue drops a
            // fraction and wraps values outside int range.
            Number status = (Number) jsonObject.get(resultKeys[2]);
		    try {
				if (status == null) {
					throw new Exception(resultKeys[5]);    	
				} 
	        } catch (ParseException e) { throw e;}
	        Status = status.intValue();
	        // Runs only after all required base fields were found, so an override can rely on
	        // them.
	        fromParser(jsonObject);
        }
        /**
         * Empty hook; overrides call super first and then read their own keys.
         */
        public void fromParser(JSONObject jsonObject) throws Exception {
        }
        /**
         * Entries 0 to 3 are JSON keys read by parse; entries 4 to 6 serve only as exception
         * messages.
         */
        static private final String[] resultKeys;

        // decodes the packed key strings
        static {
            // Each chunk of packed text is XORed char by char with key ^ mask[j % 7], interned and
            // stored in order; the char after a chunk gives the next chunk's length, and when the
            // first text is used up the loop switches once to a second text with its own start
            // length and key. More than seven chunks would overflow the array; fewer would leave
            // null entries.
            String[] decoded = new String[7];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = 9;
            int key = 84;
            boolean secondPart = false;
            int[] mask = {149, 205, 202, 105, 84, 104, 228};
            int pos = -1;
            // pos starts at -1 and is bumped first, so the first chunk starts at 0 and each later
            // chunk starts just after its length char.
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                // Example: with chunkLength 9 the first chunk spans 0..8, pos becomes 9, the char
                // at 9 is read as the next length, and the next pass moves pos to 10 so that
                // length char is not decoded.
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                } else if (!secondPart) {
                    secondPart = true;
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = 34;
                    key = 82;
                    pos = -1;
                } else {
                    break;
                }
            }
            resultKeys = decoded;
        }
	}
	
    /**
     * Adds the token used to poll a pending operation and its StatusCode; every wait loop in this
     * class keeps polling while StatusCode is 0.
     */
    static class StatusResult extends Result {
    	
        public String TokenID;
        public int StatusCode;

        @Override
        public void fromParser(JSONObject jsonObject) throws Exception {
      	  // TokenID is required here and its absence throws with statusKeys[0] as the message.
      	  try {
		        super.fromParser(jsonObject);
	            TokenID = (String) jsonObject.get(statusKeys[2]);
			    if (TokenID == null) {
					throw new Exception(statusKeys[0]);    	
				}
            } catch (Exception e) { throw e;}
		    // StatusCode is optional: without the key it keeps its value, which for a new object
		    // is 0, so a caller's wait loop goes on polling.
		    Number statusCode = (Number) jsonObject.get(statusKeys[1]);
		    try {
		    	if (statusCode != null) {
		    		System.err.println(statusKeys[3]+statusCode);
					StatusCode = statusCode.intValue();
				} 
            } catch (Exception e) { throw e;}
        }
        /**
         * Entries 1 and 2 are JSON keys; entries 0 and 3 are message and print text.
         */
        static private final String[] statusKeys;

        // decodes the packed key strings
        static {
            // Same unpacking scheme as in Result, here into four entries with their own lengths,
            // keys and mask.
            String[] decoded = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = 29;
            int key = 167;
            boolean secondPart = false;
            int[] mask = {195, 50, 20, 239, 212, 117, 108};
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                } else if (!secondPart) {
                    secondPart = true;
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = 7;
                    key = 154;
                    pos = -1;
                } else {
                    break;
                }
            }
            statusKeys = decoded;
        }
    }
    
    /**
     * Filled only through Parser.ParseScanResult; NumberOfScannedImages is the count doScan
     * compares with the pages it has already handled.
     */
    static class ScanResult extends StatusResult {
        public int NumberOfScannedImages; 
        public String ScanJobID; 
    }
    
    public static class ColorFormat {
        public int BitsPerSample; 
        public int Photometric; 
        public int SamplesPerPixel; 
    }

    /**
     * Filled by ParseImageIDResult, which keeps the resolutions as text and always sets FileType
     * to 0.
     */
    public static class ImageInfo {
        public int Width; 
        public int Height; 
        public String XResolution; 
        public String YResolution; 
        public int Compression; 
        public int FileType; 
        public ColorFormat ColorFormat; 
    }

    /**
     * Only HardwareJobSeparator and PageSide are set by the parser; Barcodes, Patchcode and
     * EndorserStrings stay null.
     */
    public static class MetaData {
        public String[] Barcodes; 
        public boolean HardwareJobSeparator; 
        public String Patchcode; 
        public String[] EndorserStrings; 
        public int PageSide; 
    }
    
    /**
     * ImageFile does not come from the reply; newImage sets it to the spool file before handing
     * the object to the callback.
     */
    public static class ImageIDResult extends Result{
        public int ImageNumber; 
        public long ImageSize; 
        public String ImageID; 
        public MetaData MetaData; 
        public ImageInfo ImageInfo; 
        public File ImageFile; 
        @Override
        public void fromParser(JSONObject jsonObject) throws Exception {
        	super.fromParser(jsonObject);
        }
    }
    /**
     * A non-static inner class, so each instance belongs to an EMCWebCaptureApi object;
     * GetImageDataString creates it from instance context.
     */
    class ImageStringResult extends Result{
        public String ImageID;
        public int DataEncoding; 
        public String Data; 
    }

    public static class ScanJobID extends Result{
        public int ImageNumber; 
        public long ImageSize; 
        public String ImageID; 
        public MetaData MetaData; 
        public ImageInfo ImageInfo; 
    }
 
	/**
	 * Reads both device lists after the status fields; the cast to List<String> is unchecked, so a
	 * non-string element fails only when read as a String.
	 */
	public static class ListScannersResult extends StatusResult {
        public List<String> connectedDevices; 
        public List<String> undetectedDevices;
        @Override
        public void fromParser(JSONObject jsonObject) throws Exception {
      	  super.fromParser(jsonObject);
      	  connectedDevices = (List<String>) (jsonObject.get(deviceKeys[1]));
      	  undetectedDevices = (List<String>) (jsonObject.get(deviceKeys[0]));
        }
        static private final String[] deviceKeys;

        // decodes the packed key strings
        static {
            // Same scheme, but with no second text: the loop stops once the first is used up,
            // giving two entries.
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = 17;
            int key = 112;
            int[] mask = {159, 216, 168, 179, 210, 247, 14};
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                } else {
                    break;
                }
            }
            deviceKeys = decoded;
        }
	}
    
	/**
	 * Nineteen entries used as URL format templates, a request header name and value, console
	 * headings, log formats, the Parser split pattern (17) and the slicense value (18).
	 */
	private static final String[] apiStrings;

	// decodes the packed API strings
	static {
		// Same unpacking scheme as the nested classes, with a second text for the entries after
		// the first one runs out.
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 24;
		int key = 132;
		boolean secondPart = false;
		int[] mask = {73, 212, 42, 45, 204, 96, 136};
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 7;
				key = 27;
				pos = -1;
			} else {
				break;
			}
		}
		apiStrings = decoded;
	}
	
	/**
	 * Reads fields from a reply without JSON: the line is split on a regex, and a field's value is
	 * the piece a fixed step after the piece matching its key.
	 */
	static class Parser {
		public String pattern;
		/**
		 * Twenty-five regexes, each matched against a whole piece in Lookup.
		 */
		static private final String[] parserKeys;

		// decodes the packed key strings
		static {
			String[] decoded = new String[25];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = 12;
			int key = 98;
			boolean secondPart = false;
			int[] mask = {252, 10, 45, 196, 246, 97, 230};
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
				} else if (!secondPart) {
					secondPart = true;
					packed = "";
					packedLength = packed.length();
					chunkLength = 10;
					key = 58;
					pos = -1;
				} else {
					break;
				}
			}
			parserKeys = decoded;
		}
		Parser(String p) {
			pattern = p;
		}
		String[] Split(String result, String pattern) {
			return result.split(pattern);
		}
		/**
		 * String.matches needs the whole piece to match the key. Example: pieces a, k, x, v with a
		 * key matching k and step 2 give index 1+2 = 3, so v. A missing key, or a step past the
		 * end, returns the last piece rather than failing; split drops trailing empty pieces
		 * first.
		 */
		String Lookup(String result, String key, int step) { 
        	String[] kvp; 
        	kvp = Split(result, pattern);
        	int i;
        	for(i = 0; i < kvp.length; i++) {
        		if (kvp[i].matches(key)) { i += step; break; }
        	}    
        	if (i >= kvp.length) { i = kvp.length-1; }	// string does not contain pattern ; put offset back on last pair
        	return kvp[i];
		}
		/**
		 * String fields are taken three pieces after their key and numeric ones two; parseInt
		 * throws NumberFormatException when the picked piece is not a number, as can happen when
		 * Lookup falls back to the last piece.
		 */
		void ParseResult(Result r, String result) { 
        	r.SessionID = Lookup(result, parserKeys[15], 3);
        	r.Status = Integer.parseInt(Lookup(result, parserKeys[18], 2));
        	r.StatusMsg = Lookup(result, parserKeys[9], 3);
        	r.Version = Lookup(result, parserKeys[19], 3);
		}
		/**
		 * Base fields come first; the StatusCode read here ends the waitStatus and doScan loops
		 * once it is non-zero.
		 */
		void ParseStatusResult(StatusResult r, String result) { 
		    ParseResult(r, result);
			r.StatusCode = Integer.parseInt(Lookup(result, parserKeys[23], 2));
	    	r.TokenID = Lookup(result, parserKeys[13], 3);
		}
		void ParseLoadScannerResult(LoadScannerResult r, String result) { 
		    ParseStatusResult(r, result);
	    	r.DeviceConnectionName = Lookup(result, parserKeys[3], 3);
	    	r.ScannerModel = Lookup(result, parserKeys[0], 3);
		}
		/**
		 * Called on every doScan poll, so NumberOfScannedImages reflects the latest count the
		 * service reports.
		 */
		void ParseScanResult(ScanResult r, String result) { 
		    ParseStatusResult(r, result);
	    	r.NumberOfScannedImages = Integer.parseInt(Lookup(result, parserKeys[2], 2));
	    	r.ScanJobID = Lookup(result, parserKeys[24], 3);
		}
		/**
		 * Builds fresh MetaData, ImageInfo and ColorFormat objects each call; ImageID uses key 22,
		 * the same key ParseImageStringResult uses.
		 */
		void ParseImageIDResult(ImageIDResult r, String result) {
		    ParseResult(r, result);

		    r.ImageNumber = Integer.parseInt(Lookup(result, parserKeys[20], 2));
    		r.ImageSize = Long.parseLong(Lookup(result, parserKeys[7], 2));
    		r.ImageID = Lookup(result, parserKeys[22], 3);

		    r.MetaData = new MetaData();
	        r.MetaData.HardwareJobSeparator = Boolean.parseBoolean(Lookup(result, parserKeys[10], 2));
    		r.MetaData.PageSide = Integer.parseInt(Lookup(result, parserKeys[4], 2));
	        
    		r.ImageInfo = new ImageInfo();
	        r.ImageInfo.Width = Integer.parseInt(Lookup(result, parserKeys[17], 2));
	        r.ImageInfo.Height = Integer.parseInt(Lookup(result, parserKeys[5], 2));
    		r.ImageInfo.XResolution = Lookup(result, parserKeys[12], 2);
    		r.ImageInfo.YResolution = Lookup(result, parserKeys[8], 2);
    		r.ImageInfo.Compression = Integer.parseInt(Lookup(result, parserKeys[1], 2));
    		r.ImageInfo.ColorFormat = new ColorFormat();
            r.ImageInfo.ColorFormat.BitsPerSample = Integer.parseInt(Lookup(result, parserKeys[16], 2));
            r.ImageInfo.ColorFormat.Photometric = Integer.parseInt(Lookup(result, parserKeys[11], 2));
            r.ImageInfo.ColorFormat.SamplesPerPixel = Integer.parseInt(Lookup(result, parserKeys[14], 2));
    		r.ImageInfo.FileType = 0;
		}
		void ParseImageStringResult(ImageStringResult r, String result) {
		    ParseResult(r, result);
            r.ImageID = Lookup(result, parserKeys[22], 3);
            r.DataEncoding = Integer.parseInt(Lookup(result, parserKeys[21], 2));
            r.Data = Lookup(result, parserKeys[6], 3);
		}
		/**
		 * Only status fields are read on this path; connectedDevices and undetectedDevices stay
		 * null.
		 */
		void ParseListScannersResult(ListScannersResult r, String result) { 
		    ParseStatusResult(r, result);
		}
	}
	/**
	 * Built in the constructor with apiStrings[17] as the split regex.
	 */
	Parser parser;
    /**
     * Makes no network call; spoolDir is the parent folder for saved page files.
     */
    public EMCWebCaptureApi(String spoolDir) {
    	parser = new Parser(apiStrings[17]);
        slicense = apiStrings[18];
    	this.spoolDir = spoolDir;
      }
    /**
     * Per-object state shared by the public steps: result holds the session, and the others keep
     * the latest reply of each kind.
     */
    LoadScannerResult loadResult;
    ListScannersResult listResult;
    StatusResult statusResult;
    ScanResult scanResult;
    Result result;
    static class LoadScannerResult extends StatusResult{
        public String DeviceConnectionName; 
        public String ScannerModel; 
    }
    
    /**
     * Opens a new session, replacing the result field, then prints two headings, each followed by
     * one device list.
     */
    public void listScanners () throws Exception {
    	result = CreateSession();
    	// This local shadows the listResult field, which stays unchanged.
    	ListScannersResult listResult = ListScanners(result.SessionID);
        System.err.println(apiStrings[0]);
        for(String d : listResult.undetectedDevices) { System.err.println(d); }
        System.err.println(apiStrings[14]);
        for(String d : listResult.connectedDevices) { System.err.println(d); }
    }
    
    /**
     * Creates the session, loads the scanner, then blocks until the load token reports a non-zero
     * StatusCode.
     */
    public void initSession () throws IOException {
    	result = CreateSession();
    	loadResult = LoadScanner(result.SessionID);
    	waitStatus(loadResult.TokenID);
    }
	public void showScannerUI () throws IOException {
	    StatusResult result;
    	// this.result is needed because the local named result shadows the session field.
    	result = ShowScannerUI(this.result.SessionID);
    	waitStatus(result.TokenID);
    	}
    public void endSession () throws IOException {
    	EndSession(result.SessionID);
    }
	/**
	 * getNextPageFileName is called once per page before its download, and the name is resolved
	 * against spoolDir; newImage is called after SaveImage returns.
	 */
	public interface ImageScanCallback {
		public void newImage(ImageIDResult imageID);
		public String getNextPageFileName();
	}
    /**
     * Negative page counts become 0. Example: if the first poll reports 2 images, pages 1 and 2
     * are handled; if the next reports 3, only page 3. The inner loop runs before the exit test,
     * so images reported by the final poll are still processed.
     */
    public void doScan (int noOfPages, final ImageScanCallback callback)  {
	    int i = 0;
	    if (noOfPages < 0) { noOfPages = 0; }
	    scanResult = CreateScanJob(result.SessionID , noOfPages);
	    do { 
	      // About 10 ms between polls; an interrupt is swallowed and polling goes on.
	      try { Thread.sleep(10); } catch(Exception e) { }
	      scanResult = GetScanJobStatus(result.SessionID,scanResult.TokenID);
	      try {
			  while (i < scanResult.NumberOfScannedImages) {
				  i++;
		          newImage(callback, i);
			  }
	      } catch(Exception e) { throw e; }
	    } while ((scanResult.StatusCode) == 0);
    }
    /**
     * i is 1-based for logs, while GetImageID takes i-1 as a 0-based page number; the order is
     * file name, image ID, download, then callback.
     */
    private void newImage(ImageScanCallback callback, int i) {
	    logger.debug(String.format(apiStrings[1], i));
	    File imageFile = new File(new File(spoolDir), callback.getNextPageFileName());
		ImageIDResult imageID = GetImageID(scanResult.ScanJobID, i-1);
		imageID.ImageFile = imageFile;
	    logger.debug(String.format(apiStrings[9], i));
	    SaveImage(result.SessionID, imageID.ImageID, imageFile);
	    logger.debug(String.format(apiStrings[13], i));
	    callback.newImage(imageID);
    }
    /**
     * Polls with no delay between requests, storing each reply in statusResult, until StatusCode
     * is non-zero.
     */
    private void waitStatus(String token) throws IOException {
        do {
	      statusResult = GetStatus(result.SessionID, token);
        } while(statusResult.StatusCode == 0);
	}
	/**
	 * Reuses one object: the GetStatus overload re-parses JSON into it, so its StatusCode and any
	 * subclass fields change in place, and the return value is not needed.
	 */
	private void waitForStatus(StatusResult status) throws IOException {
        while(status.StatusCode == 0) {
      	  GetStatus(this.result.SessionID,status);
        }
	}
	/**
	 * Same request pattern as the other calls: the first line is read, and an I/O failure is
	 * printed and leaves empty text, which still goes to the parser.
	 */
	private StatusResult ShowScannerUI (String sessionID) { 
		  String result2 = "";
	      try {
	          // executing http request
	    	      URL url = new URL(String.format(apiStrings[7], sessionID));
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url.openStream()));
	          result2 = in.readLine(); 
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }
        StatusResult r = new StatusResult();
        parser.ParseStatusResult(r, result2);
	      return r;
	}
	/**
	 * The reply line is read but never used.
	 */
	private void EndSession (String sessionID) throws IOException { 
		  String result2 = "";
	      try {
	          // executing http request
	    	      URL url = new URL(String.format(apiStrings[10], sessionID));
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url.openStream()));
	          result2 = in.readLine(); 
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }
	}
    /**
     * Unlike LoadScanner this reply is parsed as JSON; failures are printed, so the returned
     * Result may have a null SessionID.
     */
    private Result CreateSession () throws IOException { 
		  String result = "";
	      try {
	    	  URL url = new URL(apiStrings[3]);
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url.openStream()));
	          result = in.readLine(); 
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }
	      Result r = new Result();
	      try {
	          r.parse(result);
	      } catch (ParseException e) { e.printStackTrace();
	      } catch(Exception e) { e.printStackTrace(); }
	      return r;
	}
    private LoadScannerResult LoadScanner (String sessionID) { 
		  String result2 = "";
	      try {
	          // executing http request
	       	  URL url = new URL(String.format(apiStrings[15], sessionID));
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url.openStream()));
	          result2 = in.readLine(); 
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }
	      LoadScannerResult r = new LoadScannerResult();
	      parser.ParseLoadScannerResult(r, result2);
	      return r;
	}
    /**
     * Builds a new StatusResult from the reply through the split-based Parser.
     */
    public StatusResult GetStatus (String sessionID, String tokenID) {
	      String result = "";
	      try {
	  	  	URL url2 = new URL(String.format(apiStrings[12], sessionID,tokenID));
	          BufferedReader in = new BufferedReader(new InputStreamReader(url2.openStream()));
	          result = in.readLine();
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }	
		  StatusResult r = new StatusResult();
	      parser.ParseStatusResult(r, result);
	  	return r;
	}
    /**
     * Parses the JSON reply into the caller's object; on failure the object keeps its earlier
     * values, including StatusCode.
     */
    public  StatusResult GetStatus (String sessionID, StatusResult r) {
	      String result = "";
	      try {
	    	  URL url2 = new URL(String.format(apiStrings[12], sessionID,r.TokenID));
	          BufferedReader in = new BufferedReader(new InputStreamReader(url2.openStream()));
	          result = in.readLine();
	          in.close();
	          r.parse(result); 
	      } catch(Exception e) { e.printStackTrace(); }  
	  	return r;
	}
    /**
     * Uses the same template (12) as GetStatus but parses a ScanResult to get the image count and
     * job ID.
     */
    public ScanResult GetScanJobStatus (String sessionID, String tokenID) {
	      String result = "";
	      try {
	  	  	URL url2 = new URL(String.format(apiStrings[12], sessionID,tokenID));
	          BufferedReader in = new BufferedReader(new InputStreamReader(url2.openStream()));
	          result = in.readLine();
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }	
		  ScanResult r = new ScanResult();
	      parser.ParseScanResult(r, result);
	  	return r;
	}
    /**
     * Template 16 takes the session ID and the page count from doScan.
     */
    public ScanResult CreateScanJob (String sessionID, int noOfPages) {
	      String result = "";
	      try {
	  	  	URL url2 = new URL(String.format(apiStrings[16], sessionID,noOfPages));
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url2.openStream()));
	          result = in.readLine(); 
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }
		  ScanResult r = new ScanResult();
	      parser.ParseScanResult(r, result);
	      return r;
	} 
    /**
     * The current time in milliseconds is the second format argument, and apiStrings[8] and [4]
     * are sent as one request header; the JSON reply is then polled in place until StatusCode is
     * non-zero.
     */
    public ListScannersResult ListScanners(String sessionID) { 
	      String result = "";
	      try {
		      URL url2 = new URL(String.format(apiStrings[5], sessionID,(new Date()).getTime()));
	  	  	  URLConnection urlConnection = url2.openConnection();
	  	  	  urlConnection.setRequestProperty(apiStrings[8], apiStrings[4]);
	  	  	  urlConnection.connect();
	          InputStream is = urlConnection.getInputStream();
	          BufferedReader in = new BufferedReader(new InputStreamReader(is));
	          result = in.readLine();
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }	
	      //handle result
		  ListScannersResult r = new ListScannersResult();
	      try {
	    	  r.parse(result);
	    	  waitForStatus(r); 
	      } catch(Exception e) { e.printStackTrace(); }
	      return r; 
	}
    /**
     * Takes the scan job ID and a 0-based page number, and prints the raw reply to stdout before
     * parsing.
     */
    public ImageIDResult GetImageID(String scanJobID, int page_number) {
	      String result = "";
	      try {
		      URL url2 = new URL(String.format(apiStrings[11], scanJobID, page_number));
	          BufferedReader in = new BufferedReader(new InputStreamReader(url2.openStream()));
			  result = in.readLine();
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }	
	      //handle result
	      ImageIDResult r = new ImageIDResult();
	      System.out.println(result);
	      parser.ParseImageIDResult(r, result);
	      return r; 
	}
    /**
     * Offset and size go into template 2 with the session and image IDs; the reply is read through
     * the split-based Parser.
     */
    public ImageStringResult GetImageDataString(String sessionID, String imageID, int offset, int size) {
	      String result = "";
	      try {
		      URL url2 = new URL(String.format(apiStrings[2], sessionID, imageID, offset, size));
	          BufferedReader in = new BufferedReader(
	               new InputStreamReader(url2.openStream()));
	          result = in.readLine();
	          in.close();
	      } catch(Exception e) { e.printStackTrace(); }	
	      //handle result
	      ImageStringResult r = new ImageStringResult();
	      parser.ParseImageStringResult(r, result);
	      return r;
	 }
    
    /**
     * Copies through a 1 MiB buffer until read returns -1; neither stream is closed here.
     */
    void copyStream(InputStream is, OutputStream os) throws IOException {
    	    byte[] bytes = new byte[1048576];
    	    int bytesRead;
      	    while ((bytesRead = is.read(bytes)) != -1) {
      	        os.write(bytes, 0 , bytesRead);
      	      }
    }
    
    /**
     * Streams the reply body into f, which FileOutputStream creates or truncates; failures are
     * printed and not thrown.
     */
    public void SaveImage (String sessionID,String imageID, File f) {

	      try {
		      URL url2 = new URL(String.format(apiStrings[6], sessionID,imageID));
	  	  	  InputStream imageIn = url2.openStream();
	  	  	  FileOutputStream out = new FileOutputStream(f);
	  	  	  copyStream(imageIn, out);
	  	  	  out.close();
	  	  	  imageIn.close();
	      } catch (Exception e) { e.printStackTrace(); 
	      }
	}
	private final String spoolDir;
    /**
     * Set from apiStrings[18] in the constructor.
     */
    String slicense;

    /**
     * parseHexBinary throws IllegalArgumentException for odd-length input or non-hex characters.
     */
    private byte[] Decode(String input) {
      return DatatypeConverter.parseHexBinary(input);
    }
    
}
