/*
 * Shows a paged "more games" screen whose pages come from the resource /moregame/moregame.dat.
 * layoutMenu runs loadData, builds the page label, wraps each body text and then works out the
 * title, image, body and footer positions. draw paints the current page from those positions.
 * changePage and openLink act on the shared static page index. All state is static, so layoutMenu
 * must run before draw or changePage, and reset clears the loaded arrays and the page index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MoreGameMenu implements Dimensions {
    /**
     * Zero-based index of the page on screen; changePage keeps it within 0..titles.length-1 and
     * only reset sets it back to 0.
     */
    private static int pageIndex;
    public static String[] titles;
    public static String[] subtitles;
    /**
     * loadData puts each page's whole body text in element 0 of a one-element row; wrapLines then
     * replaces each row with the wrapped lines.
     */
    public static String[][] bodyLines;
    public static boolean hasImages;
    public static Image[] images;
    public static int imageX;
    public static int imageY;
    public static int imageWidth;
    public static int imageHeight;
    public static int bodyX;
    public static int bodyY;
    public static String pageLabel;
    public static int footerY;
    public static int titleY;

    public static final void layoutMenu() {
        // The body is wrapped to 240 minus four LEFT_EDGE margins, and the layout fills a 320-high
        // area.
        layout(240 - LEFT_EDGE * 4, 320);
    }

    private static void layout(int width, int height) {
        loadData();
        updatePageLabel();
        wrapLines(width);
        titleY = RIGHT_EDGE;
        if (hasImages) {
            imageWidth = images[0].getWidth();
            imageHeight = images[0].getHeight();
        }
        imageX = (240 - imageWidth) / 2;
        imageY = RIGHT_EDGE + titleY * 2;
        bodyX = (240 - width) / 2;
        bodyY = RIGHT_EDGE + titleY * 2;
        int top = 0;
        int maxLines = 0;
        for (int i = 0; i < bodyLines.length; i++) {
            if (maxLines < bodyLines[i].length) maxLines = bodyLines[i].length;
        }
        // shrink the spacing until the body text fits below the header
        while (true) {
            // On the first pass top is still 0, so titleY keeps its start value; each later pass
            // lowers it by one, which pulls the image and body up.
            if (top > 0) titleY--;
            imageY = RIGHT_EDGE + titleY * 2;
            top = hasImages ? imageY + imageHeight + titleY : RIGHT_EDGE + titleY * 2;
            // Centres the body between the header and the footer line. For example, with height
            // 320, top+titleY 100, a line height of 13 and 5 lines: 100 + (320-100-13-65)/2 = 171.
            bodyY = top + titleY + (height - (top + titleY)
                    - (RIGHT_EDGE + 1) - maxLines * (RIGHT_EDGE + 1)) / 2;
            // Stops once the centred body no longer starts above the header's bottom edge, or once
            // titleY has fallen to 0, so the loop cannot run forever.
            if (bodyY >= top + titleY || titleY <= 0) break;
        }
        footerY = 320 - (RIGHT_EDGE + 1);
    }

    private static final void wrapLines(int width) {
        // Depends on loadData having just filled element 0 with the unwrapped text.
        for (int i = 0; i < bodyLines.length; i++)
            bodyLines[i] = GameHelper.wrapText(bodyLines[i][0], width, false);
    }

    private static final void updatePageLabel() {
        // Builds a one-based label such as "2/5" for the second of five pages.
        pageLabel = new StringBuffer(String.valueOf(pageIndex + 1))
                .append("/").append(titles.length).toString();
    }

    public static final void reset() {
        pageIndex = 0;
        images = null;
        titles = null;
        subtitles = null;
        bodyLines = null;
    }

    public static final void openLink(MIDlet midlet) {
        try {
            // The application property name is built from the one-based page number; for page
            // index 0 it is "Tj1Url". A ConnectionNotFoundException is caught and nothing else
            // happens.
            midlet.platformRequest(midlet.getAppProperty(new StringBuffer("Tj")
                    .append(pageIndex + 1).append("Url").toString()));
        } catch (ConnectionNotFoundException e) {
        }
    }

    public static final void changePage(int dir) {
        pageIndex += dir;
        // Wraps around: stepping back from page 0 goes to the last page, and stepping past the
        // last page goes to page 0.
        if (pageIndex < 0) pageIndex = titles.length - 1;
        else if (pageIndex >= titles.length) pageIndex = 0;
        updatePageLabel();
    }

    public static final void setTitleY(int y) { titleY = y; }
    public static final void setImageY(int y) { imageY = y; }
    public static final void setBodyY(int y) { bodyY = y; }
    public static final void setFooterY(int y) { footerY = y; }

    public static final void draw(int color) {
        GameHelper.resetClip();
        // Title and page label are centred across the 240-pixel width; body lines are spaced
        // RIGHT_EDGE+1 apart from bodyY.
        GameHelper.drawText(titles[pageIndex],
                (240 - GameHelper.stringWidth(titles[pageIndex])) / 2, titleY, color);
        GameHelper.drawText(pageLabel,
                (240 - GameHelper.stringWidth(pageLabel)) / 2, footerY, color);
        if (hasImages) {
            GameHelper.drawTransformedImage(images[pageIndex], 0, 0, imageWidth,
                    imageHeight, 0, imageX, imageY);
            for (int i = 0; i < bodyLines[pageIndex].length; i++)
                GameHelper.drawText(bodyLines[pageIndex][i], bodyX,
                        bodyY + i * (RIGHT_EDGE + 1), color);
        } else {
            for (int i = 0; i < bodyLines[pageIndex].length; i++)
                GameHelper.drawText(bodyLines[pageIndex][i], bodyX,
                        bodyY + i * (RIGHT_EDGE + 1), color);
        }
    }

    private static final void loadData() {
        // Format: a byte page count, then three UTF strings per page (title, subtitle, body), then
        // a boolean, then, if it is true, one image per page.
        GameHelper.resourceStream = GameHelper.openResource("/moregame/moregame.dat");
        try {
            byte count = GameHelper.resourceStream.readByte();
            titles = new String[count];
            subtitles = new String[count];
            bodyLines = new String[count][1];
            for (int i = 0; i < count; i++) {
                titles[i] = GameHelper.resourceStream.readUTF();
                subtitles[i] = GameHelper.resourceStream.readUTF();
                bodyLines[i][0] = GameHelper.resourceStream.readUTF();
            }
            hasImages = GameHelper.resourceStream.readBoolean();
            if (hasImages) {
                images = new Image[count];
                for (int i = 0; i < count; i++)
                    images[i] = GameHelper.readImage(GameHelper.resourceStream,
                            GameHelper.resourceStream.readInt());
            }
            GameHelper.resourceStream.close();
            // The stream field is only cleared on success; on IOException the stack trace is
            // printed and the arrays stay partly filled.
            GameHelper.resourceStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
