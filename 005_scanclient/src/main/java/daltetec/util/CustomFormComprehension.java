/*
 * Collects image source paths from a custom form definition. The input JSON is parsed lazily; its
 * "designerForm" entry holds a second JSON string, and that inner map is walked by depthFirst
 * while getImageFiles picks up each image component's properties.image.src.
 */
package daltetec.util;

import com.owlike.genson.Genson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CustomFormComprehension {

	private Map<String, Object> parsed;
	private String inp;

	public CustomFormComprehension(String inp) {
		this.inp = inp;
	}

	/**
	 * Caches the first successful parse; a null input gives an empty map, so no components and no
	 * images are found.
	 */
	private Map getParsed() {
		if (parsed == null)
			if (inp != null) {
				// The designer form is itself a JSON string nested in the input JSON
				Genson genson = new Genson();
				parsed = genson.deserialize( (String)
					(genson.deserialize( inp, Map.class ).get("designerForm")),
					Map.class);
			} else
				parsed = new HashMap<>();

		return parsed;
	}
	
	public ArrayList<String> getImageFiles() {
		Map parsed = getParsed();
		ArrayList<String> images = new ArrayList<>();

		//		recursively deal with image properties
		depthFirst(parsed, map -> {
			if ("image".equals(map.get("type"))) {
				Map properties = (Map) map.get("properties");
				if (properties != null) {
					Map image = (Map) properties.get("image");
					if (image != null) {
						String src = (String) image.get("src");
						if (src != null)
							images.add(src);
					}
				}
			}

			return true;
		});
		return images;
	}

	/**
	 * Visits nested components children-first, then the map itself; a false result from f stops
	 * the walk and is passed up. Entries without a "component" key are skipped.
	 */
	public boolean depthFirst(Map<String, Object> map, Predicate<Map<String, Object>> f) {
		//		recursively deal with components
		ArrayList<Map> components = (ArrayList<Map>) map.get("components");
		if (components != null) {
			for (Map component : components) {
				component = (Map) component.get("component");
				if (component != null) {
					if (!depthFirst(component, f))
						return false;
				}
			}
		}

		if (!f.test(map))
			return false;

		return true;
	}

}
