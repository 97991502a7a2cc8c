/*
 * Rewrites a JavaScript source so that each statement consisting of a call to one named global
 * function gets a prefix spliced in before it, built from a format string and the predicate name
 * from ScriptIssueFixer. fix() parses the source with Rhino and lets visit collect matching
 * statements from the whole tree. It then copies the source forward by offset, inserting the
 * prefix at each statement and leaving alone any statement already inside an if that calls that
 * predicate. fixImportPackagesUsingAST does the wrapping on tree nodes instead of on text. The
 * string table in the static block is filled once at class load and read by both paths.
 */
package script.sanitizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.EmptyStatement;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.StringLiteral;

public class ImportPackageFixer extends ScriptIssueFixer implements NodeVisitor {

	public ImportPackageFixer(String source) {
		super(source);
	}

	/**
	 * Filled by visit during one parse walk and reset at the start of each fix() call, so a
	 * repeated call on the same instance does not carry over statements from an earlier walk.
	 */
	private ArrayList<ExpressionStatement> importPackageStatements;

	@Override
	public String fix() {
		this.importPackageStatements = new ArrayList<>();
		// The walk must finish before splicing, because splicing needs the complete list sorted by
		// offset.
		parse().visit(this);
		String output = fixImportPackagesUsingDirectSourceManipulation();
		return output;
	}

	private String fixImportPackagesUsingDirectSourceManipulation() {
		StringBuilder builder = new StringBuilder();

		// Sorting by absolute offset makes the copy run strictly forward through source. Unsorted,
		// the append of source from lastProcessedIndex to absPos could get a start after its end
		// and throw IndexOutOfBoundsException. Offsets are non-negative ints, so the subtraction
		// cannot overflow.
		Collections.sort(importPackageStatements, new Comparator<ExpressionStatement>() {

			@Override
			public int compare(ExpressionStatement o1, ExpressionStatement o2) {
				return o1.getAbsolutePosition() - o2.getAbsolutePosition();
			}
		});

		// Offset in source up to which text has already been copied into builder.
		int lastProcessedIndex = 0;

		String ifStatementPrefix = String.format(decodedStrings[2], JAVA_ENGINE_PREDICATE_NAME);

		String ifStatementSuffix = "";

		int totalTagSize = ifStatementPrefix.length() + ifStatementSuffix.length();

		// Example: with one matching statement at offset 10 of length 20, the loop copies
		// source[0,10), the prefix and source[10,30), then sets lastProcessedIndex to 30. The tail
		// from 30 onward is appended after the loop.
		for (ExpressionStatement issue : importPackageStatements) {
			if (isPreviouslySanitized(issue))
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

	/**
	 * Treats a statement as already guarded when its parent, or the parent of its enclosing block,
	 * is an if whose condition calls the predicate name checked in ScriptIssueFixer. Such
	 * statements get no second prefix.
	 */
	private boolean isPreviouslySanitized(ExpressionStatement issue) {
		AstNode parent = issue.getParent();
		if (parent == null)
			return false;

		// A braced if puts the statement inside a block node, so the node one level above the
		// block is checked as well.
		if (parent.getType() == Token.BLOCK)
			parent = parent.getParent();

		if (parent.getType() != Token.IF)
			return false;

		return isHtmlClientRuntimeCheck((IfStatement) parent);
	}

	@Override
	public boolean visit(AstNode node) {
		// Only expression statements whose expression is a call by bare name, such as name(args),
		// are collected; calls through a property like a.b(args) fail the NAME check. Returning
		// true in every case keeps the walk descending, so calls nested in functions and blocks
		// are found too.
		if ((node.getType() != Token.EXPR_RESULT) && (node.getType() != Token.EXPR_VOID))
			return true;

		ExpressionStatement exprResult = (ExpressionStatement) node;
		if (exprResult.getExpression().getType() != Token.CALL)
			return true;

		FunctionCall functionCall = (FunctionCall) exprResult.getExpression();
		if (functionCall.getTarget().getType() != Token.NAME)
			return true;

		Name functionName = (Name) functionCall.getTarget();
		if (functionName.getIdentifier().equals(decodedStrings[0]))
			importPackageStatements.add(exprResult);
		return true;
	}

	/**
	 * Each statement is first replaced in its parent by an EmptyStatement placeholder. That
	 * placeholder is then replaced by a new if node whose body holds the statement.
	 */
	public void fixImportPackagesUsingAST(ArrayList<ExpressionStatement> issues, AstRoot astRoot) {
		for (AstNode issueAstNode : issues) {
			AstNode parent = issueAstNode.getParent();
			EmptyStatement emptyStatement = new EmptyStatement();
			parent.replaceChild(issueAstNode, emptyStatement);
			parent.replaceChild(emptyStatement, createIfStatementNode(issueAstNode));
		}
	}

	/**
	 * Builds an if whose condition compares a name to a double-quoted string literal with ==, both
	 * taken from the string table. The given node becomes the then-body, and a null node yields an
	 * empty body.
	 */
	private IfStatement createIfStatementNode(AstNode aIfStatement) {
		Name lhNode = new Name();
		lhNode.setIdentifier(decodedStrings[3]);

		StringLiteral stringLiteral = new StringLiteral();
		stringLiteral.setValue(decodedStrings[1]);
		stringLiteral.setQuoteCharacter('\"');

		InfixExpression infixExpErr = new InfixExpression();
		infixExpErr.setOperator(Token.EQ);
		infixExpErr.setLeftAndRight(lhNode, stringLiteral);

		Scope thenScope = new Scope();
		if (aIfStatement != null)
			thenScope.addChild(aIfStatement);
		else
			thenScope.addChild(new EmptyStatement());

		IfStatement ifStatement = new IfStatement();
		ifStatement.setCondition(infixExpErr);

		ifStatement.setThenPart(thenScope);
		return ifStatement;
	}

	private static final String[] decodedStrings = new String[4];
	static {
		// Decodes the obfuscated string table: length-prefixed segments of two encoded strings
		int decryptedStrings = 0;

		String str = "";
		int length = str.length();
		int step = 13;
		int rnd = -1;
		int key = 89;

		while (true) {
			rnd++;
			decodedStrings[decryptedStrings++] = decodeString12(key, toXoredChars3(str.substring(rnd, rnd + step)));
			rnd += step;
			if (rnd < length) {
				step = str.charAt(rnd);
				continue;
			}
			if (key == 223)
				break;

			str = "";
			length = str.length();
			step = 10;
			rnd = -1;
			key = 223;
		}
	}

	/**
	 * A string of exactly one character has that character XORed with 0x44; longer strings pass
	 * through unchanged.
	 */
	private static char[] toXoredChars3(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0x44;
		return chars;
	}

	/**
	 * Each char is XORed with k XORed with one of seven constants chosen by the index modulo 7, so
	 * the pattern repeats every seven characters; for k = 89 the first char uses 89 ^ 15 = 86. The
	 * result is interned.
	 */
	private static String decodeString12(int k, char[] ai) {
		for (int i = 0; i < ai.length; i++) {
			int j = k;
			switch (i % 7) {
			case 0:
				j ^= 15;
				break;

			case 1:
				j ^= 151;
				break;

			case 2:
				j ^= 183;
				break;

			case 3:
				j ^= 3;
				break;

			case 4:
				j ^= 42;
				break;

			case 5:
				j ^= 81;
				break;

			default:
				j ^= 68;
				break;
			}
			ai[i] = (char) (ai[i] ^ j);
		}
		return new String(ai).intern();
	}
}
