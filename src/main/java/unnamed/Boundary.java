/*
 * Holds a 3D segment from start to end and a growing array of Sprite nodes built against it.
 * addQuad and addBand take a second segment, nextStart to nextEnd, and build polygon sprites that
 * bridge the two. Each sprite is appended through addNode, which copies the array into one a
 * single slot larger. setNodes, removeNode and removeNodeAt replace or shrink that array, and
 * clear releases every node.
 */
package unnamed;

public final class Boundary
{
    public Vector3 start;
    public Vector3 end;
    public Vector3 mid;
    /**
     * Null until the first node is added. Each change allocates a new array of exactly the needed
     * size.
     */
    public Sprite[] nodes;
    
    public Boundary(final Vector3 start, final Vector3 end) {
        this.start = start;
        this.end = end;
        // The midpoint uses an arithmetic shift, which rounds down: start.vx 3 and end.vx -6 give
        // -2.
        this.mid = new Vector3(this.start.vx + this.end.vx >> 1, this.start.vy + this.end.vy >> 1, this.start.vz + this.end.vz >> 1);
    }
    
    /**
     * One quad with corners start, end, nextEnd, nextStart, in that order, filled with color.
     */
    public final void addQuad(final Vector3 nextStart, final Vector3 nextEnd, final int color) {
        final Sprite sprite = new Sprite(-1, -1);
        sprite.buildCells(new long[][] { { this.start.vx, this.start.vy, this.start.vz }, { this.end.vx, this.end.vy, this.end.vz }, { nextEnd.vx, nextEnd.vy, nextEnd.vz }, { nextStart.vx, nextStart.vy, nextStart.vz } }, new int[][] { { 0, 1, 2, 3 } }, new int[] { color });
        this.addNode(sprite);
    }
    
    /**
     * Builds two upright faces from height base to base + height, in wallColor. It also builds two
     * top faces in topColor that reach 100 units beyond the ends of both segments. start and end
     * must differ, and so must nextStart and nextEnd, or the division throws ArithmeticException.
     */
    public final void addBand(final Vector3 nextStart, final Vector3 nextEnd, final int base, final int height, final int wallColor, final int topColor) {
        final int length = (int)this.start.distance(this.end);
        // -10000 / length percent of the segment is 100 units. Length 200 gives -50 percent, 100
        // units before start. Integer division makes length 300 give -33 percent, or 99 units.
        final Vector3 beforeStart = this.pointAt(-10000 / length);
        final Vector3 afterEnd = this.pointAt(100 + 10000 / length);
        final int nextLength = (int)nextStart.distance(nextEnd);
        final Vector3 beforeNextStart = new Vector3(nextStart.vx - (nextEnd.vx - nextStart.vx) * 100L / nextLength, nextStart.vy - (nextEnd.vy - nextStart.vy) * 100L / nextLength, nextStart.vz - (nextEnd.vz - nextStart.vz) * 100L / nextLength);
        final Vector3 afterNextEnd = new Vector3(nextStart.vx + (nextEnd.vx - nextStart.vx) * (nextLength + 100) / nextLength, nextStart.vy + (nextEnd.vy - nextStart.vy) * (nextLength + 100) / nextLength, nextStart.vz + (nextEnd.vz - nextStart.vz) * (nextLength + 100) / nextLength);
        final Sprite sprite = new Sprite(-2, -1);
        // Vertices 0 to 7 are top and bottom corners at the four segment ends. Faces {0,1,2,3} and
        // {4,5,6,7} are the walls joining start to nextStart and end to nextEnd. The top faces
        // join each wall's top edge to the extended points 8 to 11.
        sprite.buildCells(new long[][] { { this.start.vx, this.start.vy + base + height, this.start.vz }, { this.start.vx, this.start.vy + base, this.start.vz }, { nextStart.vx, nextStart.vy + base, nextStart.vz }, { nextStart.vx, nextStart.vy + base + height, nextStart.vz }, { this.end.vx, this.end.vy + base + height, this.end.vz }, { this.end.vx, this.end.vy + base, this.end.vz }, { nextEnd.vx, nextEnd.vy + base, nextEnd.vz }, { nextEnd.vx, nextEnd.vy + base + height, nextEnd.vz }, { beforeStart.vx, beforeStart.vy + base + height, beforeStart.vz }, { beforeNextStart.vx, beforeNextStart.vy + base + height, beforeNextStart.vz }, { afterEnd.vx, afterEnd.vy + base + height, afterEnd.vz }, { afterNextEnd.vx, afterNextEnd.vy + base + height, afterNextEnd.vz } }, new int[][] { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 8, 9, 3 }, { 4, 10, 11, 7 } }, new int[] { wallColor, wallColor, topColor, topColor });
        this.addNode(sprite);
    }
    
    /**
     * Returns the point percent of the way from start to end. Long arithmetic keeps the products
     * from overflowing int.
     */
    private Vector3 pointAt(final int percent) {
        return new Vector3(this.start.vx + (this.end.vx - this.start.vx) * percent / 100L, this.start.vy + (this.end.vy - this.start.vy) * percent / 100L, this.start.vz + (this.end.vz - this.start.vz) * percent / 100L);
    }
    
    /**
     * Keeps the given array itself, then removes its null entries. Stepping i back rechecks the
     * slot that shifted in, so [a, null, null, b] becomes [a, b]. The argument must not be null.
     */
    public final void setNodes(final Sprite[] nodes) {
        this.nodes = nodes;
        for (int i = 0; i < this.nodes.length; ++i) {
            if (this.nodes[i] == null) {
                this.removeNodeAt(i);
                --i;
            }
        }
    }
    
    public final void addNode(final Sprite sprite) {
        Sprite[] nodes = null;
        int length = 0;
        if (this.nodes == null) {
            nodes = (this.nodes = new Sprite[1]);
            length = 0;
        }
        else {
            nodes = new Sprite[this.nodes.length + 1];
            System.arraycopy(this.nodes, 0, nodes, 0, this.nodes.length);
            length = this.nodes.length;
        }
        nodes[length] = sprite;
        this.nodes = nodes;
    }
    
    /**
     * Nodes are matched by reference. The array shrinks by one, and stays as it is when the sprite
     * is not in it.
     */
    public final void removeNode(final Sprite sprite) {
        if (this.nodes == null) {
            return;
        }
        int n = -1;
        for (int i = 0; i < this.nodes.length; ++i) {
            if (this.nodes[i] == sprite) {
                // The loop does not stop at a match, so with duplicates only the last occurrence
                // is removed.
                n = i;
            }
        }
        if (n < 0) {
            return;
        }
        final Sprite[] nodes = new Sprite[this.nodes.length - 1];
        System.arraycopy(this.nodes, 0, nodes, 0, n);
        System.arraycopy(this.nodes, n + 1, nodes, n, this.nodes.length - 1 - n);
        this.nodes = nodes;
    }
    
    /**
     * n must lie within a non-empty array, or the allocation or the copy throws.
     */
    public final void removeNodeAt(final int n) {
        if (this.nodes == null) {
            return;
        }
        final Sprite[] nodes = new Sprite[this.nodes.length - 1];
        System.arraycopy(this.nodes, 0, nodes, 0, n);
        System.arraycopy(this.nodes, n + 1, nodes, n, this.nodes.length - 1 - n);
        this.nodes = nodes;
    }
    
    public final void clear() {
        this.start = null;
        this.end = null;
        if (this.nodes != null) {
            for (int i = 0; i < this.nodes.length; ++i) {
                // Each node is released before the array is dropped.
                this.nodes[i].release();
                this.nodes[i] = null;
            }
            this.nodes = null;
        }
    }
}
