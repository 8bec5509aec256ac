/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: only the
 * members this game calls. The DirectGraphics it returns draws through MIDP's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    /** MIDP transforms indexed by manipulation: MIDP turns clockwise, the manipulations counter-clockwise. */
    private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT90,
            Sprite.TRANS_MIRROR_ROT270 };

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[manipulation & 7], x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
