/*
 * Builds one race from a track resource and then runs it tick by tick. setup loads the backdrop
 * images, fills the static layout table and creates the HUD animators, and then calls loadTrack.
 * loadTrack turns the binary track into linked Boundary segments with scenery nodes, draws a
 * minimap image, creates the cars and places the intro camera. Each update moves the shared
 * GameCanvas phase through 1, 2 and 4 to the start, updates and ranks the cars, places the camera
 * and rebuilds the scene list. render then draws the sky strip, that scene and the HUD from the
 * same state.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackScreen implements Drawable, Dimensions {
    /**
     * HUD rectangles filled by hudPanel.queryTile as groups of four. Groups 0 to 11 are read here:
     * minimap, place panel and digits, timer panel and digits, lap panel and digits, speed gauge,
     * the two item slots, the drawPanel gauge, and the message area.
     */
    public static int[] layout;
    /**
     * Read from the track file as a signed short, so it bounds every per-segment array and every
     * modulo by segment count.
     */
    public int segmentCount;
    public Boundary[] segments;
    /**
     * 0 for a plain segment, 1 or 2 when a kind-0 node of subtype 5 or 6 marks it; the value only
     * selects the quad color in loadTrack.
     */
    public int[] segmentTypes;
    /**
     * Becomes true 42 ticks after phase 4 begins, and only then do elapsedTicks and frameCount
     * advance.
     */
    public boolean raceStarted;
    public int raceTimer;
    /**
     * Race clock in ticks. The HUD shows it, finishing stores it, and it is reset to 0 when phase
     * 2 ends.
     */
    public int elapsedTicks;
    /**
     * Starts equal to startTime and advances in step with elapsedTicks, so the two stay exactly
     * startTime apart unless elapsedTicks is changed on its own.
     */
    public int frameCount;
    public int startTime;
    public TriangleRenderer camera;
    /**
     * Scratch vectors overwritten by each camera placement and reused on every tick.
     */
    public Vector3 cameraTarget = new Vector3();
    public Vector3 carTarget = new Vector3();
    public Vector3 cameraOffset = new Vector3();
    public Vector3 cameraPos = new Vector3();
    /**
     * Distance from car to camera. It runs from 2400 down in the intro, settles at 550 when racing
     * starts, and swings between 500 and 2400 in orbit mode.
     */
    public int cameraDistance;
    /**
     * Signed zoom step of 10, with its sign flipped when the distance leaves the 500 to 2400
     * range.
     */
    public int zoomStep;
    public int spinSpeed;
    public RacerSprite[] cars;
    /**
     * Index of the car the camera and HUD follow; in replay it can be cycled to any car.
     */
    public int playerIndex;
    /**
     * Scratch arrays for sortRanks, sized to the car count. Only the first entries, one per
     * unfinished car, are filled.
     */
    public int[] rankKeys;
    public long[] rankTimes;
    public int[] rankIndex;
    /**
     * Counts down once per update. The message text is drawn only while this count is above zero
     * and the phase is 4.
     */
    public int messageTimer;
    public String message;
    public Image trackImage;
    /**
     * Minimap pixel position of each segment midpoint, relative to the minimap's top-left corner.
     */
    public int[] screenX;
    public int[] screenY;
    /**
     * Scratch position reused for every scenery node while the track is read.
     */
    public Vector3 nodePos = new Vector3();
    public AnimationPlayer hudPanel;
    public AnimationPlayer speedGauge;
    public AnimationPlayer itemIcons;
    public AnimationPlayer pauseSprite;
    public AnimationPlayer finishSprite;
    public AnimationPlayer resultSprite;
    public AnimationPlayer bannerSprite;
    public AnimationPlayer nitroSprite;
    /**
     * Integer divisor from world units to minimap pixels, set once per track.
     */
    public static int scaleFactor;
    public static Image tileImage;
    public static int tileWidth;
    public static int tileHeight;
    public static Image horizonImage;
    public static int horizonY;
    /**
     * Number of tiles needed to wrap the sky strip once around 360 degrees, and the strip's total
     * pixel width.
     */
    public static int tileCount;
    public static int tileSpan;

    public TrackScreen() {
        new Effects();
        new Effects();
        new Effects();
    }

    /**
     * Must run before update or render. Image and layout loading come first, because the speed
     * gauge offset and the minimap size in loadTrack read layout.
     */
    public final void setup() {
        tileImage = GameHelper.loadPngImage(Drawable.tileImagePaths[GameCanvas.trackGroup]);
        tileWidth = tileImage.getWidth();
        tileHeight = tileImage.getHeight();
        horizonImage = GameHelper.loadPngImage(Drawable.horizonImagePaths[GameCanvas.trackGroup]);
        horizonImage.getWidth();
        horizonImage.getHeight();
        // Fixed at half of the 320-pixel screen height used throughout this class. Ground is drawn
        // below this row and sky above it.
        horizonY = 160;
        // The strip must cover at least 720 pixels. For a 100-pixel tile this gives 720/100 + 1 =
        // 8 tiles and a span of 800 pixels.
        tileCount = 720 / tileWidth + 1;
        tileSpan = tileCount * tileWidth;
        layout = new int[52];
        hudPanel = new AnimationPlayer(GameCanvas.animator, 90, true);
        hudPanel.startSequence(0);
        // Fills layout, which is read as groups of four: x, y, width, height (the minimap uses
        // 0..3). This must run before speedGauge reads layout[28..31] and before loadTrack reads
        // layout[2] and layout[3].
        hudPanel.queryTile(layout, 4, -120, -160);
        // For each racer, two runs of SIZE_THRESHOLDS.length frames are preloaded: one from the
        // block at 0 picked by competitor type, one from the block at 24 picked by level. With a
        // run length L and type t, frames t*L through t*L+L-1 are loaded.
        for(int racer = 0; racer < GameCanvas.carCount; ++racer) {
            for(int frame = 0; frame < Drawable.SIZE_THRESHOLDS.length; ++frame) {
                GameCanvas.animator.loadFrameImages(0 + GameCanvas.competitorTypes[racer] * Drawable.SIZE_THRESHOLDS.length + frame);
                GameCanvas.animator.loadFrameImages(24 + GameCanvas.competitorLevels[racer] * Drawable.SIZE_THRESHOLDS.length + frame);
            }
        }

        for(int frame = 0; frame < Drawable.SIZE_THRESHOLDS.length; ++frame) {
            GameCanvas.animator.loadFrameImages(48 + frame);
            GameCanvas.animator.loadFrameImages(54 + frame);
            GameCanvas.animator.loadFrameImages(60 + frame);
        }

        // Frame 66 + trackGroup, 70 and 71 are the same frames later bound to kind-1 scenery nodes
        // by setTileMap; the rest back the HUD players created below.
        GameCanvas.animator.loadFrameImages(66 + GameCanvas.trackGroup);
        GameCanvas.animator.loadFrameImages(74);
        GameCanvas.animator.loadFrameImages(78);
        GameCanvas.animator.loadFrameImages(79);
        GameCanvas.animator.loadFrameImages(70);
        GameCanvas.animator.loadFrameImages(87);
        GameCanvas.animator.loadFrameImages(88);
        GameCanvas.animator.loadFrameImages(80);
        GameCanvas.animator.loadFrameImages(72);
        GameCanvas.animator.loadFrameImages(77);
        GameCanvas.animator.loadFrameImages(83);
        GameCanvas.animator.loadFrameImages(71);
        GameCanvas.animator.loadFrameImages(84);
        GameCanvas.animator.loadFrameImages(85);
        GameCanvas.animator.loadFrameImages(86);
        GameCanvas.animator.loadFrameImages(89);
        GameCanvas.animator.loadFrameImages(91);
        GameCanvas.animator.loadFrameImages(92);
        GameCanvas.animator.loadFrameImages(93);
        this.speedGauge = new AnimationPlayer(GameCanvas.animator, 83, false);
        // Centers the gauge on layout group 7 (entries 28 to 31).
        this.speedGauge.setOffset(layout[28] + layout[30] / 2, layout[29] + layout[31] / 2);
        this.speedGauge.startSequence(0);
        this.itemIcons = new AnimationPlayer(GameCanvas.animator, 86, false);
        this.itemIcons.startSequence(0);
        this.pauseSprite = new AnimationPlayer(GameCanvas.animator, 89, false);
        this.pauseSprite.startSequence(0);
        // 120,160 is the center of the 240 by 320 screen; the banner and pause sprites are both
        // anchored there.
        this.pauseSprite.setOffset(120, 160);
        // drawHud reads nitroSprite only under these same two conditions, which keeps it from
        // being used while unset.
        if(!GameCanvas.isReplay && !GameSettings.gameOver) {
            this.nitroSprite = new AnimationPlayer(GameCanvas.animator, 119, true);
        }

        this.loadTrack();
    }

    /**
     * Reads the track, builds segment geometry and nodes, renders the minimap, and creates the
     * cars, ranks and camera. It also resets the race counters and seeds the random generator, so
     * it is the step that makes a fresh race.
     */
    private void loadTrack() {
        DataInputStream in = null;

        // The file is /track/<trackGroup+1>-<trackVariant+1>.bin, read big-endian. It holds a short
        // segment count, then per segment four ints x1, z1, x2, z2 and a byte node count. Each
        // node has two ints x, z and a kind byte followed by that kind's payload.
        try {
            in = new DataInputStream((new Object()).getClass().getResourceAsStream(new StringBuffer("/track/").append(GameCanvas.trackGroup + 1).append("-").append(GameCanvas.trackVariant + 1).append(".bin").toString()));
            this.segmentCount = in.readShort();
            this.segments = new Boundary[this.segmentCount];
            this.segmentTypes = new int[this.segmentCount];

            for(int seg = 0; seg < this.segmentCount; ++seg) {
                int x1 = in.readInt();
                int z1 = in.readInt();
                int x2 = in.readInt();
                int z2 = in.readInt();
                // The second pair read is passed first. Each Boundary lies flat at height 0.
                this.segments[seg] = new Boundary(new Vector3(x2, 0L, z2), new Vector3(x1, 0L, z1));
                // Default type; a later node in this segment may overwrite it.
                this.segmentTypes[seg] = 0;
                int nodeCount;
                // The count is a signed byte. Zero or a negative value leaves this segment's nodes
                // unset, which update and renderCars check with a null test.
                if((nodeCount = in.readByte()) > 0) {
                    Sprite[] nodes = new Sprite[nodeCount];

                    for(int node = 0; node < nodeCount; ++node) {
                        // Java evaluates arguments left to right, so the first int read is x and
                        // the second is z.
                        this.nodePos.set(in.readInt(), 0L, in.readInt());
                        // Clip values stay zero for any kind that does not read or assign them.
                        byte clipWidth = 0;
                        byte clipDepth = 0;
                        int clipRange = 0;
                        short clipValue = 0;
                        // Kind 0 carries its own clip box in the file and then a subtype. Subtypes
                        // 5 and 6 only retag the segment and create no sprite, so their slot stays
                        // null. A kind other than 0 or 1 reads no payload.
                        switch(in.readByte()) {
                        case 0:
                            clipWidth = in.readByte();
                            clipDepth = in.readByte();
                            clipRange = in.readByte();
                            clipValue = in.readShort();
                            switch(in.readByte()) {
                            case 0:
                                nodes[node] = new Sprite(1, -1);
                                break;
                            case 1:
                                nodes[node] = new Sprite(2, -1);
                                break;
                            case 2:
                                nodes[node] = new Sprite(3, -1);
                                break;
                            case 3:
                                nodes[node] = new Sprite(5, -1);
                                break;
                            case 4:
                                nodes[node] = new Sprite(6, -1);
                                break;
                            case 5:
                                this.segmentTypes[seg] = 1;
                                break;
                            case 6:
                                this.segmentTypes[seg] = 2;
                                break;
                            }
                            break;
                        case 1:
                            // Kind 1 reads a range and a value, but subtypes 0, 2 and 3 then
                            // replace width, depth and range with fixed sizes. Any other subtype
                            // keeps the read range, zero width and depth, and creates no sprite.
                            clipRange = in.readByte();
                            clipValue = in.readShort();
                            switch(in.readByte()) {
                            case 0:
                                clipWidth = 100;
                                clipDepth = 100;
                                clipRange = 800;
                                nodes[node] = new Sprite(10, 50);
                                break;
                            case 2:
                                clipWidth = 50;
                                clipDepth = 50;
                                clipRange = 400;
                                // Subtype 2 yields a node only when raceType is 0.
                                if(GameCanvas.raceType != 0) {
                                    break;
                                }

                                nodes[node] = new Sprite(10, 61);
                                break;
                            case 3:
                                clipWidth = 50;
                                clipDepth = 50;
                                clipRange = 400;
                                nodes[node] = new Sprite(10, 60);
                            }
                        }

                        // Slots left null here are removed after the node loop.
                        if(nodes[node] != null) {
                            nodes[node].setClip(this.nodePos, clipWidth, clipDepth, clipRange, clipValue);
                            // The cases mirror the first argument passed to new Sprite above and
                            // pick that sprite's cell tables. Sets E and F use a single index that
                            // is not chosen per trackGroup.
                            switch(nodes[node].originX) {
                            case 1:
                                nodes[node].buildCells(Drawable.cellsSetA, Drawable.cellIdsA, Drawable.cellIndexA[GameCanvas.trackGroup]);
                                break;
                            case 2:
                                nodes[node].buildCells(Drawable.cellsSetB, Drawable.cellIdsA, Drawable.cellIndexB[GameCanvas.trackGroup]);
                                break;
                            case 3:
                                nodes[node].buildCells(Drawable.cellsSetC, Drawable.cellIdsC, Drawable.cellIndexC[GameCanvas.trackGroup]);
                                break;
                            case 5:
                                nodes[node].buildCells(Drawable.cellsSetD, Drawable.cellIdsD, Drawable.cellIndexD[GameCanvas.trackGroup]);
                                break;
                            case 6:
                                nodes[node].buildCells(Drawable.cellsSetE, Drawable.cellIdsE, Drawable.cellIndexE);
                                break;
                            case 10:
                                nodes[node].buildCells(Drawable.cellsSetF, Drawable.cellIdsF, Drawable.cellIndexF);
                            }

                            // Kind-0 sprites are built with -1 as the second argument, so only
                            // kind-1 sprites take this branch. Their first cell is pointed back at
                            // the sprite.
                            if(nodes[node].originY >= 0) {
                                nodes[node].cells[0].owner = nodes[node];
                            }

                            // The cases 50, 60 and 61 match the second constructor arguments used
                            // for kind-1 nodes; the frames bound here were preloaded in setup.
                            switch(nodes[node].originY) {
                            case 50:
                                nodes[node].setTileMap(GameCanvas.animator, 66 + GameCanvas.trackGroup);
                                break;
                            case 60:
                                nodes[node].setTileMap(GameCanvas.animator, 70);
                                break;
                            case 61:
                                nodes[node].setTileMap(GameCanvas.animator, 71);
                            }
                        }
                    }

                    this.segments[seg].setNodes(nodes);

                    // The index steps back after each removal so that the entry now in this slot
                    // is checked too. update and renderCars read nodes[j].frame with no null
                    // check, so every null slot must be gone after this loop.
                    for(int slot = 0; slot < this.segments[seg].nodes.length; ++slot) {
                        if(this.segments[seg].nodes[slot] == null) {
                            this.segments[seg].removeNodeAt(slot);
                            --slot;
                        }
                    }
                }
            }

            // Each segment gets a road quad and a side band reaching to the next segment's edge.
            // Plain segments alternate the group's two colors by even and odd index, for example
            // segment 4 takes color 0 and segment 5 takes color 1.
            for(int seg = 0; seg < this.segmentCount - 1; ++seg) {
                int color = 0;
                switch(this.segmentTypes[seg]) {
                case 0:
                    if(seg % 2 == 0) {
                        color = Drawable.segmentColors[GameCanvas.trackGroup][0];
                    } else {
                        color = Drawable.segmentColors[GameCanvas.trackGroup][1];
                    }
                    break;
                case 1:
                    color = 16239668;
                    break;
                case 2:
                    color = 6482939;
                }

                this.segments[seg].addQuad(this.segments[seg + 1].start, this.segments[seg + 1].end, color);
                this.segments[seg].addBand(this.segments[seg + 1].start, this.segments[seg + 1].end, 40, 60, Drawable.bandColorA[GameCanvas.trackGroup], Drawable.bandColorB[GameCanvas.trackGroup]);
            }

            // The last segment closes the circuit back to segment 0. Its quad is always white,
            // whatever its segmentTypes entry is.
            this.segments[this.segmentCount - 1].addQuad(this.segments[0].start, this.segments[0].end, 16777215);
            this.segments[this.segmentCount - 1].addBand(this.segments[0].start, this.segments[0].end, 40, 60, Drawable.bandColorA[GameCanvas.trackGroup], Drawable.bandColorB[GameCanvas.trackGroup]);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Bounds are taken over segment midpoints, and only x and z, since the track is flat.
        this.screenX = new int[this.segmentCount];
        this.screenY = new int[this.segmentCount];
        int minX = (int)this.segments[0].mid.vx;
        int maxX = (int)this.segments[0].mid.vx;
        int minZ = (int)this.segments[0].mid.vz;
        int maxZ = (int)this.segments[0].mid.vz;

        for(int i = 0; i < this.segmentCount; ++i) {
            this.screenX[i] = (int)this.segments[i].mid.vx;
            this.screenY[i] = (int)this.segments[i].mid.vz;
            if(this.screenX[i] < minX) {
                minX = this.screenX[i];
            }

            if(this.screenX[i] > maxX) {
                maxX = this.screenX[i];
            }

            if(this.screenY[i] < minZ) {
                minZ = this.screenY[i];
            }

            if(this.screenY[i] > maxZ) {
                maxZ = this.screenY[i];
            }
        }

        // Fit the track outline into the minimap area
        scaleFactor = Math.max((maxX - minX) / (layout[2] - 14 - 8), (maxZ - minZ) / (layout[3] - 10 - 8));

        for(int i = 0; i < this.segmentCount; ++i) {
            // Shifts each point so the scaled outline is centered. Continuing the example, 3900/50
            // = 78 pixels wide gives an offset of (100 - 78)/2 = 11, so x runs from 11 to 89.
            this.screenX[i] = (this.screenX[i] - minX) / scaleFactor + (layout[2] - (maxX - minX) / scaleFactor) / 2;
            this.screenY[i] = (this.screenY[i] - minZ) / scaleFactor + (layout[3] - (maxZ - minZ) / scaleFactor) / 2;
        }

        int[] pixels = new int[layout[2] * layout[3]];
        Image image = Image.createImage(layout[2], layout[3]);
        Graphics graphics = image.getGraphics();
        // The bordered background is drawn before the outline, so the line sits on top of it.
        GameCanvas.drawBorderedList(graphics, 0, 0, layout[2], layout[3], null, 0);
        graphics.setColor(1432843);

        // Joins the midpoints in segment order; the extra line after the loop closes the loop. The
        // small filled square marks segment 0.
        for(int i = 0; i < this.segmentCount - 1; ++i) {
            graphics.drawLine(this.screenX[i], this.screenY[i], this.screenX[i + 1], this.screenY[i + 1]);
        }

        graphics.drawLine(this.screenX[this.segmentCount - 1], this.screenY[this.segmentCount - 1], this.screenX[0], this.screenY[0]);
        graphics.setColor(16776912);
        graphics.fillRoundRect(this.screenX[0] - 2, this.screenY[0] - 2, 5, 5, 1, 1);
        // Copies the finished drawing out as ARGB pixels so the white areas can be cleared before
        // the image is rebuilt.
        image.getRGB(pixels, 0, layout[2], 0, 0, layout[2], layout[3]);

        // White pixels become transparent
        for(int i = 0; i < layout[2] * layout[3]; ++i) {
            if((pixels[i] & 16777215) == 16777215) {
                pixels[i] = 0;
            }
        }

        // With the alpha flag set, the pixels zeroed above have alpha 0 and show the scene
        // through.
        this.trackImage = Image.createRGBImage(pixels, layout[2], layout[3], true);
        this.cars = new RacerSprite[GameCanvas.carCount];

        for(int i = 0; i < this.cars.length; ++i) {
            this.cars[i] = new RacerSprite(i);
        }

        // playerIndex is the car the camera and HUD follow. playerCar stays the player's own car,
        // which is what finishing, broadcasts and banners use.
        this.playerIndex = GameCanvas.playerCar;
        // The rank arrays must exist before sortRanks writes them.
        this.rankKeys = new int[this.cars.length];
        this.rankTimes = new long[this.cars.length];
        this.rankIndex = new int[this.cars.length];
        this.sortRanks();
        this.camera = new TriangleRenderer(800);
        TriangleRenderer.setFocalLength(FixedMath.viewScale(240, 320) / 2);
        this.cameraDistance = 2400;
        // The intro camera starts 225 degrees off the player car's heading. Phase 1 spins it 3
        // degrees per tick until it comes within 6 degrees.
        this.camera.setYaw(this.cars[GameCanvas.playerCar].bottom + 225);
        // The camera sits cameraDistance behind segment 1 along the reversed yaw. Sine and cosine
        // are 16.16 fixed point, hence the shift by 16. Height is 0.65 of the distance, 1560 for
        // 2400.
        this.cameraPos.set(this.segments[1].mid.vx - (this.cameraDistance * FixedMath.sin(this.camera.yaw + 180) >> 16), this.segments[1].mid.vy + this.cameraDistance * 650 / 1000, this.segments[1].mid.vz - (this.cameraDistance * FixedMath.cos(this.camera.yaw + 180) >> 16));
        this.camera.setCamera(this.cameraPos);
        this.raceStarted = false;
        this.raceTimer = 0;
        this.elapsedTicks = 0;
        // A value from 0 to 9999 that offsets frameCount from elapsedTicks for the finish check in
        // update.
        this.startTime = (int)(System.currentTimeMillis() % 10000L);
        this.frameCount = this.startTime;
        // A negative step makes the intro zoom in from 2400.
        this.zoomStep = -10;
        this.spinSpeed = 3;
        GameHelper.seedRandom(GameCanvas.raceSeed);
    }

    /**
     * One tick. It advances the phase and the race timers, ages hidden nodes, updates and ranks
     * the cars, handles keys, places the camera on the followed car and handles finishing. It
     * always ends by rebuilding the scene list, which render then draws.
     */
    public final void update() {
        if(this.raceStarted) {
            ++this.raceTimer;
            ++this.elapsedTicks;
            ++this.frameCount;
            // The broadcast fires when the player car's x + z is a multiple of 400 and no ticker
            // text is showing. The loop keeps the last car whose place is 0.
            if((this.cars[GameCanvas.playerCar].clip.vx + this.cars[GameCanvas.playerCar].clip.vz) % 400L == 0L && GameCanvas.statusText == null) {
                int leader = -1;

                for(int i = 0; i < this.cars.length; ++i) {
                    if(this.cars[i].startPosition == 0) {
                        leader = i;
                    }
                }

                // A null name entry picks the fixed message with no name appended; otherwise the
                // leader's name is appended to the broadcast prefix.
                GameCanvas.statusText = GameCanvas.competitorNames[leader] == null ? "[实况播报]目前跑在第一位的是你" : new StringBuffer("[实况播报]目前跑在第一位的是").append(GameCanvas.competitorNames[leader]).toString();
                // The ticker restarts at the screen's center column, and its measured width is
                // stored with it.
                GameCanvas.tickerX = 120;
                GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
            }
        } else if(GameCanvas.phase == 1) {
            // When the spinning camera is within 6 degrees of the car's heading, it snaps to that
            // heading exactly and phase 2 starts.
            if(Math.abs(this.camera.yaw - this.cars[GameCanvas.playerCar].bottom) < 6) {
                this.camera.setYaw(this.cars[GameCanvas.playerCar].bottom);
                GameCanvas.phase = 2;
            }
        } else if(GameCanvas.phase == 2) {
            // In phase 2 the distance moves 30 per tick. The accepted window 531 to 569 holds 39
            // values, so a 30-step run through it always lands inside it once.
            if(Math.abs(this.cameraDistance - 550) < 20) {
                this.raceTimer = 0;
                this.elapsedTicks = 0;
                this.cameraDistance = 550;
                GameCanvas.phase = 4;
            }
        } else if(GameCanvas.phase == 4) {
            // A 42-tick countdown before racing; the phases not matched here change nothing in
            // this block.
            ++this.raceTimer;
            if(this.raceTimer >= 42) {
                this.raceStarted = true;
            }
        }

        if(this.messageTimer > 0) {
            --this.messageTimer;
        }

        // A node with a negative frame counts up by one per tick. renderCars draws only nodes at
        // frame 0, so a negative value hides a node for that many ticks.
        for(int i = 0; i < this.segmentCount; ++i) {
            Sprite[] nodes = this.segments[i].nodes;
            if(nodes != null) {
                for(int j = 0; j < nodes.length; ++j) {
                    if(nodes[j].frame < 0) {
                        ++nodes[j].frame;
                    }
                }
            }
        }

        for(int i = 0; i < this.cars.length; ++i) {
            this.cars[i].update();
        }

        // Ranks are recomputed after every car has moved this tick.
        this.sortRanks();
        if(GameCanvas.isKeyPressed(1024)) {
            // Each tick this key reads as pressed, the race clock drops by 10 ticks.
            this.elapsedTicks -= 10;
        }

        if(GameCanvas.isReplay) {
            // In replay this key cycles the followed car, wrapping from the last car back to 0.
            if(GameCanvas.isKeyPressed(32784)) {
                ++this.playerIndex;
                if(this.playerIndex > this.cars.length - 1) {
                    this.playerIndex = 0;
                }
            }

            // In replay, before the start, the ticker shows a fixed hint whenever nothing else is
            // queued.
            if(!this.raceStarted && GameCanvas.statusText == null) {
                GameCanvas.statusText = "按中心键或5键可以切换当前车辆";
                GameCanvas.tickerX = 120;
                GameCanvas.tickerWidth = GameHelper.font.stringWidth(GameCanvas.statusText);
            }
        }

        // The camera follows playerIndex, which in replay can be a car other than the player's.
        this.updateCar(this.cars[this.playerIndex]);
        if(GameCanvas.phase == 4) {
            // At 5000 elapsed ticks, every car not yet finished is finished at once, with the
            // current time and place recorded.
            if(this.elapsedTicks >= 5000) {
                for(int i = 0; i < this.cars.length; ++i) {
                    if(!this.cars[i].finished) {
                        this.cars[i].finished = true;
                        // The submit happens only for the player's car, and only while frameCount
                        // - startTime still equals elapsedTicks. Any press of the key that lowers
                        // elapsedTicks breaks that equality.
                        if(i == GameCanvas.playerCar && this.elapsedTicks + this.startTime == this.frameCount) {
                            (new Checksum()).submit(new StringBuffer("T").append(this.elapsedTicks).toString());
                        }

                        GameCanvas.finishTicks[i] = this.elapsedTicks;
                        GameCanvas.finishPlaces[i] = this.cars[i].startPosition;
                    }
                }
            }

            // Banner 92 or 93 depends on the mode. With raceType 0 it compares rank against
            // qualifyPosition. With no campaign it compares time against bestTime. Otherwise it
            // compares time against column 4 of the campaign record. Moving to phase 5 makes this
            // block run once.
            if(this.cars[GameCanvas.playerCar].finished) {
                if(GameCanvas.raceType == 0) {
                    if(this.cars[GameCanvas.playerCar].startPosition < Drawable.qualifyPosition[GameCanvas.trackGroup]) {
                        this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 92, false);
                        this.bannerSprite.startSequence(0);
                    } else {
                        this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 93, false);
                        this.bannerSprite.startSequence(0);
                    }

                    this.bannerSprite.setOffset(120, 160);
                } else if(GameCanvas.campaignIndex == -1) {
                    if(GameCanvas.finishTicks[GameCanvas.playerCar] < GameSettings.bestTime) {
                        this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 92, false);
                        this.bannerSprite.startSequence(0);
                        this.bannerSprite.setOffset(120, 160);
                        if(GameCanvas.competitorNames.length > 1 && GameCanvas.finishPlaces[GameCanvas.playerCar] == 1) {
                        }
                    } else {
                        this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 93, false);
                        this.bannerSprite.startSequence(0);
                        this.bannerSprite.setOffset(120, 160);
                        if(GameCanvas.competitorNames.length > 1 && GameCanvas.finishPlaces[GameCanvas.playerCar] == 0) {
                            // 1 - playerCar names the other competitor only when playerCar is 0 or
                            // 1.
                            GameCanvas.dialogLines = GameHelper.wrapText(new StringBuffer(String.valueOf(Drawable.broadcastParts[0])).append(GameCanvas.competitorNames[1 - GameCanvas.playerCar]).append(Drawable.broadcastParts[1]).toString(), 140, true);
                        }
                    }
                } else if(GameCanvas.finishTicks[GameCanvas.playerCar] < Integer.parseInt(Drawable.campaignRecords[GameCanvas.campaignIndex][4])) {
                    this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 92, false);
                    this.bannerSprite.startSequence(0);
                    this.bannerSprite.setOffset(120, 160);
                    if(GameCanvas.competitorNames.length > 1 && GameCanvas.finishPlaces[GameCanvas.playerCar] == 1) {
                    }
                } else {
                    this.bannerSprite = new AnimationPlayer(GameCanvas.animator, 93, false);
                    this.bannerSprite.startSequence(0);
                    this.bannerSprite.setOffset(120, 160);
                }

                GameCanvas.phase = 5;
            }
        }

        // The camera's scene list is rebuilt only here, after the camera has been placed.
        this.renderCars();
    }

    /**
     * Ranks only unfinished cars and writes each one's place into startPosition. Finished cars
     * keep the place they had, and the unfinished cars fill the places after them.
     */
    private void sortRanks() {
        int active = 0;

        for(int i = 0; i < this.cars.length; ++i) {
            if(!this.cars[i].finished) {
                // Key = laps * segmentCount + segment, so a higher key is further ahead. With 50
                // segments, lap 1 segment 3 gives 53, which beats lap 0 segment 49 at 49.
                this.rankKeys[active] = this.cars[i].lapCount * this.segmentCount + this.cars[i].segmentIndex;
                // Ties on key are broken by progressAlong toward the next segment's boundary, and
                // the smaller value ranks ahead. The modulo wraps the last segment to segment 0.
                this.rankTimes[active] = FixedMath.progressAlong(this.cars[i].clip, this.segments[(this.cars[i].segmentIndex + 1) % this.segmentCount].start, this.segments[(this.cars[i].segmentIndex + 1) % this.segmentCount].end);
                this.rankIndex[active] = i;
                ++active;
            }
        }

        int[] order = new int[active];

        for(int i = 0; i < order.length; ++i) {
            order[i] = i;
        }

        long unusedTime = 0L;

        // An exchange sort, descending by key and then ascending by progress. order follows which
        // active slot moved where.
        for(int i = 0; i < active - 1; ++i) {
            for(int j = i + 1; j < active; ++j) {
                if(this.rankKeys[j] > this.rankKeys[i] || this.rankKeys[j] == this.rankKeys[i] && this.rankTimes[j] < this.rankTimes[i]) {
                    int key = this.rankKeys[j];
                    this.rankKeys[j] = this.rankKeys[i];
                    this.rankKeys[i] = key;
                    long time = this.rankTimes[j];
                    this.rankTimes[j] = this.rankTimes[i];
                    this.rankTimes[i] = time;
                    int index = order[j];
                    order[j] = order[i];
                    order[i] = index;
                }
            }
        }

        // order[i] is the active slot ranked i, so this turns rankKeys into a rank per slot. The
        // sorted keys are no longer needed at this point.
        for(int i = 0; i < active; ++i) {
            this.rankKeys[order[i]] = i;
        }

        for(int i = 0; i < active; ++i) {
            // Example: with 4 cars and 1 finished, active is 3 and the leader among the rest gets
            // place 4 - 3 + 0 = 1.
            this.cars[this.rankIndex[i]].startPosition = this.cars.length - active + this.rankKeys[i];
        }

    }

    /**
     * Places the camera for the followed car. A racing car, and the pre-race phases other than 1
     * and 2, use a chase camera. A finished car, or any car when isReplay is set, gets an orbit
     * view that spins and zooms between 500 and 2400.
     */
    private void updateCar(RacerSprite car) {
        if(this.raceStarted) {
            if(!GameCanvas.isReplay && !car.finished) {
                // Chase camera. The ideal spot is cameraDistance straight behind the car's
                // heading. Within 50 units the camera snaps to it; otherwise it moves a tenth of
                // the way from its current spot.
                this.cameraTarget.set(this.camera.camera.vx, 0L, this.camera.camera.vz);
                this.carTarget.set(car.clip.vx, 0L, car.clip.vz);
                this.cameraOffset.set(car.clip.vx - (this.cameraDistance * FixedMath.sin(car.bottom + 180) >> 16), 0L, car.clip.vz - (this.cameraDistance * FixedMath.cos(car.bottom + 180) >> 16));
                long distance;
                if(this.cameraOffset.subtract(this.cameraTarget).length() <= 50L) {
                    this.cameraPos.copyFrom(this.cameraOffset);
                    distance = this.cameraDistance;
                } else {
                    this.cameraPos.copyFrom(this.cameraTarget.scale(9, 10).add(this.cameraOffset.scale(1, 10)));
                    distance = this.carTarget.subtract(this.cameraOffset).length();
                }

                // The yaw turns toward the car from the blended spot. The position is then rebuilt
                // at the chosen distance along the new yaw, raised by 0.65 of the distance, 357
                // units at 550.
                this.camera.turnTowards(this.carTarget.subtract(this.cameraPos));
                this.cameraPos.set(car.clip.vx - (distance * FixedMath.sin(this.camera.yaw + 180) >> 16), car.clip.vy + distance * 650L / 1000L, car.clip.vz - (distance * FixedMath.cos(this.camera.yaw + 180) >> 16));
            } else {
                // Orbit around the car while zooming in and out
                this.cameraDistance += this.zoomStep;
                this.camera.turnTowardsAngle(this.camera.yaw + this.spinSpeed);
                if(this.cameraDistance > 2400) {
                    this.zoomStep = -10;
                } else if(this.cameraDistance < 500) {
                    this.zoomStep = 10;
                }

                this.cameraPos.set(car.clip.vx - (this.cameraDistance * FixedMath.sin(this.camera.yaw + 180) >> 16), car.clip.vy + this.cameraDistance * 650 / 1000, car.clip.vz - (this.cameraDistance * FixedMath.cos(this.camera.yaw + 180) >> 16));
            }
        } else if(GameCanvas.phase == 1) {
            // The intro spin zooms at double rate, 20 units per tick, while turning 3 degrees per
            // tick.
            this.cameraDistance += this.zoomStep * 2;
            this.camera.turnTowardsAngle(this.camera.yaw + this.spinSpeed);
            if(this.cameraDistance > 2400) {
                this.zoomStep = -10;
            } else if(this.cameraDistance < 500) {
                this.zoomStep = 10;
            }

            this.cameraPos.set(car.clip.vx - (this.cameraDistance * FixedMath.sin(this.camera.yaw + 180) >> 16), car.clip.vy + this.cameraDistance * 650 / 1000, car.clip.vz - (this.cameraDistance * FixedMath.cos(this.camera.yaw + 180) >> 16));
        } else if(GameCanvas.phase == 2) {
            // Phase 2 zooms at triple rate and no longer turns, since update has already locked
            // yaw to the car's heading.
            this.cameraDistance += this.zoomStep * 3;
            if(this.cameraDistance > 2400) {
                this.zoomStep = -10;
            } else if(this.cameraDistance < 500) {
                this.zoomStep = 10;
            }

            this.cameraPos.set(car.clip.vx - (this.cameraDistance * FixedMath.sin(this.camera.yaw + 180) >> 16), car.clip.vy + this.cameraDistance * 650 / 1000, car.clip.vz - (this.cameraDistance * FixedMath.cos(this.camera.yaw + 180) >> 16));
        } else {
            // Every other pre-race phase, including the phase 4 countdown, uses the same chase
            // logic as racing.
            this.cameraTarget.set(this.camera.camera.vx, 0L, this.camera.camera.vz);
            this.carTarget.set(car.clip.vx, 0L, car.clip.vz);
            this.cameraOffset.set(car.clip.vx - (this.cameraDistance * FixedMath.sin(car.bottom + 180) >> 16), 0L, car.clip.vz - (this.cameraDistance * FixedMath.cos(car.bottom + 180) >> 16));
            long distance;
            if(this.cameraOffset.subtract(this.cameraTarget).length() <= 50L) {
                this.cameraPos.copyFrom(this.cameraOffset);
                distance = this.cameraDistance;
            } else {
                this.cameraPos.copyFrom(this.cameraTarget.scale(9, 10).add(this.cameraOffset.scale(1, 10)));
                distance = this.carTarget.subtract(this.cameraOffset).length();
            }

            this.camera.turnTowards(this.carTarget.subtract(this.cameraPos));
            this.cameraPos.set(car.clip.vx - (distance * FixedMath.sin(this.camera.yaw + 180) >> 16), car.clip.vy + distance * 650L / 1000L, car.clip.vz - (distance * FixedMath.cos(this.camera.yaw + 180) >> 16));
        }

        // Each branch only computes cameraPos; the renderer takes it here.
        this.camera.setCamera(this.cameraPos);
    }

    /**
     * Draws ground and sky split at horizonY, then a sky tile strip scrolled by yaw, then the 3D
     * scene and the HUD on top.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(Drawable.groundColors[GameCanvas.trackGroup]);
        g.fillRect(0, horizonY, 240, 320 - horizonY);
        g.setColor(Drawable.skyColors[GameCanvas.trackGroup]);
        g.fillRect(0, 0, 240, horizonY);
        // Example: with 100-pixel tiles (span 800) and yaw 90, scroll is 200. The first loop draws
        // tiles at 120 and 220, and the second at 20 and -80, covering the 240-pixel width.
        int scroll = tileSpan * this.camera.yaw / 360;

        int x;
        for(x = scroll % tileWidth; x < 120; x += tileWidth) {
            g.drawImage(tileImage, 120 + x, horizonY - tileHeight, 0);
        }

        for(x = scroll % tileWidth; x > -120; x -= tileWidth) {
            g.drawImage(tileImage, 120 + x - tileWidth, horizonY - tileHeight, 0);
        }

        // The horizon image appears only when scroll is within one tile of either end of the span,
        // so it shows only near yaw 0 and wraps across the seam.
        if(scroll <= tileWidth) {
            g.drawImage(horizonImage, 120 + scroll + Drawable.horizonOffsetX[GameCanvas.trackGroup], horizonY - tileHeight + Drawable.horizonOffsetY[GameCanvas.trackGroup], 0);
        } else if(scroll >= tileSpan - tileWidth) {
            g.drawImage(horizonImage, 120 + scroll - tileSpan + Drawable.horizonOffsetX[GameCanvas.trackGroup], horizonY - tileHeight + Drawable.horizonOffsetY[GameCanvas.trackGroup], 0);
        }

        // The scene is drawn after the backdrop and before the HUD, so the HUD covers it.
        this.camera.render(g);
        this.drawHud(g);
    }

    /**
     * Draws the HUD from the layout groups. hudPanel is one player reused for several panels,
     * switched to a new sequence and offset before each paint.
     */
    private void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.trackImage, layout[0], layout[1], 0);

        // Dots sit at the midpoint of each car's current segment, not at its exact position. The
        // followed car's larger dot is drawn last so it stays on top.
        for(int i = 0; i < this.cars.length; ++i) {
            if(this.playerIndex != i) {
                g.setColor(16776960);
                g.fillArc(layout[0] + this.screenX[this.cars[i].segmentIndex] - 2, layout[1] + this.screenY[this.cars[i].segmentIndex] - 2, 4, 4, 0, 360);
            }
        }

        g.setColor(16711680);
        g.fillArc(layout[0] + this.screenX[this.cars[this.playerIndex].segmentIndex] - 2, layout[1] + this.screenY[this.cars[this.playerIndex].segmentIndex] - 2, 5, 5, 0, 360);

        this.hudPanel.startSequence(1);
        this.hudPanel.setOffset(layout[4] + layout[6] / 2, layout[5] + layout[7] / 2);
        this.hudPanel.paint(g);
        // Place is drawn from the followed car's startPosition, and the total after it is
        // carCount.
        GameCanvas.drawDigitSequence(g, layout[8] + 7, layout[9] + layout[11] / 2 - 9, GameCanvas.placeImage, 15, new int[]{this.cars[this.playerIndex].startPosition}, 0, 1);
        GameCanvas.drawDigitSequence(g, layout[8] + layout[10] / 2, layout[9] + layout[11] / 2 - 6, GameCanvas.digitsImage, 7, new int[]{11}, 0, 1);

        GameCanvas.drawIntSeries(g, layout[8] + layout[10] - 7, layout[9] + layout[11] / 2 - 6, new int[]{GameCanvas.carCount}, 1, 1, 1);
        this.hudPanel.startSequence(2);
        this.hudPanel.setOffset(layout[12] + layout[14] / 2, layout[13] + layout[15] / 2);
        this.hudPanel.paint(g);
        // A finished car shows its stored finish time; otherwise the live race clock is converted
        // to milliseconds through tickMillis.
        if(this.cars[this.playerIndex].finished) {
            GameCanvas.drawIntSeries(g, layout[16] + layout[18] / 2, layout[17] + layout[19] / 2 - 6, GameCanvas.splitTime(GameCanvas.tickMillis * GameCanvas.finishTicks[this.playerIndex], 2), 2, 0, 1);
        } else {
            GameCanvas.drawIntSeries(g, layout[16] + layout[18] / 2, layout[17] + layout[19] / 2 - 6, GameCanvas.splitTime(GameCanvas.tickMillis * this.elapsedTicks, 2), 2, 0, 1);
        }

        this.hudPanel.startSequence(3);
        this.hudPanel.setOffset(layout[20] + layout[22] / 2, layout[21] + layout[23] / 2);
        this.hudPanel.paint(g);
        // The lap is shown 1-based, out of 3 laps when raceType is 0 and 2 otherwise.
        GameCanvas.drawIntSeries(g, layout[24] + layout[26] / 2, layout[25] + layout[27] / 2 - 6, new int[]{this.cars[this.playerIndex].lapCount + 1, GameCanvas.raceType == 0 ? 3 : 2}, 1, 1, 1);
        // The first item slot animates with the global tick while it holds an item, and shows a
        // static frame when it is empty. The second slot's frame is always static.
        if(this.cars[this.playerIndex].itemSlot1 >= 0) {
            this.hudPanel.startSequence(5);
            this.hudPanel.setOffset(layout[36] + layout[38] / 2, layout[37] + layout[39] / 2);
            this.hudPanel.setFrame(GameCanvas.animTick % this.hudPanel.getFrameCount());
        } else {
            this.hudPanel.startSequence(4);
            this.hudPanel.setOffset(layout[36] + layout[38] / 2, layout[37] + layout[39] / 2);
        }

        this.hudPanel.paint(g);
        this.hudPanel.startSequence(4);
        this.hudPanel.setOffset(layout[32] + layout[34] / 2, layout[33] + layout[35] / 2);
        this.hudPanel.paint(g);
        if(this.cars[this.playerIndex].itemSlot1 >= 0) {
            this.itemIcons.startSequence(this.cars[this.playerIndex].itemSlot1);
            this.itemIcons.setOffset(layout[36] + layout[38] / 2, layout[37] + layout[39] / 2);
            this.itemIcons.paint(g);
        }

        if(this.cars[this.playerIndex].itemSlot2 >= 0) {
            this.itemIcons.startSequence(this.cars[this.playerIndex].itemSlot2);
            this.itemIcons.setOffset(layout[32] + layout[34] / 2, layout[33] + layout[35] / 2);
            this.itemIcons.paint(g);
        }

        // This hint follows the player's own car, not the followed car, and uses the same guards
        // as the nitroSprite creation in setup.
        if(!GameCanvas.isReplay && !this.cars[GameCanvas.playerCar].finished && !GameSettings.gameOver && this.cars[GameCanvas.playerCar].itemSlot1 >= 0) {
            this.nitroSprite.setOffset(layout[36] - 20, layout[37] + layout[39] / 2);
            this.nitroSprite.startSequence(1);
            this.nitroSprite.setFrame(GameCanvas.animTick % this.nitroSprite.getFrameCount());
            this.nitroSprite.paint(g);
        }

        // Speed is mapped onto the gauge sequences. With 11 sequences and speed at half of
        // maxEnergy, sequence 10 * 1/2 = 5 is shown.
        this.speedGauge.startSequence((this.speedGauge.getSequenceCount() - 1) * this.cars[this.playerIndex].speed / this.cars[this.playerIndex].maxEnergy);
        this.speedGauge.paint(g);
        GameCanvas.drawIntSeries(g, layout[28] + layout[30] - 3, layout[29] + layout[31] - 12, new int[]{this.cars[this.playerIndex].speed / 1250}, 3, 0, 1);
        GameCanvas.drawPanel(g, layout[40] + layout[42] / 2, layout[41] + layout[43] / 2, this.cars[this.playerIndex].topSpeed / 10, this.cars[this.playerIndex].progress / 10);
        // The second nitro hint shows once progress reaches topSpeed, with the same guards as the
        // first.
        if(!GameCanvas.isReplay && !this.cars[GameCanvas.playerCar].finished && !GameSettings.gameOver && this.cars[GameCanvas.playerCar].progress >= this.cars[GameCanvas.playerCar].topSpeed) {
            this.nitroSprite.setOffset(layout[40] + layout[42] / 2, layout[41] - 20);
            this.nitroSprite.startSequence(0);
            this.nitroSprite.setFrame(GameCanvas.animTick % this.nitroSprite.getFrameCount());
            this.nitroSprite.paint(g);
        }

        // In phase 4 each one-shot overlay is painted and then dropped once advance reports its
        // end. The pause sprite does not advance while the game is paused. In phase 5 the banner
        // keeps advancing with true and stays set.
        if(GameCanvas.phase == 4) {
            if(this.messageTimer > 0) {
                GameCanvas.drawOutlinedText(g, this.message, layout[44] + layout[46] / 2, layout[45] + layout[47] / 2 - Dimensions.RIGHT_EDGE / 2, 196732, 16777215);
            }

            if(this.pauseSprite != null) {
                this.pauseSprite.paint(g);
                if(!GameCanvas.isPaused() && this.pauseSprite.advance(false)) {
                    this.pauseSprite = null;
                }
            }

            if(this.resultSprite != null) {
                this.resultSprite.paint(g);
                if(this.resultSprite.advance(false)) {
                    this.resultSprite = null;
                }
            }

            if(this.finishSprite != null) {
                this.finishSprite.paint(g);
                if(this.finishSprite.advance(false)) {
                    this.finishSprite = null;
                }
            }
        } else if(GameCanvas.phase == 5 && this.bannerSprite != null) {
            this.bannerSprite.paint(g);
            this.bannerSprite.advance(true);
        }

    }

    /**
     * Clears and refills the camera's scene with every car and the visible nodes of nearby
     * segments, then has the camera sort them.
     */
    private void renderCars() {
        this.camera.clear();

        for(int i = 0; i < this.cars.length; ++i) {
            this.camera.addSceneNode(this.cars[i]);
        }

        // Only the segments around the viewed car are drawn
        for(int offset = -9; offset < 9; ++offset) {
            // Offsets -9 to 8, shifted by -1, cover the 18 segments from ten behind the viewed
            // segment to seven ahead. With 50 segments and the car on segment 3, these run from 43
            // around to 10. Adding segmentCount keeps the index non-negative when there are at
            // least 10 segments.
            Sprite[] nodes = this.segments[(this.cars[this.playerIndex].segmentIndex + this.segmentCount - 1 + offset) % this.segmentCount].nodes;
            if(nodes != null) {
                for(int j = 0; j < nodes.length; ++j) {
                    // Only nodes whose frame has counted back up to 0 are drawn.
                    if(nodes[j].frame == 0) {
                        this.camera.addSceneNode(nodes[j]);
                    }
                }
            }
        }

        this.camera.sort();
    }

    /**
     * Releases segments, camera and cars and drops this screen's references, so no other method
     * may be called afterwards. The static layout and backdrop fields are left as they are.
     */
    public final void release() {
        for(int i = 0; i < this.segments.length; ++i) {
            this.segments[i].clear();
            this.segments[i] = null;
        }

        this.segments = null;
        this.camera.release();
        this.camera = null;
        this.cameraTarget = null;
        this.carTarget = null;
        this.cameraOffset = null;
        this.cameraPos = null;

        for(int i = 0; i < this.cars.length; ++i) {
            this.cars[i].release();
            this.cars[i] = null;
        }

        this.cars = null;
        this.message = null;
        this.trackImage = null;
        this.nodePos = null;
        this.hudPanel = null;
        this.speedGauge = null;
        this.itemIcons = null;
        this.pauseSprite = null;
        this.finishSprite = null;
        this.resultSprite = null;
        this.bannerSprite = null;
        this.nitroSprite = null;
    }
}
