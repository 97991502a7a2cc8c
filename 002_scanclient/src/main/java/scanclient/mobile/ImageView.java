package scanclient.mobile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.Timer;

public class ImageView extends JLabel implements ActionListener {

	private boolean m_automaticallyResize = true;
	private Image m_image;
	private float m_fps;
	private boolean m_showFps = false;
	private static int HOFFSET = 32;
	private static int VOFFSET = 24;
	private static Color osdColor = new Color(255,100,100,100);
	private Timer m_timer;
	private StringBuffer m_collected = new StringBuffer();
	private Font m_OSDFont;
	private Point cornerA;
	private Point cornerB;
	private Point cornerC;
	private Point cornerD;
	
	public ImageView() {
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			private static final String trigger;

			static {
				// Unpacks the obfuscated key sequence that toggles the FPS display.
				char[] chars = "".toCharArray();
				for (int pos = 0; pos < chars.length; pos++) {
					int key;
					switch (pos % 7) {
					case 0: key = 132; break;
					case 1: key = 89; break;
					case 2: key = 140; break;
					case 3: key = 233; break;
					case 4: key = 165; break;
					case 5: key = 197; break;
					default: key = 113; break;
					}
					chars[pos] = (char) (chars[pos] ^ (66 ^ key));
				}
				trigger = new String(chars).intern();
			}
			
			@Override
			public void keyTyped(KeyEvent e) {
				m_collected.append(e.getKeyChar());
				resetTimer();
				if (m_collected.toString().equalsIgnoreCase(trigger)) {					
					m_collected.setLength(0);
					m_showFps = !m_showFps;
					repaint();
				}
			}
		});		
	}

	private void resetTimer() {
		if (m_timer == null) {
			m_timer = new Timer(1000, this);
			m_timer.setInitialDelay(1000);
			m_timer.setDelay(1000);
		}
		m_timer.restart();
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		m_collected.setLength(0);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!(getParent() instanceof JViewport)) return;
		if (getIcon() == null) return;
		JViewport p = (JViewport)getParent();
		Graphics2D g2d = (Graphics2D) g;
		Rectangle viewRect = p.getViewRect();
		
		if (cornerA != null) {
			g2d.translate((float) ((getWidth() - getIcon().getIconWidth()) / 2), (float) ((getHeight() - getIcon().getIconHeight()) / 2));
			g2d.setColor(Color.green);	
			g2d.drawLine(cornerA.x, cornerA.y, cornerB.x, cornerB.y);
			g2d.drawLine(cornerB.x, cornerB.y, cornerC.x, cornerC.y);
			g2d.drawLine(cornerC.x, cornerC.y, cornerD.x, cornerD.y);
			g2d.drawLine(cornerD.x, cornerD.y, cornerA.x, cornerA.y);
		}

		if (!m_showFps) return;
		
		FontMetrics fm = g2d.getFontMetrics(getOSDFont());
		int width = fm.stringWidth(strings[2]);
		int height = fm.getMaxAscent() + fm.getMaxDescent();
		int y = viewRect.y + viewRect.height - VOFFSET - height + fm.getAscent();
		String osd = String.format(strings[1], m_fps);
		int w1 = fm.stringWidth(osd);
		int x = viewRect.x + viewRect.width + (width - w1) / 2 - HOFFSET - width;
		g2d.setComposite(AlphaComposite.SrcOver);
		g2d.setColor(osdColor);
		g2d.setFont(getOSDFont());
		g2d.drawString(osd, x, y);
	}

	private static final String[] strings;

	static {
		// Unpacks the obfuscated string table: each chunk is preceded by its length.
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 7) {
				case 0: key = 58; break;
				case 1: key = 224; break;
				case 2: key = 155; break;
				case 3: key = 230; break;
				case 4: key = 40; break;
				case 5: key = 9; break;
				default: key = 182; break;
				}
				chars[pos] = (char) (chars[pos] ^ (72 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		strings = decoded;
	}

	public void setFPS(float fps) {
		m_fps = fps;
		repaint();
	}

	private Font getOSDFont() {
		if (m_OSDFont == null) {
			m_OSDFont = new Font(strings[0], Font.BOLD, 32);
		}
		return m_OSDFont;
	}

	public void clearDetectedCorners() {
		cornerA = null;
	    paintImmediately(0, 0, getWidth(), getHeight());
	}

	public void detectedCorners(Point a, Point b, Point c, Point d) {
		this.cornerA = a;
		this.cornerB = b;
		this.cornerC = c;
		this.cornerD = d;
	    paintImmediately(0, 0, getWidth(), getHeight());
	}
}
