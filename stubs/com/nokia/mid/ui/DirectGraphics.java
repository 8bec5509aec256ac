/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: only the
 * members this game calls. Each drawImage is handed on to MIDP's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** Manipulations: a flip bit plus the counter-clockwise quarter turns times two. */
    int FLIP_HORIZONTAL = 1;
    int ROTATE_90 = 2;
    int ROTATE_180 = 4;
    int ROTATE_270 = 6;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
