package scanserver.managers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;
import scanclient.ittc.licclient.LicenseClient.LicServerResponse;

import scanserver.HttpStatusCode;
import scanserver.ScanAppException;
import scanserver.delegates.LicensingDelegate;
import scanserver.delegates.LicensingDelegateTC;
import scanserver.ittc.licserver.HttpPayload.MessageType;
import scanserver.itw.model.Licensing;
import scanserver.itw.model.Licensing.LicenseState;
import scanserver.itw.model.WSession;

/**
 * This class is used for communicating with license server.
 * It registered new license in the database and is used for transmitting
 * the remote addresses and processing responses.
 */
@Obf
public class LicenseManager3 {
	Logger logger = LogManager.getLogger(LicenseManager3.class);
	
	//#SING:BEGIN
	/** Singleton instance */
	private static volatile LicenseManager3 instance;
	//#SING:END
	
	/** Delegate for database */
	private LicensingDelegateTC delegate;
	/** Mapping of license states to remote message types */
	private Map<LicenseState, MessageType> messageTypes;
	/** Mapping of license state to actions concerning this state.
	 *  The actions are parametrized by boolean indicating if REST request was successful (empty if no reply)
	 *  and persisted licensing to evaluate
	 */
	private Map<LicenseState, BiConsumer<Optional<Boolean>, Licensing>> stateActions;
	/** Messages, decoded on class load */
	private static final String[] messages;

	static {
		String[] decoded = new String[11];
		int count = 0;
		String[] encoded = {"", ""};
		int[] firstLengths = {'V', 'l'};
		int[] baseKeys = {75, 10};
		for (int pass = 0; pass < encoded.length; pass++) {
			String data = encoded[pass];
			int chunkLength = firstLengths[pass];
			int position = 0;
			while (true) {
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 7) {
						case 0:
							key = 51;
							break;
						case 1:
							key = 4;
							break;
						case 2:
							key = 81;
							break;
						case 3:
							key = 71;
							break;
						case 4:
							key = 121;
							break;
						case 5:
							key = 83;
							break;
						default:
							key = 79;
							break;
					}
					chars[i] = (char) (chars[i] ^ (baseKeys[pass] ^ key));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= data.length()) {
					break;
				}
				// each following chunk is prefixed by its length
				chunkLength = data.charAt(position);
				position++;
			}
		}
		messages = decoded;
	}
	
	/**
	 * Constructor
	 * @param delegate
	 */
	private LicenseManager3(LicensingDelegateTC delegate) {
		this.delegate = delegate;
		this.messageTypes = new HashMap<>();
		messageTypes.put(LicenseState.UNLICENSED, MessageType.SessionStart);
		messageTypes.put(LicenseState.LICENSED, MessageType.SessionPing);
		messageTypes.put(LicenseState.GRACE, MessageType.SessionStart);
		messageTypes.put(LicenseState.STOPPED, MessageType.DoNotSend);
		
		this.stateActions = new HashMap<>();
		stateActions.put(LicenseState.UNLICENSED, (success, lic) -> {
			success.ifPresent(s -> { if (s) lic.setState(LicenseState.LICENSED); });
		});
		stateActions.put(LicenseState.LICENSED, (success, lic) -> {
			if (success.isPresent()) {
				if (!success.get()) {
					lic.setState(LicenseState.UNLICENSED);
				}
			} else {
				lic.setState(LicenseState.GRACE);
			}
		});
		stateActions.put(LicenseState.GRACE, (success, lic) -> {
			if (success.isPresent() && success.get()) {
				lic.setState(LicenseState.LICENSED);
			} else {
				if (!lic.isValidLicense()) {
					lic.setState(LicenseState.UNLICENSED);
				}
			}
		});
		stateActions.put(LicenseState.STOPPED, (success, lic) -> {
			// nothing to do here
		});
	}
	
	//#SING:BEGIN
	/** 
	 * Public accessor to the singleton object.
	 * Double checking and synchronization on object's class is used to make thread-safe run.
	 */
	public static LicenseManager3 getInstance() {
		LicenseManager3 result = instance;
		if (result == null) {
			synchronized(LicenseManager3.class) {
				result = instance;
				if (result == null) { 
					result = new LicenseManager3((LicensingDelegateTC)LicensingDelegate.getInstance());
					instance = result;
				}
			}
		}
		return result;
	}
	//#SING:END
	
	/**
	 * Send license REST request for a session.
	 * @param session			session to check
	 * @param remoteAddress		address of the license server
	 * @param dbname			name of current database
	 * @param ip        		logged in user, no domain  
	 * @param progName			name of application requesting license check
	 * @param progVer			version of application requesting license check
	 * @return updated instance of licensing for given session
	 * @throws ScanAppException
	 */
	public Licensing checkLicense(WSession session, String remoteAddress, String dbname, String ip, String progName, String progVer) throws ScanAppException {
		logger.trace(messages[4], session, remoteAddress);
		Licensing licensing = delegate.getOrCreateLicensing(session, dbname, ip, progName, progVer);
		Boolean licensed = null;
		
		try {
			Optional<LicServerResponse> response = delegate.sendLicenseRequest(remoteAddress, licensing.getDocBase(), ip, session.getSessionId(), messageTypes.get(licensing.getState()));
			licensed = response.map(r -> {
				if (r.license != null) {
					licensing.setLicense(r.license);
				}
				return r.isLicensed();
			}).orElse(false);
			
			if (!licensed && response.isPresent() && response.get().respCode == HttpStatusCode.NotAcceptable.getResponseCode()) {
				// -> response code 406, ask again
				logger.warn(messages[9]);
				response = delegate.sendLicenseRequest(remoteAddress, licensing.getDocBase(), ip, session.getSessionId(), MessageType.SessionStart);
				licensed = response.map(r -> {
					if (r.license != null) {
						licensing.setLicense(r.license);
					}
					return r.isLicensed();
				}).orElse(false);
			}
			logger.trace(messages[1], licensed ? messages[7] : messages[8]);
		} catch (IOException e) {
			logger.error(messages[3], e.getMessage());
		}
		
		Optional<Boolean> success = Optional.ofNullable(licensed);
		stateActions.get(licensing.getState()).accept(success, licensing);
		if (!success.isPresent()) {
			licensing.decreaseFailedPingsLeft();
		}
		licensing.updateValidity();
		
		HbUtil.doWork(session2 -> {
			session2.update(licensing);
		});
		
		return licensing;
	}
	
	/**
	 * Send Session Stop REST request to license server.
	 * @param session
	 * @param remoteAddress
	 */
	public void stopSession(WSession session, String remoteAddress) {
		logger.info(messages[5], session, remoteAddress);
		Optional<Licensing> option = delegate.findLicensing(session.getSessionId());
		if (!option.isPresent()) {
			logger.info(messages[10], session.getSessionId());
		} else if (option.get().getState() == LicenseState.STOPPED) {
			logger.info(messages[2], session.getSessionId());
		} else {
			Licensing licensing = option.get();
			try {
				delegate.sendLicenseRequest(remoteAddress, licensing.getDocBase(), licensing.getUserInfo(), session.getSessionId(), MessageType.SessionEnd);
			} catch (IOException e) {
				logger.error(messages[0], e.getMessage());
			}
			/*
			 * Set the state to stopped even if there is no response
			 */
			licensing.setState(LicenseState.STOPPED);
			licensing.updateValidity();
			HbUtil.doWork(session2 -> {
				session2.update(licensing);
			});
			logger.debug(messages[6]);
		}
	}
}
