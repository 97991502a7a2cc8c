package scanserver.released.rdpi;

import java.util.Map;

/**
 * Exposes parameters only through getters, as string values keyed by name.
 */
public interface ReleaseDestinationConfiguration {
	
	/** Get parameters. @return all parameters of this Release Destination */
	Map<String, String> getParameters();

	/** Get parameter of this Release Destination. @return the parameter value */
	String getParameter(String name);
}
