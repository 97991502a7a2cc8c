/*
 * A toolbar component that draws a row of icon cells inside one rounded outline, tracks which cell
 * the pointer is over and which was pressed, and notifies GroupToolbarSelectionListener objects.
 * Items must be added with addItem before the component is painted, sized or clicked, because
 * items stays null until then. paintComponent and getMouseHit compute the same geometry: cell size
 * from getButtonSize, total width cells*(w+1)+1, centred within the insets. Keep those two methods
 * in step when changing either. Hover changes fire hoverChanged or selectionCancelled, while
 * presses and setSelected fire selectionChanged.
 */
package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class GroupToolbar<V> extends JComponent implements MouseListener, MouseMotionListener {
	
	/**
	 * The same arc is used for painting and for hit testing, so clicks in the cut-off corners
	 * miss.
	 */
	private int arcRadius = 15;
	
	private ArrayList<GTItem<V>> items;		
	private Dimension preferredButtonSize;
	/**
	 * -1 outside the outline; it can equal items.size() for a point on the last pixel column
	 * inside the outline, hence the upper-bound checks in getHoverValue and mousePressed.
	 */
	private int hover = -1;
	private int selected = -1;
	
	private Color hoverTop = new Color(251, 226, 134);
	private Color hoverBottom = new Color(253, 253, 235);
	private Color selectedTop = new Color(255, 216, 107);
	private Color selectedBottom = new Color(255, 243, 127);
	private Color selectedOutlineTop = new Color(194, 138, 48);
	private Color selectedOutlineBottom = new Color(194, 164, 77);
	private Color hoverOutlineTop = new Color(239, 201, 88);
	private Color hoverOutlineBottom = new Color(245, 215, 75);
	
	/**
	 * Both fills come from UIManager in updateUI, so they follow look-and-feel changes.
	 */
	private Color hoverBackground;
	private Color selectedBackground;
	
	
	/**
	 * Created on the first addListener; the fire methods return early while it is null.
	 */
	private ArrayList<GroupToolbarSelectionListener> listeners;
	
	/**
	 * Utworzenie nowego komponentu
	 */
	public GroupToolbar(){
		// updateUI is called here so both fill colours are set before the first paint.
		addMouseListener( this );
		addMouseMotionListener( this );
		updateUI();
	}
	
	@Override
	public void updateUI(){		
		// Index 1 of uiKeys feeds the hover fill and index 0 the selected fill.
		hoverBackground = new ColorUIResource( (Color) UIManager.get( uiKeys[ 1 ] ) );		
		selectedBackground = new ColorUIResource( (Color) UIManager.get( uiKeys[ 0 ] ) );
	}
	
	/**
	 * Zwraca numer wskazywanego elementu
	 * @return -1 jesli nic, w 0..n -> obsz., >n -> nic
	 */
	public int getHover(){
		return hover;
	}
	
	/**
	 * Zwraca wartosc wskazywanego elementu
	 * @return Wartosc elementu lub null
	 */
	public V getHoverValue() {
		// Returns null both when nothing is hovered and for the past-the-end index.
		if (hover == -1) return null;
		if (hover >= items.size()) return null;
		return items.get(hover).getValue();				
	}
	
	/**
	 * Zwraca aktualnie wybrany element
	 * @return -1 jesli brak
	 */
	public int getSelected(){
		return selected;
	}
	
	/**
	 * Ustawia aktualnie wybrany element
	 * @param selected -1 lub numer obszaru
	 */
	public void setSelected( int selected ){
		// The value is stored as given, so callers must pass -1 or an index below the item count.
		// Listeners are notified even if the value did not change.
		this.selected = selected;
		repaint();
		fireSelectionChanged();
	}
	
	/**
	 * Zwraca wartosc dla wybranego elementu
	 * @return wartosc wybranego elementu lub null
	 */
	public V getSelectedValue() {
		// Only -1 is handled; any other value indexes items directly.
		if (selected == -1) return null;
		return items.get(selected).getValue();
	}
	
	/**
	 * Rysowanie komponentu
	 * @param g kontekst graficzny
	 */
	@Override
	protected void paintComponent( Graphics g ){
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
		int wi = getWidth() - getInsets().left - getInsets().right;
		int wh = getHeight() - getInsets().top - getInsets().bottom;
		
		Dimension d = getButtonSize();
		
		// With 3 icons 16 wide: 3*16 + 3 + 1 = 52, a one-pixel separator between cells plus one at
		// each edge.
		int xs = ( d.width * items.size() ) + items.size() + 1;
		int ys = d.height + 2;
		
		// Centres the strip in the inner area, e.g. wi=60, xs=52 gives x = left inset + 4.
		int x = getInsets().left + (int) Math.floor( ( wi - xs ) / 2.0d );
		int y = getInsets().top + (int) Math.floor( ( wh - ys ) / 2.0d );
		
		
		Shape clip = g2.getClip();
		//obszary
		int xpos;
		for ( int i = 0; i < items.size(); i++ ){
			xpos = x + ( i * ( d.width + 1 ) );
			// Clipping to one cell (width w+2) lets the fill below cover the whole rounded strip
			// while only this cell is coloured. This keeps the rounded corners on the first and
			// last cells.
			g2.setClip( xpos, y, d.width + 2, d.height + 1 );

			// Hover takes precedence when the hovered and selected cell are the same.
			if ( i == hover ) {				
				g2.setColor( hoverBackground );				
				g2.fillRoundRect(x, y, xs, ys, arcRadius, arcRadius);
			}
			else if ( i == selected ){
				g2.setColor( selectedBackground);				
				g2.fillRoundRect(x + 1, y + 1, xs, ys, arcRadius, arcRadius);
			}
			
			
			// Centres the icon in its cell; the division is integer before Math.floor, e.g. cell
			// 20, icon 15 gives offset 2.
			xpos = x + 1 + i * (d.width + 1) + (int) Math.floor((d.width - items.get(i).getIcon().getIconWidth()) / 2); 
			int ypos = y + 1 + (int) Math.floor((d.height - items.get(i).getIcon().getIconHeight()) / 2);
			items.get(i).getIcon().paintIcon(this, g2, xpos, ypos);			
		}
		
		// The clip is restored so the outline and separators are drawn across the whole strip.
		g2.setClip( clip );
		
		g2.setPaint(getForeground());
		g2.drawRoundRect( x, y, xs, ys, arcRadius, arcRadius  );		
		
		
		// Starts at 1 so separators fall only between cells, at x + i*(w+1).
		for ( int i = 1; i < items.size(); i++ ){
			xpos = x + ( i * ( d.width + 1 ) );
			g2.drawLine( xpos, y + 1, xpos, y + 1 + d.height );
		}
		
		

	}
		
	
	/**
	 * Skladniki Toolbara
	 * @param <E> Typ elementu
	 */
	public static class GTItem<E>{
		private E value;
		private Icon icon;
		
		/**
		 * The icon must be non-null, since sizing and painting call it for each item.
		 */
		public GTItem(Icon icon, E value){
			this.icon = icon;
			this.value = value;
		}
		
		public Icon getIcon() {
			return icon;
		}
		
		public E getValue() {
			return value;
		}
	}
	
	/**
	 * Dodaje obszar do toolbara
	 * @param item element z ikonka i wartoscia
	 */
	public void addItem( GTItem<V> item ){
		if ( items == null ) items = new ArrayList<GTItem<V>>();
		items.add( item );
	}
	
	
	/**
	 * Zwraca maksymalny rozmiar buttonu w toolbarze
	 */
	private Dimension getButtonSize(){
		//obsz. preferencji
		if ( preferredButtonSize != null ) return preferredButtonSize;

		//lub obliczenia 
		int maxW = 0, maxH = 0;
		for (GTItem item : items){
			if ( item.getIcon().getIconHeight() > maxH ) maxH = item.getIcon().getIconHeight();
			if ( item.getIcon().getIconWidth() > maxW) maxW = item.getIcon().getIconWidth();
		}
		
		// Width and height maxima are taken separately, e.g. icons 16x24 and 20x12 give 20x24.
		return new Dimension( maxW, maxH );
	}
	
	/**
	 * Ustawianie preferowanego rozmiaru regionu elementu w Toolbarze
	 * @param d nowy rozmiar lub null, by wlaczyc tryb automatyczny
	 */
	public void setPreferredButtonSize( Dimension d ){
		// Neither repaint nor revalidate is triggered here.
		preferredButtonSize = d;
	}
	

	/**
	 * Zwraca preferowana wielkosc komponentu na podstawie ikon
	 * @return Rozmiar (bez insets jeszcze)
	 */
	@Override
	public Dimension getPreferredSize(){
		int xs, ys;
		
		if ( preferredButtonSize != null ){
			// Matches the painted strip width; the height is one pixel more than the painted ys.
			xs = 1 + ( items.size() * ( preferredButtonSize.width + 1 ) );
			ys = 1 + ( preferredButtonSize.height + 2 );
		}else{

			int maxW = 0, maxH = 0;
			for ( GTItem item : items ){
				if ( item.getIcon().getIconHeight() > maxH ) maxH = item.getIcon().getIconHeight();
				if ( item.getIcon().getIconWidth() > maxW) maxW = item.getIcon().getIconWidth();
			}		

			// Automatic mode assumes square cells of the larger icon side, whereas painting uses
			// width and height separately. With 16x24 icons the preferred cell is 24 wide but the
			// drawn cell is 16, and the strip is centred in the extra space.
			int mx = ( maxW > maxH ? maxW : maxH );

			xs = ( mx * items.size() ) + items.size() + 1;
			ys = mx + 2;
		}
		
		return new Dimension( xs, ys  );
	}
	
	/**
	 * Zwraca minimalna wielkosc komponentu, w tym przypadku zwraca preferowana
	 * @return Rozmiar (bez insets jeszcze)
	 */
	@Override
	public Dimension getMinimumSize(){
		// The component never reports a size below its preferred size.
		return getPreferredSize();
	}
	
	
	/**
	 * Rebuilds the paint geometry and returns -1 outside the rounded outline, otherwise the cell
	 * index by integer division.
	 */
	private int getMouseHit( Point p ){
		int wi = getWidth() - getInsets().left - getInsets().right;
		int wh = getHeight() - getInsets().top - getInsets().bottom;
		
		Dimension d = getButtonSize();
		
		int xs = ( d.width * items.size() ) + items.size() + 1;
		int ys = d.height + 2;
		
		int x = getInsets().left + (int) Math.floor( ( wi - xs ) / 2.0d );
		int y = getInsets().top + (int) Math.floor( ( wh - ys ) / 2.0d );
		
		Shape s = new RoundRectangle2D.Float( x, y, xs, ys, arcRadius, arcRadius );
		//nie trafiony
		if ( !s.contains( p ) ) return -1;
		
		// E.g. cell width 16, p.x - x = 35 gives 35 / 17 = cell 2.
		return ( p.x - x ) / ( d.width + 1 );
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	
	@Override
	public void mousePressed(MouseEvent e) {
		int h = getMouseHit( e.getPoint() );
		if ( h == -1 ) return;
		// Ignores the past-the-end index, so selection stays in range.
		if ( h >= items.size() ) return;
		
		selected = h;
		// Paints synchronously so the new selection is visible before listeners run.
		paintImmediately( 0, 0, getWidth(), getHeight() );
		
		fireSelectionChanged();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Entering updates hover without notifying listeners; mouseMoved does the notifying.
		hover = getMouseHit( e.getPoint() );
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Cancellation fires only if a cell was hovered, so repeated exits stay silent.
		if ( hover != -1 ){
			hover = -1;
			fireSelectionCancelled();
			paintImmediately( 0, 0, getWidth(), getHeight() );
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) {
		int h = getMouseHit( e.getPoint() );
		// Returning on no change avoids a repaint and event for every pixel moved within a cell.
		if ( h == hover ) return;
		hover = h;
		paintImmediately( 0, 0, getWidth(), getHeight() );
		// The past-the-end index counts as a hover, not a cancellation.
		if ( hover == -1  ) fireSelectionCancelled();
		else fireHoverChanged();
	}
	
	//- czesc odpowiedzialna za zarzadzanie listenerem
	
	/**
	 * Dodanie listenera zagadnienia eventów
	 * @param lis Obiekt listenera do dodania
	 */
	public void addListener( GroupToolbarSelectionListener lis ){
		if ( listeners == null ) listeners = new ArrayList<GroupToolbarSelectionListener>();
		listeners.add( lis );
	}
	
	/**
	 * Usuniecie podanego listenera eventów z listy
	 * @param lis,  listener do usuniecia
	 * @return true jesli usunieto, false jesli nie byl subskrybowany
	 */
	public boolean removeListener( GroupToolbarSelectionListener lis ){
		// Returns false when no listener was ever added.
		if ( listeners == null ) return false;
		else return listeners.remove( lis );
	}
	
	/**
	 * Generuje event hovera po wszytskich listenerach
	 */
	private void fireHoverChanged(){
		if ( listeners == null ) return;
		for (GroupToolbarSelectionListener lis : listeners ){
			lis.hoverChanged( this );
		}
	}
	
	/**
	 * Generuje event wybrania elementu po wszytskich listenerach
	 */
	private void fireSelectionChanged(){
		if ( listeners == null ) return;
		for (GroupToolbarSelectionListener lis : listeners ){
			lis.selectionChanged( this );
		}
	}
	
	/**
	 * Fired when hover leaves the cells; the selected index is not changed.
	 */
	private void fireSelectionCancelled(){
		if ( listeners == null ) return;
		for (GroupToolbarSelectionListener lis : listeners ){
			lis.selectionCancelled( this );
		}
	}
	
	//klucze kolorow w UIManager
	private static final String[] uiKeys;

	//dekodowanie zaszyfrowanych napisow
	static {
		// Fills uiKeys at class load with the two UIManager keys read by updateUI.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u001b';
		int offset = -1;
		outer: while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int charCount = chars.length;
			int key = 22;
			int position = 0;
			while (true) {
				if (charCount <= position) {
					decoded[count++] = new String(chars).intern();
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					uiKeys = decoded;
					break outer;
				}
				int mask;
				switch (position % 7) {
					case 0:
						mask = 254;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 221;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 143;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 132;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
		}
	}

}
