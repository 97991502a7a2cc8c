package scanclient.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;

import scanclient.util.ColorUtils;

import daltetec.gui.utils.SwingUtils;

public class Ruler extends JComponent
{
 public static final int HORIZONTAL= 0;
 public static final int VERTICAL  = 1;

 public int m_orientation;

 private int   m_indicator= -1;
 private float m_position;              /* position offset in px           */
 private double m_zoomFactor= 1.0;      /* zoom factor                     */
 private int   m_minimumLabelSpacing;   /* in pixels                       */
 private int   m_dpi=200;               /* reference dpi for physical      */
                                        /* rulers                          */
 private int m_contentSize; /* size of content for percent rulers          */

 private RulerTickModel m_tickModel;
 private ArrayList<Tick> m_ticks;     /* structure which contains tick
                                         configuration                    */

 public Ruler(int orientation)
 {
  this.m_orientation= orientation;
  m_minimumLabelSpacing= 40;
  m_tickModel= new CentimeterTickModel();
  recalcTickStructure();
 }

 public void setMinimumLabelSpacing(int minimumLabelSpacing)
 {
  this.m_minimumLabelSpacing= minimumLabelSpacing;
  recalcTickStructure();
  repaint();
 }

 public void setZoomLevel(double factor)
 {
  m_zoomFactor= factor;
  recalcTickStructure();
  repaint();
 }

 public void setPosition(float position)
 {
  this.m_position= position;
  repaint();
 }

 public void setContentSize(int size)
 {
  this.m_contentSize= size;
  recalcTickStructure();
  repaint();
 }

 public void setZoomAndPosition(float factor, float position)
 {
  this.m_position= position;
  this.m_zoomFactor= factor;
  recalcTickStructure();
  repaint();
 }

 public void setTickModel(RulerTickModel tickModel)
 {
  this.m_tickModel= tickModel;
  recalcTickStructure();
  repaint();
 }

 /*
  * draws or deletes the indicator on the ruler according to the new value
  */
 public void setIndicatorValue(int newIndicator)
 {
  int minIndic;
  int maxIndic;

  minIndic=
   (m_indicator < newIndicator) ?
    m_indicator : newIndicator;
  maxIndic=
   (m_indicator > newIndicator) ?
    m_indicator : newIndicator;

  m_indicator= newIndicator;

  if ( HORIZONTAL != m_orientation )
  {
   paintImmediately(0, minIndic-10, getWidth(), maxIndic-minIndic+20);
   /* -10 is  because the line should be deleted */
  }
  else
  {
   paintImmediately(minIndic-10, 0, maxIndic-minIndic+20, getHeight());
  } /* if we have a vertical ruler */
 } /* setIndicatorValue() */

 private void recalcTickStructure()
 {
  m_ticks= m_tickModel.getTickStructure((float)m_zoomFactor, m_contentSize, m_dpi);
 } /* recalcTickStructure() */

 public void setPreferredHeight(int height)
 {
  setPreferredSize(new Dimension(height, height));
 }

 public void setPreferredWidth(int width)
 {
  setPreferredSize(new Dimension(width, width));
 }

 @Override
 protected void paintComponent(Graphics gr)
 {
  Rectangle clip= gr.getClipBounds();
  int width= getWidth();
  int height= getHeight();
  int tickSize;
  float spacing;
  long spacingPxL;
  String text;
  double begin;
  double end;
  double realValue;
  double newRealValue;

  Graphics2D g2= (Graphics2D) gr; //receive a Graphics2D object for font rendering
  g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                      RenderingHints.VALUE_TEXT_ANTIALIAS_ON); //switch on Antialising

  /* clear the background */
  gr.setColor(getBackground());
  gr.fillRect(clip.x, clip.y, clip.width, clip.height);

  gr.setFont(new Font(fontName, Font.PLAIN, Math.round(SwingUtils.getDefaultFontSizeForScreenResolution()*0.75f))); // create the font to use

  FontMetrics metric= gr.getFontMetrics(); //get units for font
  int upperLeftTextMargin= metric.getMaxAscent();
  gr.setColor(getForeground());

  for ( Tick tick : m_ticks )
  {
   if ( HORIZONTAL == m_orientation )
   {
    tickSize= Math.round(tick.getTickSize()*height);
   }
   else
   {
    tickSize= Math.round(tick.getTickSize()*width);
   } /* if ruler is vertical  */
   GlyphVector gv= null;

   spacing= tick.getSpacing();
   spacingPxL= Math.round(spacing*m_zoomFactor);

   /* convert px to real values */
   if (HORIZONTAL == m_orientation)
   {
    begin= ( clip.x+(int)m_position)/m_zoomFactor;
    end= ( clip.x+clip.width+spacingPxL +m_position)/m_zoomFactor;
   }
   else
   {
    begin= ( clip.y+m_position)/m_zoomFactor;
    end= ( clip.y+clip.height+spacingPxL +m_position)/m_zoomFactor;
   } /* if is a horizontal ruler */

   realValue= spacing * Math.floor(begin/spacing);
   while (realValue <= end)
   {
    text= tick.getDisplayValue( (float)(realValue));
    newRealValue= Math.round((realValue*m_zoomFactor-m_position));
    realValue+= spacing;

    /* dont show 0-size ticks */
    if ( 0 == tickSize) continue;

    if (HORIZONTAL == m_orientation)
    {
     gr.drawLine((int)(newRealValue), height-1,
                 (int)(newRealValue), height-tickSize-1);
     if ( null == text) continue;
     gr.drawString(text, (int)(newRealValue)+2, upperLeftTextMargin);
    }
    else
    {
     /* vertical Ruler */
     gr.drawLine(width-1, (int)(newRealValue),
                 width-tickSize-1, (int)(newRealValue));
     if ( null == text) continue;

     gv= g2.getFont().createGlyphVector(metric.getFontRenderContext(), text);

     try
     {
      /* layout the characters */
      for (int i= 0; i< text.length(); i++)
      {
       gv.setGlyphPosition(i, new Point2D.Float(0, metric.getAscent()*i));
      }
     } catch(RuntimeException re)
     {
      throw re;
     }
     g2.drawGlyphVector(gv, 2, (int)(newRealValue) + metric.getAscent());
    } /* if ruler is vertical  */
   } /* one tick in major intervall */
  } /* for each ticks */

  if( m_indicator >= 0)
  {
   gr.setColor(ColorUtils.setLuma(getForeground(), 90));
   if ( HORIZONTAL == m_orientation )
   {
    if ( m_indicator < getWidth()) gr.drawLine(m_indicator, 0, m_indicator, getHeight()-1);
   }
   else
   {
    if ( m_indicator < getHeight()) gr.drawLine(0, m_indicator, getWidth()-1, m_indicator);
   } /* if is a horizontal ruler */
  } /* if indicator has a value */

  /* draw main line */
  gr.setColor(getForeground());
  if ( HORIZONTAL == m_orientation )
  {
   gr.drawLine(0, height-1, getWidth(), height-1);
  }
  else
  {
   gr.drawLine(width-1, 0, width-1, getHeight());
  }
 } /* paintComponent() */

 @Override
 public void update(Graphics g)
 {
  paint(g);
 } /* update() */

 public class PercentTickModel implements RulerTickModel
 {
  private int m_minimumLabelSpacing;

  private int[] m_modelSpacing;

  public PercentTickModel()
  {
   m_minimumLabelSpacing= 40;
   m_modelSpacing= new int[] { };
  }

  @Override
  public ArrayList<Tick> getTickStructure(float zoom, float contentSize, float  dpi)
  {
   ArrayList<Tick> ticks= new ArrayList<Tick>();
   int majorTick;
   int mediumTick;
   int minorTick;
   int minorBase;
   int index;
   int majorIndex;
   PercentTick majorTickObj;

   if ( m_zoomFactor < 0.01 || contentSize < 0.005 ) return ticks;

   index= 0;
   while ( m_modelSpacing[index]/100.0*contentSize*m_zoomFactor < m_minimumLabelSpacing ) index++;
   majorIndex= index;

   /* create major tick */
   majorTick= m_modelSpacing[index];
   majorTickObj= new PercentTick(majorTick, 1, contentSize);
   majorTickObj.setLabeled();
   ticks.add(majorTickObj);

   index--;
   /* find medium ticks */
   while ( index > 0 )
   {
    /* difference to major tick must be integral */
    if ( 0 != majorTick%m_modelSpacing[index]) { index--; continue; }

    /* difference must not exceed 32 px */
    if ( m_modelSpacing[index]/100.0*contentSize*m_zoomFactor > 32 )
    {
     index--;
     continue;
    }
    break;
   } /* while medium ticks available */
   if (index < 0) index= 0;

   mediumTick= m_modelSpacing[index];
   if (mediumTick/100.0*contentSize*m_zoomFactor < 10) mediumTick= 0;

   /* find minor tick */
   minorBase= ( 0 != mediumTick ) ? mediumTick : majorTick;
   if ( 0 != mediumTick ) index--;
   else index= majorIndex-1;
   while ( index > 0 )
   {
    /* difference to medium tick must be integral */
    if ( 0 != minorBase%m_modelSpacing[index] ){ index--; continue; }

    /* difference must not exceed 10 px */
    if ( m_modelSpacing[index]/100.0*contentSize*m_zoomFactor > 10 )
    {
     index--;
     continue;
    }
    break;
   } /* while minor ticks available */
   if (index < 0) index= 0;

   minorTick= m_modelSpacing[index];
   if ( minorTick/100.0*contentSize * m_zoomFactor < 5 ) minorTick= 0;

   /* if medium tick was found */
   if ( 0 != mediumTick ) ticks.add(new PercentTick(mediumTick, 0.4f, contentSize));
   if ( 0 != minorTick ) ticks.add(new PercentTick(minorTick, 0.2f, contentSize));

   return ticks;
  } /* getTickStructure() */

 } /* class PercentTickModel */

 public class InchesTickModel implements RulerTickModel
 {
  private int m_minimumLabelSpacing;

  private float[] m_modelSpacing;

  public InchesTickModel()
  {
   m_minimumLabelSpacing= 40;
   m_modelSpacing= new float[] {0.1f, 0.2f, 0.5f, 1, 2, 5, 10, 20, 50,
                                100, 200, 500, 1000, 2000};
  }

  @Override
  public ArrayList<Tick> getTickStructure(float zoom, float unused, float dpi)
  {
   ArrayList<Tick> ticks= new ArrayList<Tick>();
   float majorTick;
   float mediumTick;
   float minorTick;
   float minorBase;
   int index;
   int majorIndex;
   ScaledTick majorTickObj;

   if ( m_zoomFactor < 0.01 ) return ticks;

   index= 3;
   while ( m_modelSpacing[index]*dpi*m_zoomFactor < m_minimumLabelSpacing ) index++;
   majorIndex= index;

   /* create major tick */
   majorTick= m_modelSpacing[index];
   majorTickObj= new ScaledTick(majorTick, 1, dpi);
   majorTickObj.setLabeled();
   ticks.add(majorTickObj);

   index--;
   /* find medium ticks */
   while ( index > 0 )
   {
    /* difference to major tick must be integral */
    if ( 0 != majorTick%m_modelSpacing[index]) { index--; continue; }

    /* difference must not exceed 32 px */
    if ( m_modelSpacing[index]*dpi*m_zoomFactor > 32 )
    {
     index--;
     continue;
    }
    break;
   } /* while medium ticks available */
   if (index < 0) index= 0;

   mediumTick= m_modelSpacing[index];
   if (mediumTick*dpi*m_zoomFactor < 10) mediumTick= 0;

   /* find minor tick */
   minorBase= ( 0 != mediumTick ) ? mediumTick : majorTick;
   if ( 0 != mediumTick ) index--;
   else index= majorIndex-1;
   while ( index > 0 )
   {
    /* difference to medium tick must be integral */
    if ( 0 != minorBase%m_modelSpacing[index] ){ index--; continue; }

    /* difference must not exceed 10 px */
    if ( m_modelSpacing[index]*dpi*m_zoomFactor > 10 )
    {
     index--;
     continue;
    }
    break;
   } /* while minor ticks available */
   if (index < 0) index= 0;

   minorTick= m_modelSpacing[index];
   if ( minorTick*dpi*m_zoomFactor < 5 ) minorTick= 0;

   /* if medium tick was found */
   if ( 0 != mediumTick ) ticks.add(new ScaledTick(mediumTick, 0.4f, dpi));
   if ( 0 != minorTick ) ticks.add(new ScaledTick(minorTick, 0.2f, dpi));

   return ticks;
  } /* getTickStructure() */

 } /* class InchesTickModel */

 /******************************************
  * Embedded class to create tick structure for
  * Centimeter ruler
  *****************************************/
 public class CentimeterTickModel implements RulerTickModel
 {
  private int m_minimumLabelSpacing;
  float m_factor= 0.39370078f; /* inch/cm */

  private float[] m_modelSpacing;

  public CentimeterTickModel()
  {
   m_minimumLabelSpacing= 40;
   m_modelSpacing= new float[] {0.1f, 0.2f, 1, 2, 5, 10, 20, 50,
     100, 200, 500, 1000, 2000};
  }

  @Override
  public ArrayList<Tick> getTickStructure(float zoom, float unused, float dpi)
  {
   ArrayList<Tick> ticks= new ArrayList<Tick>();
   float majorTick;
   float mediumTick;
   float minorTick;
   float minorBase;
   int index;
   int majorIndex;
   ScaledTick majorTickObj;

   if ( m_zoomFactor < 0.01 ) return ticks;

   index= 2;
   while ( m_modelSpacing[index]*dpi*m_factor*m_zoomFactor < m_minimumLabelSpacing ) index++;
   majorIndex= index;

   /* create major tick */
   majorTick= m_modelSpacing[index];
   majorTickObj= new ScaledTick(majorTick, 1, m_factor*dpi);
   majorTickObj.setLabeled();
   ticks.add(majorTickObj);

   index--;
   /* find medium ticks */
   while ( index > 0 )
   {
    /* difference to major tick must be integral */
    if ( 0 != majorTick%m_modelSpacing[index]) { index--; continue; }

    /* difference must not exceed 32 px */
    if ( m_modelSpacing[index]*dpi*m_factor*m_zoomFactor > 32 )
    {
     index--;
     continue;
    }
    break;
   } /* while medium ticks available */
   if (index < 0) index= 0;

   mediumTick= m_modelSpacing[index];
   if (mediumTick*dpi*m_factor*m_zoomFactor < 10) mediumTick= 0;

   /* find minor tick */
   minorBase= ( 0 != mediumTick ) ? mediumTick : majorTick;
   if ( 0 != mediumTick ) index--;
   else index= majorIndex-1;
   while ( index > 0 )
   {
    /* difference to medium tick must be integral */
    if ( 0 != minorBase%m_modelSpacing[index] ){ index--; continue; }

    /* difference must not exceed 10 px */
    if ( m_modelSpacing[index]*dpi*m_factor*m_zoomFactor > 10 )
    {
     index--;
     continue;
    }
    break;
   } /* while minor ticks available */
   if (index < 0) index= 0;

   minorTick= m_modelSpacing[index];
   if ( minorTick*dpi*m_factor*m_zoomFactor < 5 ) minorTick= 0;

   /* if medium tick was found */
   if ( 0 != mediumTick ) ticks.add(new ScaledTick(mediumTick, 0.4f, m_factor*dpi));
   if ( 0 != minorTick ) ticks.add(new ScaledTick(minorTick, 0.2f, m_factor*dpi));

   return ticks;
  } /* getTickStructure() */
 } /* class CentimeterTickModel */


 /******************************************
  * Embedded class to create tick structure
  * for pixel ruler
  *****************************************/
 public class PixelTickModel implements RulerTickModel
 {
  private int m_minimumLabelSpacing;

  private int[] m_modelSpacing;

  public PixelTickModel()
  {
   m_minimumLabelSpacing= 40;
   m_modelSpacing= new int[] { };
  }

  @Override
  public ArrayList<Tick> getTickStructure(float zoom, float contentSize, float dpi)
  {
   ArrayList<Tick> ticks= new ArrayList<Tick>();
   int majorTick;
   int mediumTick;
   int minorTick;
   int minorBase;
   int index;
   int majorIndex;
   IntegerTick majorTickObj;

   if ( m_zoomFactor < 0.01 || contentSize < 0.005 ) return ticks;

   index= 0;
   while ( m_modelSpacing[index]*m_zoomFactor < m_minimumLabelSpacing ) index++;
   majorIndex= index;

   /* create major tick */
   majorTick= m_modelSpacing[index];
   majorTickObj= new IntegerTick(majorTick, 1);
   ticks.add(majorTickObj);

   index--;
   /* find medium ticks */
   while ( index > 0 )
   {
    /* difference to major tick must be integral */
    if ( 0 != majorTick%m_modelSpacing[index]) { index--; continue; }

    /* difference must not exceed 32 px */
    if ( m_modelSpacing[index]*m_zoomFactor > 32 )
    {
     index--;
     continue;
    }
    break;
   } /* while medium ticks available */
   if (index < 0) index= 0;

   mediumTick= m_modelSpacing[index];
   if (mediumTick*m_zoomFactor < 10) mediumTick= 0;

   /* find minor tick */
   minorBase= ( 0 != mediumTick ) ? mediumTick : majorTick;
   if ( 0 != mediumTick ) index--;
   else index= majorIndex-1;
   while ( index > 0 )
   {
    /* difference to medium tick must be integral */
    if ( 0 != minorBase%m_modelSpacing[index] ){ index--; continue; }

    /* difference must not exceed 10 px */
    if ( m_modelSpacing[index]*m_zoomFactor > 10 )
    {
     index--;
     continue;
    }
    break;
   } /* while minor ticks available */
   if (index < 0) index= 0;

   minorTick= m_modelSpacing[index];
   if ( minorTick*m_zoomFactor < 5 ) minorTick= 0;

   /* if medium tick was found */
   if ( 0 != mediumTick ) ticks.add(new Tick(mediumTick, 0.4f));
   if ( 0 != minorTick ) ticks.add(new Tick(minorTick, 0.2f));

   return ticks;
  } /* getTickStructure() */

 } /* PixelTickModel */

 /*********************************************************************/
 private static final String fontName;

 /* decode the font name */
 static
 {
  char[] ch= "".toCharArray();
  for ( int i= 0; i < ch.length; i++ )
  {
   int key;
   switch ( i%7 )
   {
    case 0: key= 123; break;
    case 1: key= 112; break;
    case 2: key= 93; break;
    case 3: key= 82; break;
    case 4: key= 101; break;
    case 5: key= 186; break;
    default: key= 170; break;
   }
   ch[i]^= (char)(2^key);
  }
  fontName= new String(ch).intern();
 }
}
