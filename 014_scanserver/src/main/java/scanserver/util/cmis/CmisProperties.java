package scanserver.util.cmis;

import java.util.List;

import org.oasis.cmis.ws10.CmisPropertiesType;
import org.oasis.cmis.ws10.CmisProperty;
import org.oasis.cmis.ws10.CmisPropertyId;
import org.oasis.cmis.ws10.CmisPropertyString;

/**
 * The properties of a CMIS object, as sent to or read from a repository, with the
 * standard ones (name, object ID, base type ID) at hand.
 */
public class CmisProperties {

	private final CmisPropertiesType properties = new CmisPropertiesType();

	public CmisProperties(List<CmisProperty> props) {
		properties.getProperty().addAll(props);
	}

	public CmisPropertiesType getProperties() {
		return properties;
	}

	/** Sets the object type of the object to create (property cmis:objectTypeId), replacing any value. */
	public void setObjectTypeId(String typeId) {
		properties.getProperty().removeIf(p -> "cmis:objectTypeId".equals(p.getPropertyDefinitionId()));
		CmisPropertyId prop = new CmisPropertyId();
		prop.setPropertyDefinitionId("cmis:objectTypeId");
		prop.getValue().add(typeId);
		properties.getProperty().add(prop);
	}

	public String getName() {
		return getSingleValue("cmis:name");
	}

	public String getObjectId() {
		return getSingleValue("cmis:objectId");
	}

	public String getBaseTypeId() {
		return getSingleValue("cmis:baseTypeId");
	}

	private String getSingleValue(String propId) {
		for (CmisProperty prop : properties.getProperty()) {
			if (!propId.equals(prop.getPropertyDefinitionId()))
				continue;
			List<String> values = null;
			if (prop instanceof CmisPropertyId)
				values = ((CmisPropertyId) prop).getValue();
			else if (prop instanceof CmisPropertyString)
				values = ((CmisPropertyString) prop).getValue();
			return values == null || values.isEmpty() ? null : values.get(0);
		}
		return null;
	}
}
