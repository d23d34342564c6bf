/*
 * Simulates a ball rolling, flying and bouncing over a tile map, keeping its whole state in public
 * static fields that other code reads and sets. A run starts with reset followed by launch, or
 * with startFromObject, which set STATE_ACTIVE; update is then called with elapsed milliseconds
 * and advances in fixed 40 ms steps. Each step rebuilds the acceleration from slope and tile
 * (applySteering), applies friction and stop thresholds, moves, reflects off wall segments
 * (moveAndCollide, findSurface, distanceToSurface) and lands on the ground. After moving,
 * checkObstacle or the map bounds can end the run as won, warp or fell. Wall segments come from
 * loadSegments and can be switched in groups with setSegmentsEnabled.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class PhysicsController {

   /**
    * Run outcomes held in state; update only simulates while state is STATE_ACTIVE, and drops back
    * to STATE_NONE once the ball comes to rest.
    */
   public static final int STATE_NONE = 0;
   public static final int STATE_ACTIVE = 1;
   public static final int STATE_WON = 2;
   public static final int STATE_WARP = 3;
   public static final int STATE_FELL = 4;

   public static int state;
   /**
    * Ball position in the same fixed-point units that GameBase.fromFixed turns into tile columns
    * and rows; posZ is height, compared against TileMap.sampleGround.
    */
   public static int posX;
   public static int posY;
   public static int posZ;
   public static int groundHeight;
   /**
    * Position before the latest step, restored by moveAndCollide when the ball hits a wall
    * segment.
    */
   public static int prevX;
   public static int prevY;
   public static int prevZ;
   /**
    * Velocity added to the position once per 40 ms step.
    */
   public static int velX;
   public static int velY;
   public static int velZ;
   /**
    * Cell the ball is in, as column + row * TileMap.mapWidth; prevTile is the cell from the step
    * before, used to detect a change of slope.
    */
   public static int tileIndex;
   public static int prevTile;
   /**
    * While true, friction, slope and tile pulls are skipped and only the downward settle
    * acceleration applies; set again to false when a landing rebound is small.
    */
   public static boolean airborne;
   /**
    * Holds the result of the last moveAndCollide call, so it is true when the ball hit a wall
    * segment during this update.
    */
   public static boolean moved;
   /**
    * Set when tile 15 kicks the ball into the air; cleared with moved and bounced at the start of
    * each update call.
    */
   public static boolean hitFlag;
   public static boolean bounced;

   private static final int minSpeed = GameBase.fraction(0, 1, 20);
   private static final int maxSpeed = GameBase.fraction(0, 3, 4);
   private static final int dropSpeed = GameBase.fraction(0, 1, 6);
   /**
    * Minimum speed plus a quarter of the launch speed range; ground speed at or above this lets a
    * slope change throw the ball into the air.
    */
   private static final int takeoffSpeed = ((maxSpeed - minSpeed) >> 2) + minSpeed;
   private static final int stopSpeed = GameBase.fraction(0, 1, 90);
   private static final int nearDistance = GameBase.fraction(0, 7, 10);
   private static final int steerBoost = GameBase.fraction(0, 1, 110);
   private static final int stickDistance = GameBase.fraction(0, 1, 4);
   /**
    * Minimum speed plus a sixth of the launch speed range; the ball must be no faster than this to
    * drop into a hole.
    */
   private static final int landingSpeedLimit = ((maxSpeed - minSpeed) / 6) + minSpeed;
   private static final int bounceSpeed = GameBase.fraction(0, 1, 8);
   private static final int frictionLow = GameBase.fraction(0, 97, 100);
   private static final int frictionHigh = GameBase.fraction(0, 90, 100);
   private static final int steerStep = GameBase.fraction(0, 1, 100);
   private static final int jumpKick = GameBase.fraction(0, 5, 10);
   private static final int leanStep = GameBase.fraction(0, 4, 100);
   private static final int bounceDamping = GameBase.fraction(0, 6, 10);
   private static final int settleSpeed = GameBase.fraction(0, 1, 25);
   private static final int reboundDamping = GameBase.fraction(0, 6, 10);
   private static final int airKick = GameBase.fraction(0, 5, 10);
   private static final int jumpSpeed = GameBase.fraction(0, 1, 20);
   private static final int rollSpeed = GameBase.fraction(0, 3, 10);

   /**
    * Milliseconds received but not yet simulated; whatever a call does not use, including time
    * left when the ball stops or the loop breaks, stays here for the next call.
    */
   private static long elapsedTime = 0;
   private static final long stepDuration = 40;

   /**
    * Per-step acceleration rebuilt from scratch by applySteering and added to the velocity before
    * friction.
    */
   private static int accumX;
   private static int accumY;
   private static int accumZ;

   /**
    * One row of 11 ints per wall: [0..3] end points, [4],[5] unit normal, [6] orientation (0
    * vertical, 1 horizontal, 2 diagonal), [7] group id, [8] enabled flag, [9] wall height, [10] an
    * extra byte from the stream.
    */
   private static int[][] trackSegments;
   private static int[][] edgeTable;
   /**
    * Output of findSurface: the path fraction of the nearest crossing and the wall normal, flipped
    * to face against the motion.
    */
   public static int hitDistance;
   public static int normalX;
   public static int normalY;

   /**
    * Puts the ball at rest at (x, y) on the ground with every flag cleared; with mapWidth 10, x =
    * toFixed(3) and y = toFixed(2) give tileIndex 23. It leaves state at STATE_NONE, so launch
    * must follow before update moves anything.
    */
   public static void reset(int x, int y) {
      prevX = x;
      posX = x;
      prevY = y;
      posY = y;
      groundHeight = TileMap.sampleGround(x, y);
      prevZ = groundHeight;
      posZ = groundHeight;
      velX = 0;
      velY = 0;
      velZ = 0;
      tileIndex = GameBase.fromFixed(x) + GameBase.fromFixed(y) * TileMap.mapWidth;
      prevTile = tileIndex;
      moved = false;
      hitFlag = false;
      airborne = false;
      state = STATE_NONE;
   }

   /**
    * Maps a power percentage linearly onto the speed range: power 0 gives minSpeed, 100 gives
    * maxSpeed and 50 gives minSpeed plus half the range. The speed is scaled by dirX and dirY, so
    * a unit-length direction yields exactly that speed.
    */
   public static void launch(int power, int dirX, int dirY) {
      power = GameBase.toFixed(power);
      power /= 100;
      power = GameBase.mul(maxSpeed - minSpeed, power);
      power += minSpeed;
      velX = GameBase.mul(dirX, power);
      velY = GameBase.mul(dirY, power);
      state = STATE_ACTIVE;
   }

   /**
    * Restarts the ball from the map cell that findObjectIndex returns for tile, placing it on that
    * cell's corner through reset and then offsetting it. The type read from objectTypes[tile]
    * picks one of three airborne starts, each ending in STATE_ACTIVE.
    */
   public static void startFromObject(int tile) {
      int objectIndex = TileMap.findObjectIndex(tile);
      byte objectType = TileMap.objectTypes[tile];
      reset(GameBase.toFixed(objectIndex % TileMap.mapWidth), GameBase.toFixed(objectIndex / TileMap.mapWidth));
      if (objectType == 53) {
         posY += GameBase.halfTile;
         posZ = 9 * GameBase.halfTile;
         velY = -jumpSpeed;
         state = STATE_ACTIVE;
         airborne = true;
      } else if (objectType == 55) {
         posY += GameBase.halfTile;
         posZ = GameBase.halfTile * 5;
         velY = -jumpSpeed * 4;
         velZ = rollSpeed;
         state = STATE_ACTIVE;
         airborne = true;
         // This branch also turns the object at that cell into type 58 and restarts animation slot
         // 3.
         TileMap.addDrawEntry(objectIndex, 58);
         TileMap.objectTypes[objectIndex] = 58;
         TileMap.animFrames[3] = 0;
         TileMap.animTimers[3] = 0;
      } else {
         // Any other type throws the ball straight up from the centre of its cell with no
         // horizontal speed.
         velZ = airKick;
         posX += GameBase.halfTile;
         posY += GameBase.halfTile;
         state = STATE_ACTIVE;
         airborne = true;
      }
   }

   // Shift-based approximation of the length of (dx, dy)
   private static int approxDistance(int dx, int dy) {
      if (dx < 0) {
         dx = -dx;
      }
      if (dy < 0) {
         dy = -dy;
      }
      if (dx < dy) {
         int swap = dx;
         dx = dy;
         dy = swap;
      }
      // Weights the larger component by 246/256 and the smaller by 102/256; for (3, 4) it gives (4
      // * 246 + 3 * 102) >> 8 = 1290 >> 8 = 5.
      dx = (dx << 8) + (dx << 3) - (dx << 4) - (dx << 1) + (dy << 7) - (dy << 5) + (dy << 3) - (dy << 1);
      return dx >> 8;
   }

   /**
    * Does nothing unless the ball is active and at least one whole 40 ms step has built up. A step
    * is counted and its time removed only when checkObstacle lets the ball continue; rest, a fall
    * or an obstacle ends the call.
    */
   public static void update(long delta) {
      bounced = false;
      moved = false;
      hitFlag = false;
      if (state != STATE_ACTIVE) {
         return;
      }
      elapsedTime += delta;
      if (elapsedTime < stepDuration) {
         return;
      }
      // Advance in fixed steps, at most 25 per call
      boolean done = false;
      int steps = 0;
      int elapsed = 0;
      while (elapsed < elapsedTime && !done && steps < 25) {
         // Height and previous height from the step before; lastZ > lastPrevZ means the ball was
         // climbing, which the takeoff test below needs.
         int lastZ = posZ;
         int lastPrevZ = prevZ;
         byte tileId = TileMap.tileIds[tileIndex];
         byte slopeDir = TileMap.getSlopeDir(tileIndex);
         // Steering reads the tile the ball is on before this step moves it, and may set airborne
         // on a jump tile before friction is decided.
         applySteering(slopeDir, tileId);
         velX += accumX;
         velY += accumY;
         velZ += accumZ;
         if (!airborne) {
            // Friction only acts on the ground; soil tiles use the stronger frictionHigh factor
            // instead of frictionLow.
            velX = GameBase.mul(velX, tileId == TileMap.tileSoil ? frictionHigh : frictionLow);
            velY = GameBase.mul(velY, tileId == TileMap.tileSoil ? frictionHigh : frictionLow);
         }
         // A slow component is zeroed only on axes with no acceleration, so a slope or pull can
         // still start a ball from rest.
         if (accumX == 0 && GameBase.abs(velX) < stopSpeed) {
            velX = 0;
         }
         if (accumY == 0 && GameBase.abs(velY) < stopSpeed) {
            velY = 0;
         }
         if (accumZ == 0 && GameBase.abs(velZ) < stopSpeed) {
            velZ = 0;
         }
         // The run ends once every component has come to rest.
         if (velX == 0 && velY == 0 && velZ == 0) {
            state = STATE_NONE;
            return;
         }
         // Saved before moving so a wall hit can put the ball back where it was.
         prevX = posX;
         prevY = posY;
         prevZ = posZ;
         posX += velX;
         posY += velY;
         posZ += velZ;
         try {
            moved = moveAndCollide();
         } catch (Exception ignored) {
         }
         int tileX = GameBase.fromFixed(posX);
         int tileY = GameBase.fromFixed(posY);
         // Leaving the map in any direction ends the run as a fall.
         if (tileX < 0 || tileY < 0 || tileX >= TileMap.mapWidth || tileY >= TileMap.mapHeight) {
            state = STATE_FELL;
            done = true;
         } else {
            prevTile = tileIndex;
            tileIndex = tileX + tileY * TileMap.mapWidth;
            groundHeight = TileMap.sampleGround(posX, posY);
            if (!airborne) {
               // On the ground, a ball that was climbing and crosses into a cell with a different
               // slope direction at takeoff speed or more is thrown up with four fifths of its
               // ground speed; a speed of 10 gives velZ 8.
               if (lastZ > lastPrevZ && TileMap.getSlopeDir(prevTile) != TileMap.getSlopeDir(tileIndex)
                  && approxDistance(velX, velY) >= takeoffSpeed) {
                  velZ = approxDistance(velX, velY) * 4 / 5;
                  posZ += velZ;
                  airborne = true;
                  GameBase.debugText[3] = "takeoff";
               } else if (posZ - groundHeight > dropSpeed) {
                  velZ = 0;
                  airborne = true;
                  GameBase.debugText[3] = "drop";
               } else {
                  posZ = groundHeight;
               }
            }
            // A passable tile swallows the ball only when it is rolling or has just bounced on the
            // ground; a ball in flight passes over it.
            if (TileMap.isPassable(tileIndex) && (!airborne || bounced)) {
               state = STATE_FELL;
               done = true;
            } else if (!checkObstacle(tileIndex)) {
               elapsed += stepDuration;
               ++steps;
               elapsedTime -= stepDuration;
            } else {
               done = true;
            }
         }
      }
   }

   /**
    * Rebuilds the per-step acceleration; airborne only adds downward settle, ground adds slope,
    * tile and hole-centre pulls.
    */
   private static void applySteering(int slopeDir, int tileValue) {
      // Accumulators are zeroed first because they carry over between steps and are added to the
      // velocity once per step.
      accumZ = 0;
      accumY = 0;
      accumX = 0;
      if (airborne) {
         accumZ -= settleSpeed;
         return;
      }
      if (slopeDir != 0) {
         // Slope direction 2 pushes toward +x, 4 toward -x, 1 toward +y and 3 toward -y.
         accumX += slopeDir == 2 ? steerStep : slopeDir == 4 ? -steerStep : 0;
         accumY += slopeDir == 1 ? steerStep : slopeDir == 3 ? -steerStep : 0;
      }
      switch (tileValue) {
         case 15:
            accumZ += jumpKick;
            airborne = true;
            hitFlag = true;
            break;
         case 16:
            // Adds an eighth of the current velocity, so this tile speeds the ball up in the
            // direction it already moves.
            accumX += velX >> 3;
            accumY += velY >> 3;
            break;
         case 75:
         case 79:
            accumX += leanStep;
            break;
         case 73:
         case 77:
            accumX -= leanStep;
            break;
         case 72:
         case 76:
            accumY -= leanStep;
            break;
         case 74:
         case 78:
            accumY += leanStep;
            break;
      }
      if (tileValue == TileMap.tileHole) {
         // Offset from the current position to the centre of its tile; within nearDistance the
         // hole pulls toward that centre.
         int xDelta = GameBase.toFixed(GameBase.fromFixed(posX)) + GameBase.halfTile - posX;
         int yDelta = GameBase.toFixed(GameBase.fromFixed(posY)) + GameBase.halfTile - posY;
         if (approxDistance(xDelta, yDelta) < nearDistance) {
            // Only the sign of the offset is used, so the pull has a fixed size; an offset of
            // exactly 0 still gets the negative push.
            accumX += xDelta > 0 ? steerBoost : -steerBoost;
            accumY += yDelta > 0 ? steerBoost : -steerBoost;
         }
      }
   }

   /**
    * Returns true when the update loop must stop, either because the run ended or because the ball
    * settled in a hole. A ball in flight is never stopped here.
    */
   private static boolean checkObstacle(int tileIndex) {
      if (airborne) {
         return false;
      }
      if (TileMap.tileIds[tileIndex] == TileMap.tileHole) {
         int xDelta = GameBase.toFixed(GameBase.fromFixed(posX)) + GameBase.halfTile - posX;
         int yDelta = GameBase.toFixed(GameBase.fromFixed(posY)) + GameBase.halfTile - posY;
         // Near the hole centre: slow enough stops here and checks warp hole or cup, too fast pops
         // the ball up with bounceSpeed.
         if (approxDistance(xDelta, yDelta) <= stickDistance) {
            // A slow enough ball stays in the hole: a warp hole or cup sets the state, and any
            // other hole still stops the loop with the state unchanged.
            if (approxDistance(velX, velY) <= landingSpeedLimit) {
               if (TileMap.isWarpHole(tileIndex)) {
                  state = STATE_WARP;
               } else if (TileMap.isCup(tileIndex)) {
                  state = STATE_WON;
               }
               return true;
            }
            velZ = bounceSpeed;
            airborne = true;
         }
      } else if (TileMap.objectTypes[tileIndex] == 53
         || TileMap.objectTypes[tileIndex] == 54
         || TileMap.objectTypes[tileIndex] == 55) {
         state = STATE_WARP;
         return true;
      }
      return false;
   }

   /**
    * Tests the path from the previous to the new position against the wall segments, reflects and
    * restores position on a hit, then handles landing on the ground. Returns whether a wall was
    * hit.
    */
   private static boolean moveAndCollide() {
      boolean collided = false;
      if (prevX != posX || prevY != posY) {
         // The test ray reaches a third of a unit beyond the new position along the direction of
         // motion, so a wall just ahead also counts as hit.
         int lookAhead = GameBase.fraction(0, 1, 3);
         int speed = approxDistance(velX, velY);
         int xOffset = 0;
         int yOffset = 0;
         if (lookAhead > 0) {
            int nx = GameBase.div(velX, speed);
            int ny = GameBase.div(velY, speed);
            xOffset = GameBase.mul(nx, lookAhead);
            yOffset = GameBase.mul(ny, lookAhead);
         }
         collided = findSurface(prevX, prevY, posX + xOffset, posY + yOffset, posZ, trackSegments);
      }
      if (collided) {
         // reflect the velocity about the hit surface normal
         int normalDot = GameBase.mul(normalX, velX) + GameBase.mul(normalY, velY);
         // With normal (0, one) and velocity (0, -v), the dot is -v and velY becomes -v + 2v = v;
         // the result is then scaled down by bounceDamping.
         velX -= GameBase.mul(normalX, normalDot) << 1;
         velY -= GameBase.mul(normalY, normalDot) << 1;
         velX = GameBase.mul(velX, bounceDamping);
         velY = GameBase.mul(velY, bounceDamping);
         velZ = -velZ;
         posX = prevX;
         posY = prevY;
         posZ = prevZ;
      }
      // On reaching the ground in flight, vertical speed flips and is damped; a rebound no larger
      // than settleSpeed lands the ball, a larger one marks bounced and keeps the ball at its
      // previous height.
      int terrainY = TileMap.sampleGround(posX, posY);
      if (airborne && posZ <= terrainY) {
         velZ = -GameBase.mul(velZ, reboundDamping);
         if (GameBase.abs(velZ) <= settleSpeed) {
            airborne = false;
            velZ = 0;
         } else {
            bounced = true;
            posZ = prevZ;
         }
      }
      return collided;
   }

   public static void clearSegments() {
      trackSegments = null;
   }

   /**
    * Reads a count byte and then seven bytes per wall: x1, y1, x2, y2, group id, height and an
    * extra value. Any previous walls are dropped first.
    */
   public static void loadSegments(DataInputStream stream) throws IOException {
      clearSegments();
      int count = stream.readUnsignedByte();
      trackSegments = new int[count][];
      edgeTable = new int[4][];
      int index;
      for (index = 0; index < 4; ++index) {
         edgeTable[index] = new int[11];
         edgeTable[index][7] = 0;
         edgeTable[index][8] = 1;
         edgeTable[index][9] = GameBase.halfTile * 40;
         if (index == 0 || index == 2) {
            edgeTable[index][6] = 1;
            edgeTable[index][4] = 0;
            edgeTable[index][5] = GameBase.fixedOne;
         } else {
            edgeTable[index][6] = 0;
            edgeTable[index][4] = GameBase.fixedOne;
            edgeTable[index][5] = 0;
         }
      }

      index = 0;
      while (index < count) {
         trackSegments[index] = new int[11];
         // The byte cast makes coordinates signed, and the shift halves them, so each unit is half
         // a tile: 6 gives three tiles and 0xFF gives minus half a tile.
         int x1 = trackSegments[index][0] = GameBase.toFixed((byte)stream.readUnsignedByte()) >> 1;
         int y1 = trackSegments[index][1] = GameBase.toFixed((byte)stream.readUnsignedByte()) >> 1;
         int x2 = trackSegments[index][2] = GameBase.toFixed((byte)stream.readUnsignedByte()) >> 1;
         int y2 = trackSegments[index][3] = GameBase.toFixed((byte)stream.readUnsignedByte()) >> 1;
         trackSegments[index][7] = (byte)stream.readUnsignedByte();
         // Every wall starts enabled; setSegmentsEnabled can change this by group id.
         trackSegments[index][8] = 1;
         trackSegments[index][9] = (byte)stream.readUnsignedByte() * GameBase.halfTile;
         trackSegments[index][10] = (byte)stream.readUnsignedByte();
         if (x1 == x2) {
            trackSegments[index][6] = 0;
         } else if (y1 == y2) {
            trackSegments[index][6] = 1;
         } else {
            trackSegments[index][6] = 2;
         }
         int reversed = 0;
         // Axis-aligned walls get a normal across them and have their end points reordered so they
         // run toward increasing y or x; diagonal walls keep their order and get a normal of about
         // 1/√2 per axis, its sign chosen by the slant.
         switch (trackSegments[index][6]) {
            case 0:
               trackSegments[index][4] = GameBase.fixedOne;
               trackSegments[index][5] = 0;
               if (trackSegments[index][1] > trackSegments[index][3]) {
                  reversed = 1;
               }
               break;
            case 1:
               trackSegments[index][4] = 0;
               trackSegments[index][5] = GameBase.fixedOne;
               if (trackSegments[index][0] > trackSegments[index][2]) {
                  reversed = 1;
               }
               break;
            case 2:
               if (x1 < x2 && y1 < y2 || x1 > x2 && y1 > y2) {
                  trackSegments[index][4] = GameBase.fraction(0, 71, 100);
                  trackSegments[index][5] = -GameBase.fraction(0, 71, 100);
               } else if (x1 > x2 && y1 < y2 || x1 < x2 && y1 > y2) {
                  trackSegments[index][4] = GameBase.fraction(0, 71, 100);
                  trackSegments[index][5] = GameBase.fraction(0, 71, 100);
               }
               break;
         }
         if (reversed != 0) {
            // swap the end points
            int startX = trackSegments[index][0];
            int startY = trackSegments[index][1];
            trackSegments[index][0] = x2;
            trackSegments[index][1] = y2;
            trackSegments[index][2] = startX;
            trackSegments[index][3] = startY;
         }

         ++index;
      }
   }

   /**
    * Picks, among enabled walls, the crossing nearest to the path start whose fraction lies
    * between 0 and one, and stores its distance and normal. The starting best of 20 units lets any
    * valid fraction win.
    */
   private static boolean findSurface(int fromX, int fromY, int toX, int toY, int z, int[][] segments) {
      if (fromX == toX && fromY == toY) {
         return false;
      }
      int bestDistance = GameBase.toFixed(20);
      int bestIndex = -1;
      int index = 0;
      while (index < segments.length) {
         if (segments[index][8] == 1) {
            int distance = distanceToSurface(fromX, fromY, toX, toY, z, index, segments);
            if (distance >= 0 && distance <= GameBase.fixedOne && distance < bestDistance) {
               bestDistance = distance;
               bestIndex = index;
            }
         }

         ++index;
      }

      if (bestIndex != -1) {
         hitDistance = bestDistance;
         normalX = segments[bestIndex][4];
         normalY = segments[bestIndex][5];
         // make the normal face against the movement
         if (GameBase.mul(toX - fromX, normalX) + GameBase.mul(toY - fromY, normalY) >= 0) {
            normalX = -normalX;
            normalY = -normalY;
         }

         return true;
      }

      return false;
   }

   /**
    * Returns the fraction of the path where it crosses the wall, or toFixed(-1) when it does not.
    * Coordinates are first reduced to integers in eighths of the fixed-point unit so the cross
    * products stay small.
    */
   private static int distanceToSurface(int fromX, int fromY, int toX, int toY, int z, int segmentIndex, int[][] segments) {
      int rightX1 = GameBase.fromFixed(segments[segmentIndex][0] << 3);
      int rightY1 = GameBase.fromFixed(segments[segmentIndex][1] << 3);
      int rightX2 = GameBase.fromFixed(segments[segmentIndex][2] << 3);
      int rightY2 = GameBase.fromFixed(segments[segmentIndex][3] << 3);
      int leftX1 = GameBase.fromFixed(fromX << 3);
      int leftY1 = GameBase.fromFixed(fromY << 3);
      int leftX2 = GameBase.fromFixed(toX << 3);
      int leftY2 = GameBase.fromFixed(toY << 3);
      // A wall no higher than the ball plus a quarter of a half tile is flown over.
      if (segments[segmentIndex][9] <= z + (GameBase.halfTile >> 2)) {
         return GameBase.toFixed(-1);
      }
      // Quick rejection for axis-aligned walls when both path ends lie on the same side of the
      // wall line.
      switch (segments[segmentIndex][6]) {
         case 0:
            if (leftX1 < rightX1 && leftX2 < rightX1) {
               return GameBase.toFixed(-1);
            }
            if (leftX1 > rightX1 && leftX2 > rightX1) {
               return GameBase.toFixed(-1);
            }
            break;
         case 1:
            if (leftY1 < rightY1 && leftY2 < rightY1) {
               return GameBase.toFixed(-1);
            }
            if (leftY1 > rightY1 && leftY2 > rightY1) {
               return GameBase.toFixed(-1);
            }
            break;
      }

      // Cross product of the two directions; zero means the path and wall are parallel and cannot
      // cross.
      int adjust = (rightY2 - rightY1) * (leftX2 - leftX1)
         - (rightX2 - rightX1) * (leftY2 - leftY1);
      if (adjust == 0) {
         return GameBase.toFixed(-1);
      }
      int numer1 = (rightX2 - rightX1) * (leftY1 - rightY1) - (rightY2 - rightY1) * (leftX1 - rightX1);
      int numer2 = (leftX2 - leftX1) * (leftY1 - rightY1) - (leftY2 - leftY1) * (leftX1 - rightX1);
      // Fraction of the path up to the crossing, in 16-bit precision shifted up to the fixed-point
      // scale; in long, as a far segment's numerators shifted by 16 pass the int range.
      long pathParam = ((long) numer1 << 16) / adjust;
      long segmentParam = ((long) numer2 << 16) / adjust;
      pathParam <<= 4;
      segmentParam = segmentParam << 4;
      // Both fractions must lie within their segments; a crossing halfway along the path returns
      // fixedOne / 2.
      if (segmentParam >= 0 && segmentParam <= GameBase.fixedOne && pathParam >= 0 && pathParam <= GameBase.fixedOne) {
         return (int) pathParam;
      }
      return GameBase.toFixed(-1);
   }

   /**
    * Enables or disables every wall whose group id matches; findSurface skips walls whose flag is
    * 0. Walls must already be loaded.
    */
   public static void setSegmentsEnabled(int id, boolean enabled) {
      int index;
      for (index = 0; index < trackSegments.length; ++index) {
         if (trackSegments[index][7] == id) {
            trackSegments[index][8] = enabled ? 1 : 0;
         }
      }
   }
}
