/*
 * A modal overlay for a GameCanvas game that runs in one of three modes: scrolling text (1), a
 * two-way choice (2) or a five-step volume slider (3). For text, setText or setTextLines must run
 * before show, because show's layout uses the width and height they store and painting reads their
 * wrapped lines. show records the mode, screen type, position and the clip to restore, sets active
 * and lays out the sprites and clip on the Graphics held since construction. handleKey and paint
 * then branch on the same mode. close clears active and puts the saved clip back, and callers read
 * choice and gs.volume afterwards.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class InjectScreen {

   private Graphics g = null;
   public GameState gs;

   private Sprite frame;
   private Sprite message;
   private Sprite choices;
   private Sprite volumeBg;
   private Sprite volumeMark;
   private Sprite arrow;

   /**
    * The clip in force before show, as x, y, width and height; close restores it. Values are cast
    * to short, so anything outside -32768..32767 wraps.
    */
   private short savedClip[] = {0, 0, 0, 0};
   /**
    * Offsets from the frame's top-left corner of the two choice sprites, first option then second.
    */
   private static final short CHOICE_OFFSETS[][] = { {26, 35}, {64, 35} };
   /**
    * 0 selects the first option and 1 the second; it is read by callers after close.
    */
   public short choice = 0;
   /**
    * Slider position from 0 to 5; gs.volume holds it multiplied by 20.
    */
   private short volume = 0;
   private Vector txtLines;
   private String[] lines;
   private short scroll = 0;
   /**
    * Visible text rows, recomputed by setText as height/fontHeight minus 2.
    */
   private short lineNum = 10;
   private short fontHeight = 15;
   private short width = 0;
   private short height = 0;
   /**
    * Paint calls per blink phase of the scroll arrows.
    */
   private byte arrowFreq = 3;
   private byte arrowFreqCounter = 0;
   private short x, y;
   public boolean active = false;
   // 1 = scrolling text, 2 = yes/no choice, 3 = volume slider
   private short mode = 0;
   public short screenType = 0;


   public InjectScreen( Graphics g, GameState gs )
   {
      this.g = g;
      this.gs = gs;
      txtLines = new Vector();
      loadImages();
   }

   private void loadImages()
   {
      Image image;
      try
      {
         // Each sprite's frame size divides the image: yn.png holds four stacked frames,
         // volume_mark.png five side-by-side frames and arrow_small.png two. If loading fails, the
         // sprites after the failing image stay null.
         image = Image.createImage( "/images/injectFrame.png" );
         frame = new Sprite( image, image.getWidth(), image.getHeight() );

         image = Image.createImage( "/images/msg.png" );
         message = new Sprite( image, image.getWidth(), image.getHeight() );

         image = Image.createImage( "/images/yn.png" );
         choices = new Sprite( image, image.getWidth(), image.getHeight()/4 );

         image = Image.createImage( "/images/volume.png" );
         volumeBg = new Sprite( image, image.getWidth(), image.getHeight() );

         image = Image.createImage( "/images/volume_mark.png" );
         volumeMark = new Sprite( image, image.getWidth()/5, image.getHeight() );

         image = Image.createImage( "/images/arrow_small.png" );
         arrow = new Sprite( image, image.getWidth()/2, image.getHeight() );

         System.gc();
      }
      catch( IOException e )
      {
         System.err.println( "Failed loading images in InjectScreen" );
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   private void layoutFrame()
   {
      // (-1, -1) means: center on screen
      if ( x == -1 && y == -1 )
      {
         if( screenType == 5 )
         {
            // For screenType 5 the stored x and y themselves move to centre a width-by-height box.
            // Otherwise only the frame sprite is centred and x, y keep -1.
            x = (short)((gs.screenWidth - width)/2);
            y = (short)((gs.screenHeight - height)/2);
         }
         else
         {
            frame.setPosition((gs.screenWidth - frame.getWidth())/2, (gs.screenHeight - frame.getHeight())/2);
         }
      }
      else
         frame.setPosition(x, y);

      switch( mode )
      {
         case 1:
            g.setClip(x, y, width, height);
            g.setColor(250, 250, 250);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            g.setColor(0, 108, 183);
            // Three nested rectangles, inset 5, 4 and 3 pixels, form a border three pixels thick.
            for( int i=0; i<3; i++ )
               g.drawRect(g.getClipX()+5-i, g.getClipY()+5-i, g.getClipWidth()-10+i*2, g.getClipHeight()-10+i*2);
            // Only the arrow's x is fixed here; paintText moves it vertically.
            arrow.setPosition(x + width - 15, y + 10);
            break;
         case 2:
            // Each choice screen opens on the first option.
            choice = 0;
            message.setPosition( frame.getX()+9, frame.getY()+17 );
            if( screenType == 1 )
               message.setFrame( 0 );
            g.setClip( frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight() );
            break;
         case 3:
            if( screenType == 4 )
            {
               // For other screen types, volume keeps whatever value the slider last held.
               volumeBg.setPosition( frame.getX()+20, frame.getY()+13 );
               // Five steps of 20, truncating: gs.volume 60 gives 3, and 59 gives 2.
               // handleVolumeKey() writes back volume*20.
               volume = (short)(gs.volume/20);
            }
            g.setClip( frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight() );
            break;
      }
   }

   public final boolean handleKey( int keyStates, int key )
   {
      switch( mode )
      {
         case 1:
            handleTextKey( keyStates, key );
            break;
         case 2:
            handleChoiceKey( keyStates, key );
            break;
         case 3:
            handleVolumeKey( keyStates, key );
            break;
      }
      // Always false, both here and in paint.
      return false;
   }

   private void handleTextKey( int keyStates, int key )
   {
      if( (keyStates&GameCanvas.UP_PRESSED) != 0 )
      {
         // scroll runs from 0 to lines.length-lineNum. For example, with 12 lines and 8 rows the
         // maximum is 4.
         scroll--;
         if( scroll<0 )
         {
            scroll = 0;
            return;
         }
      }
      else if( (keyStates&GameCanvas.DOWN_PRESSED) != 0 )
      {
         scroll++;
         if( scroll+lineNum>lines.length )
         {
            scroll--;
            return;
         }
      }
      else if( (keyStates&GameCanvas.LEFT_PRESSED) != 0 )
         return;
      else if( (keyStates&GameCanvas.RIGHT_PRESSED) != 0 )
         return; 
      else if( (keyStates&GameCanvas.FIRE_PRESSED) != 0 )
         close();
      else if( key == Constants.SOFT_KEY_LEFT )
         close();
   }

   private void handleChoiceKey( int keyStates, int key )
   {
      if( (keyStates&GameCanvas.UP_PRESSED) != 0 )
         return;
      else if( (keyStates&GameCanvas.DOWN_PRESSED) != 0 )
         return;
      else if( (keyStates&GameCanvas.LEFT_PRESSED) != 0 )
      {
         // With two options, both left and right simply toggle between 0 and 1.
         choice++;
         if( choice > 1 )
         {
            choice = 0;
            return;
         }
      }
      else if( (keyStates&GameCanvas.RIGHT_PRESSED) != 0 )
      {
         choice--;
         if( choice < 0 )
         {
            choice = 1;
            return;
         }
      }
      else if( (keyStates&GameCanvas.FIRE_PRESSED) != 0 )
      {
         if( screenType == 1 )
         {
            // On screenType 1 the first option sets volume 0 and the second sets 40, then command
            // 11 is sent. The soft keys below skip this.
            if( choice == 0 )
               gs.volume = 0;
            else
               gs.volume = 40;
            MainCanvas.sendCommand( 11 );
         }
         close();
      }
      else if( key == Constants.SOFT_KEY_LEFT )
      {
         // The soft keys pick an option directly and close, so the left soft key means the first
         // option and the right soft key the second.
         choice = 0;
         close();
      }
      else if( key == Constants.SOFT_KEY_RIGHT )
      {
         choice = 1;
         close();
      }
   }

   private void handleVolumeKey( int keyStates, int key )
   {
      if( (keyStates&GameCanvas.UP_PRESSED) != 0 )
         return;
      else if( (keyStates&GameCanvas.DOWN_PRESSED) != 0 )
         return;
      else if( (keyStates&GameCanvas.LEFT_PRESSED) != 0 )
      {
         volume--;
         if( volume < 0 )
         {
            volume = 0;
         }
         // gs.volume follows every step, so the change applies before the slider closes.
         gs.volume = (short)(volume*20);
         MainCanvas.sendCommand( 11 );
      }
      else if( (keyStates&GameCanvas.RIGHT_PRESSED) != 0 )
      {
         volume++;
         if( volume > 5 )
         {
            volume = 5;
         }
         gs.volume = (short)(volume*20);
         MainCanvas.sendCommand( 11 );
      }
      else if( (keyStates&GameCanvas.FIRE_PRESSED) != 0 )
      {
         gs.volume = (short)(volume*20);
         // Fire always rewrites gs.volume, but only screenType 4 sends the extra command.
         if( screenType == 4 )
            MainCanvas.sendCommand( 11 );
         close();
      }
      else if( key == Constants.SOFT_KEY_LEFT )
      {
         // Closes without writing gs.volume again. Earlier left or right presses have already
         // stored it.
         close();
      }
   }

   private void close()
   {
      // Callers see the overlay finish through active turning false.
      active = false;
      g.setClip( savedClip[0], savedClip[1], savedClip[2], savedClip[3] );
   }

   public final boolean paint( Graphics g )
   {
      switch( mode )
      {
         case 1:
            paintText( g );
            break;
         case 2:
            frame.paint( g );
            message.paint( g );
            paintChoices( g );
            break;
         case 3:
            frame.paint( g );
            volumeBg.paint( g );
            if( volume > 0 )
            {
               // Mark i uses frame i and sits at volumeBg.x+24+i*(markWidth+3). With 10-pixel
               // marks, the third mark is at volumeBg.x+50.
               for( int i=0; i<volume; i++ )
               {
                  volumeMark.setPosition( volumeBg.getX()+(3+volumeMark.getWidth())*i+24, volumeBg.getY()+19 );
                  volumeMark.setFrame( i );
                  volumeMark.paint( g );
               }
            }
            break;
      }
      // Repaint is requested on every paint, so the arrow blink keeps advancing.
      MainCanvas.requestRepaint();
      return false;
   }

   private void paintChoices( Graphics g )
   {
      choices.setPosition( frame.getX()+CHOICE_OFFSETS[0][0], frame.getY()+CHOICE_OFFSETS[0][1] );
      // Frames by choice: the first slot shows 0 when selected and 2 otherwise, and the second
      // slot shows 1 when selected and 3 otherwise.
      if( choice == 0 )
         choices.setFrame( 0 );
      else
         choices.setFrame( 2 );
      choices.paint( g );
      choices.setPosition( frame.getX()+CHOICE_OFFSETS[1][0], frame.getY()+CHOICE_OFFSETS[1][1] );
      if( choice == 0 )
         choices.setFrame( 3 );
      else
         choices.setFrame( 1 );
      choices.paint( g );
   }

   private void paintText( Graphics g )
   {
      // background and clip come from the screen's own Graphics, text goes to the given one
      this.g.setColor(250, 250, 250);
      this.g.fillRect(this.g.getClipX()+5, this.g.getClipY()+5, this.g.getClipWidth()-10, this.g.getClipHeight()-10);
      this.g.setColor(0, 108, 183);
      for( int i=0; i<lineNum; i++ )
      {
         if( scroll+i < 0 || scroll+i >= lines.length )
            continue;
         // Rows are fontHeight apart, starting 10 pixels below the clip top and 7 pixels from its
         // left edge.
         g.drawString( lines[scroll+i], this.g.getClipX()+7, this.g.getClipY()+10+i*fontHeight, Graphics.TOP|Graphics.LEFT );

      }
      // The counter is post-incremented and reset once it reaches 2*arrowFreq. With arrowFreq 3
      // the arrows are hidden for three paints, then drawn for three.
      if( arrowFreqCounter++ >= arrowFreq )
      {
         // The up arrow (frame 0) shows when lines are hidden above. The down arrow (frame 1)
         // shows when lines remain below.
         if( scroll > 0 )
         {
            arrow.setPosition( arrow.getX(), this.g.getClipY()+10 );
            arrow.setFrame(0);
            arrow.paint( g );
         }
         if( scroll+lineNum < lines.length )
         {
            arrow.setPosition( arrow.getX(), this.g.getClipY()+this.g.getClipHeight()-15 );
            arrow.setFrame(1);
            arrow.paint( g );
         }
         if( arrowFreqCounter >= arrowFreq*2 )
            arrowFreqCounter = 0;
      }
   }

   public final void show( short mode, short type, int x, int y, int clipX, int clipY, int clipW, int clipH )
   {
      this.mode = mode;
      screenType = type;
      this.x = (short)x;
      this.y = (short)y;
      savedClip[0] = (short)clipX;
      savedClip[1] = (short)clipY;
      savedClip[2] = (short)clipW;
      savedClip[3] = (short)clipH;
      active = true;
      layoutFrame();
   }

   public final void setText( String txt, int width, int height )
   {
      if( txt == null )
         return;

      String tmp = new String( txt );
      this.width = (short)width;
      this.height = (short)height;
      scroll = 0;
      fontHeight = (short)Font.getDefaultFont().getHeight();
      // For example, height 150 and a 15-pixel font give 10 rows, minus 2, so 8 visible lines.
      lineNum = (short)(this.height/fontHeight);
      lineNum -= 2;
      txtLines.removeAllElements();

      int sum = 0;
      for( int i=0; i<tmp.length(); i++ )
      {
         sum += Font.getDefaultFont().charWidth(tmp.charAt(i));
         // A line breaks before character i once the running width would leave less than that
         // character's width. With 6-pixel characters and width 100, the break comes at i=15 (sum
         // 96 ≥ 94), so the line holds 15 characters. Setting i to -1 restarts the loop at 0 on
         // the remaining text.
         if( sum >= width-Font.getDefaultFont().charWidth(tmp.charAt(i)) )
         {
            txtLines.addElement( tmp.substring(0,i) );
            tmp = tmp.substring(i);
            sum=0;
            i=-1;
         }
      }
      if( tmp.length() > 0 )
         txtLines.addElement( tmp );
      String[] temp = new String[txtLines.size()];
      for( int i=0; i<txtLines.size(); i++ )
         temp[i] = (String)txtLines.elementAt(i);
      txtLines.removeAllElements();
      lines = temp;
   }

   public final void setTextLines( String[] txt, int width, int height )
   {
      if( txt == null )
         return;

      // Empty entries are given the literal "", which the identity test below relies on.
      String tmp[] = new String[txt.length];
      for( int i=0; i<txt.length; i++ )
      {
         if( txt[i].length() == 0 )
            tmp[i] = "";
         else
            tmp[i] = new String( txt[i] );
      }
      this.width = (short)width;
      this.height = (short)height;
      scroll = 0;
      fontHeight = (short)Font.getDefaultFont().getHeight();
      lineNum = (short)(this.height/fontHeight);
      lineNum -= 2;
      txtLines.removeAllElements();

      for( int i=0; i<tmp.length; i++ )
      {
         // Each input line wraps separately by the same rule as setText, so the given line breaks
         // are always kept.
         int sum = 0;
         for( int j=0; j<tmp[i].length(); j++ )
         {
            sum += Font.getDefaultFont().charWidth(tmp[i].charAt(j));
            if( sum >= width-Font.getDefaultFont().charWidth(tmp[i].charAt(j)) )
            {
               txtLines.addElement( tmp[i].substring(0,j) );
               tmp[i] = tmp[i].substring(j);
               sum=0;
               j=-1;
            }
         }
         // An empty input line still holds the literal "" assigned above, so the identity test
         // passes and it stays as a blank row.
         if( tmp[i].length() > 0 || tmp[i] == "" )
            txtLines.addElement( tmp[i] );
      }
      String[] temp = new String[txtLines.size()];
      for( int i=0; i<txtLines.size(); i++ )
         temp[i] = (String)txtLines.elementAt(i);
      txtLines.removeAllElements();
      lines = temp;
   }
}
