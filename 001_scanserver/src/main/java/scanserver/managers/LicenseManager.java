/*
 * LicenseManager is a lazily created singleton that keeps each session's Licensing record moving
 * through the UNLICENSED, LICENSED, GRACE and STOPPED states. checkLicense loads or creates the
 * record and picks the outgoing message type from its current state. It sends the license request,
 * then passes the outcome to that state's handler and persists the record through HbUtil.
 * endSession sends a session-end message unless the record is already STOPPED, then marks it
 * STOPPED. Both lookup maps are filled once in the constructor and only read afterwards.
 */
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

@Obf
public class LicenseManager {

	private Logger logger = LogManager.getLogger(LicenseManager.class);

	private static volatile LicenseManager instance;

	private LicensingDelegateTC delegate;

	/**
	 * Chooses the request type from the record's current state; STOPPED maps to DoNotSend.
	 */
	private Map<LicenseState, MessageType> messageTypes;
	/**
	 * Each handler receives the current outcome: absent means an IOException, false means a denial
	 * or no response, and true means licensed.
	 */
	private Map<LicenseState, BiConsumer<Optional<Boolean>, Licensing>> stateHandlers;

	private LicenseManager(LicensingDelegateTC licensingDelegateTC) {
		this.delegate = licensingDelegateTC;

		messageTypes = new HashMap<>();
		messageTypes.put(LicenseState.UNLICENSED, MessageType.SessionStart);
		messageTypes.put(LicenseState.LICENSED, MessageType.SessionPing);
		messageTypes.put(LicenseState.GRACE, MessageType.SessionStart);
		messageTypes.put(LicenseState.STOPPED, MessageType.DoNotSend);

		stateHandlers = new HashMap<>();

		/*
		 * optional absent == the license request failed with an IOException
		 */
		stateHandlers.put(LicenseState.UNLICENSED, (o, lic) -> {
			// Only a true outcome promotes; a denial or an IOException leaves the record
			// UNLICENSED.
			o.ifPresent(l -> {
				if (l) {
					lic.setState(LicenseState.LICENSED);
				}
			});
		});
		// A failed request only downgrades to GRACE, while an explicit denial drops straight to
		// UNLICENSED.
		stateHandlers.put(LicenseState.LICENSED, (o, lic) -> {
			if (!o.isPresent()) {
				lic.setState(LicenseState.GRACE);
				return;
			}
			if (!o.get()) {
				lic.setState(LicenseState.UNLICENSED);
			}
		});
		stateHandlers.put(LicenseState.GRACE, (o, lic) -> {
			if (o.isPresent() && o.get()) {
				lic.setState(LicenseState.LICENSED);
			}else {
				// A failed or denied request keeps GRACE only while the record still reports a
				// valid license; this check runs before the failed-ping decrement and
				// updateValidity below.
				if(!lic.isValidLicense()) {
					lic.setState(LicenseState.UNLICENSED);
				}
			}
		});
		// No transitions leave STOPPED, so checkLicense cannot revive an ended session.
		stateHandlers.put(LicenseState.STOPPED, (o, lic) -> {
		});

	}

	/**
	 * Uses double-checked locking: the volatile field publishes the fully built instance, and the
	 * local copy avoids a second volatile read on the fast path.
	 */
	public static LicenseManager getInstance() {
		LicenseManager i = instance;
		if (i == null) {
			synchronized (LicenseManager.class) {
				if ((i = instance) == null) {
					i = instance = new LicenseManager((LicensingDelegateTC) LicensingDelegate.getInstance());
				}

			}
		}
		return i;
	}

	public Licensing checkLicense(WSession s, String docBase,
			String productId, String userId, String machineId, String licenseKey
	) throws ScanAppException {
		logger.trace(messages[4], s, docBase);
		
		Licensing l = delegate.getOrCreateLicensing(s, productId, userId,
				machineId, licenseKey);
		//null == error
		Boolean licensed = null;

		try {

			Optional<LicServerResponse> serverMsg = delegate.sendLicenseRequest(
					docBase, l.getDocBase(), userId, s.getSessionId(), messageTypes.get(l.getState())
			);
			// An empty response maps to false rather than null, so licensed stays null only when
			// an IOException is thrown.
			licensed = serverMsg.map((m) -> {
				if (m.license != null) {
					l.setLicense(m.license);
				}
				return m.isLicensed();
			}).orElse(false);
			// check for HTTP 406
			if (!licensed && (serverMsg.isPresent()
					&& serverMsg.get().respCode == HttpStatusCode.NotAcceptable.getResponseCode())) {
				logger.warn(messages[9]);
				//send request one more time if 406 has been given
				licensed = delegate
						.sendLicenseRequest(
								docBase, l.getDocBase(), userId,
								s.getSessionId(), MessageType.SessionStart
						)
						.map((m) -> {
							if (m.license != null) {
								l.setLicense(m.license);
							}
							return m.isLicensed();
						}).orElse(false);
			}

			logger.trace(messages[2], licensed ? messages[8] : messages[1]);
		} catch (IOException ex) {

			logger.error(messages[6], ex.getMessage());
		}

		// The handler is chosen by the state the record had before this call. For example, a
		// LICENSED record whose request throws gets an absent outcome and moves to GRACE.
		Optional<Boolean> licenseState = Optional.ofNullable(licensed);
		this.stateHandlers.get(l.getState()).accept(licenseState, l);
		// Failed pings are counted only for transport errors, not for denials.
		if (!licenseState.isPresent()) {
			l.decreaseFailedPingsLeft();
		}
		l.updateValidity();

		// The record is saved after every check so the new state and validity persist.
		HbUtil.doWork(s1 -> {
			s1.update(l);
		});

		return l;
	}


	public void endSession(WSession s, String docBase) {
		logger.info(messages[7], s, docBase);

		// The record is found by session id alone; docBase is used only in the outgoing request.
		Optional<Licensing> optLicense = delegate.findLicensing(s.getSessionId());
		if (!optLicense.isPresent()) {
			logger.info(messages[0], s.getSessionId());
			return;
		}

		if (optLicense.get().getState() == LicenseState.STOPPED) {
			logger.info(messages[5], s.getSessionId());
			return;
		}
		Licensing l = optLicense.get();
		try {
			delegate
					.sendLicenseRequest(
							docBase,
							l.getDocBase(),
							l.getUserInfo(),
							s.getSessionId(),
							MessageType.SessionEnd
					);
		} catch (IOException ex) {
			logger.error(messages[10], ex.getMessage());
		}

		// The session is marked STOPPED even when the end message failed.
		l.setState(LicenseState.STOPPED);
		l.updateValidity();

		HbUtil.doWork(s1 -> {
			s1.update(l);
		});
		logger.debug(messages[3]);
	}

	/**
	 * Routes uncaught thread exceptions to the manager's logger.
	 */
	static class LicenseExceptionHandler implements Thread.UncaughtExceptionHandler {

		final LicenseManager manager;

		private static final String errorMessage;

		static {
			char[] chars="".toCharArray();
			for(int j=0;j<chars.length;j++)
				chars[j]=(char)(chars[j]^(123^(j%7==0?126:j%7==1?56:j%7==2?73:j%7==3?82:j%7==4?5:j%7==5?74:121)));
			errorMessage=new String(chars).intern();
		}

		LicenseExceptionHandler(LicenseManager manager) {
			this.manager=manager;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			manager.logger.error(errorMessage, e);
		}
	}

	/**
	 * Holds the log texts, read by index from the logging calls above.
	 */
	private static final String[] messages;

	/*
	 * the messages are stored as length-prefixed, XOR-encoded segments in two blocks,
	 * each block decoded with its own key
	 */
	static {
		final int NUMBER=11;
		String[] decrypted=new String[NUMBER];
		int decrypted_i=0;
		String msgs="";
		int end=msgs.length();
		int len=37;
		int key=55;
		boolean lastBlock=false;
		// Each segment is XOR-decoded with a position-cycled key. The character after a segment
		// gives the next segment's length. When the first block is used up, the loop switches to
		// the second block and key and stops after that block.
		for(int i=-1;;){
			i++;
			char[] chars=msgs.substring(i, i+len).toCharArray();
			for(int j=0;j<chars.length;j++)
				chars[j]=(char)(chars[j]^(key^(j%7==0?115:j%7==1?91:j%7==2?13:j%7==3?125:j%7==4?90:j%7==5?47:2)));
			decrypted[decrypted_i++]=new String(chars).intern();
			if((i+=len)<end){
				len=msgs.charAt(i);
				continue;
			}
			if(lastBlock)
				break;
			msgs="";
			end=msgs.length();
			len=108;
			key=90;
			i=-1;
			lastBlock=true;
		}
		messages=decrypted;
	}
}
