/*
 * Turns scene polygons into a back-to-front list of screen triangles and sprite placements for
 * each frame. addSceneNode passes each cell polygon to clipAndAdd. That method drops polygons
 * lying wholly behind the plane through viewOrigin with normal eyePos, splits quads into two
 * triangles, and cuts crossing triangles into one or two pieces. addPolygon copies each piece into
 * a pooled SpritePool and records its squared camera distance. sort orders the pieces by that
 * depth, and render projects them, filling mesh triangles and placing and painting owner sprites.
 * The expected per-frame order is setCamera or setYaw, clear, addSceneNode calls, sort, then
 * render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TriangleRenderer implements Drawable {
    public Vector3 camera;
    public Vector3 cameraCopy;
    public Vector3 eyePos;
    public Vector3 viewX;
    public Vector3 viewY;
    public Vector3 viewZ;
    public Vector3 viewW;
    /**
     * Distance to the projection plane in project, and also the length of eyePos in updateView;
     * setFocalLength does not rebuild eyePos, so the new value reaches it only at the next setYaw
     * or setCamera.
     */
    public static int focalLength = 64;
    public Vector3 viewOrigin = null;
    public int yaw;
    public int pitch;
    public SpritePool[] polygons;
    /**
     * Holds indices into polygons, ordered by sort; render reads it from the end down to 0.
     */
    public int[] order;
    /**
     * Squared distance from the camera to each stored polygon's midpoint, truncated to int;
     * parallel to polygons.
     */
    public int[] depths;
    public int polyCount;
    /**
     * Pool of three-vertex polygons that receive copies of clipped or split mesh triangles;
     * spareCount is the next free slot, and clear resets it.
     */
    public SpritePool[] spareQuads;
    public int spareCount;
    /**
     * Scratch arrays reused on every call, so clipping and rendering must not run at the same time
     * on one instance.
     */
    public final Effects[] screenPoints = new Effects[3];
    public final Vector3[] corners = new Vector3[3];
    public static final Vector3 origin = new Vector3();
    public long maxExtent;
    public int[] sortKeys;
    /**
     * Static scratch lists holding the vertex indices in front of (scratchA) and behind (scratchB)
     * the near plane, shared by all instances.
     */
    public static int[] scratchA = new int[3];
    public static int[] scratchB = new int[3];

    public final Vector3 edgeA;
    public final Vector3 edgeB;
    public final Vector3 edgeC;
    public final Vector3 cut1;
    public final Vector3 cut2;

    public TriangleRenderer(int capacity) {
        new Effects();
        edgeA = new Vector3();
        edgeB = new Vector3();
        edgeC = new Vector3();
        cut1 = new Vector3();
        cut2 = new Vector3();
        new Vector3();
        new Vector3();
        polygons = new SpritePool[capacity];
        order = new int[capacity];
        depths = new int[capacity];
        polyCount = 0;
        spareQuads = new SpritePool[capacity];
        spareCount = 0;
        sortKeys = new int[capacity];
        camera = new Vector3();
        cameraCopy = new Vector3();
        eyePos = new Vector3();
        viewX = new Vector3();
        viewY = new Vector3();
        viewZ = new Vector3();
        viewW = new Vector3();
        viewOrigin = new Vector3();
        yaw = 0;
        pitch = 0;
        updateView();
        for (int i = 0; i < screenPoints.length; i++) {
            screenPoints[i] = new Effects();
            corners[i] = new Vector3();
        }
        for (int i = 0; i < spareQuads.length; i++)
            spareQuads[i] = new SpritePool(3, 0, 0);
    }

    public static void setFocalLength(int d) { focalLength = d; }

    public final void setYaw(int angle) {
        yaw = angle;
        updateView();
    }

    public final void turnTowards(Vector3 target) {
        // An angleOf result of -1 means there is no direction, and yaw is left as it is.
        int angle = FixedMath.angleOf(target);
        if (angle == -1) return;
        int diff = angle - yaw;
        int absDiff = Math.abs(diff);
        // Turns two thirds of the way along the shorter arc. For example, yaw 350 and target 10
        // give diff -340, so wrap is 20 and step is 13, and yaw becomes (350+360+13)%360 = 3.
        if (absDiff > 180) {
            int wrap = 360 - absDiff;
            int step = wrap * 2 / 3;
            diff = (diff > 0) ? -step : step;
        } else if (diff != 0) {
            int step = absDiff * 2 / 3;
            diff = (diff > 0) ? step : -step;
        }
        // Adding 360 keeps the sum positive before %, because Java's % of a negative number is
        // negative. Unlike setYaw, this method does not call updateView.
        yaw += 360 + diff;
        yaw %= 360;
    }

    public final void turnTowardsAngle(int target) {
        // Same turning rule as turnTowards, applied to an angle the caller supplies directly; -1
        // again means leave yaw unchanged.
        if (target == -1) return;
        int diff = target - yaw;
        int absDiff = Math.abs(diff);
        if (absDiff > 180) {
            int wrap = 360 - absDiff;
            int step = wrap * 2 / 3;
            diff = (diff > 0) ? -step : step;
        } else if (diff != 0) {
            int step = absDiff * 2 / 3;
            diff = (diff > 0) ? step : -step;
        }
        yaw += 360 + diff;
        yaw %= 360;
    }

    public final void addSceneNode(Sprite node) {
        if (node.cells != null)
            for (int i = 0; i < node.cells.length; i++)
                clipAndAdd(node.cells[i]);
    }

    /**
     * A vertex counts as in front when (vertex - viewOrigin)·eyePos > 0.
     */
    private void clipAndAdd(SpritePool poly) {
        // skip polygons lying entirely behind the camera
        for (int i = 0; i < poly.size()
                && poly.sprites[i].subtract(viewOrigin).dot(eyePos) <= 0L; i++) {
            // Reached only when every vertex up to the last one has failed the in-front test, so
            // the whole polygon is behind and is dropped.
            if (i == poly.size() - 1) return;
        }
        if (poly.owner != null) {
            // Polygons that belong to a sprite are not clipped; their first three vertices are
            // copied only so addPolygon can compute a depth.
            corners[0].copyFrom(poly.sprites[0]);
            corners[1].copyFrom(poly.sprites[1]);
            corners[2].copyFrom(poly.sprites[2]);
            addPolygon(poly);
            return;
        }
        for (int i = 0; i <= poly.size() - 3; i++) {
            // A quad 0,1,2,3 is split into triangles 0,1,2 and 2,3,0; a triangle gives only the i
            // == 0 pass.
            if (i == 0) {
                corners[0].copyFrom(poly.sprites[0]);
                corners[1].copyFrom(poly.sprites[1]);
                corners[2].copyFrom(poly.sprites[2]);
            } else if (i == 1) {
                corners[0].copyFrom(poly.sprites[2]);
                corners[1].copyFrom(poly.sprites[3]);
                corners[2].copyFrom(poly.sprites[0]);
            } else {
                System.out.println("[NOT ALLOWED]");
            }
            int inCount = 0, outCount = 0;
            for (int v = 0; v < 3; v++) {
                if (corners[v].subtract(viewOrigin).dot(eyePos) > 0L)
                    scratchA[inCount++] = v;
                else
                    scratchB[outCount++] = v;
            }
            // With all three corners in front the triangle is stored as it is; with none in front,
            // no branch runs and nothing is added.
            if (inCount == 3) {
                addPolygon(poly);
            } else if (inCount == 2) {
                // A and B are in front and C is behind. cut1 lies on B–C and cut2 on A–C, which
                // gives the triangles A,B,cut1 and A,cut1,cut2.
                edgeA.copyFrom(corners[scratchA[0]]);
                edgeB.copyFrom(corners[scratchA[1]]);
                edgeC.copyFrom(corners[scratchB[0]]);
                Vector3 clip = FixedMath.intersectPlane(edgeB, edgeC, eyePos, viewOrigin);
                if (clip == null) continue;
                cut1.copyFrom(clip);
                // The flag comes from FixedMath.isClockwise on the original vertex indices and
                // picks which of the two corner orders each new triangle uses.
                boolean flag = FixedMath.isClockwise(scratchA[0], scratchA[1], scratchB[0]);
                corners[0].copyFrom(edgeA);
                if (flag) {
                    corners[1].copyFrom(edgeB);
                    corners[2].copyFrom(cut1);
                } else {
                    corners[1].copyFrom(cut1);
                    corners[2].copyFrom(edgeB);
                }
                addPolygon(poly);
                // Overwriting corners here is fine because addPolygon has already copied the first
                // piece into a spare pool.
                clip = FixedMath.intersectPlane(edgeA, edgeC, eyePos, viewOrigin);
                if (clip == null) continue;
                cut2.copyFrom(clip);
                corners[0].copyFrom(edgeA);
                if (flag) {
                    corners[1].copyFrom(cut1);
                    corners[2].copyFrom(cut2);
                } else {
                    corners[1].copyFrom(cut2);
                    corners[2].copyFrom(cut1);
                }
                addPolygon(poly);
            } else if (inCount == 1) {
                // Only A is in front, so the kept part is the single triangle A,cut1,cut2; if
                // either intersection is null, the triangle is skipped.
                edgeA.copyFrom(corners[scratchA[0]]);
                edgeB.copyFrom(corners[scratchB[0]]);
                edgeC.copyFrom(corners[scratchB[1]]);
                boolean flag = FixedMath.isClockwise(scratchA[0], scratchB[0], scratchB[1]);
                Vector3 clip = FixedMath.intersectPlane(edgeA, edgeB, eyePos, viewOrigin);
                if (clip == null) continue;
                cut1.copyFrom(clip);
                clip = FixedMath.intersectPlane(edgeA, edgeC, eyePos, viewOrigin);
                if (clip == null) continue;
                cut2.copyFrom(clip);
                corners[0].copyFrom(edgeA);
                if (flag) {
                    corners[1].copyFrom(cut1);
                    corners[2].copyFrom(cut2);
                } else {
                    corners[1].copyFrom(cut2);
                    corners[2].copyFrom(cut1);
                }
                addPolygon(poly);
            }
        }
    }

    public final void render(Graphics g) {
        // Goes from the largest sort key to the smallest, so farther and flagged polygons are
        // painted first and nearer ones cover them.
        for (int idx = polyCount - 1; idx >= 0; idx--) {
            int polyIdx = order[idx];
            SpritePool poly;
            if ((poly = polygons[polyIdx]).owner == null) {
                for (int i = 0; i < 3; i++) {
                    screenPoints[i].copyFrom(project(poly.sprites[i]));
                    // Moves the projected origin to the centre of the 240x320 area and flips y so
                    // that positive y points up the screen.
                    screenPoints[i].x = 120L + screenPoints[i].x;
                    screenPoints[i].y = 160L - screenPoints[i].y;
                }
                maxExtent = 0L;
                if (maxExtent < Math.abs(screenPoints[0].x))
                    maxExtent = FixedMath.abs(screenPoints[0].x);
                if (maxExtent < Math.abs(screenPoints[1].x))
                    maxExtent = FixedMath.abs(screenPoints[1].x);
                if (maxExtent < Math.abs(screenPoints[2].x))
                    maxExtent = FixedMath.abs(screenPoints[2].x);

                if (maxExtent < Math.abs(screenPoints[0].y))
                    maxExtent = FixedMath.abs(screenPoints[0].y);

                if (maxExtent < Math.abs(screenPoints[1].y))
                    maxExtent = FixedMath.abs(screenPoints[1].y);

                if (maxExtent < Math.abs(screenPoints[2].y))
                    maxExtent = FixedMath.abs(screenPoints[2].y);

                // A point projected with zero depth is set to ±2147483647; this limit skips such
                // triangles before their coordinates are cast to int.
                if (maxExtent <= 800000L) {
                    g.setClip(0, 0, 240, 320);
                    // For mesh pieces, originY holds the fill colour that addPolygon copied from
                    // the source polygon.
                    g.setColor(poly.originY);
                    g.fillTriangle((int) screenPoints[0].x, (int) screenPoints[0].y,
                            (int) screenPoints[1].x, (int) screenPoints[1].y,
                            (int) screenPoints[2].x, (int) screenPoints[2].y);
                }
            } else {
                screenPoints[0].copyFrom(project(poly.sprites[2]));
                // Places the sprite at the projected midpoint of vertices 0 and 1 (their sum
                // scaled by 1/2); its height in pixels is the screen y distance up to vertex 2.
                screenPoints[1].copyFrom(project(poly.sprites[0].add(poly.sprites[1]).scale(1, 2)));
                for (int i = 0; i < 2; i++) {
                    screenPoints[i].x = 120L + screenPoints[i].x;
                    screenPoints[i].y = 160L - screenPoints[i].y;
                }
                Sprite sprite;
                (sprite = poly.owner).drawX = (int) screenPoints[1].x;
                sprite.drawY = (int) screenPoints[1].y;
                sprite.extra = (int) (screenPoints[1].y - screenPoints[0].y);

                switch (sprite.originY) {
                    case 50:
                    case 60:
                    case 61:
                    case 70:
                        {
                        // level is the index of the first threshold above the sprite's height, or
                        // the array length if none is above it. Level 0 means smaller than every
                        // threshold and is not drawn; otherwise sequence level-1 is used, so a
                        // height between the first and second thresholds gives sequence 0.
                        int level = Drawable.SIZE_THRESHOLDS.length;
                        for (int k = 0; k < Drawable.SIZE_THRESHOLDS.length; k++) {
                            if (sprite.extra < Drawable.SIZE_THRESHOLDS[k]) {
                                level = k;
                                break;
                            }
                        }
                        if (level > 0) {
                            sprite.setSequence(level - 1);
                            sprite.setFrame(GameCanvas.animTick % sprite.getFrameCount());
                            sprite.paint(g);
                        }
                        break;
                    }

                    case 100:
                        ((RacerSprite) sprite).paint(g);
                        break;

                default:
                        break;
                }
            }
        }
    }

    public final void sort() {
        // Before sorting, sortKeys[i] lines up with depths[i] and polygons[i], since order[i]
        // starts as i.
        for (int i = 0; i < polyCount; i++)
            order[i] = i;
        // flagged polygons get a large key so they are drawn first
        for (int i = 0; i < polyCount; i++) {
            if (polygons[order[i]].originX != -1 && polygons[order[i]].originX != -2)
                sortKeys[i] = depths[i];
            else
                sortKeys[i] = depths[i] + 500000000;
        }
        quickSort(0, polyCount - 1);
    }

    /**
     * A Hoare-style quicksort with the pivot taken from lo. Each swap moves sortKeys and order
     * together, so order keeps pointing at the polygon that belongs to each key.
     */
    private void quickSort(int lo, int hi) {
        if (lo < hi) {
            int pivot = sortKeys[lo];
            int pivotIdx = order[lo];
            int i = lo, j = hi + 1;
            do {
                for (; i + 1 < sortKeys.length && sortKeys[++i] < pivot; ) {}
                for (; j - 1 > -1 && sortKeys[--j] > pivot; ) {}
                if (i < j) {
                    int tmp = sortKeys[i];
                    sortKeys[i] = sortKeys[j];
                    sortKeys[j] = tmp;
                    tmp = order[i];
                    order[i] = order[j];
                    order[j] = tmp;
                }
            } while (i < j);
            sortKeys[lo] = sortKeys[j];
            sortKeys[j] = pivot;
            order[lo] = order[j];
            order[j] = pivotIdx;
            quickSort(lo, j - 1);
            quickSort(j + 1, hi);
        }
    }

    public final Effects project(Vector3 point) {
        Vector3 cam;
        (cam = point.subtract(camera)).rotateY(-yaw);
        cam.rotateX(-pitch);
        long depth;
        long screenX;
        long screenY;
        if ((depth = cam.vz) != 0L) {
            // Perspective divide: with focalLength 64, vx 100 and depth 200, screenX is 32.
            // Dividing by |depth| keeps the x and y signs for points with negative depth.
            screenX = (focalLength * cam.vx) / Math.abs(depth);
            screenY = (focalLength * cam.vy) / Math.abs(depth);
        } else {
            // With zero depth the divide is skipped and each axis is pushed to ±2147483647 by its
            // sign, or 0 when that axis is 0.
            screenX = cam.vx == 0L
                    ? 0L
                    : cam.vx > 0L ? 2147483647L : -2147483647L;
            screenY = cam.vy == 0L
                    ? 0L
                    : cam.vy > 0L ? 2147483647L : -2147483647L;
        }
        long finalX = screenX;
        long finalY = screenY;
        return new Effects(finalX, finalY);
    }

    /**
     * Only resets the counters; stored references and spare pools are reused by the next frame's
     * addPolygon calls.
     */
    public final void clear() {
        polyCount = 0;
        spareCount = 0;
    }

    private void addPolygon(SpritePool poly) {
        // spareCount grows only together with polyCount, so it stays below this capacity as well.
        if (polyCount >= depths.length) {
            System.out.println("[BUFFER OVERFLOWED]");
            return;
        }
        // The depth point is the midpoint of corners 0 and 2; + binds tighter than >>, so x values
        // 3 and 6 give 9>>1 = 4.
        origin.set(corners[0].vx + corners[2].vx >> 1,
                corners[0].vy + corners[2].vy >> 1,
                corners[0].vz + corners[2].vz >> 1);
        int depth = (int) camera.distanceSquared(origin);
        // A sprite's triangle is stored itself, so only its depth comes from corners. A piece of a
        // mesh triangle or quad, clipped or not, is copied into a spare pool along with the
        // source's originX and originY.
        if (poly.owner != null) {
            polygons[polyCount] = poly;
        } else if (poly.size() == 3 || poly.size() == 4) {
            polygons[polyCount] = spareQuads[spareCount];
            spareCount++;
            polygons[polyCount].sprites[0].copyFrom(corners[0]);
            polygons[polyCount].sprites[1].copyFrom(corners[1]);
            polygons[polyCount].sprites[2].copyFrom(corners[2]);
            polygons[polyCount].originX = poly.originX;
            polygons[polyCount].originY = poly.originY;
        } else {
            System.out.println("[MESH IS NOT A TRIANGLE OR A RECTANGLE!]");
        }
        depths[polyCount] = depth;
        polyCount++;
    }

    public final void setCamera(Vector3 position) {
        camera.copyFrom(position);
        cameraCopy.copyFrom(camera);
        updateView();
    }

    private void updateView() {
        // eyePos is a focalLength-long vector along -Z, turned by pitch and then yaw. With yaw and
        // pitch at 0, a point is kept when its z is below camera z minus focalLength.
        eyePos.set(0L, 0L, -focalLength);
        eyePos.rotateX(pitch);
        eyePos.rotateY(yaw);

        viewX.copyFrom(eyePos);
        viewY.copyFrom(eyePos);
        viewZ.copyFrom(eyePos);
        viewW.copyFrom(eyePos);

        // Four copies of eyePos turned 45 degrees each way about Y and about X.
        viewX.rotateY(-45);
        viewY.rotateY(45);
        viewZ.rotateX(-45);
        viewW.rotateX(45);

        viewOrigin.copyFrom(camera);
        // viewOrigin = camera + eyePos is the point on the near plane that clipAndAdd tests
        // against.
        viewOrigin.translate(eyePos);
    }

    public final void release() {
        // After this call the instance can no longer project, clip or sort.
        camera = null;
        eyePos = null;
        viewX = null;
        viewY = null;
        viewZ = null;
        viewW = null;
        viewOrigin = null;
        polygons = null;
        order = null;
        depths = null;
    }
}
