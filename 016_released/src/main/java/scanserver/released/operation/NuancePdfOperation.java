/*
 * Turns a set of image files into one PDF through the Nuance OCR library, run as a dispatcher
 * operation that needs a Nuance license permit. Conf carries the output file, compression, PDF/A
 * flag and OCR language/engine choices into createPdfNuance. A progress callback stamps
 * lastProgress under this object's lock, and softTimeoutOccured reads it under the same lock.
 * Nuance failures become OperationExceptions whose flag tells the worker whether to terminate.
 */
package scanserver.released.operation;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.licensing.LicenseAttribute;
import daltetec.model.release.ImageOutputUtils;
import daltetec.model.release.ImageOutputUtilsPdf;
import daltetec.nuancelib.NuanceException;
import daltetec.nuancelib.ReturnStatus;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;

public class NuancePdfOperation extends Operation<File[], File, NuancePdfOperation.Conf> {

	private static Logger logger = LogManager.getLogger(NuancePdfOperation.class);

	static public final String OP_ID = "NuancePdfOperation"; 

	static public class Conf {
		
		public File outputFile;
		public ImageOutputUtils.PageInfoEx[] pageInfos;
		public ImageOutputUtils.TifCompression bwCompr;
		public ImageOutputUtils.TifCompression clrCompr;
		public boolean pdfa;
		public boolean langAutoDetect;
		public int[] csdkIds;
		public boolean useAccurateEngine;
		
		/**
		 * Defaults are no auto-detection, no language ids and the non-accurate engine; a non-null
		 * nuanceConfig overrides all three.
		 */
		public Conf(File outputFile, ImageOutputUtils.PageInfoEx[] pageInfos,
				ImageOutputUtils.TifCompression bwCompr, ImageOutputUtils.TifCompression clrCompr,
				boolean pdfa, 
				NuanceOcrConfig nuanceConfig ) {
						
			this.outputFile = outputFile;
			this.pageInfos = pageInfos;
			this.bwCompr = bwCompr;
			this.clrCompr = clrCompr;
			this.pdfa = pdfa;
			this.langAutoDetect = false;
			this.csdkIds = null;
			this.useAccurateEngine = false;
			
			if( nuanceConfig != null ) {
				
				this.langAutoDetect = nuanceConfig.getMode() == NuanceOcrConfig.NuanceOcrLangMode.SINGLE_LANG_AUTO;
				this.csdkIds = nuanceConfig.getLanguageCsdkIds();
				this.useAccurateEngine = nuanceConfig.getEngine() == NuanceOcrConfig.NuanceOcrEngine.ACCURATE;
				
			}
			
			// Keeps csdkIds non-null even when nuanceConfig is null or returns no ids, so the
			// converter always gets at least the single id 0.
			if( csdkIds == null ) {
				
				csdkIds = new int[]{0};
			}
			
		}
	
		
	}
	
	
	/**
	 * Time in epoch milliseconds of the last progress report, guarded by this instance's monitor.
	 */
	private long lastProgress;	
	
	public NuancePdfOperation( File[] input, Conf configuration, int hardTimeout, int softTimeout, String codeBase ) {
		super( OP_ID, input, configuration );
		
		// Until the first progress report, elapsed time in softTimeoutOccured is measured from the
		// epoch.
		lastProgress = 0;
		
		setHardTimeoutMs(hardTimeout);
		setSoftTimeoutMs(softTimeout);
		setCodeBase(codeBase);
		setRequiredResource(LicenseAttribute.NUANCE_MAX_USERS.getId());
		// The permit is renewed every 5000 ms, half its 10000 ms expiry, so it should not lapse
		// between renewals.
		setPermitExpTimeoutMs(10000);
		setPermitRenewalIntervalMs(5000);
		
	}
	
	public File createPdfNuance() { 
		
		try { 
			
			File[] inputFiles = getInput();
			Conf conf = getConfiguration();

			// callback for feedback of progress 
			ImageOutputUtilsPdf.ProgressCallback progCb = new ImageOutputUtilsPdf.ProgressCallback() {
				
				@Override
				public void doFile( int idx, int total, File file ) { 
					// Locks the outer instance, the same monitor softTimeoutOccured uses, so the
					// write and the read of lastProgress do not interleave.
					synchronized( NuancePdfOperation.this ) {
						
						lastProgress = System.currentTimeMillis(); 
						
					}
				}
			};
			
			// run nuance PDF operation
			ImageOutputUtilsPdf.imagesToPdfNuance(
					inputFiles, 
					conf.outputFile, 
					conf.pageInfos, 
					conf.bwCompr, 
					conf.clrCompr, 
					conf.langAutoDetect, 
					conf.csdkIds, 
					conf.pdfa, 
					conf.useAccurateEngine, 
					progCb );
			
			
			
			// as a result of the operation, the specified output file has been created			
			return conf.outputFile;
			
		} catch (NuanceException nex) {
			
			// handle nuance exceptions
			ReturnStatus rs = nex.getReturnStatus();
			
			// Only a recognize error with the API_GPFAULT_ERR code sets the terminate flag to
			// true; every other Nuance error passes false and keeps the worker.
			if( rs.getReturnCode() == ReturnStatus.ReturnCode.RC_IMG_RECOGNIZE_ERROR 
					&& rs.getRecApiErrCode().equals("API_GPFAULT_ERR") ) {
				
				logger.warn("Severe nuance error occured, worker process must terminate: {}", nex.toString() );
				throw new OperationException("Nuance Error", nex, true);
				
			}
			else {
				logger.warn("Nuance error occured, worker process will continue: {}", nex.toString() );
				throw new OperationException(nex.getMessage(), nex, false);
			}
			
			
		}
	}

	
	/**
	 * Returns true while still inside the soft timeout; with a soft timeout of 60000 ms and last
	 * progress 70000 ms ago, it returns false.
	 */
	@Override
	public boolean softTimeoutOccured() {

		synchronized( this ) {

			long et = System.currentTimeMillis() - lastProgress;
			
			logger.debug("Soft timeout for operation {} with {} ms elapsed since last progress report", getId(), et );
			
			if( et > getSoftTimeoutMs() ) {
				logger.warn("elapsed time {} ms since last progress report larger than soft timeout {}, worker process must terminate.",
						et, getSoftTimeoutMs() );
				return false;
			}
			else {

				// soft timeout not yet reached 
				return true;
				
			}
			
		}
	}

}
