package unnamed;

/**
 * One frame (animation) of an AnimationSet2: its part lists, sequences and marker lists, with the
 * ids of the images it draws.
 */
public final class AnimationSet {
    public short[][] parts;
    public short[][] sequences;
    public short[][] markers;
    /** Every image id the frame draws; also the images to load when a player starts it. */
    public short[] imageIds;
    public short[] initialImages;
    /** Image ids per sequence. */
    public short[][] frameCells;

    public static final AnimationSet build(short[][] partLists, short[][] sequences, short[] pointList,
            short[][] pointLists, short[][] boxLists, short[][] markerLists) {
        AnimationSet set = new AnimationSet();
        set.parts = partLists;
        set.sequences = sequences;
        set.markers = markerLists;
        set.imageIds = pointList;
        set.initialImages = pointList;
        set.frameCells = pointLists;
        return set;
    }

    public final void release() {
        parts = null;
        sequences = null;
        markers = null;
        imageIds = null;
        initialImages = null;
        frameCells = null;
    }
}
