/*
 * Steps through one animation of an AnimationSet2: the animation index picks an AnimationSet,
 * whose sequences are flat short arrays holding fieldCount values per frame, the third being that
 * frame's duration in ticks. A caller picks a sequence, calls advance once per tick, then paint or
 * queryTile, which hand the current animation, sequence, frame and offset to the AnimationSet2, as
 * do image loading and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
  public AnimationSet2 tileMap = null;
  public int animationIndex = 0;
  public short sequence = 0;
  /**
   * -1 means no frame has been chosen yet; setFrame only ever stores 0 or more.
   */
  public short frame = -1;
  public short tick = 0;
  public AnimationSet data = null;
  public int offsetX;
  public int offsetY;

  /**
   * Without a tileMap, data stays null, so sequence, frame and advance calls return false,
   * getFrameCount gives 0 and paint does nothing.
   */
  public AnimationPlayer(AnimationSet2 tileMap, int animationIndex, boolean applyCells) {
    this.animationIndex = animationIndex;
    if (tileMap != null) {
      this.tileMap = tileMap;
      this.data = this.tileMap.getFrame(animationIndex);
    }
    if (applyCells) {
      applyInitialFrame();
    }
  }

  /**
   * data is refreshed before the resets so they are checked against the new animation's sequences;
   * resetting the sequence already puts the frame at 0.
   */
  public final void resetAnimation(int animationIndex, boolean resetFrame, boolean resetSequence, boolean applyCells) {
    this.animationIndex = animationIndex;
    if (this.tileMap != null) {
      this.data = this.tileMap.getFrame(this.animationIndex);
    }
    if (resetSequence) {
      setSequence(0, false);
    }
    if (resetFrame) {
      setFrame(0);
    }
    if (applyCells) {
      applyInitialFrame();
    }
  }

  private void applyInitialFrame() {
    if (this.tileMap != null) {
      AnimationSet frameData = this.tileMap.getFrame(this.animationIndex);
      if (frameData != null && frameData.initialImages != null) {
        this.tileMap.loadImages(frameData.initialImages);
      }
    }
  }

  private void applyFrameCells(int frameIndex) {
    if (this.tileMap != null) {
      AnimationSet frameData = this.tileMap.getFrame(this.animationIndex);
      // Loads nothing when frameIndex is outside frameCells or the animation has no sequences.
      if (frameData != null && frameData.sequences != null &&
          frameIndex >= 0 && frameData.frameCells != null && frameIndex < frameData.frameCells.length) {
        short[] cells = frameData.frameCells[frameIndex];
        if (cells != null) {
          this.tileMap.loadImages(cells);
        }
      }
    }
  }

  public final void releaseCells() {
    if (this.tileMap != null &&
        this.data != null && this.data.initialImages != null) {
      this.tileMap.releaseImages(this.data.initialImages);
    }
  }

  public final boolean startSequence(int index) {
    return setSequence(index, false);
  }

  /**
   * Calling this every tick with the same index keeps playback running instead of rewinding to
   * frame 0. A player with no frame yet starts the sequence even when the index is unchanged.
   */
  public final boolean startSequenceIfChanged(int index) {
    if (index != this.sequence || this.frame < 0) {
      return setSequence(index, false);
    }
    return false;
  }

  /**
   * Returns false, leaving state unchanged, for missing data or an out-of-range index; a valid
   * index always rewinds to frame 0 with tick 0.
   */
  public final boolean setSequence(int index, boolean updateVisuals) {
    if (this.data == null || this.data.sequences == null) {
      return false;
    }
    if (index >= 0 && index < this.data.sequences.length) {
      this.sequence = (short) index;
      setFrame(0);
      if (updateVisuals) {
        releaseCells();
        applyFrameCells(this.sequence);
      }
      return true;
    }
    return false;
  }

  public final boolean setFrame(int index) {
    if (this.data == null || this.data.sequences == null ||
        this.sequence < 0 || this.sequence >= this.data.sequences.length) {
      return false;
    }
    // Frame count is the sequence length divided by fieldCount; with fieldCount 3 and 12 shorts
    // there are 4 frames, so indices 0 to 3 pass.
    if (index < this.data.sequences[this.sequence].length / this.tileMap.fieldCount &&
        index >= 0) {
      this.frame = (short) index;
      this.tick = 0;
      return true;
    }
    return false;
  }

  /**
   * Returns true only on a call that passes the last frame; with loop false it keeps returning
   * true on every later call.
   */
  public final boolean advance(boolean loop) {
    if (this.data == null || this.data.sequences == null) {
      return false;
    }
    boolean valid = false;
    this.tick++;
    // Example: a frame with duration 3 is left on the third call after setFrame, when tick reaches
    // 3.
    if (this.tick >= this.data.sequences[this.sequence][this.frame * this.tileMap.fieldCount + 2]) {
      this.tick = 0;
      this.frame++;
      if (this.frame >= this.data.sequences[this.sequence].length / this.tileMap.fieldCount) {
        if (loop) {
          this.frame = 0;
        } else {
          // Without looping the last frame holds, and tick is set one below its duration so the
          // next call ends the sequence again.
          this.frame--;
          this.tick = (short) (this.data.sequences[this.sequence][this.frame * this.tileMap.fieldCount + 2] - 1);
        }
        valid = true;
      }
    }
    return valid;
  }

  public final void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public final int getSequenceCount() {
    return (this.data == null || this.data.sequences == null) ? 0 : this.data.sequences.length;
  }

  public final int getFrameCount() {
    if (this.data == null || this.sequence < 0 || this.sequence >= getSequenceCount()) {
      return 0;
    }
    return this.data.sequences[this.sequence].length / this.tileMap.fieldCount;
  }

  public final void paint(Graphics g) {
    if (this.tileMap != null) {
      this.tileMap.paintFrame(g, this.animationIndex, this.sequence, this.frame, this.offsetX, this.offsetY);
    }
  }

  /**
   * The given offset is subtracted from the player's own offset before the lookup; returns -1 when
   * there is no tileMap.
   */
  public final int queryTile(int[] tiles, int tileIndex, int offsetX, int offsetY) {
    if (this.tileMap != null) {
      return this.tileMap.collectFrameBoxes(tiles, tileIndex, this.animationIndex, this.sequence, this.frame, this.offsetX -
          offsetX, this.offsetY - offsetY);
    }
    return -1;
  }
}
