package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;
import daltetec.model.workflow.StepImpl;

public class LinearStepRenderer extends BaseStepRenderer
{
	public LinearStepRenderer(mxGraphComponent drawingArea)
	{
		super(drawingArea);
		initComponents();
		setOpaque(false);
	}


    @Override
    public void paintShape(Graphics2D g,boolean selected)
    {
        float dist = 10f;


        float[] dist3 = {0.0f, 1-(dist / this.getHeight()), 1.0f};
        Color base = getBaseColor();
        if(base == null) return;
        Color[] colors = new Color[]{base,base, ColorUtils.setLuma(base, 180)};
        LinearGradientPaint p = new LinearGradientPaint(new Point2D.Double(0, this.getHeight()), new Point2D.Double(0, 0), dist3, colors);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(p);
        g2.fillRect(this.getInsets().left, this.getInsets().top, this.getWidth()-this.getInsets().left-this.getInsets().right,
          this.getHeight()-this.getInsets().top-this.getInsets().bottom);
        
        g2.setPaint(ColorUtils.setLuma(base, 64));
        g2.drawRect(this.getInsets().left, this.getInsets().top, this.getWidth()-this.getInsets().left-this.getInsets().right-1,
          this.getHeight()-this.getInsets().top-this.getInsets().bottom-1);
    }


	@Override
	public void setStep(Step step)
	{
		super.setStep(step);
		lblName.setText(step.getName());
		String displayedName =  GuiConfig.getTranslatedString(((StepImpl) step).getNameForDisplay(), labels[3]);
		lblDisplayName.setText(displayedName);

		Color base = getBaseColor();
		if(base != null)
		{
			Color c = ColorUtils.setLuma(base, 64);
			
			lblName.setForeground(c);
			nameCaption.setForeground(c);
			lblDisplayName.setForeground(c);
		}
		this.createActionsPanel(pnlIcons);
	}


	public void setTransparent()
	{
		this.setOpaque(false);
	}

	@Override
	public void updateLayout()
	{
		this.createActionsPanel(pnlIcons);
	}





	private void initComponents()
	{
		nameCaption = new JLabel();
		lblName = new JLabel();
		lblDisplayName = new JLabel();
		pnlIcons = new JPanel();
		filler1 = new javax.swing.Box.Filler(new Dimension(0, 5), new Dimension(0, 5), new Dimension(32767, 5));
		filler2 = new javax.swing.Box.Filler(new Dimension(0, 5), new Dimension(0, 5), new Dimension(32767, 5));


		setLayout(new GridBagLayout());
		
		nameCaption.setFont(nameCaption.getFont().deriveFont(nameCaption.getFont().getSize()-1f));
		
		nameCaption.setText(labels[0]);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(nameCaption, gridBagConstraints);

		lblName.setFont(lblName.getFont().deriveFont(lblName.getFont().getStyle() | Font.BOLD, lblName.getFont().getSize()-1));
		
		lblName.setText(labels[1]);

		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.gridx = 1;
		gridBagConstraints_1.gridy = 2;
		gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_1.insets = new Insets(0, 5, 0, 0);
		add(lblName, gridBagConstraints_1);

		lblDisplayName.setFont(lblDisplayName.getFont().deriveFont(lblDisplayName.getFont().getStyle() | Font.BOLD, lblDisplayName.getFont().getSize() + 2));
		lblDisplayName.setHorizontalAlignment(SwingConstants.CENTER);
		lblDisplayName.setText(labels[2]);
		GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.gridx = 0;
		gridBagConstraints_2.gridy = 0;
		gridBagConstraints_2.gridwidth = 3;
		gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_2.insets = new Insets(5, 5, 0, 5);
		add(lblDisplayName, gridBagConstraints_2);

		pnlIcons.setBackground(new Color(255, 255, 255));
		GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.gridx = 2;
		gridBagConstraints_3.gridy = 2;
		gridBagConstraints_3.anchor = GridBagConstraints.BASELINE;
		gridBagConstraints_3.insets = new Insets(0, 5, 0, 5);
		add(pnlIcons, gridBagConstraints_3);

		GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		gridBagConstraints_4.gridx = 0;
		gridBagConstraints_4.gridy = 1;
		gridBagConstraints_4.gridwidth = 3;
		add(filler1, gridBagConstraints_4);

		GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.gridx = 0;
		gridBagConstraints_5.gridy = 3;
		gridBagConstraints_5.gridwidth = 3;
		add(filler2, gridBagConstraints_5);
	}
	
	
	
	private javax.swing.Box.Filler filler1;
	private javax.swing.Box.Filler filler2;
	private JLabel lblDisplayName;
	private JLabel lblName;
	private JLabel nameCaption;
	private JPanel pnlIcons;

	
	private static final String [] labels;

	// Decodes the encoded string table, stored in two parts with different seeds.
	static
	{
		String[] temp = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char size = '\u0005';
		int index = -1;
		int seed = 37;
		boolean secondPart = false;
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
						key = 55;
						break;
					case 1 :
						key = 171;
						break;
					case 2 :
						key = 233;
						break;
					case 3 :
						key = 237;
						break;
					case 4 :
						key = 65;
						break;
					case 5 :
						key = 207;
						break;
					default :
						key = 238;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			temp[count++] = new String(chars).intern();
			if((index += size) < dataLength)
			{
				size = data.charAt(index);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			size = '\f';
			index = -1;
			seed = 95;
			secondPart = true;
		}
		labels = temp;
	}

    @Override
    public String getPerimeterStyle()
    {
        return null;
    }


	public void setNameCaption(String caption)
	{
		this.nameCaption.setText(caption);
		
	}
}
