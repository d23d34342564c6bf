/*
 * Holds one level's isometric tile map in static state. load decodes a byte stream into per-cell
 * arrays. buildTileLayout then turns marker codes into objects and positions, builds a
 * depth-sorted draw list and works out which wall faces each raised cell shows. tick advances
 * timers for object animations, a flyer, a switch (object 52) that sinks bar objects while the
 * physics tile index sits on it, and a pulse that toggles physics segment groups; the drawing code
 * reads all of these. drawMap paints ground and walls cell by cell, then drawAll paints the draw
 * list in two passes with Aim's ball and golfer paints slotted in by depth. Call load before tick
 * or any drawing, and loadImageGroup with group 1 before any group above 1.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Inverse projection factors, 1/20 and 1/10 in fixed point: screen x is (u - v) * 10 and
     * screen y is (u + v) * 5, so drawMap recovers u as x/20 + y/10 and v as y/10 - x/20.
     */
    public static final int stepX = GameBase.toFixed(1) / 20;
    public static final int stepY = GameBase.toFixed(1) / 10;

    public static int mapWidth;
    public static int mapHeight;
    public static int originOffsetX;
    /**
     * mapWidth * mapHeight, the length of every per-cell array; cells are indexed col + row *
     * mapWidth.
     */
    public static int cellCount;
    /**
     * Scroll is in map pixels; toViewX, toViewY, drawMap and drawAll subtract it to get view
     * pixels.
     */
    public static int scrollX;
    public static int scrollY;
    public static int viewWidth;
    public static int viewHeight;

    /**
     * tileIds holds tile codes, tileHeights 0 to 15 height units of five pixels each, and
     * tileExtras decoration codes 0 to 15.
     */
    public static byte[] tileIds = null;
    public static byte[] tileHeights = null;
    public static byte[] tileExtras = null;
    /**
     * objectTypes is -1 only while loading. After that, 0 means no object, codes below 60 are
     * built-in markers such as 37 to 39, 49 and 50 to 58, and 60 + n means objectTable entry n.
     */
    public static byte[] objectTypes = null;
    /**
     * Wall shape set by buildTileLayout: 0 none, 1 left face, 2 right face, 3 both, 4 front face
     * over the base layer, 5 base layer only.
     */
    public static byte[] renderClasses = null;

    /**
     * Taken from cell 1 in buildTileLayout: the pixel height (5 per unit) and the tile code of a
     * base layer drawn under door and ramp cells. A frontTile equal to tileSand means no base
     * layer is drawn.
     */
    private static int heightOffset;
    private static int frontTile;

    /**
     * objectTable reads these values once, when the class initializes, so changing these fields
     * later does not change the table.
     */
    public static int tileEmpty = 0;
    public static int tileGrass = 20;
    public static int tileStone = 31;
    public static int tileSand = 21;
    public static int tileSoil = 5;
    public static int tileHole = 14;
    public static int tileBrick = 17;

    public static Image tileAtlas, wallsImage;
    public static Image[] spriteSheets;
    public static Image fillImage;
    public static Image[] spriteShadows;
    /**
     * startX and startY are the fixed-point centre of the start cell and startType its code 0 to
     * 3. targetX and targetY are compared with the cup flag's view spot in drawObject.
     */
    public static int startX, startY, startType, targetX, targetY;
    public static Image[] animImages;
    public static int flyerX, flyerY;

    // Per object: {kind, base tile, width, height[, frame count]}
    private static final int[][] objectTable = {
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileGrass, 0, 0},
        {0, tileEmpty, 0, 0},
        {1, tileSand, 37, 19, 7},
        {1, tileGrass, 26, 22, 9},
        {1, tileStone, 26, 22, 5},
        {2, tileStone, 0, 0},
        {0, tileStone, 0, 0},
        {0, tileStone, 0, 0},
        {0, tileEmpty, 0, 0},
        {0, tileSand, 0, 0},
        {0, tileGrass, 0, 0}
    };

    // Four ints per entry: depth, screen x, screen y, cell index
    private static int[] drawList;
    private static int drawCount;
    /**
     * spinnerState is {mode, bar height, timer ms}. Mode 0 is idle, mode 1 holds while the physics
     * tile carries switch 52, and mode 2 follows once the bars have sunk fully; mode 2 stops all
     * further spinner updates. pulseState is {phase, timer ms}.
     */
    public static int[] spinnerState = {0, 0x1e, 0};
    public static int[] pulseState = {0, 0};

    /**
     * Cursor for tick's one-at-a-time object animation: the watched row, the watched cell, its
     * column in stepIndex, and a wait timer in milliseconds.
     */
    public static int stepIndex;
    public static int currentRow;
    public static int currentCell;
    public static int stepTimer;

    /**
     * tick advances only slots 0, 3 and 4. Slot 0 is the watched object's frame, slot 3 a shared
     * loop from 0 to 7, and slot 4 a loop from 0 to 3 stepped with the flyer.
     */
    public static int[] animFrames = {0, 0, 0, 0, 0};
    public static int[] animTimers = {0, 0, 0, 0, 0};
    /**
     * flickerFrame loops 0 to 4, stepping after more than 200 ms, and shifts the lines drawn on
     * tiles 72 and up.
     */
    private static int flickerTimer;
    private static int flickerFrame;

    /**
     * Column and row pairs: 0 and 1 for the start cell, 2 and 3 for a tile 95 cell, 4 and 5 for a
     * tile 96 cell, 6 and 7 for the tileHole cell. A later cell of the same kind overwrites the
     * pair.
     */
    public static int[] markers = new int[8];

    /**
     * Appends one entry unless the type is 0 or below, or is an objectTable kind-0 object;
     * drawTile paints kind-0 sprites along with the ground. Example: cell 5 on a map 4 wide is
     * tile (1,1), so the depth key is (1+1)*5 + 10 = 20 and x is originOffsetX - 10. drawList has
     * room for 100 entries.
     */
    public static void addDrawEntry(int cell, int entryType) {
        if (entryType > 0
                && (entryType < 60
                || objectTable[entryType - 60][0] != 0)) {
            int tx = GameBase.toFixed(cell % mapWidth);
            int ty = GameBase.toFixed(cell / mapWidth);
            drawList[drawCount << 2] = screenY(tx, ty) + 10;
            drawList[(drawCount << 2) + 1] = screenX(tx, ty) - 10;
            // Depth sort key is the screen y plus ten; the stored y is raised by the cell height,
            // five pixels per height unit.
            drawList[(drawCount << 2) + 2] = drawList[drawCount << 2] - tileHeights[cell] * 5;
            drawList[(drawCount << 2) + 3] = cell;
            drawCount++;
        }
    }

    /**
     * Rewinds the animation cursor, the timers and the flyer for a new play. spinnerState and
     * pulseState keep their values.
     */
    public static void resetState() {
        stepTimer = 0;
        currentCell = 0;
        currentRow = 0;
        stepIndex = 0;
        for (int i = 0; i < 5; i++) {
            animFrames[i] = 0;
            animTimers[i] = 0;
        }

        flickerFrame = 0;
        flickerTimer = 0;
        flyerX = Aim.flyerStartX;
        flyerY = 0;
    }

    /**
     * Advances every timed effect by dt milliseconds; the drawing code reads the state it leaves.
     */
    public static void tick(int dt) {
        int objType;
        // While the watched cell holds a kind-1 object with frames left, its frame steps after
        // each 150 ms and the row cursor waits, so animated objects play one after another.
        // Example: entry 10 has 7 frames, so it needs seven steps of over 150 ms each; at frame 7
        // drawObject shows frame 0 again.
        if ((objType = objectTypes[currentCell] - 60) >= 0
                && objectTable[objType][0] == 1
                && animFrames[0] < objectTable[objType][4]) {
            animTimers[0] += dt;
            if (animTimers[0] > 150) {
                animFrames[0]++;
                animTimers[0] = 0;
            }
        }
        else if ((stepTimer += dt) >= 100) {
            if (++currentRow >= mapHeight) {
                currentRow = 0;
            }

            // Advance to the first animated object in the next row
            stepIndex = 0;
            currentCell = currentRow * mapWidth;
            // The scan stops at the last column. In a row with no kind-1 object, currentCell ends
            // on that column and the next 100 ms wait begins at once.
            while (stepIndex < mapWidth - 1) {
                if ((objType = objectTypes[currentCell] - 60) < 0
                        || objectTable[objType][0] != 1) {
                    stepIndex++;
                    currentCell++;
                }
                else {
                    break;
                }
            }

            animTimers[0] = animFrames[0] = 0;
            stepTimer = 0;
        }

        if ((animTimers[4] += dt) > 60) {
            // The flyer moves 2 pixels left and 1 down every 60 ms and restarts when it passes the
            // left edge or flyerEndY.
            if ((flyerX -= 2) < 0 || ++flyerY > Aim.flyerEndY) {
                flyerX = Aim.flyerStartX;
                flyerY = 0;
            }

            // animFrames[4] loops 0 to 3 at the flyer's pace.
            if (++animFrames[4] > 3) {
                animFrames[4] = 0;
            }

            animTimers[4] = 0;
        }

        if ((flickerTimer += dt) > 200) {
            if (++flickerFrame >= 5) {
                flickerFrame = 0;
            }

            flickerTimer = 0;
        }

        // Shared frame counter from 0 to 7, stepped after more than 150 ms. The flag and the
        // one-shot animations in drawObject read it.
        if ((animTimers[3] += dt) > 150) {
            if (++animFrames[3] > 7) {
                animFrames[3] = 0;
            }

            animTimers[3] = 0;
        }

        // While the physics tile holds object 52, the bar height drops by one per 200 ms. Starting
        // from 30 it takes 31 drops to go below 0; the height then clamps to 0, the mode becomes 2
        // and segment group 100 is disabled.
        if (spinnerState[0] != 2) {
            if (objectTypes[PhysicsController.tileIndex] == 52) {
                spinnerState[0] = 1;
                if ((spinnerState[2] += dt) > 200) {
                    spinnerState[2] = 0;
                    if (--spinnerState[1] < 0) {
                        spinnerState[1] = 0;
                        spinnerState[0] = 2;
                        PhysicsController.setSegmentsEnabled(100, false);
                    }
                }
            }
            else {
                spinnerState[0] = 0;
                // Off the switch the height climbs back to 30 at the same pace. At 30 the timer is
                // not advanced and keeps its last value.
                if (spinnerState[1] < 30 && (spinnerState[2] += dt) > 200) {
                    spinnerState[2] = 0;
                    if (++spinnerState[1] > 30) {
                        spinnerState[1] = 30;
                    }
                }
            }
        }

        // During a warp the phase is held at 0 without touching the segments or the timer.
        // Otherwise the phase flips after each 1500 ms, and segment groups 108, 110 and 112 are
        // enabled only in phase 0.
        if (PhysicsController.state == PhysicsController.STATE_WARP) {
            pulseState[0] = 0;
        }
        else if ((pulseState[1] += dt) > 1500) {
            pulseState[1] = 0;
            pulseState[0] = pulseState[0] == 0 ? 1 : 0;
            PhysicsController.setSegmentsEnabled(108, pulseState[0] == 0);
            PhysicsController.setSegmentsEnabled(110, pulseState[0] == 0);
            PhysicsController.setSegmentsEnabled(112, pulseState[0] == 0);
        }
    }

    /**
     * screenY, the vertical screen position, also serves as the depth key. Example: local (2,1)
     * units gives ((2-1)*10, (2+1)*5) scaled down, plus originOffsetX on the first value.
     */
    public static int screenX(int lx, int ly) {
        return GameBase.fromFixed((lx - ly) * 10) + originOffsetX;
    }

    /**
     * Converts fixed-point local coordinates to a map-pixel y. addDrawEntry and drawAll also use
     * this value as depth: a larger value is drawn later.
     */
    public static int screenY(int lx, int ly) {
        return GameBase.fromFixed((lx + ly) * 5);
    }

    /**
     * Same as screenX and screenY but with the scroll subtracted, giving view pixels.
     */
    public static int toViewX(int lx, int ly) {
        return GameBase.fromFixed((lx - ly) * 10) + originOffsetX - scrollX;
    }

    public static int toViewY(int lx, int ly) {
        return GameBase.fromFixed((lx + ly) * 5) - scrollY;
    }

    /**
     * Returns the fixed-point ground height at a fixed-point map point: halfTile per height unit,
     * plus up to one more halfTile across a sloped cell. Points off the map read 0. Slope 1 is
     * highest at the cell's low-y edge, 3 at its high-y edge, 2 at its low-x edge and 4 at its
     * high-x edge.
     */
    public static int sampleGround(int px, int py) {
        int tx = GameBase.fromFixed(px);
        int ty = GameBase.fromFixed(py);
        int tidx = tx + ty * mapWidth;
        // The bounds test runs before any array read, so tidx for an outside point is never used
        // as an index.
        if (tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight) {
            return 0;
        }
        int h = GameBase.halfTile * tileHeights[tidx];
        int s = GameBase.halfTile;
        int ox = px - GameBase.toFixed(tx);
        int oy = py - GameBase.toFixed(ty);
        switch (getSlopeDir(tidx)) {
            case 1:
                return h + GameBase.mul(s, GameBase.fixedOne - oy);
            case 3:
                return h + GameBase.mul(s, oy);
            case 2:
                return h + GameBase.mul(s, GameBase.fixedOne - ox);
            case 4:
                return h + GameBase.mul(s, ox);
            case 0:
                return h;
            default:
                return 0;
        }
    }

    /**
     * Turns the ground height into pixels: multiplies by 10 (5 shifted left once), then converts
     * out of fixed point.
     */
    public static int sampleHeight(int px, int py) {
        return GameBase.fromFixed(sampleGround(px, py) * 5 << 1);
    }

    /**
     * Codes 37 to 39 come from tile codes 84 to 89. findObjectIndex pairs each one with the cell
     * holding its code plus 3.
     */
    public static boolean isWarpHole(int idx) {
        byte type;
        if ((type = objectTypes[idx]) >= 37 && type < 40) {
            return true;
        }
        return false;
    }

    /**
     * Door codes 64 to 71: drawTileSprite draws them as a clipped part of a sprite, and they get
     * wall shape 4 or 5.
     */
    private static boolean isDoorTile(int tile) {
        if (tile >= 64 && tile <= 71) {
            return true;
        }
        return false;
    }

    /**
     * Ramp cells (codes 2, 3 and 10 to 13) get wall shape 5 and an extra tile 18 over the base
     * layer.
     */
    private static boolean isRampCode(int tile) {
        if (tile != 2 && tile != 3 && (tile < 10 || tile > 13)) {
            return false;
        }
        return true;
    }

    /**
     * buildTileLayout places object 49 on every tileHole cell.
     */
    public static boolean isCup(int idx) {
        if (objectTypes[idx] == 49) {
            return true;
        }

        return false;
    }

    public static boolean isPassable(int idx) {
        if (tileIds[idx] >= 19 && tileIds[idx] <= 41) {
            return true;
        }
        return false;
    }

    /**
     * Maps codes 72 to 79 onto atlas slots 48 to 55, so code 76 draws slot 52; other codes pass
     * through unchanged.
     */
    private static int normalizeTile(int tile) {
        int result = tile;
        if (tile >= 72 && tile <= 79) {
            result = 48 + (tile - 72);
        }
        return result;
    }

    /**
     * Gives a slope direction from 1 to 4 for three code bands, 6 to 9, 10 to 13 and 76 to 79,
     * each in the same order; 0 means flat. Example: codes 7, 11 and 77 all give 2.
     */
    public static byte getSlopeDir(int idx) {
        byte tile;
        if ((tile = tileIds[idx]) > 5 && tile < 10) {
            return (byte) (tile - 5);
        }
        if (tile > 9 && tile < 14) {
            return (byte) (tile - 9);
        }
        if (tile > 75 && tile < 80) {
            return (byte) (tile - 75);
        }
        return 0;
    }

    /**
     * Finds the cell linked to an object. Codes 53 and 55 link to the cell four rows up, 54 to the
     * first cell holding object 40, and any other code to the first cell holding that code plus 3,
     * so warp hole 38 finds 41. Returns -1 when a search finds nothing.
     */
    public static int findObjectIndex(int idx) {
        int target;
        switch (objectTypes[idx]) {
            case 53:
                return idx - mapWidth * 4;

            case 54:
                target = 0;
                for (int i = 0; i < cellCount; i++) {
                    if (objectTypes[i] == 40) {
                        return i;
                    }
                }

                break;
            case 55:
                return idx - mapWidth * 4;
            default:
                target = objectTypes[idx] + 3;
                for (int i = 0; i < cellCount; i++) {
                    if (objectTypes[i] == target) {
                        return i;
                    }
                }

                break;
        }
        return -1;
    }

    /**
     * Drops the per-cell arrays and the draw list and asks for a collection. Until load runs
     * again, tick and the drawing methods would read null arrays.
     */
    public static void releaseArrays() {
        objectTypes = null;
        tileExtras = null;
        renderClasses = null;
        tileHeights = null;
        tileIds = null;
        drawList = null;
        System.gc();
    }

    /**
     * Reads a width byte and a height byte, one tile byte per cell, then one packed height byte
     * per cell, all in row order, and builds the layout. It returns true whenever the reads
     * succeed; an IOException from a short stream leaves the arrays partly filled.
     */
    public static boolean load(DataInputStream ds) throws IOException {
        releaseArrays();
        mapWidth = (byte) ds.readUnsignedByte();
        mapHeight = (byte) ds.readUnsignedByte();
        // The map origin's screen x moves ten pixels right per row, so that cells with a
        // large row index still get a non-negative screen x.
        originOffsetX = 10 * mapHeight;
        cellCount = mapWidth * mapHeight;
        tileIds = new byte[cellCount];
        tileHeights = new byte[cellCount];
        tileExtras = new byte[cellCount];
        renderClasses = new byte[cellCount];
        objectTypes = new byte[cellCount];
        // 400 ints give room for 100 draw entries of four ints each.
        drawList = new int[400];
        drawCount = 0;
        for (int i = 0; i < cellCount; i++) {
            // Each tile byte has 2 subtracted. A result of 120 and up is an object code (minus
            // 120) on tile 0; 0 to 119 is a tile code with no object (-1); raw 0 or 1 copies cell
            // 0's tile. Example: raw 130 gives object 8, and raw 22 gives tile 20.
            int code = ds.readUnsignedByte() - 2;
            tileIds[i] = (byte) (code >= 120 ? 0 : code < 0 ? (int) tileIds[0] : code);
            objectTypes[i] = (byte) (code >= 120 ? code - 120 : -1);
        }
        // Low nibble is the height, high nibble the extra decoration
        for (int i = 0; i < cellCount; i++) {
            int packed = ds.readUnsignedByte();
            tileHeights[i] = (byte) (packed & 0xf);
            tileExtras[i] = (byte) (packed >> 4 & 0xf);
        }
        buildTileLayout();
        System.gc();
        return true;
    }

    /**
     * Loads one image group when it is first needed. Group 0 picks the tile atlas from
     * GolfCanvas.images; 1 allocates the image arrays and loads walls and fill; 2 to 6 load anm0
     * to anm4; 7 to 25 load sprite group - 7 and its shadow. Groups above 1 index the arrays that
     * group 1 creates, and images already loaded are kept.
     */
    public static void loadImageGroup(int level, int group) {
        // Picks one of three atlases by level: 0 uses image 4, 1 uses 5, 2 uses 6, 3 uses 4 again,
        // and so on.
        if (group == 0) {
            int cycle = 0;
            int counter = 0;
            while (counter < level) {
                counter++;
                cycle = cycle == 2 ? 0 : cycle + 1;
            }

            tileAtlas = GolfCanvas.images[4 + cycle];
        }
        if (group == 1) {
            if (spriteSheets == null) {
                spriteSheets = new Image[19];
            }

            if (animImages == null) {
                animImages = new Image[5];
            }

            if (spriteShadows == null) {
                spriteShadows = new Image[19];
            }

            if (wallsImage == null) {
                wallsImage = GameBase.loadImage("/walls.png");
            }

            if (fillImage == null) {
                fillImage = GameBase.loadImage("/fill.png");
                return;
            }
        } else if (group > 1 && group < 7) {
            if (animImages[group - 2] == null) {
                animImages[group - 2] = GameBase.loadImage(new StringBuffer().append("/anm").append(group - 2).append(".png").toString());
                return;
            }
        } else if (group > 6 && group < 26) {
            int sprite = group - 7;
            if (spriteSheets[sprite] != null) {
                return;
            }

            spriteSheets[sprite] = GameBase.loadImage(new StringBuffer().append("/spr").append(sprite).append(".png").toString());
            spriteShadows[sprite] = GameBase.loadImage(new StringBuffer().append("/spr").append(sprite).append("s.png").toString());
            // Entries whose width is 0 (kinds 0 and 2) take their size from the loaded sheet.
            // Kind-1 entries keep their preset frame size, which drawObject uses to cut frames.
            if (objectTable[sprite][2] == 0 && spriteSheets[sprite] != null) {
                objectTable[sprite][2] = spriteSheets[sprite].getWidth();
                objectTable[sprite][3] = spriteSheets[sprite].getHeight();
            }
        }
    }

    /**
     * Runs once per load. It takes the base layer settings from cell 1, rewrites marker tile codes
     * into objects and positions, collects the draw entries, sorts them and fills renderClasses.
     */
    private static void buildTileLayout() {
        byte tile, obj;
        // Cell 1 carries the base layer's tile and height. It then receives cell 0's tile and
        // height so it draws as an ordinary cell.
        frontTile = tileIds[1];
        heightOffset = tileHeights[1] * 5;
        tileIds[1] = tileIds[0];
        tileHeights[1] = tileHeights[0];
        scrollY = 0;
        scrollX = 0;
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                int cell = col + row * mapWidth;
                tile = tileIds[cell];
                obj = objectTypes[cell];
                // Start cell: a tile from 80 to 83 sets the fixed-point start at the cell centre
                // and the start type, then is drawn as tile 4.
                if (tile >= 80 && tile < 84) {
                    startX = GameBase.toFixed(col) + GameBase.halfTile;
                    startY = GameBase.toFixed(row) + GameBase.halfTile;
                    startType = tile - 80;
                    markers[0] = col;
                    markers[1] = row;
                    tileIds[cell] = 4;
                } else if (tile >= 84 && tile <= 89) {
                    // Codes 84 to 86 become hole tiles and codes 87 to 89 become brick tiles;
                    // both map to objects 37 to 39, which isWarpHole reports as warp holes.
                    tileIds[cell] = (byte) (tile > 86 ? tileBrick : tileHole);
                    objectTypes[cell] = (byte) (tile - 84 + 37);
                } else if (tile == 91 || tile == 92) {
                    tileIds[cell] = 0;
                    objectTypes[cell] = (byte) (tile == 91 ? 50 : 51);
                } else if (tile >= 60 && tile < 63) {
                    tileIds[cell] = 0;
                    objectTypes[cell] = tile == 60 ? (byte) 52 : (byte) 0;
                } else if (tile == 95 || tile == 96) {
                    tileIds[cell] = tileIds[0];
                    markers[tile == 95 ? 2 : 4] = col;
                    markers[tile == 95 ? 3 : 5] = row;
                } else if (tile == tileHole) {
                    objectTypes[cell] = 49;
                    markers[6] = col;
                    markers[7] = row;
                } else if (tile >= 72 && tile <= 79) {
                    addDrawEntry(cell, 1);
                }

                // obj is the code from load, read before this cell's rewrites. An objectTable
                // entry sets the base tile and the code 60 + n. Object 16 also marks the cell one
                // row up and one column left, which the scan has already passed, so that cell's
                // entry is added here. Objects 9 and 17 mark the cell one row down and one column
                // left.
                if (obj >= 0 && obj < objectTable.length) {
                    tileIds[cell] = (byte) objectTable[obj][1];
                    objectTypes[cell] = (byte) (60 + obj);
                    if (obj == 16) {
                        objectTypes[cell - 1 - mapWidth] = 54;
                        addDrawEntry(cell - 1 - mapWidth, 54);
                    } else if (obj == 9) {
                        objectTypes[cell - 1 + mapWidth] = 53;
                        addDrawEntry(cell - 1 + mapWidth, 53);
                    } else if (obj == 17) {
                        objectTypes[cell - 1 + mapWidth] = 55;
                        addDrawEntry(cell - 1 + mapWidth, 55);
                    }
                } else if (objectTypes[cell] == -1) {
                    objectTypes[cell] = 0;
                }

                // The type passed here is the final value after all rewrites, so remapped objects
                // are entered under their new code. A marker placed from the row above has its
                // entry already.
                if (obj != 53 && obj != 55) {
                    addDrawEntry(cell, objectTypes[cell]);
                }
            }
        }
        // drawAll wants the entries ordered by depth; they were added row by row
        for (int i = 1; i < drawCount; i++) {
            for (int j = i << 2; j > 0 && drawList[j - 4] > drawList[j]; j -= 4) {
                for (int k = 0; k < 4; k++) {
                    int swap = drawList[j + k];
                    drawList[j + k] = drawList[j - 4 + k];
                    drawList[j - 4 + k] = swap;
                }
            }
        }
        // Decide which wall faces each cell needs, the lower rows first, as a cell reads the class
        // of the one below it
        for (int row = mapHeight - 1; row >= 0; row--) {
            for (int col = 0; col < mapWidth; col++) {
                int cell = col + row * mapWidth;
                tile = tileIds[cell];
                int height = tileHeights[cell];
                int shape = 0;
                // Door and ramp cells show the base layer. Doors 65 and 69 that stand higher than
                // it get shape 4, with a front face; all others get shape 5. Example: with
                // heightOffset 10, a door 65 at height 3 gives 15 > 10, so shape 4.
                if (isDoorTile(tile) || isRampCode(tile)) {
                    if (tile == 65 || tile == 69) {
                        if (height * 5 > heightOffset) {
                            shape = 4;
                        } else {
                            shape = 5;
                        }
                    } else {
                        shape = 5;
                    }
                } else if (height > 0) {
                    // A raised cell gets a right face (2) when its right neighbour is off the map,
                    // a ramp, a door other than 65 or 69, more than one unit lower, or exactly one
                    // unit lower without slope 2 rising to meet it. The same tests on the cell
                    // below, which also count a cell of shape 5, add a left face (1); both
                    // together give 3.
                    try {
                        byte rightTile = (byte) -1;
                        byte downTile = (byte) -1;
                        if (col + 1 < mapWidth) {
                            rightTile = tileIds[cell + 1];
                        }
                        if (cell + mapWidth < cellCount) {
                            downTile = tileIds[cell + mapWidth];
                        }
                        if (rightTile == -1 || isRampCode(rightTile) || (isDoorTile(rightTile)
                                && rightTile != 65 && rightTile != 69) || height > tileHeights[cell + 1] + 1
                                || height == tileHeights[cell + 1] + 1 && getSlopeDir(cell + 1) != 2) {
                            shape = 2;
                        }
                        if (downTile == -1 || isRampCode(downTile) || (isDoorTile(downTile)
                                && downTile != 65 && downTile != 69) || renderClasses[cell + mapWidth] == 5
                                || height > tileHeights[cell + mapWidth] + 1 || height == tileHeights[cell + mapWidth] + 1 && getSlopeDir(cell + mapWidth) != 1) {
                            shape = shape == 2 ? 3 : 1;
                        }
                    } catch (Exception e) {
                    }
                }
                renderClasses[cell] = (byte) shape;
            }
        }
        // Cell 0 always ends with no walls.
        renderClasses[0] = 0;
    }

    /**
     * Sets the scroll in map pixels and the view size; drawMap and drawAll read these.
     */
    public static void setView(int x, int y, int w, int h) {
        scrollX = x;
        scrollY = y;
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Paints the background, then every ground cell that can show in the view, row by row five
     * pixels apart, so nearer cells overdraw farther ones. oxt and oyt shift only the cell
     * drawing, not the background or the choice of cells.
     */
    public static void drawMap(Graphics gxt, int oxt, int oyt) {
        // Inverse projection: finds the tile (uTile, vTile) under the view's top-left corner.
        // Example: scrollX = originOffsetX + 40 and scrollY = 20 give 2 + 2, so uTile 4 and vTile
        // 0, and screenX(4, 0) is originOffsetX + 40 with screenY 20.
        int offset = stepX * (scrollX - originOffsetX);
        int uTile = GameBase.fromFixed(stepY * scrollY + offset);
        int vTile = GameBase.fromFixed(stepY * scrollY - offset);
        int onScreenTileX = screenX(GameBase.toFixed(uTile), GameBase.toFixed(vTile));
        int onScreenTileY = screenY(GameBase.toFixed(uTile), GameBase.toFixed(vTile)) + 5;
        int tileX = onScreenTileX - 10 - scrollX;
        int tileY = onScreenTileY - 5 - scrollY;
        int tdc = 0;
        int tdcs = 0;
        // The corner lies in one of four triangles of that tile's diamond. The triangle sets which
        // axis the first row steps (tdcs); in the upper half, the start also moves half a tile up
        // into the row above.
        if (scrollY >= onScreenTileY) {
            tdcs = scrollX >= onScreenTileX ? 1 : -1;
        } else if (scrollX >= onScreenTileX) {
            tdcs = -1;
            tileX += 10;
            tileY -= 5;
            vTile--;
        } else {
            tdcs = 1;
            tileX -= 10;
            tileY -= 5;
            uTile--;
        }
        gxt.setClip(0, 0, viewWidth, viewHeight);
        // fillImage is tiled every 5 pixels across the view, at a height that moves with the
        // scroll. Without it the view is filled with a solid colour.
        if (fillImage != null) {
            for (int x = 0; x < viewWidth + 6; x += 5) {
                gxt.drawImage(fillImage, x, -scrollY + Aim.fillOffsetY, 0);
            }
        } else {
            gxt.setColor(110, 185, 234);
            gxt.fillRect(0, 0, viewWidth, viewHeight);
        }
        // Walk the diamond grid row by row, alternating the stepped axis
        for (int ty = tileY, nDirection = 1; ty < tileY + viewHeight + 40; ty += 5) {
            // Each step across moves 20 pixels right, one up in u and one down in v, so rowIdx
            // changes by 1 - mapWidth. Rows run 40 pixels past the bottom so cells below the edge,
            // which are drawn raised by their height, can still show.
            for (int tx = tileX, nTXT = uTile, nTYT = vTile, rowIdx = nTXT + nTYT * mapWidth; tx < viewWidth;
                    tx += 20, nTYT--, nTXT++, rowIdx -= mapWidth - 1) {
                boolean skipDraw = nTXT < 0 || nTYT < 0
                        || nTXT >= mapWidth || nTYT >= mapHeight;
                int idx = rowIdx;
                if (skipDraw) {
                    idx = 0;
                }

                try {
                    // Outside the map, repeat the nearest edge cell
                    if (skipDraw) {
                        // When only one axis is out of range, the cell clamps to that map edge; a
                        // cell off both axes draws cell 0.
                        if (nTXT >= 0 && nTXT < mapWidth) {
                            idx = nTYT < 0 ? nTXT : nTXT + (mapHeight - 1) * mapWidth;
                        } else if (nTYT >= 0 && nTYT < mapHeight) {
                            idx = nTXT < 0 ? nTYT * mapWidth : nTYT * mapWidth + (mapWidth - 1);
                        }
                    }

                    // The cell is drawn raised by its height at five pixels per unit, and z lets
                    // drawTile size its walls.
                    tdc = tileHeights[idx] * 5;
                    drawTile(gxt, tx + oxt, ty + 10 - tdc + oyt, tdc, idx);
                } catch (Exception e) {
                }
            }
            // Moving down half a row shifts x by 10. The stepped axis alternates each row,
            // starting with u when tdcs is 1.
            if (nDirection == tdcs) {
                uTile++;
                tileX += 10;
            } else {
                vTile++;
                tileX -= 10;
            }

            nDirection = -nDirection;
        }
    }

    /**
     * Draws one 20 by 14 tile with its bottom edge at y. Non-door codes read atlas slot
     * normalizeTile(code) on a 16-column grid; code 20 is column 4, row 1, so the image is shifted
     * 80 left and 28 up. Door codes draw the image at x for 64 to 67 and 20 pixels left for 68 to
     * 71. It is clipped by (code - 64) mod 4 to the bottom 5 rows, the top 10 rows, the right half
     * or the left half.
     */
    public static void drawTileSprite(Graphics gxt, int x, int y, int tileType, Image img) {
        if (!isDoorTile(tileType)) {
            int tt = normalizeTile(tileType);
            gxt.setClip(x, y - 14, 20, 14);
            gxt.drawImage(img, x - tt % 16 * 20, y - tt / 16 * 14 - 14, 0);
        } else {
            int type;
            if ((type = tileType > 67 ? tileType - 68 : tileType - 64) == 0) {
                gxt.setClip(x, (y - 14) + 9, 20, 5);
            } else if (type == 1) {
                gxt.setClip(x, y - 14, 20, 10);
            } else if (type == 2) {
                gxt.setClip(x + 10, y - 14, 10, 14);
            } else if (type == 3) {
                gxt.setClip(x, y - 14, 10, 14);
            }
            gxt.drawImage(img, x - (tileType > 67 ? 20 : 0), y - 14, 0);
        }
    }

    /**
     * Draws one ground cell at (x, y), where y is already raised by z = height * 5. Order: the
     * base layer and wall faces for its render class, then the tile and its edge decorations, then
     * any kind-0 object sprite and the shadow of any object. Tile id 21, the initial value of
     * tileSand, skips everything except the object.
     */
    private static void drawTile(Graphics gxt, int x, int y, int z, int idx) {
        byte tt = tileIds[idx];
        byte ot = objectTypes[idx];
        byte rc = renderClasses[idx];
        byte et = tileExtras[idx];
        if (tt != 21) {
            // Shapes 4 and 5 first lay the base layer at the base height, (y + z) - heightOffset.
            // Tiles 66 and 70 swap base codes 31 and 20 for 36 and 34, and ramps add tile 18 on
            // top.
            if (rc == 4 || rc == 5) {
                if (frontTile != tileSand) {
                    int ftype = frontTile;
                    if (tt == 66 || tt == 70) {
                        if (frontTile == 31) {
                            ftype = 36;
                        } else if (frontTile == 20) {
                            ftype = 34;
                        }
                    }
                    drawTileSprite(gxt, x, (y + z) - heightOffset, ftype, tileAtlas);
                }
                if (isRampCode(tt)) {
                    drawTileSprite(gxt, x, (y + z) - heightOffset, 18, tileAtlas);
                }
            }
            if (rc > 0 && rc < 5) {
                // Certain tile codes take their wall art from 40 pixels further right in
                // wallsImage.
                int uo = tt == 20 || (tt >= 23 && tt <= 32) || (tt >= 34 && tt <= 37) ? -40 : 0;
                int ty = (y - 5) + 1;
                // Right face: the wall strip is clipped to the cell's right half and runs down z +
                // 5 pixels. When z exceeds 1, a 5-pixel foot is cut from 53 rows higher in the
                // image. An edge sprite is then drawn at coordinates forced to odd values.
                if (rc == 2 || rc == 3) {
                    gxt.setClip(x + 10, ty, 10, z + 5);
                    gxt.drawImage(wallsImage, x + uo, ty, 0);
                    if (z > 1) {
                        gxt.setClip(x + 10, ty + z + 5, 10, 5);
                        gxt.drawImage(wallsImage, x + uo, ty + z + 5 - 53, 0);
                    }
                    int jj = x + 10;
                    int ii = (ty + z) - 1 + 5;
                    if ((jj & 1) == 0) {
                        jj++;
                    }
                    if ((ii & 1) == 0) {
                        ii++;
                    }
                    GameBase.drawSprite(jj, ii, 71, 41, 10, 18, 0, wallsImage, gxt);
                }
                // Left face: the same steps on the left half, with a different edge sprite.
                if (rc == 1 || rc == 3) {
                    gxt.setClip(x, ty, 10, z + 5);
                    gxt.drawImage(wallsImage, x + uo, ty, 0);
                    if (z > 1) {
                        gxt.setClip(x, ty + z + 5, 10, 5);
                        gxt.drawImage(wallsImage, x + uo, ty + z - 53 + 5, 0);
                    }
                    int jj = x;
                    int ii = (ty + z) - 1 + 5;
                    if ((jj & 1) == 0) {
                        jj++;
                    }
                    if ((ii & 1) == 0) {
                        ii++;
                    }
                    GameBase.drawSprite(jj, ii, 61, 41, 10, 18, 0, wallsImage, gxt);
                }
                // The front face spans all 20 pixels. With a base layer it stops heightOffset + 5
                // pixels short so the base shows below it; without one, an edge strip is added at
                // its foot.
                if (rc == 4) {
                    GameBase.drawSprite(x, ty, 20 + uo, 0, 20, z + 5 - (frontTile == tileSand ? 0 : heightOffset + 5), 0, wallsImage, gxt);
                    if (frontTile == tileSand) {
                        int jj = x;
                        int ii = (ty + 5) + z - 1;
                        if ((jj & 1) == 0) {
                            jj++;
                        }
                        if ((ii & 1) == 0) {
                            ii++;
                        }
                        GameBase.drawSprite(jj, ii, 69, 29, 20, 12, 0, wallsImage, gxt);
                    }
                }
            }
            drawTileSprite(gxt, x, y, tt, tileAtlas);
            // Decorations 1 to 4 each mark one edge, and 5 and 6 are single strips. Code 7 draws 1
            // and 4, 8 draws 1 and 2, 9 draws 2 and 3, and 10 draws 3 and 4. The slope direction
            // picks a sprite and offset that follow the tilted surface. All come from
            // animImages[4], which group 6 loads.
            if (et != 0) {
                byte put = getSlopeDir(idx);
                if (et == 2 || et == 8 || et == 9) {
                    if (put == 1) {
                        GameBase.drawSprite(x + 10, (y - 5) - 5 + 1, 63, 9, 12, 10, 32, animImages[4], gxt);
                    } else if (put == 2) {
                        GameBase.drawSprite(x + 10, y - 5, 91, 5, 12, 13, 32, animImages[4], gxt);
                    } else if (put == 4) {
                        GameBase.drawSprite(x + 10, y - 10, 63, 19, 12, 4, 32, animImages[4], gxt);
                    } else {
                        GameBase.drawSprite(x + 10, (y - 5) + 1, 63, 9, 12, 10, 32, animImages[4], gxt);
                    }
                }
                if (et == 1 || et == 7 || et == 8) {
                    if (put == 1) {
                        GameBase.drawSprite(x, y - 5, 79, 5, 12, 13, 32, animImages[4], gxt);
                    } else if (put == 2) {
                        GameBase.drawSprite(x, (y - 5) - 5, 63, 0, 11, 9, 32, animImages[4], gxt);
                    } else if (put == 3) {
                        GameBase.drawSprite(x, (y - 5) - 5, 63, 19, 12, 4, 32, animImages[4], gxt);
                    } else {
                        GameBase.drawSprite(x, y - 5, 63, 0, 11, 9, 32, animImages[4], gxt);
                    }
                }
                if (et == 3 || et == 9 || et == 10) {
                    if (put == 1) {
                        GameBase.drawSprite(x + 10, y, 79, 5, 12, 13, 32, animImages[4], gxt);
                    } else if (put == 4) {
                        GameBase.drawSprite(x + 10, y - 5, 63, 0, 11, 9, 32, animImages[4], gxt);
                    } else if (put == 3) {
                        GameBase.drawSprite(x + 10, y - 5, 63, 19, 12, 4, 32, animImages[4], gxt);
                    } else {
                        GameBase.drawSprite(x + 10, y, 63, 0, 11, 9, 32, animImages[4], gxt);
                    }
                }
                if (et == 4 || et == 7 || et == 10) {
                    if (put == 2) {
                        GameBase.drawSprite(x, y + 1, 91, 5, 12, 13, 32, animImages[4], gxt);
                    } else if (put == 4) {
                        GameBase.drawSprite(x, y - 5, 63, 19, 12, 4, 32, animImages[4], gxt);
                    } else if (put == 3) {
                        GameBase.drawSprite(x, (y + 1) - 5, 63, 9, 12, 10, 32, animImages[4], gxt);
                    } else {
                        GameBase.drawSprite(x, y + 1, 63, 9, 12, 10, 32, animImages[4], gxt);
                    }
                }
                if (et == 5) {
                    GameBase.drawSprite(x + 10, y, 75, 0, 4, 13, 32, animImages[4], gxt);
                }
                if (et == 6) {
                    GameBase.drawSprite(x, (y - 5) + 1, 79, 0, 20, 5, 32, animImages[4], gxt);
                }
            }
        }
        int type;
        // Objects drawn here are centred on the cell's x + 10. Kind-0 sprites stand with their
        // bottom at y - 5, object 16 four pixels lower. Shadows of any kind have their top at y +
        // 5, rounded up to even coordinates.
        if ((type = ot - 60) >= 0 && spriteSheets[type] != null) {
            int yOffset = type == 16 ? 4 : 0;
            if (objectTable[type][0] == 0) {
                gxt.setClip(0, 0, viewWidth, viewHeight);
                gxt.drawImage(spriteSheets[type], x + 10 - (objectTable[type][2] >> 1), (y - 5 - objectTable[type][3]) + yOffset, 0);
            }
            if (spriteShadows[type] != null) {
                int px = x + 10 - (objectTable[type][2] >> 1);
                int py = (y - 5) + 10;
                if ((py & 1) != 0) {
                    py++;
                }
                if ((px & 1) != 0) {
                    px++;
                }
                gxt.setClip(0, 0, viewWidth, viewHeight);
                gxt.drawImage(spriteShadows[type], px, py, 0);
            }
        }
    }

    /**
     * Draws one draw-list entry at view position (x, y). The first pass handles the lines on tiles
     * 72 and up and codes 50 to 53 and 55. The second pass handles objectTable kinds 1 and 2 and
     * codes 49, 53, 54 and 56 to 58, and drawAll interleaves it with the overlays.
     */
    private static void drawObject(Graphics gxt, int x, int y, int idx, boolean firstPass) {
        byte tt = tileIds[idx];
        byte tst = getSlopeDir(idx);
        byte ot = objectTypes[idx];
        int lx, ly, lx2, ly2;
        gxt.setClip(0, 0, viewWidth, viewHeight);
        if (firstPass) {
            int f0;
            // Two lines, white over grey one pixel lower, slide along the cell with flickerFrame.
            // Codes 76 to 79 share cases with 72 to 75; on a matching slope, the line moves twice
            // as far vertically. Example: tile 72 at flickerFrame 3 runs from (6, -8) to (16, -3).
            if (tt >= 72) {
                f0 = flickerFrame << 1;
                switch (tt) {
                    case 72:
                    case 76:
                        lx = f0;
                        lx2 = f0 + 10;
                        if (tst == 1) {
                            ly = (-5) - f0;
                            ly2 = (-f0);
                            break;
                        }

                        ly = (-5) - flickerFrame;
                        ly2 = (-flickerFrame);
                        break;
                    case 73:
                    case 77:
                        lx = 10 - f0;
                        lx2 = 20 - f0;
                        if (tst == 2) {
                            ly = (-f0);
                            ly2 = (-5) - f0;
                            break;
                        }

                        ly = (-flickerFrame);
                        ly2 = (-flickerFrame) - 5;
                        break;
                    case 74:
                    case 78:
                        lx = 10 - f0;
                        lx2 = 20 - f0;
                        if (tst == 3) {
                            ly = (-10);
                            ly2 = (-5);
                            break;
                        }

                        ly = (-10) + flickerFrame;
                        ly2 = (-5) + flickerFrame;
                        break;
                    default:
                        lx = f0;
                        lx2 = f0 + 10;
                        if (tst == 4) {
                            ly = -5;
                            ly2 = -10;
                            break;
                        }

                        ly = (-5) + flickerFrame;
                        ly2 = (-10) + flickerFrame;
                        break;
                }

                gxt.setColor(255, 255, 255);
                gxt.drawLine(x + lx, (y + ly) - 1, x + lx2, (y + ly2) - 1);
                gxt.setColor(128, 128, 128);
                gxt.drawLine(x + lx, y + ly, x + lx2, y + ly2);
            }
            if (ot == 0) {
                return;
            }

            if (ot == 55) {
                if (pulseState[0] == 1) {
                    GameBase.drawSprite(x + 2, y, 10, 0, 16, 11, 32, animImages[4], gxt);
                }
                return;
            }

            if (ot == 53) {
                GameBase.drawSprite(x + 2, y, 0, 15, 17, 9, 32, animImages[4], gxt);
                return;
            }

            // Bars 50 and 51 draw five 2-pixel columns that are spinnerState[1] pixels tall, so
            // they sink while the switch is held. They use wallsImage when it is loaded, otherwise
            // the atlas.
            if (ot == 50) {
                f0 = spinnerState[1];
                if (f0 > 0) {
                    for (int k = 0; k < 5; k++) {
                        GameBase.drawSprite(x + (k << 1), y - 5 - f0 + k, 61 + k * 2, 0, 2, f0, 0, wallsImage != null ? wallsImage : tileAtlas, gxt);
                    }
                }
            } else if (ot == 51) {
                f0 = spinnerState[1];
                if (f0 > 0) {
                    for (int k = 0; k < 5; k++) {
                        GameBase.drawSprite(x + 10 + (k << 1), y - f0 - k, 61 + (k > 3 ? k - 4 : k) * 2, 0, 2, f0, 0, wallsImage != null ? wallsImage : tileAtlas, gxt);
                    }
                }
            } else if (ot == 52) {
                // The switch shows tile 61 while idle and 63 once pressed or finished.
                drawTileSprite(gxt, x, y, spinnerState[0] == 0 ? 61 : 63, tileAtlas);
            }
        } else if (ot != 0) {
            if (ot - 60 >= 0) {
                int type = ot - 60;
                int w = objectTable[type][2];
                int h = objectTable[type][3];
                if (objectTable[type][0] == 2) {
                    if (spriteSheets[type] != null) {
                        gxt.setClip(0, 0, viewWidth, viewHeight);
                        gxt.drawImage(spriteSheets[type], x + 10 - (w >> 1), (y - 5 - h), 0);
                    }
                } else if (objectTable[type][0] == 1) {
                    // Only the watched cell animates, and only until its frames run out; other
                    // cells and finished animations show frame 0. Frames lie side by side, w
                    // pixels apart.
                    lx = (idx == currentCell && animFrames[0] < objectTable[type][4]) ? animFrames[0] : 0;
                    // Entry 12 draws a fixed 36 by 43 body plus a 17 by 27 frame taken from
                    // further right, placed eight pixels to the body's left.
                    if (type == 12) {
                        int left = x - 8;
                        GameBase.drawSprite(left, y - 43, 0, 0, 36, 43, 0, spriteSheets[type], gxt);
                        GameBase.drawSprite(left - 8, y - 43, 36 + lx * 17, 0, 17, 27, 0, spriteSheets[type], gxt);
                        return;
                    }
                    GameBase.drawSprite(x - (w - 20 >> 1), y - h, lx * w, 0, w, h, 0, spriteSheets[type], gxt);
                }
            } else {
                int x0, y0;
                // Cup 49 draws a black and white pole and base with a three-frame flag:
                // animFrames[3] values 0 to 2, 3 to 4 and 5 to 7 pick the frames. A squared
                // distance over 1000 means more than about 31.6 pixels.
                if (ot == 49) {
                    x0 = x + 10 - 1;
                    y0 = y - 5;
                    lx = x0 - targetX;
                    ly = y0 - targetY;
                    // Only draw the flag when it is far enough from the target
                    if (lx * lx + ly * ly > 1000) {
                        tst = 0;
                        gxt.setColor(0, 0, 0);
                        gxt.fillRect(x0 - 18, y0, 18, 2);
                        gxt.drawLine(x0 + 2, y0 + 1, x0 + 2, y0 - 35);
                        gxt.drawLine(x0, y0, x0, y0 - 35);
                        gxt.setColor(255, 255, 255);
                        gxt.drawLine(x0 + 1, y0, x0 + 1, y0 - 35);
                        int frame = animFrames[3] <= 2 ? 0 : animFrames[3] <= 4 ? 1 : 2;
                        GameBase.drawSprite(x0, y0 - 35, frame == 2 ? 27 : 44, frame == 1 ? 9 : 0, 17, 9, 32, animImages[4], gxt);
                    }
                } else if (ot == 53) {
                    GameBase.drawSprite(x, y - 1, pulseState[0] == 1 ? 38 : 17, pulseState[0] == 1 ? 18 : 15, 21, 17, 32, animImages[4], gxt);
                } else if (ot == 54) {
                    if (pulseState[0] == 0) {
                        GameBase.drawSprite(x + 2, y - 5 - 15 + 4, 0, 0, 9, 15, 0, animImages[4], gxt);
                    }
                } else if (ot == 57) {
                    if (animFrames[3] == 7) {
                        drawCount--;
                        objectTypes[idx] = 0;
                    } else {
                        GameBase.drawSprite(x - 0, y - 14, animFrames[3] * 20, 0, 20, 14, 0, animImages[1], gxt);
                    }
                } else if (ot == 56) {
                    if (animFrames[3] == 7) {
                        drawCount--;
                        objectTypes[idx] = 0;
                    } else {
                        GameBase.drawSprite(x - 1, y - 20, animFrames[3] * 22, 0, 22, 20, 0, animImages[2], gxt);
                    }
                } else if (ot == 58) {
                    if (animFrames[3] == 5) {
                        drawCount--;
                        objectTypes[idx] = 0;
                    } else {
                        GameBase.drawSprite(x + 9, y - 38, animFrames[3] * 17, 0, 22, 20, 0, animImages[3], gxt);
                    }
                }
            }
        }
    }

    /**
     * Draws the sorted draw list over the ground. A first pass covers every entry. In the second
     * pass, Aim.paintBall runs just before the first entry whose depth key exceeds
     * PhysicsController's position, and Aim.paintGolfer before the first that exceeds the Aim
     * anchor, so nearer objects cover them. An overlay with no deeper entry is painted last.
     * Entries are culled only by x, 20 pixels beyond each side of the view.
     */
    public static void drawAll(Graphics gxt) {
        int posDepth = screenY(PhysicsController.posX, PhysicsController.posY);
        int aimDepth = screenY(Aim.anchorX, Aim.anchorY);
        int ballDrawn = 0;
        int golferDrawn = 0;
        for (int i = 0, m = 0; i < drawCount; i++, m += 4) {
            int x = drawList[m + 1];
            int y = drawList[m + 2];
            if (x > scrollX - 20 && x < scrollX + viewWidth + 20) {
                drawObject(gxt, x - scrollX, y - scrollY, drawList[m + 3], true);
            }
        }
        // Second pass: interleave the two overlays by depth
        for (int i = 0, n = 0; i < drawCount; i++, n += 4) {
            int x = drawList[n + 1];
            int y = drawList[n + 2];
            if (ballDrawn == 0 && posDepth < drawList[n]) {
                Aim.paintBall(gxt);
                ballDrawn = 1;
            }

            if (golferDrawn == 0 && aimDepth < drawList[n]) {
                Aim.paintGolfer(gxt);
                golferDrawn = 1;
            }

            if (x > scrollX - 20 && x < scrollX + viewWidth + 20) {
                drawObject(gxt, x - scrollX, y - scrollY, drawList[n + 3], false);
            }
        }

        if (ballDrawn == 0) {
            Aim.paintBall(gxt);
        }

        if (golferDrawn == 0) {
            Aim.paintGolfer(gxt);
        }
    }

}
