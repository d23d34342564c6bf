/*
 * Runs one golf hole by loading a level in numbered steps, moving a scrolling view over a
 * prerendered map area, stepping the ball through PhysicsController and drawing the map, ball,
 * golfer and aiming trail. All state is static and shared with TileMap and PhysicsController. The
 * call order is setupLevel, then stepLoad once per frame until it returns true, then update and
 * the paint methods each frame. The camera has a marker flyover mode, a ball-follow mode, a frozen
 * mode after a win, and a mode that eases toward a target, and update switches between them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Aim {
	/**
	 * Camera mode: 0 marker flyover, 1 follow the ball, 2 frozen after a win (neither update nor
	 * updateScroll acts on it), 3 easing toward scrollTarget.
	 */
	public static int scrollMode;
	/**
	 * Counter advanced once per stepLoad call; only a few of its values do any work.
	 */
	public static int loadStep;
	public static int levelIndex;
	public static int golfer;
	public static int strokeCount;
	/**
	 * Size of the visible screen area, as given to setupLevel.
	 */
	private static int viewWidth;
	private static int viewHeight;
	/**
	 * Size of the prerendered buffer image; mapHeight grows to viewHeight when the view is taller
	 * than 250.
	 */
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Where the buffer sits inside the 600x300 world pixel area; with the defaults, (600-350)/2 =
	 * 125 and (300-250)/2 = 25.
	 */
	public static int mapOffsetX;
	public static int mapOffsetY;
	/**
	 * Start and clamped end of the current eased scroll, with the milliseconds spent on it so far.
	 */
	public static int scrollStartX;
	public static int scrollStartY;
	public static int scrollTargetX;
	public static int scrollTargetY;
	public static int scrollTime;
	/**
	 * Marker pair the flyover is on; 0 means none visited yet, and 4 ends the flyover.
	 */
	public static int scrollIndex;
	/**
	 * Warp target tile in fixed point, passed to beginScroll.
	 */
	public static int selectX;
	public static int selectY;
	/**
	 * Extra lift for centerOnTile, so the target sits below the view centre.
	 */
	public static int marginY;
	public static Image buffer;
	public static boolean charging;
	private static final int radius;
	public static Image bodyImage;
	public static Image legsImage;
	/**
	 * Fixed-point direction vector for angle, used for launching and for drawing the aim.
	 */
	public static int dirX;
	public static int dirY;
	/**
	 * Fixed-point map point where the golfer stands, with its height anchorZ.
	 */
	public static int anchorX;
	public static int anchorY;
	public static int anchorZ;
	/**
	 * Aim angle kept in 0..255 by setAngle.
	 */
	public static int angle;
	/**
	 * Trail animation time; update cycles it through 100..500 ms.
	 */
	public static int elapsed;
	// The flying sprite starts at the map area's right edge and restarts past its bottom edge;
	// the background fill strip starts at the map area's top. All in map pixels.
	public static int flyerStartX;
	public static int flyerEndY;
	public static int fillOffsetY;

	// Per golfer: [0] legs image, [1] body image, [2] vertical offset,
	// [3] body frame width, [4..6] legs x offset per sector, [7] line y offset,
	// [8..10] / [11..13] line x offset per sector, unflipped / flipped.
	public static byte[][] golferLayouts;

	static {
		// Buffer defaults; setupLevel may change mapHeight and mapOffsetY later.
		Aim.mapWidth  = 350;
		Aim.mapHeight = 250;
		Aim.mapOffsetX = (600 - Aim.mapWidth)  / 2;
		Aim.mapOffsetY = (300 - Aim.mapHeight) / 2;
		Aim.marginY    = 25;
		flyerStartX    = Aim.mapOffsetX + Aim.mapWidth;
		flyerEndY      = Aim.mapOffsetY + Aim.mapHeight;
		fillOffsetY    = Aim.mapOffsetY;
		Aim.charging   = false;
		// Distance of the golfer from the anchor, given as whole 0 and fraction 92/100.
		radius         = GameBase.fraction(0, 92, 100);
		golferLayouts  = new byte[][] {
			{ 0,5,21,15,2,3,4,26,12,8,7,7,5,2 },
			{ 1,4,21,15,2,3,4,26,12,8,7,7,5,2 },
			{ 0,0,21,15,2,3,4,26,12,8,7,7,5,2 },
			{ 2,2,21,16,2,3,4,26,12,8,7,7,5,2 },
			{ 3,1,19,15,2,3,4,24,12,8,7,7,5,2 },
			{ 3,3,19,15,2,3,4,24,12,8,7,7,5,2 },
			{ 4,6,19,17,2,3,4,24,12,8,7,7,5,2 }
		};
	}

	/**
	 * Frees the tile arrays and collision segments before a level is loaded.
	 */
	public static void reset() {
		TileMap.releaseArrays();
		PhysicsController.clearSegments();
		System.gc();
	}

	/**
	 * Must be followed by stepLoad calls; it clears the previous level and restarts the load
	 * counter at 0.
	 */
	public static void setupLevel(int index, int width, int height) {
		Aim.reset();
		viewWidth  = width;
		viewHeight = height;
		// A taller view gets a buffer of its full height at offset 0, so clampY has room to place
		// it.
		if (viewHeight > 250) {
			Aim.mapHeight  = viewHeight;
			Aim.mapOffsetY = 0;
		}
		// -1 marks an unused marker, which the flyover skips.
		for (int i = 0; i < TileMap.markers.length; ++i) {
			TileMap.markers[i] = -1;
		}
		levelIndex = index;
		loadStep   = 0;
	}

	/**
	 * Does at most one load task per call, so loading spreads over frames; it returns true only at
	 * step 49, which does not advance loadStep.
	 */
	public static boolean stepLoad() {
		if (loadStep == 5) {
			try {
				DataInputStream in;
				// Level 2 reads "/03.wso"; tiles and then segments are read from one stream, so
				// this order must hold.
				TileMap.load(in = GameBase.openResource(new StringBuffer("/0").append(levelIndex + 1).append(".wso").toString(),
					GolfCanvas.hasHoles ? "/holes" : null));
				PhysicsController.loadSegments(in);
				in.close();
				System.gc();
			} catch (IOException e) {}
		} else {
			// Steps 0..4, 6..14, 42 and 45..48 only count.
			if (loadStep != 10) {
				if (loadStep >= 15 && loadStep < 42) {
					// Steps 15..41 load image groups 0..26.
					TileMap.loadImageGroup(levelIndex, loadStep - 15);
				} else {
					if (loadStep == 43) {
						// The buffer is created once and kept for later levels.
						if (buffer == null) {
							buffer = Image.createImage(Aim.mapWidth, Aim.mapHeight);
						}
					} else if (loadStep == 44) {
						// The view temporarily covers the whole buffer so drawMap renders all of
						// it.
						TileMap.setView(Aim.mapOffsetX, Aim.mapOffsetY, Aim.mapWidth, Aim.mapHeight);
						TileMap.drawMap(buffer.getGraphics(), 0, 0);
					} else if (loadStep == 49) {
						// Switches back to screen-sized views before the first frame of play.
						TileMap.setView(0, 0, viewWidth, viewHeight);
						Aim.initLevelView(0, 0);
						return true;
					}
				}
			}
		}
		loadStep++;
		return false;
	}

	/**
	 * A zero coordinate means the level's start tile; stepLoad always passes 0, 0.
	 */
	public static void initLevelView(int tileX, int tileY) {
		if (tileX == 0) {
			tileX = TileMap.startX;
		}
		if (tileY == 0) {
			tileY = TileMap.startY;
		}
		// Golfer 0 starts with the marker flyover (mode 0); the other golfers follow the ball
		// straight away.
		scrollMode  = golfer == 0 ? 0 : 1;
		strokeCount = 0;
		elapsed     = 0;
		scrollIndex = 0;
		Aim.setAnchor(tileX, tileY);
		// Start type 0 gives -64, which setAngle wraps to 192; each type turns the aim by a
		// quarter turn, 64 steps.
		Aim.setAngle(-128 + (TileMap.startType + 1) * 64);
		followTarget();
		// Resets TileMap's animated objects so each hole starts from the same state.
		TileMap.spinnerState[2] = 0;
		TileMap.spinnerState[0] = 0;
		TileMap.spinnerState[1] = 30;
		TileMap.pulseState[1]   = 0;
		TileMap.pulseState[0]   = 0;
		TileMap.resetState();
		// Images come from GolfCanvas.images: bodies at 7 plus layout [1], legs at 14 plus layout
		// [0].
		bodyImage = GolfCanvas.images[golferLayouts[golfer][1] + 7];
		legsImage = GolfCanvas.images[golferLayouts[golfer][0] + 14];
		System.gc();
	}

	/**
	 * Keeps the view inside the buffer; with a 240 wide view and the default map, x stays in
	 * 125..235, so 300 becomes 235.
	 */
	private static int clampX(int x) {
		if (x < Aim.mapOffsetX) {
			return Aim.mapOffsetX;
		}
		if (x + viewWidth > Aim.mapOffsetX + Aim.mapWidth) {
			return Aim.mapOffsetX + Aim.mapWidth - viewWidth;
		}
		return x;
	}

	private static int clampY(int y) {
		if (y < Aim.mapOffsetY) {
			return Aim.mapOffsetY;
		}
		if (y + viewHeight > Aim.mapOffsetY + Aim.mapHeight) {
			return Aim.mapOffsetY + Aim.mapHeight - viewHeight;
		}
		return y;
	}

	/**
	 * Centres on the target stored in markers[0] and markers[1].
	 */
	public static void followTarget() {
		centerOnTile(GameBase.toFixed(TileMap.markers[0]), GameBase.toFixed(TileMap.markers[1]));
	}

	/**
	 * Skips setView when the clamped position is unchanged.
	 */
	private static void moveViewTo(int x, int y) {
		int w = Aim.clampX(x);
		int h = Aim.clampY(y);
		if (w != TileMap.scrollX || h != TileMap.scrollY) {
			TileMap.setView(w, h, viewWidth, viewHeight);
		}
	}

	/**
	 * Moves the view by a relative amount, clamped to the buffer.
	 */
	public static void panView(int dx, int dy) {
		if (dx != 0 || dy != 0) {
			TileMap.setView(Aim.clampX(TileMap.scrollX + dx), Aim.clampY(TileMap.scrollY + dy), viewWidth, viewHeight);
		}
	}

	/**
	 * Terrain height is subtracted so raised tiles are centred; the +5 and marginY put the target
	 * 20 pixels below the view centre.
	 */
	private static void centerOnTile(int tileX, int tileY) {
		int cx = TileMap.screenX(tileX, tileY) - (viewWidth >> 1);
		int cy = TileMap.screenY(tileX, tileY) - (viewHeight >> 1)
				- TileMap.sampleHeight(tileX, tileY) + 5 - Aim.marginY;
		Aim.moveViewTo(cx, cy);
	}

	/**
	 * Mode 0 stays 0 so the flyover keeps control; in any other mode the scroll runs as mode 3.
	 */
	private static void beginScroll(int tileX, int tileY) {
		int tx = TileMap.screenX(tileX, tileY);
		int ty = TileMap.screenY(tileX, tileY) - TileMap.sampleHeight(tileX, tileY);
		if (Aim.scrollMode != 0) {
			Aim.scrollMode = 3;
		}
		scrollTime = 0;
		scrollTargetX = Aim.clampX(tx - (viewWidth >> 1));
		scrollTargetY = Aim.clampY(ty - (viewHeight >> 1));
		scrollStartX  = TileMap.scrollX;
		scrollStartY  = TileMap.scrollY;
	}

	private static void updateScroll(long delta) {
		int rightEdge, viewCenter, bottomEdge;
		int panX, panY;
		int viewX;
		int viewY;
		int nextMarker;
		// Follow mode keeps the ball inside a dead zone: the middle third horizontally, and from
		// half to five sixths of the height vertically. With a 240 wide view, a ball at x 170 pans
		// the view 10 pixels right.
		if (scrollMode == 1) {
			rightEdge  = viewWidth / 3;
			viewCenter = viewHeight / 2;
			bottomEdge = viewHeight / 6;
			panX       = rightEdge;
			panY       = viewCenter;
			rightEdge  = viewWidth - rightEdge;
			bottomEdge = viewHeight - bottomEdge;
			viewX = 0;
			viewY = 0;
			nextMarker = TileMap.toViewX(PhysicsController.posX, PhysicsController.posY);
			viewCenter = TileMap.toViewY(PhysicsController.posX, PhysicsController.posY)
					- TileMap.sampleHeight(PhysicsController.posX, PhysicsController.posY);
			if (nextMarker < panX) {
				viewX = nextMarker - panX;
			} else if (nextMarker > rightEdge) {
				viewX = nextMarker - rightEdge;
			}
			if (viewCenter < panY) {
				viewY = viewCenter - panY;
			} else if (viewCenter > bottomEdge) {
				viewY = viewCenter - bottomEdge;
			}
			if (viewX != 0 || viewY != 0) {
				Aim.panView(viewX, viewY);
				return;
			}
		} else {
			if (scrollMode == 0) {
				// Each marker takes 1500 ms of easing and 1000 ms of holding; scrollIndex 0 skips
				// straight to choosing the first marker.
				if (scrollIndex != 0 && (scrollTime = (int) (scrollTime + delta)) < 2500) {
					if (scrollTime >= 1500) {
						return;
					}
					// Fixed-point progress fraction: 750 ms gives one half.
					int progress = GameBase.toFixed(scrollTime) / 1500;
					Aim.moveViewTo(GameBase.fromFixed((scrollTargetX - scrollStartX) * progress) + scrollStartX,
							GameBase.fromFixed((scrollTargetY - scrollStartY) * progress) + scrollStartY);
					return;
				}
				// Skips unused markers; after the third pair the camera returns to the target and
				// follows the ball.
				do {
					if (++scrollIndex == 4) {
						followTarget();
						scrollMode = 1;
						return;
					}
				} while (TileMap.markers[scrollIndex * 2] == -1);
				nextMarker = scrollIndex * 2;
				beginScroll(GameBase.toFixed(TileMap.markers[nextMarker]), GameBase.toFixed(TileMap.markers[nextMarker + 1]));
			} else if (scrollMode == 3) {
				// After 1500 ms the view snaps to the target; update sees the arrival and returns
				// to mode 1.
				if ((scrollTime = (int) (scrollTime + delta)) >= 1500) {
					Aim.moveViewTo(scrollTargetX, scrollTargetY);
					return;
				}
				int progress = GameBase.toFixed(scrollTime) / 1500;
				Aim.moveViewTo(GameBase.fromFixed((scrollTargetX - scrollStartX) * progress) + scrollStartX,
						GameBase.fromFixed((scrollTargetY - scrollStartY) * progress) + scrollStartY);
			}
		}
	}

	/**
	 * While counter 2 runs, ball physics and TileMap.tick pause, but scrolling still runs.
	 */
	public static void update(long delta) {
		if (GameBase.counterRunning(2)) {
			// A won ball freezes the camera; otherwise the anchor moves to the centre of the tile
			// found by findObjectIndex, and the ball restarts from object 0.
			if (GameBase.counter(2) == 1) {
				if (PhysicsController.state == PhysicsController.STATE_WON) {
					scrollMode = 2;
				} else {
					int nextMarker = TileMap.findObjectIndex(PhysicsController.tileIndex);
					Aim.setAnchor(GameBase.toFixed(nextMarker % TileMap.mapWidth) + GameBase.halfTile,
						GameBase.toFixed(nextMarker / TileMap.mapWidth) + GameBase.halfTile);
					PhysicsController.startFromObject(0);
				}
				GameBase.stopCounter(2);
			}
		} else if (scrollMode == 1) {
			switch (PhysicsController.state) {
				case PhysicsController.STATE_NONE:
					// A resting ball becomes the new standing point, and elapsed drives the trail
					// animation.
					Aim.anchorX = PhysicsController.posX;
					Aim.anchorY = PhysicsController.posY;
					Aim.anchorZ = PhysicsController.posZ;
					if ((elapsed += (int) delta) >= 500) {
						elapsed = 100;
					}
					break;
				case PhysicsController.STATE_ACTIVE:
					PhysicsController.update(delta);
					// A ball that falls on tile id 19 or 21, or sets hitFlag, changes that tile's
					// object to type 57 or 56 and restarts animation slot 3.
					if (PhysicsController.state == PhysicsController.STATE_FELL
							&& (TileMap.tileIds[PhysicsController.tileIndex] == 19
									|| TileMap.tileIds[PhysicsController.tileIndex] == 21)) {
						TileMap.addDrawEntry(PhysicsController.tileIndex, 57);
						TileMap.objectTypes[PhysicsController.tileIndex] = 57;
						TileMap.animFrames[3] = 0;
						TileMap.animTimers[3] = 0;
					}
					if (PhysicsController.hitFlag) {
						TileMap.addDrawEntry(PhysicsController.tileIndex, 56);
						TileMap.objectTypes[PhysicsController.tileIndex] = 56;
						TileMap.animFrames[3] = 0;
						TileMap.animTimers[3] = 0;
					}
					if (PhysicsController.moved) {
						Settings.playSound(0);
					}
					if (PhysicsController.state == PhysicsController.STATE_WON) {
						Settings.playSound(1);
					}
					break;
				case PhysicsController.STATE_WON:
					GameBase.startCounter(2, 1000, 2);
					break;
				// Looks up the warp target and scrolls there; mode 3 then restarts the ball at it.
				case PhysicsController.STATE_WARP: {
					int nextMarker = TileMap.findObjectIndex(PhysicsController.tileIndex);
					Aim.selectX = GameBase.toFixed(nextMarker % TileMap.mapWidth);
					Aim.selectY = GameBase.toFixed(nextMarker / TileMap.mapWidth);
					beginScroll(Aim.selectX, Aim.selectY);
					break;
				}
				case PhysicsController.STATE_FELL:
					// Resets the ball to the last standing point; a fall found during STATE_ACTIVE
					// is handled here on the next frame.
					Aim.setAnchor(Aim.anchorX, Aim.anchorY);
			}
			TileMap.tick((int) delta);
		} else if (scrollMode != 0) {
			// Waits for the eased scroll to reach its target exactly.
			if (scrollMode == 3 && TileMap.scrollX == scrollTargetX && TileMap.scrollY == scrollTargetY) {
				if (PhysicsController.state == PhysicsController.STATE_WARP) {
					PhysicsController.startFromObject(PhysicsController.tileIndex);
					// The anchor is taken over only when the warped ball is on the ground.
					if (!PhysicsController.airborne) {
						Aim.anchorX = PhysicsController.posX;
						Aim.anchorY = PhysicsController.posY;
						Aim.anchorZ = PhysicsController.posZ;
					}
				}
				scrollMode = 1;
			}
		}
		updateScroll(delta);
	}

	public static void paintScene(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
		// Buffer pixel (0,0) lies at mapOffset in world pixels, so the view's scroll is shifted by
		// that offset.
		g.drawImage(Aim.buffer, -TileMap.scrollX + Aim.mapOffsetX, -TileMap.scrollY + Aim.mapOffsetY, 0);
		TileMap.drawAll(g);
		if (scrollMode == 1) {
			GameBase.drawSprite(TileMap.flyerX - 12 - TileMap.scrollX, TileMap.flyerY - 10 - TileMap.scrollY,
				TileMap.animFrames[4] * 24, 0, 24, 21, 0, TileMap.animImages[0], g);
			// The shadow sits 60 pixels below the flyer; that screen point is turned back into map
			// coordinates through stepX and stepY, and the terrain height there, scaled by 5,
			// raises it.
			int ahead = TileMap.flyerY + 60;
			int cross = TileMap.stepX * TileMap.flyerX;
			ahead = TileMap.sampleHeight(GameBase.fromFixed(ahead * TileMap.stepY + cross),
				GameBase.fromFixed(ahead * TileMap.stepY - cross)) * 5;
			GameBase.drawSprite(TileMap.flyerX - 5 - TileMap.scrollX, TileMap.flyerY - 3 - TileMap.scrollY + 60 - ahead,
				96, 0, 10, 6, 0, TileMap.animImages[0], g);
		}
	}

	/**
	 * PhysicsController.reset must run first, because anchorZ is read from posZ afterwards.
	 */
	private static void setAnchor(int tileX, int tileY) {
		PhysicsController.reset(tileX, tileY);
		Aim.anchorX = tileX;
		Aim.anchorY = tileY;
		Aim.anchorZ = PhysicsController.posZ;
	}

	/**
	 * Counts the stroke and launches along the current aim with the given power.
	 */
	public static void applyMove(int power) {
		strokeCount++;
		PhysicsController.launch(power, dirX, dirY);
	}

	public static void setAngle(int value) {
		// Wraps any value to 0..255; -64 becomes 192.
		angle = value & 255;
		dirX  = GameBase.angleX(Aim.angle);
		dirY  = GameBase.angleY(Aim.angle);
	}

	/**
	 * Nothing is drawn while the ball is won or warping; its view position is also stored in
	 * TileMap.targetX and targetY.
	 */
	public static void paintBall(Graphics g) {
		if (PhysicsController.state == PhysicsController.STATE_WON || PhysicsController.state == PhysicsController.STATE_WARP) {
			return;
		}
		// Compute cursor screen position from current ball state
		int posX = TileMap.toViewX(PhysicsController.posX, PhysicsController.posY);
		int posY = TileMap.toViewY(PhysicsController.posX, PhysicsController.posY);
		TileMap.targetX = posX;
		TileMap.targetY = posY;

		// Heights are drawn at 10 pixels per fixed-point unit.
		int ballHeight = GameBase.fromFixed(PhysicsController.posZ * 5 << 1);
		int heightAtPos = GameBase.fromFixed(PhysicsController.groundHeight * 5 << 1);
		if (PhysicsController.airborne && heightAtPos < ballHeight) {
			// The shadow uses a different frame when the ball is more than 20 pixels above the
			// ground.
			int shadowFrame = ballHeight - heightAtPos > 20 ? 12 : 7;
			GameBase.drawSprite(posX - 2, posY - 3 - heightAtPos, shadowFrame, 29, 5, 3, 0,
				TileMap.animImages[4], g);
		}
		GameBase.drawSprite(posX - 3, posY - 6 - ballHeight, 0, 25, 7, 7, 0, TileMap.animImages[4], g);
	}

	/**
	 * Draws five dots, one direction step apart, that creep forward by elapsed/500 of a step;
	 * elapsed 250 starts them half a step out.
	 */
	private static void paintTrail(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
		int offset = GameBase.toFixed(elapsed) / 500;
		int wx = PhysicsController.posX + GameBase.mul(dirX, offset);
		int wy = PhysicsController.posY + GameBase.mul(dirY, offset);
		int maxHeight = TileMap.sampleHeight(PhysicsController.posX, PhysicsController.posY);

		for (int i = 0; i < 5; ++i) {
			int tx = GameBase.fromFixed(wx);
			int ty = GameBase.fromFixed(wy);
			int fade = (GameBase.toFixed(i) + offset) / 5;
			// Dots appear only over tiles inside the map for which isPassable returns false.
			if (tx >= 0
				&& tx < TileMap.mapWidth
				&& ty >= 0
				&& ty < TileMap.mapHeight
				&& !TileMap.isPassable(tx + ty * TileMap.mapWidth)) {

				// The upper dot uses the highest height met so far, so the line does not dip into
				// hollows.
				int h = TileMap.sampleHeight(wx, wy);
				if (h > maxHeight) {
					maxHeight = h;
				}
				g.setColor(0, 0, 0);
				int vx = TileMap.toViewX(wx, wy) - 1;
				int vy = TileMap.toViewY(wx, wy) - h;
				g.fillRect(vx, vy, 2, 2);
				// Green rises along the trail: dot 2 with offset one half gives fade 0.5, so green
				// is 127.
				int g1 = GameBase.fromFixed(fade * 255) & 255;
				g.setColor(255, g1, 0);
				vy = TileMap.toViewY(wx, wy) - maxHeight - 2;
				g.fillRect(vx, vy, 2, 2);
			}
			wx += dirX;
			wy += dirY;
		}
	}

	/**
	 * The golfer stands radius from the anchor, a quarter turn (64 steps) from the aim, and faces
	 * one of three frame sectors chosen from that turned angle.
	 */
	public static void paintGolfer(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
		int baseHeight = GameBase.fromFixed(anchorZ * 5 * 2);
		int a = Aim.angle;
		if (a < 160) {
			a += 64;
		} else {
			a -= 64;
		}
		int baseX = GameBase.mul(GameBase.angleX(a), Aim.radius) + Aim.anchorX;
		int baseY = GameBase.mul(GameBase.angleY(a), Aim.radius) + Aim.anchorY;

		int centerX = TileMap.toViewX(baseX, baseY);
		int centerY = TileMap.toViewY(baseX, baseY) - baseHeight;

		int sector = a < 148 ? 0 : (a < 168 ? 1 : 2);
		centerX -= 7;
		// Layout [2] is added back when drawing the legs, so the legs sit 29 pixels above the
		// point while the body also rises by [2].
		centerY -= 29 + golferLayouts[golfer][2];

		int screenX = TileMap.screenX(Aim.dirX, Aim.dirY);
		int screenY = TileMap.screenY(Aim.dirX, Aim.dirY);
		int flip;
		// Per sector, the screen direction of the aim picks the flip value, which selects layout
		// [8..10] or [11..13].
		if (sector == 0) {
			flip = screenY < 0 ? 0 : 29;
		} else if (sector == 1) {
			flip = screenX >= 0 ? 0 : 29;
		} else {
			flip = screenY > 0 ? 0 : 29;
		}

		// flip is 0 or 29; charging the swing swaps the two values.
		if (Aim.charging) {
			flip = flip == 29 ? 0 : 29;
		}

		int ax = centerX - golferLayouts[golfer][4 + sector];
		int ay = centerY + golferLayouts[golfer][2];
		GameBase.drawRegion(ax, ay, 22, 29, sector * 22, 0, Aim.legsImage, g);

		int lx = centerX + golferLayouts[golfer][8 + (flip == 0 ? 0 : 3) + sector];
		int ly = centerY + golferLayouts[golfer][7];

		int ox, oy, k;
		// Before the charge, the aim point is only 1/8 of a direction step from the anchor.
		if (!Aim.charging) {
			ox = Aim.dirX >> 3;
			oy = Aim.dirY >> 3;
			k = GameBase.fraction(0, 88, 100);
		} else {
			ox = Aim.dirX;
			oy = Aim.dirY;
			k = GameBase.fraction(0, 85, 100);
		}
		// The club aims at a point behind the anchor, against the aim direction; charging moves it
		// a full step back and shortens the line to 85 percent.
		int ex = TileMap.toViewX(Aim.anchorX - ox, Aim.anchorY - oy);
		int ey = TileMap.toViewY(Aim.anchorX - ox, Aim.anchorY - oy) - baseHeight - 3;
		ax = ex - lx;
		ay = ey - ly;
		// Tip of the aiming line, a fraction k of the way towards the aim point
		int tipX = lx + GameBase.fromFixed(k * ax);
		int tipY = ly + GameBase.fromFixed(k * ay);
		g.setClip(0, 0, viewWidth, viewHeight);
		g.setColor(0, 0, 0);
		// Two pixels wide, with a short head drawn to the side for each sector.
		g.drawLine(lx, ly, tipX, tipY);
		g.drawLine(lx + 1, ly, tipX + 1, tipY);
		if (sector == 0) {
			g.drawLine(tipX + 1, tipY, tipX + 4, tipY);
			g.drawLine(tipX + 1, tipY - 1, tipX + 4, tipY - 1);
		} else if (sector == 1) {
			g.drawLine(tipX - 1, tipY, tipX, tipY);
			g.drawLine(tipX - 1, tipY - 1, tipX, tipY - 1);
		} else if (sector == 2) {
			g.drawLine(tipX - 3, tipY, tipX, tipY);
			g.drawLine(tipX - 3, tipY - 1, tipX, tipY - 1);
		}
		// The body is drawn last so it covers the line's base.
		GameBase.drawRegion(centerX, centerY, golferLayouts[golfer][3], 29,
			sector * golferLayouts[golfer][3], flip, bodyImage, g);
		if (PhysicsController.state == PhysicsController.STATE_NONE) {
			paintTrail(g);
		}
	}
}
