package persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

import scanserver.itw.model.BPage;
import scanserver.itw.model.WRendBlob;

/**
 * Turns the web-client blobs that a Hibernate session loaded into plain objects that stay
 * readable once the session is closed.
 */
public final class HbModelUtil {

	/**
	 * How much of a blob is loaded: the blob alone, the blob without its pages, or the blob with its
	 * pages and their OCR data.
	 */
	public enum DTOOp {
		NONE, NOBPAGES, FULL
	}

	private HbModelUtil() {}

	private static Object unproxy(Object entity) {
		if (entity instanceof HibernateProxy) {
			return ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation();
		}
		return entity;
	}

	public static WRendBlob toDTO(WRendBlob blob, DTOOp op) {
		if (blob == null) {
			return null;
		}
		WRendBlob dto = (WRendBlob) unproxy(blob);
		if (op == DTOOp.FULL) {
			Hibernate.initialize(dto.getPages());
			for (BPage page : dto.getPages()) {
				if (page != null) {
					Hibernate.initialize(page.getOcrData());
				}
			}
		}
		return dto;
	}

	public static <K> Map<K, WRendBlob> toDTO(Map<K, WRendBlob> blobs, DTOOp op) {
		Map<K, WRendBlob> dtos = new LinkedHashMap<>();
		blobs.forEach((key, blob) -> dtos.put(key, toDTO(blob, op)));
		return dtos;
	}

	/**
	 * The blob with its pages, and each parent blob up to the top one with its pages.
	 */
	public static WRendBlob toDTOWRendBlobPagesAndAllParents(WRendBlob blob) {
		WRendBlob dto = toDTO(blob, DTOOp.NOBPAGES);
		for (WRendBlob current = dto; current != null; current = current.getParent()) {
			Hibernate.initialize(current.getPages());
		}
		return dto;
	}

	public static BPage toDTOWRendBlobPagesAndAllParents(BPage page) {
		BPage dto = (BPage) unproxy(page);
		toDTOWRendBlobPagesAndAllParents(dto.getRendBlob());
		return dto;
	}
}
