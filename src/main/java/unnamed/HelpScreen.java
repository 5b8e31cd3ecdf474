/*
 * Shows help text one screenful at a time, reading a resource chosen by topic and wrapping it to
 * the screen width. show opens the topic, fills every line slot and becomes GameEngine's current
 * screen; handleKey then restarts the topic, pages forward or closes. Paging shifts lines up and
 * reads new ones through readLine, which carries the tail of a wrapped line into the next one
 * through carryBuffer and carryLength. close hands the screen back and calls the listener.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements InputHandler {
   public boolean isOpen = false;
   /**
    * Shared loop counter for paint, fillLines and scrollLines; its value between calls means
    * nothing.
    */
   private byte lineIndex;
   private byte topicIndex;
   private String[] lines;
   private byte lineHeight;
   /**
    * Measured with the width of 'o', so it is a character count, not a pixel width.
    */
   private byte charsPerLine;
   /**
    * Set once the page has scrolled, so paint shows the up arrow; openTopic clears it.
    */
   private boolean scrolled;
   /**
    * Set when readLine meets a carriage return. After that, readLine and scrollLines do nothing
    * and paint hides the down arrow.
    */
   private boolean atEnd = false;
   private InputStreamReader reader;
   private char[] lineBuffer;
   /**
    * carryBuffer holds the start of the next line, the part of a wrapped line after its last
    * space.
    */
   private char[] carryBuffer;
   private byte carryLength;
   private DialogListener listener;

   public final void show(DialogListener callback, int topic) {
      this.listener = callback;
      this.topicIndex = (byte)topic;
      // close nulls carryBuffer, so each show after a close measures the font and screen again and
      // resizes the buffers.
      if (this.carryBuffer == null) {
         this.lineHeight = (byte)CityScreen.font.getHeight();
         // For example, a display height of 208 with a 14-pixel font gives (208 - 10) / 14 = 14
         // line slots.
         this.lines = new String[(CityScreen.displayHeight - 10) / this.lineHeight];
         this.charsPerLine = (byte)(CityScreen.screenWidth / CityScreen.font.charWidth('o'));
         this.carryBuffer = new char[this.charsPerLine];
      }

      this.openTopic(this.topicIndex);
      this.fillLines();
      this.isOpen = true;
      if (GameEngine.instance != null) {
         GameEngine.instance.currentScreen = this;
         GameEngine.instance.inGame = false;
      }

   }

   /**
    * Keys 1 and 7 restart the topic from its first line, keys 2 and 6 move a full page down, and
    * key 9 closes.
    */
   public final void handleKey(byte key) {
      switch(key) {
      case 1:
      case 7:
         this.atEnd = false;
         this.openTopic(this.topicIndex);
         this.fillLines();
         break;
      case 2:
      case 6:
         if (!this.atEnd) {
            // One scroll per slot replaces the whole page; once the end is reached, each remaining
            // call returns at once.
            for(byte i = 0; i < this.lines.length; ++i) {
               this.scrollLines();
            }
         }

         System.gc();
         break;
      case 9:
         this.close();
      }

   }

   private final void scrollLines() {
      if (!this.atEnd) {
         for(this.lineIndex = 1; this.lineIndex < this.lines.length; ++this.lineIndex) {
            this.lines[this.lineIndex - 1] = this.lines[this.lineIndex];
         }

         this.readLine(this.lines.length - 1);
         this.scrolled = true;
         GameScreen.refreshCanvas();

      }
   }

   /**
    * The listener runs only after the screen is handed back, and it is dropped afterwards, so a
    * later show must pass its own.
    */
   private final void close() {
      try {
         this.reader.close();
      } catch (IOException ignored) {
      }

      this.reader = null;
      this.atEnd = false;
      this.isOpen = false;
      this.carryBuffer = null;
      if (GameEngine.instance != null) {
         GameEngine.instance.currentScreen = GameEngine.instance.screens;
         GameEngine.instance.inGame = true;
         CityScreen.needsRedraw = true;
      }

      if (this.listener != null) {
         this.listener.onClose(null);
      }

      this.listener = null;
      System.gc();
   }

   /**
    * Topic 0 loads /help_texts1.dat. Any exception is only printed, which can leave reader null.
    */
   private void openTopic(byte topic) {
	   scrolled = false;
	   try {
	      if (reader != null) {
	         reader.close();
	      }
	      reader = null;
	      System.gc();
	      reader = new InputStreamReader(
	    	      getClass().getResourceAsStream("/help_texts" + (topic + 1) + ".dat")
	      );
	      System.gc();
	   } catch (Exception e) {
	      e.printStackTrace();
	   }
	}

   /**
    * Lines are drawn centred, starting at y 8, and drawing stops at the first empty slot.
    */
   public final void paint(Graphics g) {
      try {
         g.setColor(11316396);
         g.drawRect(3, 3, CityScreen.screenWidth - 6, CityScreen.displayHeight - 6);
         g.setColor(7105644);
         g.drawRect(4, 4, CityScreen.screenWidth - 8, CityScreen.displayHeight - 8);
         g.setColor(3223857);
         g.fillRect(4, 4, CityScreen.screenWidth - 8, CityScreen.displayHeight - 8);
         int y = 8;
         g.setFont(CityScreen.font);
         g.setColor(16777215);

         for(this.lineIndex = 0; this.lineIndex < this.lines.length && this.lines[this.lineIndex] != null; ++this.lineIndex) {
            g.drawString(this.lines[this.lineIndex], CityScreen.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += this.lineHeight;
         }

         // The down arrow marks unread text, and the up arrow marks an earlier scroll.
         if (!this.atEnd) {
            drawArrow(g, CityScreen.screenWidth - 5, CityScreen.displayHeight - 5, false, 16777215);
         }

         if (this.scrolled) {
            drawArrow(g, CityScreen.screenWidth - 5, 5, true, 16777215);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws a short vertical stroke with a crossbar near its outer end: at the top for up and at
    * the bottom for down.
    */
   private static void drawArrow(Graphics g, int x, int y, boolean up, int color) {
      g.setColor(color);
      if (up) {
         g.drawLine(x - 5, y + 4, x - 5, y + 8);
         g.drawLine(x - 6, y + 5, x - 4, y + 5);
      } else {
         g.drawLine(x - 5, y - 3, x - 5, y - 7);
         g.drawLine(x - 6, y - 4, x - 4, y - 4);
      }

   }

   /**
    * Fills lines[index] starting from the carried text, and reads new characters only until the
    * line is full or a terminator appears.
    */
   private final void readLine(int index) {
      try {
         if (!this.atEnd) {
            char[] hexDigits = new char[4];
            int length = this.carryLength;
            int cut = this.charsPerLine;

            // lineBuffer aliases the old carryBuffer, which is why a fresh carryBuffer is
            // allocated before the tail is copied out.
            this.lineBuffer = this.carryBuffer;
            while (length < this.charsPerLine) {
               int ch = this.reader.read();
               // '|' ends a line, carriage return ends the text
               if (ch == 124 || ch == 13) {
                  this.atEnd = ch == 13;
                  cut = length;
                  break;
               }

               // backslash-u followed by four hex digits is a character escape
               if (ch == 92) {
                  // A backslash not followed by u is dropped, and the character after it is kept
                  // as it is.
                  ch = this.reader.read();
                  if (ch == 117) {
                     this.reader.read(hexDigits);
                     String decoded = parseUnicodeEscape(new String(hexDigits));
                     StringBuffer buffer = new StringBuffer();
                     buffer.append(this.lineBuffer, 0, length).append(decoded);
                     buffer.getChars(0, buffer.length(), this.lineBuffer, 0);
                     length = buffer.length();
                     continue;
                  }
               }

               this.lineBuffer[length++] = (char)ch;
            }

            // Only a full line is word-wrapped; a line ended by '|' or a carriage return is taken
            // whole and carries nothing.
            if (cut == this.charsPerLine) {
               while(cut > 0 && this.lineBuffer[cut - 1] != ' ') {
                  --cut;
               }

               if (cut <= 0) {
                  // When there is no space at all, this value makes the steps below keep the whole
                  // buffer as the line and carry nothing.
                  cut = this.charsPerLine + 1;
               }

               // Trace with 10 characters per line and the buffer "hello worl": the scan stops at
               // cut 6, just after the space, so 4 characters are carried, cut drops to 5, the
               // line is "hello", and "worl" is copied from index 6.
               this.carryLength = (byte)Math.max(0, this.charsPerLine - cut);
               --cut;
            } else {
               this.carryLength = 0;
            }

            char[] line = new char[cut];
            System.arraycopy(this.lineBuffer, 0, line, 0, cut);
            this.carryBuffer = new char[this.charsPerLine];
            if (this.carryLength > 0) {
               System.arraycopy(this.lineBuffer, cut + 1, this.carryBuffer, 0, this.carryLength);
            }

            this.lines[index] = new String(line);
            System.gc();
            return;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Resets the carry so the topic starts clean, then reads one line into every slot from the top.
    */
   private void fillLines() {
      this.carryLength = 0;

      for(this.lineIndex = 0; this.lineIndex < this.lines.length; ++this.lineIndex) {
         this.readLine(this.lineIndex);
      }

   }

   /**
    * Parses the four hex digits as a short, so "0041" gives 'A'. Digits above 7fff throw
    * NumberFormatException, which readLine does not catch.
    */
   private static String parseUnicodeEscape(String hex) {
      return String.valueOf((char)Short.parseShort(hex, 16));
   }
}
