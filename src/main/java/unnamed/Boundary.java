package unnamed;

/**
 * A segment from start to end, with its midpoint and the sprites built along it.
 */
public final class Boundary
{
    public Vector3 start;
    public Vector3 end;
    public Vector3 mid;
    public Sprite[] nodes;
    
    public Boundary(final Vector3 start, final Vector3 end) {
        this.start = start;
        this.end = end;
        // Shifting right by one floors, so with negative sums it rounds down. For example, 3 and
        // -4 give -1.
        this.mid = new Vector3(this.start.vx + this.end.vx >> 1, this.start.vy + this.end.vy >> 1, this.start.vz + this.end.vz >> 1);
    }
    
    /**
     * One quad with corners start, end, vector4, vector3, in that order, filled with colour n.
     */
    public final void addQuad(final Vector3 vector3, final Vector3 vector4, final int n) {
        final Sprite sprite = new Sprite(-1, -1);
        sprite.buildCells(new long[][] { { this.start.vx, this.start.vy, this.start.vz }, { this.end.vx, this.end.vy, this.end.vz }, { vector4.vx, vector4.vy, vector4.vz }, { vector3.vx, vector3.vy, vector3.vz } }, new int[][] { { 0, 1, 2, 3 } }, new int[] { n });
        this.addNode(sprite);
    }
    
    /**
     * Builds two upright faces from height n to n + n2, in colour n3. It also builds two top faces
     * in colour n4 that reach 100 units beyond the ends of both segments. start and end must
     * differ, and so must first and vector3, or the division throws ArithmeticException.
     */
    public final void addBand(final Vector3 first, final Vector3 vector3, final int n, final int n2, final int n3, final int n4) {
        final int n5 = (int)this.start.distance(this.end);
        // The argument is a percentage of the segment length. For example, a length of 500 gives
        // -20, a point 100 units before start.
        final Vector3 mul = this.pointAt(-10000 / n5);
        final Vector3 mul2 = this.pointAt(100 + 10000 / n5);
        final int n6 = (int)first.distance(vector3);
        final Vector3 vector4 = new Vector3(first.vx - (vector3.vx - first.vx) * 100L / n6, first.vy - (vector3.vy - first.vy) * 100L / n6, first.vz - (vector3.vz - first.vz) * 100L / n6);
        final Vector3 vector5 = new Vector3(first.vx + (vector3.vx - first.vx) * (n6 + 100) / n6, first.vy + (vector3.vy - first.vy) * (n6 + 100) / n6, first.vz + (vector3.vz - first.vz) * (n6 + 100) / n6);
        final Sprite sprite = new Sprite(-2, -1);
        sprite.buildCells(new long[][] { { this.start.vx, this.start.vy + n + n2, this.start.vz }, { this.start.vx, this.start.vy + n, this.start.vz }, { first.vx, first.vy + n, first.vz }, { first.vx, first.vy + n + n2, first.vz }, { this.end.vx, this.end.vy + n + n2, this.end.vz }, { this.end.vx, this.end.vy + n, this.end.vz }, { vector3.vx, vector3.vy + n, vector3.vz }, { vector3.vx, vector3.vy + n + n2, vector3.vz }, { mul.vx, mul.vy + n + n2, mul.vz }, { vector4.vx, vector4.vy + n + n2, vector4.vz }, { mul2.vx, mul2.vy + n + n2, mul2.vz }, { vector5.vx, vector5.vy + n + n2, vector5.vz } }, new int[][] { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 8, 9, 3 }, { 4, 10, 11, 7 } }, new int[] { n3, n3, n4, n4 });
        this.addNode(sprite);
    }
    
    /**
     * Returns the point n percent of the way from start to end. Long arithmetic keeps the products
     * from overflowing int.
     */
    private Vector3 pointAt(final int n) {
        return new Vector3(this.start.vx + (this.end.vx - this.start.vx) * n / 100L, this.start.vy + (this.end.vy - this.start.vy) * n / 100L, this.start.vz + (this.end.vz - this.start.vz) * n / 100L);
    }
    
    /**
     * Null entries are removed. The --i rechecks the index the next node shifted into. After the
     * first removal, this.nodes is a new array, not the one passed in.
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
    
    /**
     * The array grows by exactly one each time it is called.
     */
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
     * n must be within 0..length-1.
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
    
    /**
     * Every node is released, so the array must hold no null entries.
     */
    public final void clear() {
        this.start = null;
        this.end = null;
        if (this.nodes != null) {
            for (int i = 0; i < this.nodes.length; ++i) {
                this.nodes[i].release();
                this.nodes[i] = null;
            }
            this.nodes = null;
        }
    }
}
