package scanclient.gui.admin.model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import scanclient.model.index.Zone;

/**Diálogo genérico para editar un de un rectángulo.
 */
public class RectangleEditDialog extends EntityDialog<Zone>
{
	public boolean OK=false;
	
	/**
	 * It's a new dialog. 
	 */	
	public RectangleEditDialog(Window parent,boolean modal) 
	{
		super(parent,modal);
		
		initComponents();
		
		EntityDialog parentEntityDialog=(EntityDialog)SwingUtilities.getAncestorOfClass(EntityDialog.class,this);
		init(false, parentEntityDialog!=null?parentEntityDialog.allowModifications:true, parentEntityDialog!=null?parentEntityDialog.notificationStr:null);
		getRootPane().setDefaultButton(cmdOK);
		
		//Traduzco el diálogo a un idioma determinado
		translate();		
	}		
	
	@Override
	public void translate()
	{
		super.translate();
		pnlRect.translate();
	}
	//-----------------------------------------------------------------
	
	public void setRectangle(Rectangle2D.Double rect)
	{
		pnlRect.setRectangle(rect);		
	}
	
	public Rectangle2D.Double getRectangle()
	{
		return pnlRect.getRectangle();
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		pnlRect = new RectangleEditPanel();
		jSeparator1 = new JSeparator();
		cmdOK = new JButton();
		cmdCancel = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName(resourceStrings[7]); // NOI18N
		setResizable(false);

		pnlRect.setName(resourceStrings[3]); // NOI18N

		jSeparator1.setName(resourceStrings[0]); // NOI18N

		cmdOK.setText(resourceStrings[2]); // NOI18N
		cmdOK.setName(resourceStrings[4]); // NOI18N
		cmdOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cmdOKActionPerformed(evt);
			}
		});

		cmdCancel.setText(resourceStrings[1]); // NOI18N
		cmdCancel.setName(resourceStrings[6]); // NOI18N
		cmdCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cmdCancelActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jSeparator1)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(cmdOK)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(cmdCancel))
										.addComponent(pnlRect, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pnlRect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cmdCancel)
								.addComponent(cmdOK))
								.addContainerGap())
				);

		pack();
	}

	private void cmdOKActionPerformed(ActionEvent evt) {
		if (!checkDialog()) return;
		
		OK=true;
		setVisible(false);
	}

	private void cmdCancelActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	@Override
	protected JButton getOKButton()
	{
		return cmdOK;
	}
	/** Valida el contenido del diálogo
	 */
	@Override
	protected boolean checkDialog()
	{
		return pnlRect.check();
	}
	
	//-----------------------------------------------------------------------------
	// Estas funciones son redefinidas porque son n supuesto caso especial. No las debe utilizar (debe ser una excepción).
	//-----------------------------------------------------------------------------
	
	/** Objeto a salvar.
	 * @param object Objeto a salvar.
	 */
	@Override
	protected  void saveSingleObject(Zone object) 
	{
		throw new UnsupportedOperationException(resourceStrings[5]);		
	}	
	
	/** Valida un objeto.
	 * @param object Objeto a validar.
	 */
	@Override
	protected boolean validateSingleObject(Zone object) 
	{
		throw new UnsupportedOperationException(resourceStrings[5]);
	}	
	
	/** Función genérica de comparación de objetos.
	 * @param instance Instancia, ya con los datos modificados por el operador.
	 * @param original Objeto original, con el cual ser compara @param instance.
	 */
	@Override
	protected boolean isObjectModified(Zone instance,Zone original)
	{
		throw new UnsupportedOperationException(resourceStrings[5]);
	}
	//-----------------------------------------------------------------------------
	// Variables declaration
	private JButton cmdCancel;
	private JButton cmdOK;
	private JSeparator jSeparator1;
	private RectangleEditPanel pnlRect;
	// End of variables declaration
	private static final String[] resourceStrings;

	// Decodes the encoded resource strings chunk by chunk
	static {
		String[] strings = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u000b';
		int index = -1;
		outer: while (true) {
			int key = 20;
			index++;
			String chunk = encoded.substring(index, index + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 92;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 235;
							break;
						case 3:
							mask = 70;
							break;
						case 4:
							mask = 191;
							break;
						case 5:
							mask = 140;
							break;
						default:
							mask = 222;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						strings[count++] = decoded;
						if ((index += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(index);
							break;
						}
						resourceStrings = strings;
						break outer;
					default:
						strings[count++] = decoded;
						if ((index += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(index);
							continue outer;
						}
						encoded = "";
						encodedLength = ""
								.length();
						chunkLength = '\t';
						index = -1;
						break;
				}
				key = 95;
				index++;
				chunk = encoded.substring(index, index + chunkLength);
				stage = 0;
			}
		}
	}
}
