/*
 * Maps an integer section identifier to a fully opaque ARGB color, with several identifiers
 * sharing one color.
 */
package ch.evrotra.app.util;

import android.graphics.Color;

public class SectionColor {

  public static int forSectionIdentifier(int sectionIdentifier) {
    // Stays transparent for any identifier outside 1 to 13, such as 0 or negatives, because the
    // switch has no default.
    int color = Color.TRANSPARENT;

    switch (sectionIdentifier) {
      // Fall-through cases give identifiers 1 to 4 one shared color.
      case 1:
      case 2:
      case 3:
      case 4:
        color = Color.argb(255, 218, 186, 0);
        break;
      case 5:
        color = Color.argb(255, 221, 91, 0);
        break;
      case 6:
      case 7:
        color = Color.argb(255, 161, 0, 15);
        break;
      case 8:
        color = Color.argb(255, 27, 89, 167);
        break;
      case 9:
      case 10:
        color = Color.argb(255, 16, 104, 42);
        break;
      case 11:
      case 12:
        color = Color.argb(255, 168, 168, 168);
        break;
      case 13:
        color = Color.argb(255, 70, 143, 125);
        break;
    }

    return color;
  }

}
