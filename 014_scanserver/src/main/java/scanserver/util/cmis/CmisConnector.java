/*
 * Wraps three JAX-WS ports of a CMIS 1.0 web services binding: repository, navigation and object.
 * All three are built once in the constructor from the same base URL and credentials and then used
 * by every call. Repository calls list repositories and read type definitions, and the folder and
 * document type lists add all descendants of the base type, flattened. Navigation calls read a
 * folder tree or a folder's children page by page, and object calls create folders and documents
 * and return the new object id. Service errors reach the caller as CmisException; only
 * construction failures are wrapped in CmisConnectorException.
 */
package scanserver.util.cmis;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.MTOMFeature;

import org.oasis.cmis.ws10.CmisContentStreamType;
import org.oasis.cmis.ws10.CmisException;
import org.oasis.cmis.ws10.CmisExtensionType;
import org.oasis.cmis.ws10.CmisObjectInFolderContainerType;
import org.oasis.cmis.ws10.CmisObjectInFolderType;
import org.oasis.cmis.ws10.CmisPropertiesType;
import org.oasis.cmis.ws10.CmisRepositoryEntryType;
import org.oasis.cmis.ws10.CmisRepositoryInfoType;
import org.oasis.cmis.ws10.CmisTypeContainer;
import org.oasis.cmis.ws10.CmisTypeDefinitionType;
import org.oasis.cmis.ws10.EnumIncludeRelationships;
import org.oasis.cmis.ws10.NavigationService;
import org.oasis.cmis.ws10.NavigationServicePort;
import org.oasis.cmis.ws10.ObjectService;
import org.oasis.cmis.ws10.ObjectServicePort;
import org.oasis.cmis.ws10.RepositoryService;
import org.oasis.cmis.ws10.RepositoryServicePort;

/**
 * A connection to a CMIS 1.0 repository through its web services binding. The service URL
 * is the base under which the services stand, e.g. http://host:8080/cmis/services: each
 * service's WSDL is read from &lt;url&gt;/&lt;ServiceName&gt;?wsdl. Requests are MTOM encoded; user and
 * password go as HTTP basic authentication.
 */
public class CmisConnector {

	/**
	 * Thrown only by the constructor, when a service URL is malformed or a WSDL cannot be read or
	 * turned into a port; the cause keeps the underlying error.
	 */
	public static class CmisConnectorException extends Exception {
		private static final long serialVersionUID = 1L;

		public CmisConnectorException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Each port has its own request context, which is why the constructor sets the credentials on
	 * every one of them.
	 */
	private final RepositoryServicePort repositoryService;
	private final NavigationServicePort navigationService;
	private final ObjectServicePort objectService;

	public CmisConnector(String url, String user, String password) throws CmisConnectorException {
		try {
			String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
			// Creating each service reads its WSDL here, so an unreachable server fails in the
			// constructor rather than on the first call.
			repositoryService = new RepositoryService(new URL(base + "/RepositoryService?wsdl")).getRepositoryServicePort(new MTOMFeature());
			navigationService = new NavigationService(new URL(base + "/NavigationService?wsdl")).getNavigationServicePort(new MTOMFeature());
			objectService = new ObjectService(new URL(base + "/ObjectService?wsdl")).getObjectServicePort(new MTOMFeature());
		} catch (MalformedURLException | WebServiceException ex) {
			throw new CmisConnectorException("Cannot connect to CMIS services at " + url, ex);
		}
		for (Object port : new Object[] { repositoryService, navigationService, objectService }) {
			Map<String, Object> ctx = ((BindingProvider) port).getRequestContext();
			// With a null or empty user no credentials are set and requests go unauthenticated;
			// with a user, the password is put as given, even when null.
			if (user != null && !user.isEmpty()) {
				ctx.put(BindingProvider.USERNAME_PROPERTY, user);
				ctx.put(BindingProvider.PASSWORD_PROPERTY, password);
			}
		}
	}

	public List<CmisRepositoryEntryType> getRepositories() throws CmisException {
		return repositoryService.getRepositories(null);
	}

	public CmisRepositoryInfoType getRepositoryInfo(String repoId) throws CmisException {
		return repositoryService.getRepositoryInfo(repoId, null);
	}

	public CmisTypeDefinitionType getTypeDefinition(String repoId, String typeId) throws CmisException {
		return repositoryService.getTypeDefinition(repoId, typeId, null);
	}

	/** The folder type and all its sub-types. */
	public List<CmisTypeDefinitionType> getFolderTypes(String repoId) throws CmisException {
		return getTypeAndDescendants(repoId, "cmis:folder");
	}

	/** The document type and all its sub-types. */
	public List<CmisTypeDefinitionType> getDocumentTypes(String repoId) throws CmisException {
		return getTypeAndDescendants(repoId, "cmis:document");
	}

	private List<CmisTypeDefinitionType> getTypeAndDescendants(String repoId, String baseTypeId) throws CmisException {
		List<CmisTypeDefinitionType> types = new ArrayList<CmisTypeDefinitionType>();
		types.add(getTypeDefinition(repoId, baseTypeId));
		// The base type is fetched on its own because getTypeDescendants returns only the types
		// below it, so the list starts with the base type; depth -1 asks for all levels, without
		// property definitions.
		addTypes(types, repositoryService.getTypeDescendants(repoId, baseTypeId, BigInteger.valueOf(-1), false, null));
		return types;
	}

	/**
	 * Pre-order walk, so each type comes before its children: a base with children A (which has
	 * child B) and C gives base, A, B, C.
	 */
	private static void addTypes(List<CmisTypeDefinitionType> types, List<CmisTypeContainer> containers) {
		for (CmisTypeContainer c : containers) {
			types.add(c.getType());
			addTypes(types, c.getChildren());
		}
	}

	/** The folders under folderId down to any depth, with their allowable actions when asked. */
	public List<CmisObjectInFolderContainerType> getFolderTree(String repoId, String folderId,
			boolean includeAllowableActions) throws CmisException {
		// Depth -1 returns all levels below folderId, without relationships or path segments.
		return navigationService.getFolderTree(repoId, folderId, BigInteger.valueOf(-1), null,
				includeAllowableActions, EnumIncludeRelationships.NONE, null, false, null);
	}

	/** All direct children of the folder. */
	public List<CmisObjectInFolderType> getFolderChildren(String repoId, String folderId) throws CmisException {
		List<CmisObjectInFolderType> children = new ArrayList<CmisObjectInFolderType>();
		boolean more = true;
		while (more) {
			// Each page skips the children already gathered and leaves the page size to the
			// repository; 250 children in pages of 100 take skip counts 0, 100 and 200.
			var list = navigationService.getChildren(repoId, folderId, null, null, false,
					EnumIncludeRelationships.NONE, null, false, null, BigInteger.valueOf(children.size()), null);
			children.addAll(list.getObjects());
			// Stops when the repository reports no more items. It also stops when a page comes
			// back empty although more are reported, since the same skip count would otherwise be
			// requested forever.
			more = Boolean.TRUE.equals(list.isHasMoreItems()) && !list.getObjects().isEmpty();
		}
		return children;
	}

	/** Creates a folder and returns its object ID. */
	public String createFolder(String repoId, CmisPropertiesType props, String parentFolderId) throws CmisException {
		// The service fills the holder with the new object's id; policies and access control
		// entries are passed as null.
		Holder<String> objectId = new Holder<String>();
		objectService.createFolder(repoId, props, parentFolderId, null, null, null,
				new Holder<CmisExtensionType>(), objectId);
		return objectId.value;
	}

	/** Creates a document in the repository's default versioning state and returns its object ID. */
	public String createDocument(String repoId, CmisPropertiesType props, CmisContentStreamType stream,
			String parentFolderId) throws CmisException {
		Holder<String> objectId = new Holder<String>();
		// Same holder pattern as createFolder; the null versioning state leaves the choice to the
		// repository.
		objectService.createDocument(repoId, props, parentFolderId, stream, null, null,
				null, null, new Holder<CmisExtensionType>(), objectId);
		return objectId.value;
	}
}
