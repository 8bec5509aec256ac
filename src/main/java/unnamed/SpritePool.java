/*
 * Holds a fixed number of Vector3 entries, all created up front, with an origin point and an owner
 * Sprite; after clear the array is null, so size throws NullPointerException.
 */
package unnamed;

public final class SpritePool {

	public Vector3[] sprites;
	public int originX;
	public int originY;
	public Sprite owner;

	public SpritePool(int count, int originX, int originY) {
		this.sprites = new Vector3[count];

		for (int i = 0; i < this.sprites.length; i++) {
			this.sprites[i] = new Vector3();
		}

		this.originX = originX;
		this.originY = originY;
	}

	public final int size() {
		return this.sprites.length;
	}

	public final void clear() {
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; i++) {
				this.sprites[i] = null;
			}

			this.sprites = null;
		}
	}

}
