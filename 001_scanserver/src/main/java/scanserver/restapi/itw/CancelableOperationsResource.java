/*
 * Tracks cancelable operations by key in a shared map and exposes REST endpoints that cancel them
 * or report their progress. Operations enter the map through addCancelableOperation, which also
 * registers cancel and completion callbacks that take the entry out again. The cancel and progress
 * handlers look the key up under the map's lock and act on the operation after releasing it.
 * In-process operations are canceled directly and are the only ones that report progress; other
 * kinds are passed to GraphicsProcessor for cancellation. The constructor stores itself in a
 * static field so other code can reach it through getInstance.
 */
package scanserver.restapi.itw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.ItwRestCallContext;
import scanserver.dispatcher.OperationResult;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.op.CancelableInProcOperationResult;
import scanserver.model.ScanServerException;

@Path("cancelop")
public class CancelableOperationsResource {
	private static final Logger logger;
	private static CancelableOperationsResource instance;
	/**
	 * Keyed by operation key; puts, gets and removes all synchronize on the map itself.
	 */
	private final Map<String, OperationResult> operations = new HashMap<>();
	private static final String[] STRINGS;

	// Decodes the encoded string table (two length-prefixed blocks), then initializes the statics.
	static {
		String[] strings = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '-';
		int pos = -1;
		int key = 92;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			decode(chars, key);
			strings[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = 'Z';
			pos = -1;
			key = 15;
			secondBlock = true;
		}
		STRINGS = strings;
		logger = LogManager.getLogger(CancelableOperationsResource.class);
		instance = null;
	}

	/**
	 * Each char is XORed with key ^ mask, where mask cycles through seven constants by index
	 * modulo 7, so applying it twice restores the input.
	 */
	private static void decode(char[] chars, int key) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 65;
				break;
			case 1:
				mask = 112;
				break;
			case 2:
				mask = 52;
				break;
			case 3:
				mask = 9;
				break;
			case 4:
				mask = 106;
				break;
			case 5:
				mask = 114;
				break;
			default:
				mask = 101;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
	}

	/**
	 * Each new instance replaces the static one, so getInstance returns the most recently
	 * constructed resource.
	 */
	public CancelableOperationsResource() {
		instance = this;
	}

	/**
	 * Throws IllegalStateException until the constructor has run at least once, since the static
	 * block sets the instance to null.
	 */
	public static CancelableOperationsResource getInstance() {
		if (instance == null)
			throw new IllegalStateException(STRINGS[0]);
		return instance;
	}

	@Path("{operationKey}")
	@GET
	public void cancelOperationGet(ItwRestCallContext ctx)
			throws ScanServerException {
		String operationKey = ctx.getParameter(STRINGS[1]);
		cancelOperation(operationKey);
	}

	@Path("{operationKey}")
	@POST
	public void cancelOperationPost(ItwRestCallContext ctx)
			throws ScanServerException {
		// POST delegates to the GET handler, so both verbs cancel the same way.
		cancelOperationGet(ctx);
	}

	@Path("progress/{operationKey}")
	@GET
	public void operationProgress(ItwRestCallContext ctx) {
		String operationKey = ctx.getParameter(STRINGS[2]);
		OperationResult operation;
		synchronized (operations) {
			operation = operations.get(operationKey);
		}
		// An unknown key or an operation of another kind leaves no return object, since only
		// CancelableInProcOperationResult carries progress.
		if (operation instanceof CancelableInProcOperationResult) {
			ctx.setReturnObject(((CancelableInProcOperationResult) operation).progress);
		}
	}

	@Path("progress")
	@POST
	public void operationsProgress(ItwRestCallContext ctx)
			throws ScanServerException {
		@SuppressWarnings("unchecked")
		List<String> operationKeys = ctx.readObjectInRequest(List.class);
		// Accumulates the mean over all requested keys, with unknown or other-kind operations
		// counting as zero; for example progress 0.5, 1.0 and one unknown key gives 1.5 / 3 = 0.5.
		// An empty list gives 0f / 0, which is NaN.
		float progress = 0;
		for (String operationKey : operationKeys) {
			OperationResult operation;
			synchronized (operations) {
				operation = operations.get(operationKey);
			}
			if (operation instanceof CancelableInProcOperationResult) {
				progress += ((CancelableInProcOperationResult) operation).progress;
			}
		}
		progress = progress / operationKeys.size();
		ctx.setReturnObject(progress);
	}

	/**
	 * A key that is absent, such as one already completed or canceled and removed, is silently
	 * ignored.
	 */
	public void cancelOperation(String operationKey) {
		OperationResult operation;
		synchronized (operations) {
			operation = operations.get(operationKey);
		}
		if (operation == null) {
			return;
		} else if (operation instanceof CancelableInProcOperationResult) {
			logger.debug(STRINGS[4], operationKey, operations.size());
			operation.cancel();
		} else {
			logger.debug(STRINGS[3], operationKey,
					operation.getOperation().getUuid(), operations.size());
			GraphicsProcessor.cancelOperation(operation);
		}
	}

	/**
	 * Registers the entry before attaching the callbacks, and either callback removes the key so
	 * finished or canceled operations do not linger. Registering the same key again replaces the
	 * earlier entry.
	 */
	public void addCancelableOperation(OperationResult operationResult,
			String opKey) {
		synchronized (operations) {
			operations.put(opKey, operationResult);
		}
		operationResult.onCancel(() -> {
			synchronized (operations) {
				operations.remove(opKey);
			}
		});
		operationResult.onCompletion(() -> {
			synchronized (operations) {
				operations.remove(opKey);
			}
		});
	}
}
