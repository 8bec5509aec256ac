/*
 * Loads an animation description from resources, parses its frames on request and draws them or
 * reports marker boxes. load runs readHeader, which reads four flags, image paths, label strings,
 * one five-short record per item and the frame count. loadFrames must run after it to fill frames
 * with AnimationSet objects, read from either one _all.bin stream or one stream per frame.
 * paintFrame and collectFrameBoxes then pick a frame, a sequence and an entry, and walk that
 * entry's part list, resolving each part through itemData and the lazily loaded images. stride (4
 * shorts per part) and fieldCount (3, or 4 with alpha) are the record widths that every reader and
 * walker shares.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationSet2
{
    private boolean hasExtraPoints;
    private boolean hasAlpha;
    /**
     * When true, each frame has its own _<index>.bin resource. When false, all frames share one
     * _all.bin stream.
     */
    private boolean singleFile;
    public String[] labels;
    public String[] extraNames;
    public String[] imagePaths;
    private String[] imageKeys;
    /**
     * Shorts per part record: item index, x offset, y offset and transform.
     */
    private byte stride;
    public AnimationSet[] frames;
    /**
     * One five-short record per item, as paintFrame reads it: [0] the item id (image index or a
     * type code), [1] and [2] the source x and y, [3] and [4] the width and height.
     */
    public short[][] itemData;
    /**
     * Images are loaded lazily and indexed like imagePaths. Entries are nulled to release them,
     * but the array keeps its length.
     */
    public Image[] images;
    /**
     * Byte length of each frame inside the _all.bin stream, used to skip frames that were not
     * asked for. It is only set when singleFile is false.
     */
    public int[] frameSizes;
    /**
     * Shorts per sequence entry: part-list index, transform, a third byte, and an alpha byte when
     * hasAlpha is set. readHeader raises it from 3 to 4 in that case.
     */
    public byte fieldCount;
    private boolean hasExtraBoxes;
    private String basePath;

    private AnimationSet2() {
        this.stride = 4;
        this.fieldCount = 3;
        this.itemData = null;
        this.frames = null;
        this.frameSizes = null;
        this.labels = null;
        this.imagePaths = null;
        this.imageKeys = null;
        this.extraNames = null;
        this.images = null;
        this.hasExtraPoints = false;
        this.hasExtraBoxes = false;
        this.hasAlpha = false;
        this.singleFile = false;
    }
    
    /**
     * Returns null for a null name or when the header cannot be read, after unloading the partly
     * filled object. Frames are not parsed here, so callers must run loadFrames before drawing.
     */
    public static AnimationSet2 load(final String s) {
        if (s == null) {
            return null;
        }
        final AnimationSet2 animationSet = new AnimationSet2();
        animationSet.basePath = s;
        if (!animationSet.readHeader()) {
            animationSet.unload();
            return null;
        }
        return animationSet;
    }
    
    /**
     * Reads from "/res/ks" plus basePath, in this order: four flags, the image count with a path
     * and key per image, extra box names (only with hasExtraBoxes), labels, item records, then the
     * frame count and, when singleFile is false, a 32-bit size per frame. Any exception returns
     * false. A negative frame count reaching the frameSizes allocation is one such case.
     */
    private boolean readHeader() {
        final String fileName = new StringBuffer("/res/ks").append(this.basePath).toString();
        DataInputStream inputStream = null;
        try {
            inputStream = GameHelper.openResource(fileName);
            this.hasExtraPoints = inputStream.readBoolean();
            this.hasExtraBoxes = inputStream.readBoolean();
            this.hasAlpha = inputStream.readBoolean();
            this.singleFile = inputStream.readBoolean();
            // Alpha adds a fourth short to every sequence entry, so this must be set before any
            // sequence is parsed or indexed.
            this.fieldCount += (byte)(this.hasAlpha ? 1 : 0);
            final short short1 = inputStream.readShort();
            if (short1 > 0) {
                this.imagePaths = new String[short1];
                this.imageKeys = new String[short1];
                if (this.images == null) {
                    this.images = new Image[short1];
                }
                for (short n2 = 0; n2 < short1; ++n2) {
                    this.imagePaths[n2] = inputStream.readUTF();
                    this.imageKeys[n2] = inputStream.readUTF();
                }
            }
            if (this.hasExtraBoxes) {
                final short short2 = inputStream.readShort();
                if (short2 > 0) {
                    this.extraNames = new String[short2];
                    for (short n4 = 0; n4 < short2; ++n4) {
                        this.extraNames[n4] = inputStream.readUTF();
                    }
                }
            }
            final short short3 = inputStream.readShort();
            if (short3 > 0) {
                this.labels = new String[short3];
                for (short n6 = 0; n6 < short3; ++n6) {
                    this.labels[n6] = inputStream.readUTF();
                }
            }
            this.itemData = null;
            final short short4 = inputStream.readShort();
            if (short4 > 0) {
                this.itemData = new short[short4][];
                for (short n8 = 0; n8 < short4; ++n8) {
                    this.itemData[n8] = new short[5];
                    this.itemData[n8][0] = (short)(inputStream.readShort() & 0xFFFF);
                    this.itemData[n8][1] = (short)(inputStream.readShort() & 0xFFFF);
                    this.itemData[n8][2] = (short)(inputStream.readShort() & 0xFFFF);
                    this.itemData[n8][3] = (short)(inputStream.readShort() & 0xFFFF);
                    this.itemData[n8][4] = (short)(inputStream.readShort() & 0xFFFF);
                }
            }
            final short short5 = inputStream.readShort();
            // A frame count of zero leaves frames null, and then loadFrames, paintFrame, getFrame
            // and collectFrameBoxes all do nothing.
            if (short5 > 0 && this.frames == null) {
                this.frames = new AnimationSet[short5];
            }
            if (!this.singleFile) {
                this.frameSizes = new int[short5];
                for (short n10 = 0; n10 < short5; ++n10) {
                    this.frameSizes[n10] = inputStream.readInt();
                }
            }
            return true;
        }
        catch (Exception ex) {
            new StringBuffer("loadAnimation error: ").append(fileName).toString();
            return false;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex2) {}

            }
        }
    }
    
    /**
     * array lists the frame indices to parse, and null parses all of them. Unselected frames are
     * still passed over so the reading stays aligned. In the shared stream they are skipped by
     * their frameSizes, and in per-frame mode the next file is simply opened. An exception ends
     * the loop silently and keeps the frames parsed so far. A frame already present is never
     * replaced.
     */
    public final void loadFrames(final int[] array) {
        if (this.frames == null) {
            return;
        }
        DataInputStream inputStream = null;
        // Cuts basePath at its last '.': "/hero.dat" gives "/hero", so the files are
        // /res/ks/hero_all.bin or /res/ks/hero_3.bin. A name with no '.' makes substring throw
        // before the try.
        final String substring = this.basePath.substring(0, this.basePath.lastIndexOf(46));
        try {
            if (!this.singleFile) {
                inputStream = GameHelper.openResource(new StringBuffer("/res/ks" + substring + "_all.bin").toString());
            }
            final Vector vector = new Vector();
            final Vector vector2 = new Vector();
            for (int j = 0; j < this.frames.length; ++j) {
                boolean b2;
                // Linear search of the wanted list. b2 ends true only when j appears in it.
                if (array != null) {
                    b2 = false;
                    int n2 = 0;
                    while (true) {
                        if (n2 < array.length) {
                            if (array[n2] == j) {
                                b2 = true;
                                break;
                            }
                            ++n2;
                        }
                        else {
                            break;
                        }
                    }
                }
                else {
                    b2 = true;
                }
                // Per-frame mode: the previous stream is closed before the next opens, and an
                // unwanted frame is left unread.
                if (this.singleFile) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex3) {}
                    }
                    inputStream = GameHelper.openResource(new StringBuffer("/res/ks" + substring + "_" + j + ".bin").toString());
                    if (!b2) {
                        continue;
                    }
                }
                else if (!b2) {
                    // Moves past the whole frame, using the size read in the header.
                    inputStream.skip(this.frameSizes[j]);
                    continue;
                }
                short[][] partLists = null;
                short[][] markerLists = null;
                short[][] sequences = null;
                short[] pointList = null;
                short[][] pointLists = null;
                short[][] boxLists = null;
                // Frame layout starts with the part-list count, then a width byte. 0 means the x
                // and y offsets are shorts, and any other value means signed bytes.
                final short short1 = inputStream.readShort();
                final byte byte1 = inputStream.readByte();
                if (short1 > 0) {
                    partLists = new short[short1][];
                    markerLists = new short[short1][];
                    for (short k = 0; k < short1; ++k) {
                        final short short2 = inputStream.readShort();
                        if (short2 > 0) {
                            vector.removeAllElements();
                            vector2.removeAllElements();
                            for (short l = 0; l < short2; ++l) {
                                final short[] part = new short[this.stride];
                                part[0] = inputStream.readShort();
                                if (byte1 == 0) {
                                    part[1] = inputStream.readShort();
                                    part[2] = inputStream.readShort();
                                }
                                else {
                                    part[1] = inputStream.readByte();
                                    part[2] = inputStream.readByte();
                                }
                                // The part transform is read unsigned, 0..255.
                                part[3] = (short)(inputStream.readByte() & 0xFF);
                                vector.addElement(part);
                            }
                            // items 6410..6665 are markers and are kept apart from the drawn parts
                            for (short n4 = 0; n4 < short2 && n4 < vector.size(); ++n4) {
                                final short[] entry = (short[])vector.elementAt(n4);
                                final short n5 = this.itemData[entry[0]][0];
                                if (n5 >= 6410 && n5 <= 6665) {
                                    vector2.addElement(entry);
                                    // Removing at n4 shifts the next entry into n4, so the index
                                    // steps back to examine it. Entries [part, marker, marker,
                                    // part] end as parts [part, part] and markers [marker,
                                    // marker], each in their original order.
                                    vector.removeElementAt(n4);
                                    --n4;
                                }
                            }
                            // Flattens the kept parts into one array of stride shorts each. For
                            // example, 3 parts give 12 shorts, with part i starting at 4*i.
                            partLists[k] = new short[vector.size() * this.stride];
                            for (short n6 = 0; n6 < vector.size(); ++n6) {
                                final short[] array4 = (short[])vector.elementAt(n6);
                                partLists[k][n6 * this.stride + 0] = array4[0];
                                partLists[k][n6 * this.stride + 1] = array4[1];
                                partLists[k][n6 * this.stride + 2] = array4[2];
                                partLists[k][n6 * this.stride + 3] = array4[3];
                            }
                            markerLists[k] = new short[vector2.size() * this.stride];
                            for (short n8 = 0; n8 < vector2.size(); ++n8) {
                                final short[] array5 = (short[])vector2.elementAt(n8);
                                markerLists[k][n8 * this.stride + 0] = array5[0];
                                markerLists[k][n8 * this.stride + 1] = array5[1];
                                markerLists[k][n8 * this.stride + 2] = array5[2];
                                markerLists[k][n8 * this.stride + 3] = array5[3];
                            }
                        }
                    }
                }
                // Sequences come next. Each one is an entry count followed by entries of a
                // part-list index (short), two unsigned bytes and the optional alpha byte. Its
                // extra points and boxes follow when their flags are set.
                final short short3 = inputStream.readShort();
                if (short3 > 0) {
                    sequences = new short[short3][];
                    if (this.hasExtraPoints) {
                        pointLists = new short[short3][];
                    }
                    if (this.hasExtraBoxes) {
                        boxLists = new short[short3][];
                    }
                    for (short n28 = 0; n28 < short3; ++n28) {
                        final short short6 = inputStream.readShort();
                        if (short6 > 0) {
                            // For example, 5 entries with alpha take 20 shorts.
                            sequences[n28] = new short[short6 * this.fieldCount];
                            for (short n30 = 0; n30 < short6; ++n30) {
                                sequences[n28][n30 * this.fieldCount + 0] = inputStream.readShort();
                                sequences[n28][n30 * this.fieldCount + 1] = (short)(inputStream.readByte() & 0xFF);
                                sequences[n28][n30 * this.fieldCount + 2] = (short)(inputStream.readByte() & 0xFF);
                                if (this.hasAlpha) {
                                    sequences[n28][n30 * this.fieldCount + 3] = (short)(inputStream.readByte() & 0xFF);
                                }
                            }
                        }
                        if (this.hasExtraPoints) {
                            final short short8 = inputStream.readShort();
                            pointLists[n28] = new short[short8];
                            for (int n48 = 0; n48 < short8; ++n48) {
                                pointLists[n28][n48] = inputStream.readShort();
                            }
                        }
                        if (this.hasExtraBoxes) {
                            // Boxes are stored as triples, so the count read here is multiplied by
                            // 3 shorts.
                            boxLists[n28] = new short[inputStream.readShort() * 3];
                            for (int n49 = 0; n49 < boxLists[n28].length; ++n49) {
                                boxLists[n28][n49] = inputStream.readShort();
                            }
                        }
                    }
                }
                // One frame-wide point list follows all the sequences.
                if (this.hasExtraPoints) {
                    final short short9 = inputStream.readShort();
                    pointList = new short[short9];
                    for (int n50 = 0; n50 < short9; ++n50) {
                        pointList[n50] = inputStream.readShort();
                    }
                }
                // A frame with no part lists or no sequences is not built, and its slot stays
                // null.
                if (partLists != null && sequences != null && this.frames[j] == null) {
                    this.frames[j] = AnimationSet.build(partLists, sequences, pointList, pointLists, boxLists, markerLists);
                }
            }
            vector.removeAllElements();
            vector2.removeAllElements();
            if (this.singleFile) {
                inputStream.close();
                inputStream = null;
            }
        }
        catch (Exception ex) {}
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex2) {}
            }
        }
    }
    
    /**
     * Loads each not-yet-loaded image named by the frame's imageIds, at "/" plus its path. Ids
     * outside images are ignored. Frame n must already have been built by loadFrames.
     */
    public final void loadFrameImages(final int n) {
        if (this.frames == null || n < 0 || n >= this.frames.length) {
            return;
        }
        final short[] ids = this.frames[n].imageIds;
        for (int i = 0; i < ids.length; ++i) {
            final short n2 = ids[i];
            if (n2 >= 0 && n2 < this.images.length && this.images[n2] == null) {
                this.images[n2] = GameHelper.loadUiImage(new StringBuffer("/").append(this.imagePaths[n2]).toString());
            }
        }
    }
    
    /**
     * Works like loadFrameImages, but for an explicit id list. images must exist, which needs a
     * positive image count in the header.
     */
    public final void loadImages(final short[] array) {
        for (int i = 0; i < array.length; ++i) {
            final short n = array[i];
            if (n >= 0 && n < this.images.length && this.images[n] == null) {
                this.images[n] = GameHelper.loadUiImage(new StringBuffer("/").append(this.imagePaths[n]).toString());
            }
        }
    }
    
    private void unload() {
        this.clearData();
        this.clearImages();
    }
    
    private void clearData() {
        this.itemData = null;
        if (this.labels != null) {
            for (int i = 0; i < this.labels.length; ++i) {
                this.labels[i] = null;
            }
            this.labels = null;
        }
        if (this.imagePaths != null) {
            for (int j = 0; j < this.imagePaths.length; ++j) {
                this.imagePaths[j] = null;
            }
            this.imagePaths = null;
        }
        if (this.extraNames != null) {
            for (int k = 0; k < this.extraNames.length; ++k) {
                this.extraNames[k] = null;
            }
            this.extraNames = null;
        }
        // Releases every built frame and nulls its slot.
        this.unloadFrames(null);
    }
    
    /**
     * null means every frame. Otherwise only the listed indices are released.
     */
    private void unloadFrames(final int[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                this.unloadFrame(array[i]);
            }
        }
        else if (this.frames != null) {
            for (int j = 0; j < this.frames.length; ++j) {
                this.unloadFrame(j);
            }
        }
    }
    
    private void unloadFrame(final int n) {
        if (this.frames == null || this.frames[n] == null || n < 0 || n >= this.frames.length) {
            return;
        }
        // The frame's own release runs before the slot is cleared.
        this.frames[n].release();
        this.frames[n] = null;
    }
    
    /**
     * Nulls every image but keeps the array, so later draws reload the images from imagePaths on
     * demand.
     */
    public final void clearImages() {
        if (this.images == null) {
            return;
        }
        for (int i = 0; i < this.images.length; ++i) {
            if (this.images[i] != null) {
                this.images[i] = null;
            }
        }
    }
    
    /**
     * Nulls only the listed ids. Out-of-range ids are ignored, and a null list does nothing.
     */
    public final void releaseImages(final short[] array) {
        if (this.images == null || array == null) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            final short n = array[i];
            if (n < this.images.length && n >= 0) {
                if (this.images[n] != null) {
                    this.images[n] = null;
                }
            }
        }
    }
    
    /**
     * Returns null for an out-of-range index or a frame that is not built.
     */
    public final AnimationSet getFrame(final int n) {
        if (this.frames == null || n < 0 || n >= this.frames.length) {
            return null;
        }
        return this.frames[n];
    }
    
    /**
     * Passes frame n2 and this set's itemData to collectBoxes. n is the marker number, n3 the
     * sequence, n4 the entry, and n5, n6 the anchor. A bad frame index returns -1.
     */
    public final int collectFrameBoxes(final int[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (this.frames == null || n2 >= this.frames.length || n2 < 0) {
            return -1;
        }
        return this.collectBoxes(array, n, this.itemData, this.frames[n2], n3, n4, n5, n6);
    }
    
    /**
     * Writes one x, y, width, height quadruple into array, starting at index 0, for each marker
     * item in the entry's marker list whose number equals n, and returns how many were written. It
     * returns -1 for bad input: n outside 0..19, a missing frame or items, or a sequence or entry
     * out of range. It returns -2 once the next quadruple would not fit; the earlier quadruples
     * stay written.
     */
    private int collectBoxes(final int[] array, final int n, final short[][] array2, final AnimationSet animationSet, final int n2, final int n3, final int n4, final int n5) {
        if (array == null || n < 0 || n > 19) {
            return -1;
        }
        if (animationSet == null || array2 == null) {
            return -1;
        }
        if (n2 >= animationSet.sequences.length || n3 >= animationSet.sequences[n2].length / this.fieldCount) {
            return -1;
        }
        final short n6 = animationSet.sequences[n2][n3 * this.fieldCount + 0];
        final byte b = (byte)animationSet.sequences[n2][n3 * this.fieldCount + 1];
        final short[] array3 = animationSet.markers[n6];
        int n7 = 0;
        for (int i = 0; i < array3.length / this.stride; ++i) {
            final short n8 = array3[i * this.stride + 0];
            int n9 = array3[i * this.stride + 1];
            int n10 = array3[i * this.stride + 2];
            byte b2 = (byte)array3[i * this.stride + 3];
            short n11;
            short n12;
            if (n8 < array2.length) {
                n11 = array2[n8][3];
                n12 = array2[n8][4];
                final short n13 = array2[n8][0];
                if (n13 >= 6410 && n13 <= 6665) {
                    // The marker number is the item id minus 6410, so n = 0 matches id 6410 and
                    // all other markers are passed over.
                    if (n13 - 6410 != n) {
                        continue;
                    }
                    // The entry transform applies in order: bit 0x2 mirrors x, bit 0x1 mirrors y,
                    // bit 0x4 swaps the axes. The part's own transform is then combined with it
                    // through GameHelper.rotationTable.
                    if (b != 0) {
                        if ((b & 0x2) != 0x0) {
                            n9 = -n9;
                        }
                        if ((b & 0x1) != 0x0) {
                            n10 = -n10;
                        }
                        if ((b & 0x4) != 0x0) {
                            final int n16 = n9;
                            n9 = n10;
                            n10 = n16;
                        }
                        b2 = GameHelper.rotationTable[b2][b];
                    }
                    final short n17 = n11;
                    final short n18 = n12;
                    // A combined transform with the swap bit turns the box, so width and height
                    // trade places.
                    if ((b2 & 0x4) != 0x0) {
                        n11 = n18;
                        n12 = n17;
                    }
                    // Boxes are centred on their offset. Offset (10, -4), size 6x8 and anchor
                    // (100, 50) give (107, 42, 6, 8). With the x-mirror bit, the x becomes 100 +
                    // (-10 - 3) = 87.
                    final int n19 = n4 + (n9 - n11 / 2);
                    final int n20 = n5 + (n10 - n12 / 2);
                    if (array.length < (n7 + 1) * 4) {
                        return -2;
                    }
                    array[n7 * 4 + 0] = n19;
                    array[n7 * 4 + 1] = n20;
                    array[n7 * 4 + 2] = n11;
                    array[n7 * 4 + 3] = n12;
                    ++n7;
                }
            }
        }
        return n7;
    }
    
    /**
     * Draws entry n3 of sequence n2 of frame n, anchored at (n4, n5). Each part of the entry's
     * part list is centred at the anchor plus its offset, after the entry transform mirrors or
     * swaps that offset. Out-of-range indices, an unbuilt frame or missing itemData draw nothing.
     */
    public final void paintFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (this.frames == null || n >= this.frames.length || n < 0) {
            return;
        }
        final AnimationSet animationSet;
        if ((animationSet = this.frames[n]) == null || this.itemData == null) {
            return;
        }
        if (n2 >= animationSet.sequences.length) {
            return;
        }
        if (n3 >= animationSet.sequences[n2].length / this.fieldCount) {
            return;
        }
        // Entry field 0 selects the part list, and field 1 is the transform applied to the whole
        // entry.
        final short n6 = animationSet.sequences[n2][n3 * this.fieldCount + 0];
        final byte b = (byte)animationSet.sequences[n2][n3 * this.fieldCount + 1];
        final short[] array = animationSet.parts[n6];
        Image image = null;
        for (int i = 0; i < array.length / this.stride; ++i) {
            final short n7 = array[i * this.stride + 0];
            int n8 = array[i * this.stride + 1];
            int n9 = array[i * this.stride + 2];
            byte b2 = (byte)array[i * this.stride + 3];
            // Parts whose item index lies past itemData are skipped.
            if (n7 < this.itemData.length) {
                final short n10 = this.itemData[n7][0];
                final short n11 = this.itemData[n7][1];
                final short n12 = this.itemData[n7][2];
                int n13 = this.itemData[n7][3];
                int n14 = this.itemData[n7][4];
                int n15 = 0;
                final short itemType;
                // Types 1, 2 and 3 are drawn from item data alone. Any other type fetches the
                // image indexed by the item id, loading and caching it on first use.
                if ((itemType = GameHelper.classifyItem(n10)) != 1 && itemType != 2 && itemType != 3) {
                    if ((image = this.images[n10]) == null) {
                        image = (this.images[n10] = GameHelper.loadUiImage(new StringBuffer("/").append(this.imagePaths[n10]).toString()));
                    }
                }
                else {
                    // shapes and text carry their colour in the two region fields
                    n15 = (n11 << 16 & ~0xFFFF) + (n12 & 0xFFFF);
                    // Worked colour: fields 0x00FF and 0x8000 pack to 0x00FF8000. Text drops the
                    // part transform and takes its size from the label's width in GameHelper.font
                    // and from GameCanvas.fontHeight. The label index is the item id minus 6667.
                    if (itemType == 2) {
                        b2 = 0;
                        n13 = GameHelper.font.stringWidth(this.labels[n10 - 6667]);
                        n14 = GameCanvas.fontHeight;
                    }
                }
                int n20 = n13;
                int n21 = n14;
                // When the part's own transform swaps axes, the on-screen width and height trade
                // places, and they trade again when the entry transform swaps axes.
                if ((b2 & 0x4) != 0x0) {
                    n20 = n14;
                    n21 = n13;
                }
                // Mirroring x also subtracts width % 2. Offset 5 with width 7 becomes -6, so the
                // left edge lands at anchor - 9.
                if (b != 0) {
                    if ((b & 0x2) != 0x0) {
                        n8 = -n8 - n20 % 2;
                    }
                    if ((b & 0x1) != 0x0) {
                        n9 = -n9;
                    }
                    if ((b & 0x4) != 0x0) {
                        final int n22 = n8;
                        n8 = n9;
                        n9 = n22;
                        final int n25 = n20;
                        n20 = n21;
                        n21 = n25;
                    }
                    b2 = GameHelper.rotationTable[b2][b];
                }
                // The top-left corner is the anchor plus the offset, minus half the displayed
                // size, using integer halves.
                final int n23 = n4 + (n8 - n20 / 2);
                final int n24 = n5 + (n9 - n21 / 2);
                // The clip is reset before each part, so each draw starts from the same GameHelper
                // rectangle.
                graphics.setClip(GameHelper.clipX, GameHelper.clipY, GameHelper.clipWidth, GameHelper.clipHeight);
                if (itemType == 0) {
                    // Images draw the source region from item fields 1 to 4 with the combined
                    // transform. Fills and outlines use the possibly swapped display size.
                    graphics.drawRegion(image, n11, n12, n13, n14, b2, n23, n24, 0);
                }
                else if (itemType == 1) {
                    GameHelper.fillRectangle(graphics, n23, n24, n20, n21, n15);
                }
                else if (itemType == 3) {
                    GameHelper.drawRectOutline(graphics, n23, n24, n20, n21, n15);
                }
                else if (itemType == 2) {
                    GameHelper.drawTextOn(graphics, this.labels[n10 - 6667], n23, n24, n15);
                }
            }
        }
    }
}
