/*
 * Interprets the value an indexing script returned as navigation instructions for a node. The
 * value may be a NativeObject naming a field under the MoveToField key. It may also be a wrapped
 * ScriptResultConsts constant asking to move to the next field or the next node. toString turns
 * these cases into messages, and toMap separately copies a JavaScript object or array into an
 * ordered Java map.
 */
package scanclient.script;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.ScriptResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;

import scanclient.model.index.Field;
import scanclient.tc.model.objectimpl.TCField;

public class IndexingScriptResult extends ScriptResult {

	/**
	 * Index 0 prefixes the name of the field to focus, index 1 reports a move to the next node,
	 * and index 2 is used when no field to focus is found.
	 */
	private static final String messages[];

	static {
		// decode the length-prefixed, XOR-masked messages
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\u0011';
		int index = -1;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 123;
						break;
					case 1:
						key = 102;
						break;
					case 2:
						key = 143;
						break;
					case 3:
						key = 244;
						break;
					case 4:
						key = 231;
						break;
					case 5:
						key = 76;
						break;
					default:
						key = 98;
						break;
				}
				chars[i] = (char) (chars[i] ^ (157 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((index += segmentLength) < packedLength) {
				segmentLength = packed.charAt(index);
			} else {
				break;
			}
		}
		messages = decoded;
	}
	
	private INode node;
	/**
	 * Public and overwritten in place with its unwrapped value the first time isMoveToNextField or
	 * isMoveToNextNode sees a NativeJavaObject.
	 */
	public Object returnValue;
	
	public IndexingScriptResult(INode node, Object rv) {
		this.node = node;
		this.returnValue = rv;
	}
	
	/**
	 * Any other input, including null, gives an empty map. The LinkedHashMap keeps the id order
	 * Rhino returns.
	 */
	public static Map<String, Object> toMap(Object nativeObject) {
		
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		
		if(nativeObject instanceof NativeObject) {
			
			NativeObject obj = (NativeObject) nativeObject;
			// getAllIds also returns non-enumerable ids, unlike the getIds used for arrays.
			for(Object key : obj.getAllIds()) {
				map.put(key.toString(), obj.get(key));
			}
			
		} else if(nativeObject instanceof NativeArray) {
			
			NativeArray array = (NativeArray) nativeObject;
			// For the array ['a','b'] the ids are 0 and 1, giving the map keys "0" and "1".
			for(Object key : array.getIds()) {
				map.put(key.toString(), array.get(key));
			}
			
		}
		
		return map;
	}
	
	/**
	 * Returns null unless returnValue is a NativeObject whose MoveToField entry names a field that
	 * exists on the node. For example, MoveToField set to "amount" on a node having that field
	 * yields its wrapped Field.
	 */
	public Field getNextFieldToFocus() {
		if(! (returnValue instanceof NativeObject) )
			return null;
		
		NativeObject nobj = (NativeObject) returnValue;
		
		/* check if the MoveToField key exists in the result map */
		if(!nobj.containsKey( ScriptResultConsts.MoveToField.name() ))
			return null;
		
		String fieldName = nobj.get( ScriptResultConsts.MoveToField.name() ).toString();
		IField fieldToFocus = node.getField(fieldName);
		
		if(fieldToFocus != null)
			return ((TCField) fieldToFocus).getWrappedObject();
		
		return null;
	}
	
	public boolean isMoveToNextField() {
		
		if(returnValue == null)
			return false;
		
		// The unwrapped value is written back to returnValue, so later checks and toString compare
		// the plain Java value.
		if(returnValue instanceof NativeJavaObject)
			returnValue = ((NativeJavaObject) returnValue).unwrap();
		
		// Compares with equals, so a plain string spelling the constant's name does not match the
		// enum constant.
		return returnValue.equals( ScriptResultConsts.MoveToNextField );
		
	}
	
	public boolean isMoveToNextNode() {
		
		if(returnValue == null)
			return false;
		
		if(returnValue instanceof NativeJavaObject)
			returnValue = ((NativeJavaObject) returnValue).unwrap();
		
		return returnValue.equals( ScriptResultConsts.MoveToNextNode );
		
	}

	/**
	 * enumValue must not be null here, and unlike the instance checks, the unwrapped value is not
	 * stored anywhere.
	 */
	public static boolean isEnum(Object enumValue, ScriptResultConsts checkFor) {
		
		if(enumValue instanceof NativeJavaObject)
			enumValue = ((NativeJavaObject) enumValue).unwrap();
		
		return enumValue.equals(checkFor);
	}
	
	@Override
	public String toString() {
		
		// Order matters: isMoveToNextField runs first and unwraps returnValue, so the later
		// instanceof Boolean check sees the plain value.
		if(isMoveToNextField()) {
			
			Field fieldToFocus = getNextFieldToFocus();
			
			return (fieldToFocus != null)?	messages[0]+fieldToFocus.getName() : messages[2];
			
		} else if(isMoveToNextNode()) {
			
			return messages[1];
			
		} else if(returnValue instanceof Boolean) {
			
			return ((Boolean) returnValue).toString();
			
		} else {
			// Maps, null and any other values fall back to ScriptResult's own string form.
			return super.toString();
		}
		
	}

}
