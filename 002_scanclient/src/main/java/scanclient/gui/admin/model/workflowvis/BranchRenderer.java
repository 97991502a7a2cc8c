/*
 * Draws a workflow branch step as a light-blue diamond, with its bold display name centred above
 * an actions panel, inside an mxGraph Swing component. The constructor, updateLayout and setStep
 * all rebuild the children through createUI. setStep sets the label text first, so each rebuild
 * lays out the current name. getPreferredSize sizes the component from that label, and paintShape
 * fills and outlines the diamond across the full bounds. A click anywhere on the component marks
 * it selected through the base class.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.workflow.StepImpl;

public class BranchRenderer extends BaseStepRenderer
{

 
		/**
		 * Diamond fill colour; lower-luma versions of it colour the name text and the outline.
		 */
		private static Color BG_COLOR = new Color( 165, 195, 240);

		public BranchRenderer(mxGraphComponent drawingArea)
		{
			super(drawingArea);
			createUI();
			setOpaque(false);                
		    // Clicks are caught on the whole rectangular component, not just inside the diamond.
		    this.addMouseListener(new MouseAdapter()
			{
			     public void mouseClicked(MouseEvent e)
			     {
			    	 BranchRenderer.this.setSelected();
			     }
			});
		}
		
		
		private JLabel lblName = new JLabel();
		private int labelsPaddingHeight = 3;

		@Override
		public void updateLayout()
		{
			createUI();
		}
		
		private void createUI()
		{
			// Clearing the children first lets createUI run many times without stacking
			// duplicates; lblName is reused, so its text survives each rebuild.
			this.removeAll();
			Font fnt = this.getFont();
			fnt = fnt.deriveFont(fnt.BOLD, fnt.getSize() + 2);
			lblName.setFont(fnt);
			lblName.setForeground(ColorUtils.setLuma(BG_COLOR, 80));
			lblName.setAlignmentX(0.5f);
			
			
			
			
			// The icon height sets the top spacing, which pushes the name down from the diamond's
			// narrow upper point.
			int h = whiteSecurityIcon.getIconHeight();
			
			this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			this.add(Box.createVerticalStrut(h));
	    	this.add(Box.createVerticalStrut(SwingUtils.adjustForScreenResolution(h)));

			this.add(lblName);
			this.add(Box.createVerticalStrut(SwingUtils.adjustForScreenResolution(labelsPaddingHeight)));

			this.add(super.createActionsPanel(null));
			this.add(Box.createVerticalGlue());
		}

		@Override
		protected Color getBaseColor()
		{
			return BG_COLOR;
		}
		
		
		
		
		@Override
		public Dimension getPreferredSize()
			{
			int h = whiteSecurityIcon.getIconHeight();
			Dimension http = lblName.getPreferredSize();

			// The label block is doubled because the widest rectangle that fits in a diamond is
			// half its width and height. Example: label 60x16, h 16, scaled padding 3 gives height
			// 2*(16+16+3)+16 = 86 and width 120.
			int translatedHeight = 2 * (http.height + h + SwingUtils.adjustForScreenResolution(labelsPaddingHeight)) + h;
			return new Dimension(http.width * 2, translatedHeight);
			}
		
	    @Override
	    public void paintShape(Graphics2D g, boolean isFormattedField)
	    {
			Color fillColor = BG_COLOR;

			g.setPaint(fillColor);

			Polygon diamond = new Polygon();

			// Rounding keeps the vertices on the midpoints; a width of 121 gives halfW 61.
			int halfW = Math.round(this.getWidth()/2f);
			int halfH = Math.round(this.getHeight()/2f);

			diamond.addPoint(halfW, 0);
			// The far vertices use width-1 and height-1 so the outline's last pixel stays inside
			// the component bounds.
			diamond.addPoint(this.getWidth() - 1, halfH);
			diamond.addPoint(halfW, this.getHeight() - 1);
			diamond.addPoint(0, halfH);

			g.fillPolygon(diamond);
			
			// The outline is drawn after the fill, in a darker shade, so the edge stays visible
			// against the fill.
			fillColor = ColorUtils.setLuma(fillColor, 60);
			g.setPaint(fillColor);
			g.drawPolygon(diamond);
		}

		
		
		@Override
		public void setStep(Step step)
		{
			super.setStep(step);
			// Every step passed in must be a StepImpl, or the cast throws ClassCastException. The
			// first labels entry is the second argument of the translation lookup.
			String displayedName =  GuiConfig.getTranslatedString(((StepImpl) step).getNameForDisplay(), labels[0]);
			lblName.setText( displayedName);
			// The tooltip shows only when the text is wider than the label's current width. Before
			// the first layout that width is 0, so any non-empty name gets a tooltip.
			if(lblName.getPreferredSize().width > lblName.getWidth())
				lblName.setToolTipText(displayedName);
			else
				lblName.setToolTipText(null);
			// Rebuilding after the text change lets the layout reflect the new label size.
			createUI();
		}


		private static final String [] labels;

		// Decodes the encoded string table.
		static
		{
			String[] temp = new String[2];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			char size = '\u0012';
			int index = -1;
			while (true)
			{
				++index;
				char chars [] = data.substring(index, index + size).toCharArray();
				for(int i = 0; i < chars.length; ++i)
				{
					int key;
					switch(i % 7)
					{
						case 0 :
							key = 41;
							break;
						case 1 :
							key = 100;
							break;
						case 2 :
							key = 197;
							break;
						case 3 :
							key = 118;
							break;
						case 4 :
							key = 251;
							break;
						case 5 :
							key = 64;
							break;
						default :
							key = 114;
							break;
					}
					chars[i] = (char) (chars[i] ^ (27 ^ key));
				}
				temp[count++] = new String(chars).intern();
				if((index += size) < dataLength)
				{
					size = data.charAt(index);
					continue;
				}
				break;
			}
			labels = temp;
		}
    
		
		
		@Override
		public String getPerimeterStyle()
		{
			// The graph uses the second labels entry as this vertex's perimeter style.
			return labels[1];
		}
	    
}
