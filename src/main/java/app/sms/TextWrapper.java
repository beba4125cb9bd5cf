package app.sms;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines for the pay screen.
 */
public final class TextWrapper {
   private TextWrapper() {
   }

   /**
    * Breaks at every '\n' and before any character that would make the line wider than width. A
    * trailing '\n' adds no empty line.
    */
   public static String[] wrap(String text, Font font, int width) {
      Vector lines = new Vector();
      int start = 0;
      int lineWidth = 0;
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == '\n') {
            lines.addElement(text.substring(start, i));
            start = i + 1;
            lineWidth = 0;
         } else {
            lineWidth += font.charWidth(c);
            if(lineWidth > width && i > start) {
               lines.addElement(text.substring(start, i));
               start = i;
               lineWidth = font.charWidth(c);
            }
         }
      }
      if(start < text.length()) {
         lines.addElement(text.substring(start));
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
