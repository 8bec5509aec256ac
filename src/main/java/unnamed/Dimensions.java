/*
 * Both edge constants take the same value, GameHelper.edgeOffset.
 */
package unnamed;

public interface Dimensions {
  static final int LEFT_EDGE = GameHelper.edgeOffset;
  static final int RIGHT_EDGE = GameHelper.edgeOffset;

}
