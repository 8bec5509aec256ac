/*
 * Pairs an AnimationPlayer, which draws the sprite, with per-sequence pools of points built from
 * shared data. setTileMap must come before setSequence, setFrame, getFrameCount or paint, which
 * all use the player without a null check, and release drops both the pools and the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {
  public int drawY, drawX, originX, originY;
  public Vector3 clip;
  public int left;
  public int top;
  public int right;
  public int bottom;
  public SpritePool[] cells;
  public int frame;
  public AnimationPlayer player;
  public int extra;

  public Sprite(int originX, int originY) {
    this.originX = originX;
    this.originY = originY;

    frame = 0;
  }

  /**
   * Must run before buildCells() for cells to be placed. left, top, right and bottom are only
   * used there.
   */
  public final void setClip(Vector3 clip, int left, int top, int right, int bottom) {
    this.clip = new Vector3(clip);
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Pool i gets one point per entry of sequences[i], each set from data row sequences[i][j]; when
   * setClip was called each point is then scaled, rotated and translated by the clip values, in
   * that order.
   */
  public final void buildCells(long[][] data, int[][] sequences, int[] sizes) {
    this.cells = new SpritePool[sequences.length];

    for (int i = 0; i < this.cells.length; i++) {
      this.cells[i] = new SpritePool(sequences[i].length, this.originX, sizes[i]);
      for (int j = 0; j < this.cells[i].size(); j++) {
        int k = sequences[i][j];
        this.cells[i].sprites[j].set(data[k][0], data[k][1], data[k][2]);
        if (this.clip != null) {
          this.cells[i].sprites[j].scaleAxes(this.left, this.right, this.top);
          this.cells[i].sprites[j].rotateY(this.bottom);
          this.cells[i].sprites[j].translate(this.clip);
        }
      }
    }
  }

  public final void setTileMap(AnimationSet2 tileMap, int frame) {
    this.player = new AnimationPlayer(tileMap, frame, false);
  }

  public final void setSequence(int sequence) {
    this.player.startSequence(sequence);
  }

  public final void setFrame(int frame) {
    this.player.setFrame(frame);
  }

  public final int getFrameCount() {
    return this.player.getFrameCount();
  }

  /**
   * The offset is copied from drawX and drawY on each paint, so moving the sprite only needs those
   * fields changed.
   */
  public void paint(Graphics graphics) {
    this.player.setOffset(this.drawX, this.drawY);
    this.player.paint(graphics);
  }

  public void release() {
    this.clip = null;
    if (this.cells != null) {
      for (int i = 0; i < this.cells.length; i++) {
        this.cells[i].clear();
        this.cells[i] = null;
      }
      this.cells = null;
    }
    this.player = null;
  }
}
