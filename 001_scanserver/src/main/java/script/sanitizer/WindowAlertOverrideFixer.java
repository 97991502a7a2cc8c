/*
 * Rewrites JavaScript source so that the body of one top-level named function runs inside a
 * runtime check. fix parses the inherited source and walks the Rhino tree with this object as
 * visitor, which records the matching function in the alert field. It then splices fragments from
 * the literals table and JAVA_ENGINE_PREDICATE_NAME around the function's original body and
 * parameter text. isPreviouslySanitized recognises an existing wrapper, an if-statement passing
 * the inherited runtime check whose else-branch is a single call, and source in that shape comes
 * back unchanged.
 */
package script.sanitizer;

import java.util.List;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.PropertyGet;

public class WindowAlertOverrideFixer
    extends ScriptIssueFixer
    implements NodeVisitor
{

    public WindowAlertOverrideFixer(String s)
    {
        super(s);
    }

    public String fix()
    {
        // The visitor only records a match, so alert stays null when none exists. Returning false
        // from visit skips only that node's children, so a later matching top-level function
        // replaces an earlier one.
        parse().visit(this);
        if(alert == null || isPreviouslySanitized(alert))
            return source;
        List list = alert.getParams();
        Block block = (Block)alert.getBody();
        // These are absolute offsets into source, and the span [i, j) includes the braces. For
        // example, a body at offset 20 with length 15 gives i = 20 and j = 35.
        int i = block.getAbsolutePosition();
        int j = i + block.getLength();
        StringBuilder stringbuilder = new StringBuilder(source.substring(0, i));
        stringbuilder.append(literals[3]);
        stringbuilder.append(JAVA_ENGINE_PREDICATE_NAME);
        stringbuilder.append(literals[2]);
        // The body text is copied verbatim between the predicate fragments, so the function's
        // original code is kept inside the new check.
        stringbuilder.append(source.substring(i, j));
        stringbuilder.append(literals[1]);
        if(list.isEmpty())
        {
            stringbuilder.append(literals[4]);
        } else
        {
            // Copying from the first parameter's start to the last parameter's end keeps the
            // separators, so "a, b" is reproduced exactly as written. With no parameters, only the
            // closing fragment is appended.
            int k = ((AstNode)list.get(0)).getAbsolutePosition();
            AstNode astnode = (AstNode)list.get(list.size() - 1);
            int l = astnode.getAbsolutePosition() + astnode.getLength();
            stringbuilder.append(source.substring(k, l));
            stringbuilder.append(literals[4]);
        }
        stringbuilder.append(literals[6]);
        // Everything after the body, including the rest of the program, follows unchanged.
        stringbuilder.append(source.substring(j));
        return stringbuilder.toString();
    }

    /**
     * Returns true only for one shape. After skipping leading type-128 children, the body's first
     * statement must be an if-statement accepted by isHtmlClientRuntimeCheck. Its else-part must
     * be a block holding one expression statement that calls a two-name property get whose names
     * equal literals[5] and literals[0]. Any other shape returns false, so fix wraps the function.
     */
    private boolean isPreviouslySanitized(FunctionNode functionnode)
    {
        AstNode astnode = functionnode.getBody();
        if(astnode == null || astnode.getType() != 129)
            return false;
        Node node = ((Block)astnode).getFirstChild();
        if(node == null)
            return false;
        for(; node.getType() == 128; node = node.getNext());
        if(node.getType() != 112)
            return false;
        IfStatement ifstatement = (IfStatement)node;
        if(!isHtmlClientRuntimeCheck(ifstatement))
            return false;
        Node node1 = ifstatement.getElsePart();
        if(node1.getType() != 129)
            return false;
        // A block whose first and last children differ holds more than one statement and is
        // rejected.
        if(node1.getFirstChild() != node1.getLastChild())
            return false;
        if(node1.getFirstChild().getType() != 133)
            return false;
        ExpressionStatement expressionstatement = (ExpressionStatement)node1.getFirstChild();
        if(expressionstatement.getExpression().getType() != 38)
            return false;
        AstNode astnode1 = ((FunctionCall)expressionstatement.getExpression()).getTarget();
        if(astnode1.getType() != 33)
            return false;
        PropertyGet propertyget = (PropertyGet)astnode1;
        if(propertyget.getLeft().getType() != 39)
            return false;
        if(propertyget.getRight().getType() != 39)
        {
            return false;
        } else
        {
            Name name = (Name)propertyget.getLeft();
            Name name1 = (Name)propertyget.getRight();
            return literals[5].equals(name.getIdentifier()) && literals[0].equals(name1.getIdentifier());
        }
    }

    /**
     * Matches only type-109 function nodes that have no enclosing function, a name equal to
     * literals[0] and a block body. Every other node returns true, so traversal continues into its
     * children.
     */
    public boolean visit(AstNode astnode)
    {
        if(astnode.getType() != 109)
            return true;
        FunctionNode functionnode = (FunctionNode)astnode;
        if(functionnode.getEnclosingFunction() != null)
            return true;
        Name name = functionnode.getFunctionName();
        if(name == null)
            return true;
        if(!name.getIdentifier().equals(literals[0]))
            return true;
        if(functionnode.getBody().getType() != 129)
        {
            return true;
        } else
        {
            alert = functionnode;
            return false;
        }
    }

    /**
     * Set by visit and read by fix; null means there is no function to wrap.
     */
    private FunctionNode alert;
    private static final String literals[];

    // Decodes the string table: the first part with key 230, the second with key 239
    static 
    {
        String as[] = new String[7];
        int i = 0;
        String s = "";
        int j = s.length();
        char c = '\005';
        int k = -1;
label0:
        while(true)
        {
            int key = 230;
            k++;
            String s1 = s.substring(k, k + c);
            int l = -1;
            while(true)
            {
                String s2 = xorDecode(key, toCharBuffer(s1));
                switch(l)
                {
                case 0: // '\0'
                    as[i++] = s2;
                    if((k += c) < j)
                    {
                        c = s.charAt(k);
                        break;
                    }
                    break label0;

                default:
                    as[i++] = s2;
                    if((k += c) < j)
                    {
                        c = s.charAt(k);
                        continue label0;
                    }
                    s = "";
                    j = s.length();
                    c = '\006';
                    k = -1;
                    break;
                }
                key = 239;
                k++;
                s1 = s.substring(k, k + c);
                l = 0;
            }
        }
        // The table's seven entries are filled in order, and the indexes used in fix,
        // isPreviouslySanitized and visit rely on that order.
        literals = as;
    }

    /**
     * Arrays shorter than two characters get an extra XOR with 0xd3 before xorDecode; longer
     * arrays pass through as they are.
     */
    private static char[] toCharBuffer(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0xd3;
        return ac;
    }

    // XORs each character with the key and a mask that cycles every 7 positions
    private static String xorDecode(int key, char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int mask;
            switch(i % 7)
            {
            case 0:
                mask = 206;
                break;

            case 1:
                mask = 65;
                break;

            case 2:
                mask = 125;
                break;

            case 3:
                mask = 155;
                break;

            case 4:
                mask = 175;
                break;

            case 5:
                mask = 181;
                break;

            default:
                mask = 211;
                break;
            }
            // Each character is XORed with key ^ mask. For example, index 8 gives 8 % 7 = 1, so
            // with key 230 the value applied is 230 ^ 65.
            ac[i] = (char)(ac[i] ^ (key ^ mask));
        }
        return new String(ac).intern();
    }
}
