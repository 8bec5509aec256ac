/*
 * Static helpers for a 240x320 screen: loading images and resources, random numbers, clipped
 * drawing of an image region under eight flip and rotate codes, text wrapping by pixel width, and
 * MIDI playback. Drawing reads the shared clip fields and screenGraphics, so a caller must assign
 * screenGraphics and call init before drawing. Playback runs as a small state machine: setTracks
 * sizes the player arrays, enablePlayback switches it on, callers change trackIndex, loopCount or
 * playMode, and each updatePlayback call acts on playMode and often moves it to a new mode.
 * Playback errors are caught and tallied in errorCount with a different weight per failing step.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameHelper {

	/**
	 * Each row is a permutation of 0 to 7 with row 0 the identity, so every entry is a valid
	 * transform code for the drawing switch below.
	 */
	public static final byte[][] rotationTable = { 
    	{ 0, 1, 2, 3, 4, 5, 6, 7 },
    	{ 1, 0, 3, 2, 5, 4, 7, 6 }, 
    	{ 2, 3, 0, 1, 6, 7, 4, 5 },
    	{ 3, 2, 1, 0, 7, 6, 5, 4 },
    	{ 4, 6, 5, 7, 0, 2, 1, 3 },
    	{ 5, 7, 4, 6, 1, 3, 0, 2 },
    	{ 6, 4, 7, 5, 2, 0, 3, 1 },
    	{ 7, 5, 6, 4, 3, 1, 2, 0 } };

	/**
	 * Built once in the static block; stringWidth and wrapText always measure with this small
	 * monospace font, whatever setFontSize puts on a Graphics.
	 */
	public static final Font font;
	public static final int sampleCharWidth;
	public static final int edgeOffset;
	
	public static DataInputStream resourceStream;
    
    public static Random random;
    
    /**
     * Rectangle that each transformed draw sets as the clip before narrowing it to the target box;
     * init sets it to the full 240x320 screen.
     */
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    
    /**
     * Inclusive [low, high] character ranges, covering ASCII punctuation, full-width punctuation
     * and three single characters; wrapText drops a line's first character if it falls in any
     * pair.
     */
    private static final int[][] punctuationRanges = {
    {	0x21, 0x22 },
    {	0x24, 0x29 },
    {	0x2B, 0x2F },
    {	0x3A, 0x40 },
    {	0x5B, 0x60 },
    {	0x7B, 0x80 },
    {	0xFF01, 0xFF02 },
    {	0xFF04, 0xFF09 },
    {	0xFF0B, 0xFF0F },
    {	0xFF1A, 0xFF20 },
    {	0xFF3B, 0xFF40 },
    {	0xFF5B, 0xFF60 },
    {	0x3002, 0x3002 },
    {	0x2026, 0x2026 },
    {	0x201C, 0x201C } };
    
    public static int playMode;
    public static int trackIndex;
    private static int volume;
    private static int loopCount;
    private static int trackCount;
    /**
     * Track most recently handled by playCurrent; mode 1 and mode 4 compare trackIndex with it to
     * tell a track switch from a repeat call.
     */
    public static int lastTrack;
    private static boolean playing;
    /**
     * Set when pauseTrack stops a started player, so the next playCurrent resumes without using up
     * a loop; one flag is shared by all tracks.
     */
    private static boolean resumeFlag;
    private static boolean loopEnabled;
    private static boolean rewindOnStop;
    private static boolean keepPrepared;
    private static boolean pooledMode;
    private static String[] trackNames;
    public static Player[] players;
    private static VolumeControl[] volumeControls;
    /**
     * Grows by 100 for each load attempt and by 1 for each mode 1 play call.
     */
    public static int loadCost;
    /**
     * Weighted tally of caught failures: 1 in playCurrent, 100 in releaseTrack, 1000 in
     * pauseTrack, 10000 in loadTrack.
     */
    public static int errorCount;
	static {
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		sampleCharWidth = font.stringWidth("\u805a");

		edgeOffset = font.getHeight();
	}

	/**
	 * Every int falls in one branch, so -1 is never returned: below 6409 gives 0, 6409 to 6665
	 * gives 3, exactly 6666 gives 1, and 6667 or more gives 2; for example 6500 gives 3.
	 */
	public static short classifyItem(int code) {

		if (code < 6409) {
			return 0;
		}

		if (code <= 6665) {
			return 3;
		}

		if (code == 6666) {
			return 1;
		}

		if (code >= 6667) {
			return 2;
		}

		return -1;
	}

	/**
	 * The created instance is not kept; the only lasting effect is the full-screen clip rectangle.
	 */
	public static final void init() {
		new GameHelper();

		setClipBounds(0, 0, 240, 320);
	}

	public static final DataInputStream openResource(String path) {
		// Uses the String class to resolve the path, so paths are taken from the root of the
		// application's resources.
		return new DataInputStream(("").getClass().getResourceAsStream(path));
	}

	public static final Image loadUiImage(String name) {
		// The name is appended with no separator, so it must start with a slash: "/bg" becomes
		// "/res/imgs/bg.png".
		return loadPngImage((new StringBuffer("/res/imgs")).append(name)
				.toString());
	}
	
	/**
	 * Appends ".png" and returns null when the image can't be loaded; the transformed draw methods
	 * skip null images.
	 */
	public static final Image loadPngImage(String pngName) {
		Image image;
		try {
			image = Image.createImage((new StringBuffer(String.valueOf(pngName)))
					.append(".png").toString());
		} catch (IOException ioexception) {
			image = null;
			(new StringBuffer("loadImage path error：")).append(pngName)
					.append(".png").toString();
		}
		return image;
	}
	
	/**
	 * Reads exactly length bytes, which moves the stream on; a stream ending early throws
	 * EOFException, an IOException, and gives null.
	 */
	public static final Image readImage(DataInputStream stream, int length) {
		byte[] data = new byte[length];
		Image image;
		try {
			stream.readFully(data);
			image = Image.createImage(data, 0, data.length);
		} catch (IOException ioexception) {
			image = null;
		}
		return image;
	}

	private static void initRandom() {
		random = new Random();
	}

	public static final void seedRandom(long seed) {
		random = new Random(seed);
	}

	/**
	 * Returns a value from low inclusive to high exclusive; randomInt(3, 7) gives 3 to 6, and
	 * equal bounds make the modulo divide by zero and throw ArithmeticException.
	 */
	public static final int randomInt(int low, int high) {
		if (random == null) {
			initRandom();
		}

		// Swaps without a temporary: for low 7, high 3, sum is 10, high becomes 10 - 3 = 7 and low
		// becomes 10 - 7 = 3.
		if (low > high) {
			int sum = low + high;
			high = sum - high;
			low = sum - high;
		}
		int nextInt = random.nextInt();

		return low + (Math.abs(nextInt) % (high - low));
	}


	private static void setClipBounds(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/**
	 * Keeps the stored width and height but always puts the origin at 0,0, ignoring clipX and
	 * clipY.
	 */
	public static final void resetClip() {
		screenGraphics.setClip(0, 0, clipWidth, clipHeight);
	}

	public static final void setFontSize(Graphics graphics, int size) {
		byte fontSize = 0;
		// Any other size leaves 0, which is Font.SIZE_MEDIUM in MIDP, so size 1 and unknown sizes
		// look the same.
		switch (size) {
		case 0:
			fontSize = Font.SIZE_SMALL;
			break;
		case 1:
			fontSize = Font.SIZE_MEDIUM;
			break;
		case 2:
			fontSize = Font.SIZE_LARGE;
			break;
		}
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				fontSize));
	}

	public static final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Draws the width by height region at srcX,srcY so it lands in a box at x,y; codes 4 to 7 turn
	 * the image a quarter turn, so the box is height wide and width tall. The image is moved by
	 * the region's offset inside the flipped or rotated image: for code 2 on an image 100 wide
	 * with srcX 10 and width 20, source columns 10 to 29 become columns 70 to 89, so the image is
	 * drawn at x - 70. Codes outside 0 to 7 draw nothing but still change the clip.
	 */
	public static final void drawTransformedImage(Image image, int srcX,
			int srcY, int width, int height, int transform, int x, int y) {
		if (image == null) {
			return;
		}
		screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// DirectGraphics is fetched only for codes that need a flip or rotation, so the field
		// stays null after a plain draw.
		directGraphics = (transform == 0 ? null : DirectUtils
				.getDirectGraphics(screenGraphics));

		switch (transform) {
		case 0:
			screenGraphics.clipRect(x, y, width, height);
			screenGraphics.drawImage(image, x - srcX, y - srcY, 0);
			break;
		case 1:
			screenGraphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - srcX, y - (image.getHeight() - height - srcY), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
			break;
		case 2:
			screenGraphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 3:
			screenGraphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - (image.getHeight() - height - srcY), 0, DirectGraphics.ROTATE_180);
			break;
		case 4:
			screenGraphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - srcY, y - srcX, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
			break;
		case 5:
			screenGraphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - (image.getHeight() - height - srcY), y - srcX, 0, DirectGraphics.ROTATE_270);
			break;
		case 6:
			screenGraphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - srcY, y - (image.getWidth() - width - srcX), 0, DirectGraphics.ROTATE_90);
			break;
		case 7:
			screenGraphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - (image.getHeight() - height - srcY), y - (image.getWidth() - width - srcX), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
			break;
		}
		
		// Restores the full screen rather than the clip held before the call.
		screenGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Follows the same clip and offset steps as drawTransformedImage on the given Graphics with
	 * the caller's anchor, and also overwrites the shared directGraphics field.
	 */
	public static final void drawTransformedImageOn(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, 
	int x, int y, int anchor) {
		if (image == null) {
			return;
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

		directGraphics = (transform == 0 ? null : DirectUtils.getDirectGraphics(graphics));

		switch (transform) {
		case 0:
			graphics.clipRect(x, y, width, height);
			graphics.drawImage(image, x - srcX, y - srcY, anchor);
			break;
		case 1:
			graphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - srcX, y - (image.getHeight() - height - srcY), anchor, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
			break;
		case 2:
			graphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 3:
			graphics.clipRect(x, y, width, height);
			directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - (image.getHeight() - height - srcY), anchor,
			DirectGraphics.ROTATE_180);
			break;
		case 4:
			graphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - srcY, y - srcX, anchor, DirectGraphics.FLIP_HORIZONTAL
			| DirectGraphics.ROTATE_270);
			break;
		case 5:
			graphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - (image.getHeight() - height - srcY), y - srcX, anchor, DirectGraphics.ROTATE_270);
			break;
		case 6:
			graphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - srcY, y - (image.getWidth() - width - srcX), anchor, DirectGraphics.ROTATE_90);
			break;
		case 7:
			graphics.clipRect(x, y, height, width);
			directGraphics.drawImage(image, x - (image.getHeight() - height - srcY), y - (image.getWidth() - width - srcX), anchor,
			DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
			break;
		}

		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Anchored at the top left; the color stays set on screenGraphics afterwards.
	 */
	public static final void drawText(String text, int x, int y, int color) {
		screenGraphics.setColor(color);
		screenGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public static final void drawTextOn(Graphics graphics, String str, int x, int y, int color) {
		graphics.setColor(color);
		graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public static final void drawRectOutline(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setColor(color);
		// In MIDP, drawRect covers w + 1 by h + 1 pixels, one more than fillRect with the same
		// sizes.
		graphics.drawRect(x, y, w, h);
	}
	
	public static final void fillRectangle(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}
	
	// Splits text into lines that fit maxWidth; the first pass counts the lines, the second fills them.
	// A line starting with punctuation drops that character and is skipped if nothing else is left.
	public static final String[] wrapText(String text, int maxWidth, boolean skipLeadingPunctuation) {
		int lineCount = 0;
		boolean skipLine = false;
		int start = 0;
		int end = 0;
		do {
			
			start = end;
			
			boolean skipped = false;
			// The first guess takes maxWidth / Dimensions.RIGHT_EDGE characters, which the loops
			// below then grow or shrink against the real font width.
			end = Math.min(text.length(), start + maxWidth
					/ (Dimensions.RIGHT_EDGE));
			String line = text.substring(start, end);
			// Growing adds one character until the width reaches maxWidth or the text runs out,
			// then steps back one, so a grown line is always narrower than maxWidth.
			if (font.stringWidth(line) < maxWidth) {
				if (end < text.length()) {
					do {
						end++;
						if (end > text.length()) {
							break;
						}
						line = text.substring(start, end);
					} while (font.stringWidth(line) < maxWidth);
					end--;
				}
			} else if (font.stringWidth(line) > maxWidth) {
				do {
					end--;
					line = text.substring(start, end);
				} while (font.stringWidth(line) > maxWidth);
			}
			// The dropped character is taken off the front only, with end unchanged, so the line
			// gets one character shorter; if nothing is left the line is not counted.
			if (skipLeadingPunctuation) {
				if (start < text.length()) {
					char c = text.charAt(start);
					
					for (int i = 0; i < punctuationRanges.length; i++) {
						if (c < punctuationRanges[i][0]
								|| c > punctuationRanges[i][1]) {
							continue;
						}
						if (++start != end) {
							break;
						}
						skipped = true;
					}

				}
			}
			if (!skipped) {
				lineCount++;
			}
			// Empty text still makes one pass and counts one empty line, so the result then holds
			// a single "".
			if (end == text.length()) {
				break;
			}
		} while (true);
		// The second pass repeats the same steps so it finds exactly the lines counted, this time
		// storing them.
		String[] lines = new String[lineCount];
		lineCount = 0;
		end = 0;
		String line;
		do {
			
			
			start = end;
			
			skipLine = false;
			end = Math.min(text.length(), start + maxWidth / Dimensions.RIGHT_EDGE);
			line = text.substring(start, end);
			if (font.stringWidth(line) < maxWidth) {
				if (end < text.length()) {
					do {
						end++;
						if (end > text.length()) {
							break;
						}
						line = text.substring(start, end);
					} while (font.stringWidth(line) < maxWidth);
					end--;
				}
			} else if (font.stringWidth(line) > maxWidth) {
				do{
					end--;
					line = text.substring(start, end);
				}while(font.stringWidth(line) > maxWidth);
			}
			if (skipLeadingPunctuation) { 
				if (start < text.length()) {
					char c = text.charAt(start);
					int i = 0;
					for (i = 0; i < punctuationRanges.length; i++) {
						if (c < punctuationRanges[i][0]
								|| c > punctuationRanges[i][1]) {
							continue;
						}
						if (++start != end) {
							break;
						}
						skipLine = true;
					}
				}
			}
			if (!skipLine) {
				lines[lineCount++] = text.substring(start, end);
			}
			if (end == text.length()) {
				break;
			}
		} while (true);
		return lines;
	}

	/**
	 * With useRange, copies lines from to to inclusive, so from 2 and to 4 give three lines. Null
	 * entries are skipped. The first non-null line always goes through wrapText, while later lines
	 * that fit are appended as they are, without the punctuation step. Returns null if no line is
	 * non-null.
	 */
	public static final String[] wrapTextLines(String[] lines, int maxWidth,
			boolean useRange, int from, int to, boolean skipLeadingPunctuation) {
		String[] result = null;
		String[] source;
		if (useRange) {
			source = new String[(to - from) + 1];
			for (int i = 0; i < (to - from) + 1; i++) {
				source[i] = lines[from + i];
			}
		} else {
			source = lines;
		}
		for (int j = 0; j < source.length; j++) {
			if (source[j] == null) {
				continue;
			}
			if(result == null){
			result = wrapText(source[j], maxWidth, skipLeadingPunctuation);
			}else{
				if (font.stringWidth(source[j]) <= maxWidth)
					result = concatArrays(result, new String[] { source[j] });
				else
					result = concatArrays(result, wrapText(source[j], maxWidth, skipLeadingPunctuation));
			}
		}
		return result;
	}

	private static String[] concatArrays(String[] first, String[] second) {
		// Builds a new array on each call, so each appended line copies everything gathered so
		// far.
		String[] joined = new String[first.length + second.length];
		System.arraycopy(first, 0, joined, 0, first.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}
	
	/**
	 * Must come before preloadAll or updatePlayback, which index the arrays it sizes; it sets
	 * volume 70 and turns on all four pooling and looping options.
	 */
	public static void setTracks(String[] names) {
		trackIndex = 0;
		playMode = 0;
		volume = 70;
		trackNames = names;
		trackCount = names.length;
		players = new Player[trackCount];
		volumeControls = new VolumeControl[trackCount];
		pooledMode = true;
		loopEnabled = true;
		rewindOnStop = true;
		keepPrepared = true;
	}

	public static void enablePlayback() {
		playing = true;
		// Mode 1 makes the next updatePlayback start the current track.
		playMode = 1;
	}

	public static void disablePlayback() {
		// Players are closed before the flag goes off, since updatePlayback does nothing once
		// playing is false.
		closeAll();
		playing = false;
	}

	public static void setPlayMode(int mode) {
		playMode = mode;
	}

	/**
	 * Each start of the track uses one count, and a negative count is passed to the player
	 * unchanged and never used up; once it reaches 0 with no paused track, the next play request
	 * switches to mode 5.
	 */
	public static void setTrackAndLoops(int track, int loops) {
		trackIndex = track;
		loopCount = loops;
	}

	// playMode: 0 idle, 1 play current track, 2 restart, 3 pause all,
	// 4 playing (wait while the current track is loaded), 5 release all, 6 close all
	public static void updatePlayback() {
		if (!playing) { return; }
		if (players == null) { return; }
		if (trackIndex < 0) { return; }
		switch (playMode) {
			case 0 :
				return;
			case 1 :
				// Nothing is done if the same track is already started, so calling update every
				// frame does not restart it.
				if (trackIndex == lastTrack && players[trackIndex] != null
						&& players[trackIndex].getState() == Player.STARTED) { return; }
				playCurrent();
				loadCost++;
				return;
			case 2 :
				restartCurrent();
				playMode = 1;
				return;
			case 3 :
				stopAllTracks();
				playMode = 0;
				return;
			case 4 :
				// Holds until the track changes or its player slot is empty, then goes back to
				// mode 1.
				if (trackIndex == lastTrack && players[trackIndex] != null) { return; }
				playMode = 1;
				return;
			case 5 :
				releaseAll();
				playMode = 0;
				return;
			case 6 :
				closeAll();
				playMode = 0;
				return;
			default :
				return;
		}
	}

	public static void preloadAll() {
		// Only pooled mode loads all tracks ahead; loadTrack skips slots that already hold a
		// player.
		if (pooledMode) {
			for (int i = 0; i < trackCount; i++)
				loadTrack(i);
			return;
		} else return;
	}

	/**
	 * Loads "/sounds/<name>.mid" as MIDI, realizes it and applies the stored volume. If realize or
	 * the volume lookup throws, the player stays in its slot without a volume control, and
	 * setVolume then skips that track.
	 */
	private static void loadTrack(int index) {
		if (players[index] != null) { return; }
		try {
			loadCost += 100;
			players[index] = Manager.createPlayer(
					openResource(new StringBuffer("/sounds/").append(trackNames[index]).append(".mid").toString()),
					"audio/midi");
			players[index].realize();
			volumeControls[index] = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
			volumeControls[index].setLevel(volume);
		} catch (Exception exception) {
			errorCount += 10000;
			return;
		}
	}

	/**
	 * The level is stored even when out of range, but applyVolume only passes values from 0 to 100
	 * to loaded players.
	 */
	public static void setVolume(int level) {
		volume = level;
		for (int i = 0; i < trackCount; i++)
			if (volumeControls[i] != null) {
				applyVolume(i, level);
			}
	}

	private static void applyVolume(int index, int level) {
		if (level < 0 || level > 100) { return; }
		volumeControls[index].setLevel(level);
	}

	public static int getVolume() {
		return volume;
	}

	private static void playCurrent() {
		try {
			if (trackIndex != lastTrack) {
				// Switching tracks first releases every player, so at most the new track keeps
				// playing.
				releaseAll();
			}
			if (loopCount == 0 && !resumeFlag) {
				playMode = 5;

			} else {
				if (players[trackIndex] == null)
					loadTrack(trackIndex);
				if (loopEnabled) {
					// Mode 4 makes later updates hold instead of restarting the track on every
					// call. A count of 0 is not a valid loop count: a track paused on its last
					// loop resumes with the count it was started with.
					playMode = 4;
					if (loopCount != 0)
						players[trackIndex].setLoopCount(loopCount);
				}
				
				// Prefetch and start run only from the matching state, so a player that is already
				// started is left running.
				if (players[trackIndex].getState() == Player.REALIZED) {
					players[trackIndex].prefetch();
				}
				
				if (players[trackIndex].getState() == Player.PREFETCHED) {
					players[trackIndex].start();
				}

				if (!resumeFlag) {
					// A resumed pause keeps its count; otherwise one positive count is used up, so
					// loops of 3 leave 2 after the first start.
					loopCount -= loopCount > 0 ? 1 : 0;

				}
				resumeFlag = false;
			}
			lastTrack = trackIndex;
		} catch (Exception exception) {
			++errorCount;
		}
	}

	private static void stopAllTracks() {
		for (int i = 0; i < trackCount; i++)
			pauseTrack(i);
	}

	/**
	 * Only started players are stopped, and each stop sets the shared resumeFlag.
	 */
	private static void pauseTrack(int index) {
		if (players == null) { return; }
		if (players[index] == null) { return; }
		try {
			if (players[index].getState() != Player.STARTED) { return; }
			players[index].stop();
			resumeFlag = true;
		} catch (Exception exception) {
			errorCount += 1000;
		}
		return;
	}

	private static void releaseAll() {
		for (int i = 0; i < trackCount; i++)
			releaseTrack(i);
	}

	/**
	 * In pooled mode a started player is rewound if rewindOnStop is set, then stopped, and
	 * deallocated only without keepPrepared. A player that isn't started is left as it is, except
	 * that without keepPrepared a prefetched one is stopped and deallocated. Outside pooled mode
	 * the player is closed and its slot cleared, so the next play loads it again.
	 */
	private static void releaseTrack(int index) {
		if (players == null) { return; }
		if (players[index] == null) { return; }
		try {
			int state = players[index].getState();
		if (pooledMode) {
			if (state != Player.STARTED) {
				if (keepPrepared || state != Player.PREFETCHED) { return; } }
			if (rewindOnStop) {
				players[index].setMediaTime(0L); }
			players[index].stop();
			if (keepPrepared) {
				return; }
			players[index].deallocate();
			return;
		} else {
				players[index].stop();
				players[index].deallocate();
				players[index].close();
				players[index] = null;
				return;
		}
		} catch (Exception exception) {
			errorCount += 100;
		}
		return;
	}

	private static void restartCurrent() {
			// A started player takes no new loop count: it is rewound and stopped first.
			releaseTrack(trackIndex);
			playCurrent();
	}

	/**
	 * Clears each slot, so any later play reloads its track from the resource.
	 */
	private static void closeAll() {
		if (players == null) { return; }
		try {
			for (int i = 0; i < trackCount; i++)
				if (players[i] != null) {
					players[i].stop();
					players[i].deallocate();
					players[i].close();
					players[i] = null;
				}
		} catch (Exception exception) {
			return;
		}
	}
}
