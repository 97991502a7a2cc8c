/*
 * Finds assignment statements whose left side is a property chain matching one of the given paths,
 * such as a.b.c = value. It wraps their source text between a prefix and a suffix from its string
 * table. The constructor splits each path into names once; fix() parses source, visit collects
 * matches from the whole tree, and the text pass copies source forward by offset. Statements
 * already under the predicate check from ScriptIssueFixer, or lying inside text already wrapped in
 * this pass, are skipped.
 */
package script.sanitizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.PropertyGet;

public class StandardMethodOverrideFixer extends ScriptIssueFixer implements NodeVisitor {
	private ArrayList<String> methods;
	/**
	 * Holds one list of names per entry in methods, in the same order. visit copies each list
	 * before matching, because isPropertyAccessChain removes names from the list it receives.
	 */
	private ArrayList<List<String>> searchMap;

	public StandardMethodOverrideFixer(String script, ArrayList<String> methods) {
		super(script);
		searchMap = new ArrayList<>();
		this.methods = methods;
		for (String method : methods) {
			// String.split takes a regular expression, so the separator from the table is read as
			// a pattern.
			String[] split = method.split(decodedStrings[1]);
			searchMap.add(Arrays.asList(split));
		}
	}

	@Override
	public String fix() {
		// Reset so each fix() call starts from an empty list.
		issues = new ArrayList<>();
		parse().visit(this);
		String output = fixImportPackagesUsingDirectSourceManipulation();
		return output;
	}

	private String fixImportPackagesUsingDirectSourceManipulation() {
		StringBuilder builder = new StringBuilder();

		// Sorting by start offset places an enclosing statement before any statement nested inside
		// it, which the overlap check in the loop relies on.
		Collections.sort(issues, new Comparator<ExpressionStatement>() {
			@Override
			public int compare(ExpressionStatement o1, ExpressionStatement o2) {
				return o1.getAbsolutePosition() - o2.getAbsolutePosition();
			}
		});

		int lastProcessedIndex = 0;

		String ifStatementPrefix = String.format(decodedStrings[2], JAVA_ENGINE_PREDICATE_NAME);
		String ifStatementSuffix = decodedStrings[0];

		int totalTagSize = ifStatementPrefix.length() + ifStatementSuffix.length();

		// Example: a match at offset 10 of length 20 copies source[0,10), the prefix,
		// source[10,30) and the suffix, then sets lastProcessedIndex to 30. A second match nested
		// at offset 15 has 15 < 30 and is skipped.
		for (ExpressionStatement issue : issues) {
			// one nested in a statement already wrapped runs only under that statement's check
			if (isPreviouslySanitized(issue) || issue.getAbsolutePosition() < lastProcessedIndex)
				continue;

			int absPos = issue.getAbsolutePosition();
			int length = issue.getLength();
			builder.append(source, lastProcessedIndex, absPos);
			builder.append(ifStatementPrefix);
			builder.append(source, absPos, absPos + length);
			builder.append(ifStatementSuffix);
			lastProcessedIndex = absPos + length;
		}
		builder.append(source.substring(lastProcessedIndex));

		return builder.toString();
	}

	private ArrayList<ExpressionStatement> issues = new ArrayList<>();
	private static final String[] decodedStrings = new String[3];
	static {
		// Decodes the obfuscated string table: length-prefixed segments of one encoded string
		int decryptedStrings = 0;

		String str = "";
		int length = str.length();
		int step = 5;
		int rnd = -1;

		while (true) {
			rnd++;
			String part = decodeString13(21, toXoredChars(str.substring(rnd, rnd + step)));
			decodedStrings[decryptedStrings++] = part;
			if ((rnd += step) >= length)
				break;
			step = str.charAt(rnd);
		}
	}

	private static char[] toXoredChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0xa9;
		return chars;
	}

	/**
	 * Uses the same per-character XOR scheme as the other decoders, with its own constants; for k
	 * = 21 the first char uses 21 ^ 168 = 189.
	 */
	private static String decodeString13(int k, char[] ai) {
		for (int i = 0; i < ai.length; i++) {
			int j = k;
			switch (i % 7) {
			case 0:
				j ^= 168;
				break;

			case 1:
				j ^= 221;
				break;

			case 2:
				j ^= 102;
				break;

			case 3:
				j ^= 210;
				break;

			case 4:
				j ^= 127;
				break;

			case 5:
				j ^= 80;
				break;

			default:
				j ^= 169;
				break;
			}
			ai[i] = (char) (ai[i] ^ j);
		}
		return new String(ai).intern();
	}

	/**
	 * Uses the same guard check as ImportPackageFixer: it looks through one block level to an
	 * enclosing if that calls the predicate.
	 */
	private boolean isPreviouslySanitized(ExpressionStatement issue) {
		AstNode parent = issue.getParent();
		if (parent == null)
			return false;

		if (parent.getType() == Token.BLOCK)
			parent = parent.getParent();

		if (parent.getType() != Token.IF)
			return false;

		return isHtmlClientRuntimeCheck((IfStatement) parent);
	}

	@Override
	public boolean visit(AstNode node) {
		// Only plain = assignments are considered, since compound forms such as += carry other
		// token types.
		if ((node.getType() != Token.EXPR_RESULT) && (node.getType() != Token.EXPR_VOID))
			return true;

		ExpressionStatement exprResult = (ExpressionStatement) node;
		if (exprResult.getExpression().getType() != Token.ASSIGN)
			return true;

		Assignment assignment = (Assignment) exprResult.getExpression();
		// A statement matching several chains is added once per chain. The later copies share its
		// offset and are skipped by the overlap check in the text pass.
		for (List<String> chain : searchMap) {
			ArrayList<String> propertyAccessList = new ArrayList<>(chain);
			if (isPropertyAccessChain(assignment.getLeft(), propertyAccessList))
				issues.add(exprResult);
		}
		return true;
	}

	/**
	 * Matches right to left: the rightmost property name must equal the list's last name, then
	 * that name is removed and the check recurses into the object on the left. Example with [a, b,
	 * c] against a.b.c: c matches and the list becomes [a, b], then b matches and a is the bare
	 * name, giving true.
	 */
	private boolean isPropertyAccessChain(AstNode node, ArrayList<String> list) {
		if (node.getType() != Token.GETPROP)
			return false;

		PropertyGet getPropNode = (PropertyGet) node;
		int size = list.size();
		if (getPropNode.getRight().getType() != Token.NAME)
			return false;
		if (!((Name) getPropNode.getRight()).getIdentifier().equals(list.get(size - 1)))
			return false;

		// Two names end the recursion, so a.b matches only when a is a plain identifier, not a
		// call or another property access.
		if (size == 2) {
			if (getPropNode.getLeft().getType() != Token.NAME)
				return false;
			if (((Name) getPropNode.getLeft()).getIdentifier().equals(list.get(0)))
				return true;
			else
				return false;
		}
		list.remove(size - 1);
		return isPropertyAccessChain(getPropNode.getLeft(), list);
	}
}
