/*
 * Describes an object that takes PDF operators with their operands and keeps them as a deque of
 * path operations. PdfOperation pairs one operator with its operands and prints itself in PDF
 * content syntax.
 */
package daltetec.pdf;

import java.io.IOException;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;

import daltetec.pdf.pdfbox.PdfBoxUtils;

public interface PdfPath {	
	void processOperation(Operator operator, List<COSBase> operands);	
	Deque<PdfOperation> getPathOperations();
	
	public static class PdfOperation {
		public Operator operator; 
		public List<COSBase> operands;
		
		public PdfOperation(Operator operator, List<COSBase> operands) {
			this.operator = operator;
			this.operands = operands;
		}		
		public PdfOperation(Operator operator, COSBase... operands) {
			this.operator = operator;
			// When no operands are given, operands stays null rather than an empty list.
			if (operands != null && operands.length > 0) this.operands = Arrays.asList(operands);
		}
		
		@Override
		public String toString() {
			try {
				return PdfBoxUtils.dumpOperation(operator, operands);
			} catch (IOException e) {
				Logger.getLogger(PdfPath.class.getName()).log(Level.SEVERE, null, e);
			}
			return "<err>";
		}		
	}


}
