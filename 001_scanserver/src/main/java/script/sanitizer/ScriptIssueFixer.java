/*
 * Base for the source rewriters in this package. It holds the script text, parses it with Rhino's
 * Parser into an AstRoot and recognises an if whose condition is a call to
 * JAVA_ENGINE_PREDICATE_NAME. Subclasses implement fix() to return a rewritten copy of source,
 * using node offsets from the parsed tree to splice that text.
 */
package script.sanitizer;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.Name;

public abstract class ScriptIssueFixer {

	protected String source;

	public ScriptIssueFixer(String source) {
		this.source = source;
	}

	public abstract String fix();

	/**
	 * Error recovery lets parsing continue past syntax errors, so a partly broken script still
	 * yields a tree. Comment and JsDoc recording keep those nodes in the tree.
	 */
	protected AstRoot parse() {
		CompilerEnvirons compilerEnvirons = new CompilerEnvirons();
		compilerEnvirons.setGeneratingSource(true);
		compilerEnvirons.setRecoverFromErrors(true);
		compilerEnvirons.setGenerateDebugInfo(true);
		compilerEnvirons.setRecordingComments(true);
		compilerEnvirons.setRecordingLocalJsDocComments(true);
		Parser parser = new Parser(compilerEnvirons);
		AstRoot astRoot = parser.parse(source, null, 0);
		return astRoot;
	}

	/**
	 * Matches only a condition that is itself a direct call by bare name, such as name(). A
	 * negated call, a call through a property or a compound condition returns false.
	 */
	protected boolean isHtmlClientRuntimeCheck(IfStatement ifStatement) {
		AstNode astNode = ifStatement.getCondition();
		if (astNode.getType() != Token.CALL)
			return false;

		FunctionCall fnCall = (FunctionCall) astNode;
		if (fnCall.getTarget().getType() != Token.NAME)
			return false;

		Name functionName = (Name) fnCall.getTarget();
		if (!JAVA_ENGINE_PREDICATE_NAME.equals(functionName.getIdentifier()))
			return false;

		return true;
	}

	/**
	 * Computed once at class load. Subclasses use it both to build the inserted prefix and to
	 * recognise statements already guarded by it.
	 */
	protected static String JAVA_ENGINE_PREDICATE_NAME = decodeString(247, toXoredChars2(""));

	private static char[] toXoredChars2(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0xf3;
		return chars;
	}

	/**
	 * XORs each char with k XORed with a constant chosen by the index modulo 7, then interns the
	 * result.
	 */
	private static String decodeString(int k, char[] ai) {
		for (int i = 0; i < ai.length; i++) {
			int j = k;
			switch (i % 7) {
			case 0:
				j ^= 199;
				break;

			case 1:
				j ^= 231;
				break;

			case 2:
				j ^= 123;
				break;

			case 3:
				j ^= 123;
				break;

			case 4:
				j ^= 84;
				break;

			case 5:
				j ^= 1;
				break;

			default:
				j ^= 243;
				break;
			}
			ai[i] = (char) (ai[i] ^ j);
		}
		return new String(ai).intern();
	}
}
