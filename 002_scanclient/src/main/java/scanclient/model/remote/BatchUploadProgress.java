package scanclient.model.remote;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

import daltetec.model.workflow.ProcessImpl;

public class BatchUploadProgress {
	
	static class SafeWrap implements Callback {
		Callback cb; 
		
		public SafeWrap(Callback cb) {
			this.cb = cb;
		}

		@Override public void start() 							{ if(cb==null) return;try{cb.start();				}catch(Exception e){} }
		@Override public void doXml() 							{ if(cb==null) return;try{cb.doXml();				}catch(Exception e){} }
		@Override public void doImage(int imgIdx, int imgCount) { if(cb==null) return;try{cb.doImage(imgIdx, imgCount);}catch(Exception e){} }
		@Override public void finish() 							{ if(cb==null) return;try{cb.finish();				}catch(Exception e){} }
	}
	
	
	public interface Abortable {
		
		public boolean doAbort();
	}

	
	/**
	 * Callbacks for reporting of the current process to GUI things
	 */
	public static interface Callback {
		/** start of upload */
		public void start();
		/** beginning with XML */
		public void doXml();
		/** doing image with given img index */
		public void doImage(int idx, int size);
		/** finish of upload */
		public void finish();
	}

	
	/**
	 * An exception signalling an abort, optionally carrying the affected process
	 */
	public static class AbortedException extends RuntimeException {
		public final ProcessImpl process;
		
		public AbortedException(String message) {
			super(message);
			this.process = null;
		}

		public AbortedException(String message, ProcessImpl process) {
			super(message);
			this.process = process;
		}
	}
	
	/**
	 * A {@link Callback} implementation which keeps track of the current state
	 * and reports its changes as bound properties
	 */
	public static class StatefullCallback implements Callback {
		
		
		public static final String PROP_ACTIVE;
		
		
		SwingPropertyChangeSupport pcs = new SwingPropertyChangeSupport(this);
		
		boolean active  = false;
		boolean didXml  = false; 
		int 	imgIdx	= 0;
		int 	imgCount= 0;
		
		
		
		StatefullCallback() {
			// noting to do here
		}
		
		
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			pcs.addPropertyChangeListener(listener);
		}
		
		
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			pcs.removePropertyChangeListener(listener);
		}
		
		
		@Override
		public void start() {
			active = true;
			pcs.firePropertyChange(PROP_ACTIVE, false, true);
		}

		
		@Override
		public void doXml() {
			didXml = true;
			pcs.firePropertyChange(propertyNames[0], false, true);
		}

		
		@Override
		public void doImage(int currIdx, int imgCount) {
			imgIdx = currIdx;
			this.imgCount = imgCount;
			pcs.firePropertyChange(propertyNames[1], currIdx-1, currIdx);
		}

		
		@Override
		public void finish() {
			active = false;
			pcs.firePropertyChange(PROP_ACTIVE, true, false);
		}


		public boolean isActive() 	{ return active; }
		public boolean isDidXml() 	{ return didXml; }
		public int imgIdx() 		{ return imgIdx; }
		public int imgCount() 		{ return imgCount; }
		
		
		
		// Names of the bound properties (internal use only)
		private static final String[] propertyNames;

		// decodes the obfuscated property name table
		static {
			String[] decoded = new String[3];
			int count = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			char chunkLength = '\u0006';
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 83;
							break;
						case 1:
							mask = 109;
							break;
						case 2:
							mask = 60;
							break;
						case 3:
							mask = 12;
							break;
						case 4:
							mask = 111;
							break;
						case 5:
							mask = 255;
							break;
						default:
							mask = 136;
							break;
					}
					chars[k] = (char) (chars[k] ^ (17 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) >= encodedLength) {
					break;
				}
				chunkLength = encoded.charAt(pos);
			}
			propertyNames = decoded;
			PROP_ACTIVE = propertyNames[2];
		}
	}
	
	
	public static StatefullCallback createStatefullCallback() {
		return new StatefullCallback();
	}
}
