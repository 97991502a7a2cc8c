/*
 * Checks each web session's licence with a licence server and moves its Licensing record between
 * the UNLICENSED, LICENSED, GRACE and STOPPED states. checkLicense picks the message type for the
 * current state from messageTypes and sends it through the delegate. On a NotAcceptable reply it
 * retries with SessionStart. It then passes the verdict to that state's action in stateActions,
 * refreshes validity and saves the record. endSession sends SessionEnd once and marks the record
 * STOPPED. One lazily created instance holds the delegate and both maps.
 */
package scanserver.managers;

import static scanserver.ittc.licserver.HttpPayload.MessageType.DoNotSend;
import static scanserver.ittc.licserver.HttpPayload.MessageType.SessionEnd;
import static scanserver.ittc.licserver.HttpPayload.MessageType.SessionPing;
import static scanserver.ittc.licserver.HttpPayload.MessageType.SessionStart;
import static scanserver.itw.model.Licensing.LicenseState.GRACE;
import static scanserver.itw.model.Licensing.LicenseState.LICENSED;
import static scanserver.itw.model.Licensing.LicenseState.STOPPED;
import static scanserver.itw.model.Licensing.LicenseState.UNLICENSED;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;
import scanclient.ittc.licclient.LicenseClient;

import scanserver.HttpStatusCode;
import scanserver.ScanAppException;
import scanserver.delegates.LicensingDelegate;
import scanserver.delegates.LicensingDelegateTC;
import scanserver.ittc.licserver.HttpPayload.MessageType;
import scanserver.itw.model.Licensing;
import scanserver.itw.model.Licensing.LicenseState;
import scanserver.itw.model.WSession;

/**
 * Checks session licenses against the license server and moves each
 * {@link Licensing} through its states depending on the server's answer.
 */
@Obf

public class LicenseManager4 {
	private Logger log = LogManager.getLogger(LicenseManager4.class);
	private static volatile LicenseManager4 instance;

	private LicensingDelegateTC delegate;

	/**
	 * Chooses the request type from the record's current state; STOPPED maps to DoNotSend.
	 */
	private Map<LicenseState, MessageType> messageTypes;
	/**
	 * Transition for each state, given the server's verdict; an empty Optional means the request
	 * threw IOException.
	 */
	private Map<LicenseState, BiConsumer<Optional<Boolean>, Licensing>> stateActions;

	private static final String[] messages;

	static {
		// The two unpack calls fill the eleven slots in order; the second one starts at the count
		// returned by the first.
		String[] unpacked = new String[11];
		int count = unpack("", 13, 85, unpacked, 0);
		unpack("", 34, 67, unpacked, count);
		messages = unpacked;
	}

	/**
	 * Splits a packed literal into chunks; the first chunk has the given length,
	 * every further chunk is preceded by a char holding its length.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		// Example: with firstLength 3 and packed "abc" followed by a char of value 2 and then
		// "de", the chunks are "abc" and "de", and the method returns count + 2.
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The numeric value of this char is the next chunk's length, and the char itself is
			// skipped.
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 15;
				break;
			case 2:
				mask = 102;
				break;
			case 3:
				mask = 81;
				break;
			case 4:
				mask = 43;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 78;
				break;
			}
			// XOR with key ^ mask, where mask cycles with a period of 7 over the index; decoding
			// twice with the same key restores the input.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private LicenseManager4(LicensingDelegateTC delegate) {
		this.delegate = delegate;
		messageTypes = new HashMap<>();
		messageTypes.put(UNLICENSED, SessionStart);
		messageTypes.put(LICENSED, SessionPing);
		messageTypes.put(GRACE, SessionStart);
		messageTypes.put(STOPPED, DoNotSend);

		stateActions = new HashMap<>();
		// Only a positive answer leaves UNLICENSED; a false answer or a failed call keeps the
		// state.
		stateActions.put(UNLICENSED, (lsResp, licensing) -> lsResp.ifPresent(isLicensed -> {
			if (isLicensed) {
				licensing.setState(LICENSED);
			}
		}));

		// A failed call moves to GRACE, an explicit false to UNLICENSED, and true keeps LICENSED.
		stateActions.put(LICENSED, (lsResp, licensing) -> {
			if (!lsResp.isPresent()) {
				licensing.setState(GRACE);
				return;
			}
			if (!lsResp.get()) {
				licensing.setState(UNLICENSED);
			}
		});

		stateActions.put(GRACE, (lsResp, licensing) -> {
			if (lsResp.isPresent() && lsResp.get()) {
				licensing.setState(LICENSED);
				// Otherwise stay in grace as long as the stored license is still valid.
			} else if (!licensing.isValidLicense()) {
				licensing.setState(UNLICENSED);
			}
		});

		// A stopped record ignores every answer.
		stateActions.put(STOPPED, (lsResp, licensing) -> {
		});
	}

	public static LicenseManager4 getInstance() {
		LicenseManager4 temp = instance;
		if (temp == null) {
			synchronized (LicenseManager4.class) {
				if (instance == null) {
					// The cast throws ClassCastException unless the shared delegate is a
					// LicensingDelegateTC.
					instance = new LicenseManager4((LicensingDelegateTC) LicensingDelegate.getInstance());
				}
				temp = instance;
			}
		}
		return temp;
	}

	public Licensing checkLicense(WSession session, String serverURL, String docBase, String userInfo, String license,
			String guid) throws ScanAppException {
		log.trace(messages[7], session, serverURL);

		Licensing licensing = delegate.getOrCreateLicensing(session, docBase, userInfo, license, guid);
		// This stays null only when sendLicenseRequest throws IOException; an empty response
		// becomes false instead.
		Boolean isLicensedOverNetwork = null;
		try {
			Optional<LicenseClient.LicServerResponse> lsResp = delegate.sendLicenseRequest(serverURL,
					licensing.getDocBase(), userInfo, session.getSessionId(), messageTypes.get(licensing.getState()));
			// A license carried in the response replaces the stored one before the verdict is
			// taken.
			isLicensedOverNetwork = lsResp.map(r -> {
				if (r.license != null) {
					licensing.setLicense(r.license);
				}
				return r.isLicensed();
			}).orElse(false);

			// The server answered NotAcceptable, so the session is started again.
			if (!isLicensedOverNetwork && lsResp.isPresent()
					&& lsResp.get().respCode == HttpStatusCode.NotAcceptable.getResponseCode()) {
				log.warn(messages[8]);
				// The retry's verdict replaces the first one, and an empty retry response again
				// counts as false.
				isLicensedOverNetwork = delegate
						.sendLicenseRequest(serverURL, licensing.getDocBase(), userInfo, session.getSessionId(),
								SessionStart)
						.map(r -> {
							if (r.license != null) {
								licensing.setLicense(r.license);
							}
							return r.isLicensed();
						}).orElse(false);
			}
			log.trace(messages[0], isLicensedOverNetwork ? messages[1] : messages[2]);

		} catch (IOException e) {
			log.error(messages[6], e.getMessage());
		}

		// This is empty only after a network failure, so the state action can tell "no answer"
		// from "refused".
		Optional<Boolean> lsResp = Optional.ofNullable(isLicensedOverNetwork);
		stateActions.get(licensing.getState()).accept(lsResp, licensing);
		// We don't decrease the ping counter in case we've made a successful call.
		if (!lsResp.isPresent()) {
			// Only calls that got no answer use up one of the remaining failed pings.
			licensing.decreaseFailedPingsLeft();
		}
		// Validity is recomputed after the state action and the ping counter change, then the
		// record is saved through HbUtil.doWork.
		licensing.updateValidity();
		HbUtil.doWork(s -> { s.update(licensing); });
		return licensing;
	}

	public void endSession(WSession session, String serverURL) {
		log.info(messages[4], session, serverURL);
		Optional<Licensing> q = delegate.findLicensing(session.getSessionId());
		if (!q.isPresent()) {
			log.info(messages[10], session.getSessionId());
			return;
		}
		Licensing l = q.get();
		// An already stopped record sends no second SessionEnd and is not saved again.
		if (l.getState() == STOPPED) {
			log.info(messages[5], session.getSessionId());
			return;
		}

		Licensing licensing = q.get();
		try {
			// An IOException here is only logged; the record is still set to STOPPED and saved.
			delegate.sendLicenseRequest(serverURL, licensing.getDocBase(), licensing.getUserInfo(), session.getSessionId(),
					SessionEnd);
		} catch (IOException e) {
			log.error(messages[3], e.getMessage());
		}
		licensing.setState(STOPPED);
		licensing.updateValidity();
		HbUtil.doWork(s -> { s.update(licensing); });
		log.debug(messages[9]);
	}
}
