/*
 * Rewrites macros of the form {Name}, where Name comes from a fixed list, into ${Var} references
 * for the client's dynamic field evaluator. convertDynaField finds each brace group, checks it
 * against the list, and gets the replacement variable from varToVar. isDynaField and
 * containsDynamicField test a string against the same list; the latter uses a regex built once in
 * the static block.
 */
package scanclient.interop.cyvaren;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanclient.model.index.DynaFieldEvaluator;

/**
 * Rewrites Cyvaren default-value macros such as {Batch ID} into the client's ${...} variables.
 */
public class CyvarenDefaultValuesMapper {

	/**
	 * Cyvaren variable names, matched with exact case by the lookups and the pattern.
	 */
	private static String[] names = new String [] {
			"Batch Class Name",
			"Batch Creation Date",
			"Batch Creation Time",
			"Batch Creator's Station ID",
			"Batch Description",
			"Batch ID",
			"Batch Name",
			"Current Date",
			"Current Time",
			"Document Class Name",
			"Document Count",
			"Document Form Name",
			"Document GUID",
			"Document ID",
			"First Page Endorsing String",
			"First Page Image Address",
			"First Page Original File Name",
			"First Page Roll Number",
			"Operator Description",
			"Operator Name",
			"Operator User ID",
			"Remote Validation User ID",
			"Repository Document ID",
			"Scan Operator's Station ID",
			"Sequence Number",
			"Site ID",
			"Station ID",
			"User Name",
			"UTC Offset",
			"Validation Operator's Station ID"
	};

	/**
	 * One alternation of all names; the names are inserted without quoting, so they are read as
	 * regex syntax.
	 */
	static Pattern pattern;

	static {
		String str = "";
		for (String s: names) {
			str += "(" + s + ")|";
		}
		// Drops the trailing '|' left by the loop.
		str = str.substring(0, str.length() - 1);
		pattern = Pattern.compile("\\{\\s*(" + str + ")\\s*\\}");
	}
	
	/**
	 * The first chain compares without regard to case and the second compares exactly. A name with
	 * no branch, such as "Site ID", is returned unchanged.
	 */
	static String varToVar(String input) {
		String tmp = input;
		
		// check them first
		if (tmp.equalsIgnoreCase("Batch Class Name")) {
			tmp = "JobName";
		}
		
		// check restricted values
		if (tmp.equalsIgnoreCase("Operator Name")) {
			tmp = "OperatorFullname";
		} else if (tmp.equalsIgnoreCase("Batch Creator's Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("Operator User ID")) {
			tmp = "OperatorUsername";
		} else if (tmp.equalsIgnoreCase("Scan Operator's Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("Sequence Number")) {
			tmp = "counter";
		} else if (tmp.equalsIgnoreCase("Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("Batch Creator's Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("Scan Operator's Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("Validation Operator's Station ID")) {
			tmp = "OSComputerName";
		} else if (tmp.equalsIgnoreCase("User Name")) {
			tmp = "OperatorUsername";
		} else if (tmp.equalsIgnoreCase("Sequence Number")) {
			tmp = "counter";
		} else if (tmp.equalsIgnoreCase("First Page Endorsing String")){
			tmp = "empty";
		} else if (tmp.equalsIgnoreCase("First Page Image Address")){
			tmp = "empty";
		} else if (tmp.equalsIgnoreCase("First Page Roll Number")){
			tmp = "empty";
		} else if (tmp.equalsIgnoreCase("Current Date")){
			tmp = DynaFieldEvaluator.VAR.CurrentDate.name();	
		} else if (tmp.equalsIgnoreCase("Current Time")){
			tmp = DynaFieldEvaluator.VAR.CurrentTime.name();
		}
		
		if (tmp.equals("Batch Creation Date")) {
			tmp = DynaFieldEvaluator.VAR.BatchCreationDate.name();
		} else if (tmp.equals("Batch Creation Time")) {
			tmp = DynaFieldEvaluator.VAR.BatchCreationTime.name();
		} else if (tmp.equals("Batch Description")) {
			tmp = DynaFieldEvaluator.VAR.BatchDescription.name();
		} else if (tmp.equals("Batch ID")) {
			tmp = DynaFieldEvaluator.VAR.BatchID.name();
		} else if (tmp.equals("Batch Name")) {
			tmp = DynaFieldEvaluator.VAR.BatchName.name();
		} else if (tmp.equals("Document Class Name")) {
			tmp = DynaFieldEvaluator.VAR.DocumentClassName.name();
		} else if (tmp.equals("Document Count")) {
			tmp = DynaFieldEvaluator.VAR.DocumentCount.name();
		} else if (tmp.equals("Document Form Name")) {
			tmp = DynaFieldEvaluator.VAR.DocumentFormName.name();
		} else if (tmp.equals("Document GUID")) {
			tmp = DynaFieldEvaluator.VAR.GUID.name();
		} else if (tmp.equals("Document ID")) {
			tmp = DynaFieldEvaluator.VAR.DocumentID.name();
		} else if (tmp.equals("UTC Offset")) {
			tmp = DynaFieldEvaluator.VAR.UTCOffset.name();
		}
		
		
		return tmp;
	}
	
	/**
	 * Strips one pair of braces only when the input is longer than two characters, then requires
	 * an exact, case-sensitive match. Unlike the pattern, spaces inside the braces are not
	 * trimmed.
	 */
	public static boolean isDynaField(String input) {
		if (input.length() > 2 && input.charAt(0) == '{' && input.charAt(input.length() - 1) == '}')
			input = input.substring(1, input.length() -1);
		
		for (String s : names) {
			if (s.equals(input))
				return true;
		}
		return false;
	}

	private static boolean isCyvarenField(String input) {
		for (String s : names) {
			if (s.equals(input))
				return true;
		}
		return false;
	}
	
	/**
	 * The lazy group takes each brace pair separately. An unknown group is not replaced, so its
	 * text is copied later unchanged: "{Batch ID}_{x}" becomes "${BatchID}_{x}".
	 */
	public static String convertDynaField(String input) {
		Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(input);

		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String fieldName = m.group(1);
			if (isCyvarenField(fieldName)) {
				// The backslash before $ makes appendReplacement emit a literal dollar sign
				// instead of reading it as a group reference.
				m.appendReplacement(sb, String.format("\\${%s}", varToVar(fieldName)));
			}
		}
		m.appendTail(sb);

		return sb.toString();
	}	
	
	/**
	 * matches() needs the whole input to be one macro: "{ Batch ID }" is true, "x{Batch ID}" is
	 * false.
	 */
	public static boolean containsDynamicField(String input) {
		return pattern.matcher(input).matches();
	}
	
}
