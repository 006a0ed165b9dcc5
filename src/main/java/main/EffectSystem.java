/*
 * Runs the stage's ambient particle effect: falling leaves, rising balls, or clouds drifting left
 * in game mode 19. initParticles builds the particle table from the stage ID and game mode,
 * updateParticles respawns and moves each particle every frame, and drawLayer paints them, with
 * layer 0 for leaves and balls and layer 1 for clouds. All three read GameScreen's static state,
 * and every particle is drawn from one static image loaded on first draw.
 */
package main;

import javax.microedition.lcdui.Image;
import unnamed.DrawUtil;
import unnamed.ImageLoader;
import unnamed.RandomUtil;

public final class EffectSystem {

	//0-variant,1-x,2-y,3-dx,4-dy,5-active(0/1),6-type(0-leaves,2-ball,3-yun),7-frame,8-counter
	public int[][] particles = null;
	//效果图片
	public static Image effectImage = null;
	private int variant =0;//变体
	private int posX = 1;
	private int posY = 2;
	private int velX = 3;
	private int velY = 4;
	private int active = 5;
	private int type = 6;//效果类型
	private int frame = 7;//帧位
	private int counter = 8;//计数器
	//落叶效果
	private int[][] leafRects;
	/**
	 * Has 45 entries, nine for each of the five leafRects cells, so the leaf picture changes every
	 * nine updates.
	 */
	private byte[] leafFrames;
	//球效果
	private byte[] ballFrames;
	private int[][] ballRects;
	
	/**
	 * Rectangles are x, y, width and height in the sheet: leaves are 19 by 13 cells laid left to
	 * right, and balls are 11 by 11 cells.
	 */
	public EffectSystem(GameScreen screen) {
		this.leafRects = new int[][] { { 0, 0, 19, 13 }, { 19,
				0, 19, 13 }, { 38, 0, 19, 13 }, { 57, 0, 19, 13 }, { 76,
				0, 19, 13 } };
		this.leafFrames = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
				3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.ballFrames = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
				1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
		byte[] spareBallFrames = new byte[] { 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
		this.ballRects = new int[][] { { 0, 0, 3, 3 }, { 3, 0, 6, 5 } };
		this.ballRects = new int[][] { { 0, 0, 11, 11 }, { 11, 0, 11, 11 },
				{ 22, 0, 11, 11 }, { 33, 0, 11, 11 } };
	}

	/**
	 * The hundreds digit of stageId picks a table and the remainder is a 1-based index into it.
	 * For example, stageId 305 uses table 3, and index 5 reads element 4, which is 3. Kind 1 gives
	 * leaves, and kinds 3 and 5 give balls.
	 */
	private static int getParticleKind(){
		int[] effectMap = null;

		if (GameScreen.stageId != 100) {
			switch (GameScreen.stageId / 100) {
			case 1:
				effectMap = new int[] { 1, 1, 1, 1, 1, 1, 2, 2, 2,
						2 };
				break;
			case 3:
				effectMap = new int[] { 1, 1, 1, 3, 3, 3, 3,
						3, 1, 1, 1 };
				break;
			case 4:
				effectMap = new int[] { 1, 1, 5, 5, 5, 5, 5,
						5, 5, 5, 5, 1, 1, 1, 1 };
				break;
			case 2:
				effectMap = new int[] { 2, 2, 2, 2, 2, 2, 2,
						2 };
				break;
			case 5:
				effectMap = new int[] { 4, 4, 4, 4, 4, 4, 4,
						4 };
				break;
			case 6:
				effectMap = new int[] { 4, 4, 4, 4, 5, 5, 5,
						5 };
				break;
			case 7:
				effectMap = new int[] { 1, 1, 1, 3, 3, 1, 5,
						5, 1, 1, 3, 5, 5 };
				break;
			case 8:
				effectMap = new int[] { 1 };
				break;
			case 9:
				effectMap = new int[] { 4 };
				break;
			}
		}
		int bIndex = GameScreen.stageId % 100;

		return effectMap[bIndex - 1];
	}

	/**
	 * Builds the table only while particles is null, so a second call keeps the existing particles
	 * but still drops the cached image.
	 */
	public final void initParticles() {
		if (GameScreen.stageId == 100) {
			return;
		}
		if (effectImage != null)
		{
			effectImage = null;
		}

		if (this.particles == null) {
			// Clouds enter off the right edge at x 320 to 419 and drift left by 1 or 2 pixels;
			// variant 0 sits at y 80 to 129 and variant 1 higher, at y 30 to 69.
			if (GameScreen.gameMode == 19) {
				particles = new int[2][9];
				for (int i = 0; i < particles.length; i++) {
					particles[i][posX] = 320 + RandomUtil.nextInt(100);
					particles[i][velX] = -(RandomUtil.nextInt(2) + 1);
					particles[i][velY] = 0;
					particles[i][0] = RandomUtil.nextInt(2);
					if (particles[i][0] == 0) {
						particles[i][posY] = 80 + RandomUtil.nextInt(50);
					} else {
						particles[i][posY] = 30 + RandomUtil.nextInt(40);
					}
					particles[i][type] = 3;
					particles[i][counter] = 0;
					particles[i][frame] = 0;
					particles[i][active] = 1;
					return;
				}
			}
			if (GameScreen.gameMode == 19) {
				return;
			}
			// Any kind other than 1, 3 or 5 leaves particles null, and the check below returns.
			switch (getParticleKind()) {
			case 1:
				this.particles = new int[10][9];
				break;
			case 5:
				this.particles = new int[10][9];
				break;
			case 3:
				this.particles = new int[10][9];
				break;
			}

			if (this.particles == null) {
				return;
			}

			for (int i = 0; i < this.particles.length; i++) {
				switch (getParticleKind()) {
				case 1:
					// Leaves start scattered over the whole 320 by 240 screen, so the effect is
					// full from the first frame.
					this.particles[i][posX] = RandomUtil.nextInt(310) + 5;
					this.particles[i][posY] = RandomUtil.nextInt(240);
					this.particles[i][velX] = RandomUtil.randomDelta(3);
					this.particles[i][velY] = RandomUtil.nextInt(2) + 2;
					this.particles[i][0] = RandomUtil.nextInt(2);
					this.particles[i][type] = 0;
					this.particles[i][counter] = 0;
					this.particles[i][frame] = 0;
					this.particles[i][active] = 1;
					break;
				case 5:
				case 3:
					// Balls are left with active 0, so the first updateParticles call respawns
					// each one below the bottom edge.
					this.particles[i][posX] = RandomUtil.nextInt(310) + 5;
					this.particles[i][posY] = RandomUtil.nextInt(240);
					this.particles[i][velX] = RandomUtil.randomDelta(3);
					this.particles[i][velY] = RandomUtil.nextInt(2) + 2;
					this.particles[i][0] = RandomUtil.nextInt(2);
					this.particles[i][type] = 2;
					this.particles[i][counter] = 0;
					this.particles[i][frame] = 0;
					break;
				}
			}
			return;
		}
	}

	/**
	 * Respawns inactive particles, then tests active ones against the screen and moves them. The
	 * test runs before the move, so a particle that has left the screen moves once more and is
	 * respawned on the next call.
	 */
	public final void updateParticles() {
		if (this.particles == null) {
			return;
		}

		for (int i = 0; i < this.particles.length; i++) {
			if (this.particles[i][active] == 0) {
				this.particles[i][active] = 1;
				if (GameScreen.gameMode == 19) {
					particles[i][posX] = 320 + RandomUtil.nextInt(100);
					particles[i][velX] = -(RandomUtil.nextInt(2) + 1);
					particles[i][velY] = 0;
					particles[i][0] = RandomUtil.nextInt(2);
					particles[i][posY] = 20 + RandomUtil.nextInt(200);
					particles[i][type] = 3;
					particles[i][counter] = 0;
					particles[i][frame] = 0;
					particles[i][active] = 1;
				} else if (GameScreen.gameMode != 19) {
					// Respawn picks the kind chosen at init: 1 leaves, 3 and 5 balls.
					switch (getParticleKind()) {
					case 1:
						this.particles[i][posX] = RandomUtil.nextInt(310) + 5;
						// Leaves re-enter above the top edge, at y -30 to -59, and fall into view.
						this.particles[i][posY] = -(RandomUtil.nextInt(30) + 30);
						this.particles[i][velX] = RandomUtil.randomDelta(3);
						this.particles[i][velY] = RandomUtil.nextInt(2) + 2;
						this.particles[i][0] = RandomUtil.nextInt(2);
						this.particles[i][type] = 0;
						this.particles[i][counter] = 0;
						this.particles[i][frame] = 0;
						this.particles[i][active] = 1;
						break;
					case 3:
					case 5:
						this.particles[i][posX] = RandomUtil.nextInt(310) + 5;
						// Balls re-enter below the bottom edge, at y 240 to 269, because they move
						// upward.
						this.particles[i][posY] = 240 + RandomUtil
								.nextInt(30);
						this.particles[i][velX] = RandomUtil.randomDelta(3);
						this.particles[i][velY] = RandomUtil.nextInt(2) + 2;
						this.particles[i][0] = 0;
						this.particles[i][type] = 2;
						this.particles[i][counter] = 0;
						this.particles[i][frame] = 0;
					}
				}
			}


			if (this.particles[i][active] == 1) {
				boolean alive = true;
				if (this.particles[i][type] == 2) {
					if (this.particles[i][posY] >= 0
							&& this.particles[i][posX] >= 0
							&& this.particles[i][posX] <= 320) {
						alive = true;
					} else {
						alive = false;
					}
				} else if (this.particles[i][type] == 3) {
					// Clouds only drift left, so the left edge is the only bound tested.
					if (this.particles[i][posX] < -211) {
						alive = false;
					} else {
						alive = true;
					}
				} else {
					if (this.particles[i][posY] > 240
							|| this.particles[i][posX] < 0
							|| this.particles[i][posX] > 320) {
						alive = false;
					}
				}
				if (!alive) {
					this.particles[i][active] = 0;
				}

				if (this.particles[i][this.type] != 0
						&& this.particles[i][this.type] != 4) {
					if (this.particles[i][this.type] == 1) {
						this.particles[i][posX] += this.particles[i][velX];
						this.particles[i][posY] += this.particles[i][velY];
					}
					else if (this.particles[i][this.type] == 2) {
						// The counter runs from 0 to 23 and then wraps, so the frame steps through
						// the four ball cells, six updates each.
						if (this.particles[i][counter] >= 0
								&& this.particles[i][counter] < this.ballFrames.length - 1) {
							this.particles[i][counter]++;
						} else {
							this.particles[i][counter] = 0;
						}
						this.particles[i][frame] = this.ballFrames[this.particles[i][counter]];
						this.particles[i][posX] += this.particles[i][velX];
						this.particles[i][posY] -= this.particles[i][velY];
					}
					else if (this.particles[i][this.type] == 3) {
						this.particles[i][posX] += this.particles[i][velX];
						this.particles[i][posY] -= this.particles[i][velY];
					}
				} else {
					if (this.particles[i][0] == 0
							|| this.particles[i][0] == 1) {
						// The counter runs from 0 to 44 and then wraps; for example, counter 18
						// reads leafFrames[18], which is frame 2.
						if (this.particles[i][counter] >= 0
								&& this.particles[i][counter] < this.leafFrames.length - 1) {
							this.particles[i][counter]++;
						} else {
							this.particles[i][counter] = 0;
						}
						this.particles[i][frame] = this.leafFrames[this.particles[i][counter]];
					}
					this.particles[i][posX] += this.particles[i][velX];
					this.particles[i][posY] += this.particles[i][velY];
				}
			}
		}
	}

	/**
	 * Calling it once per layer lets the caller draw clouds separately from leaves and balls.
	 */
	public final void drawLayer(int layer) {
		if (GameScreen.stageId == 100) {
			return;
		}

		if (this.particles == null) {
			return;
		}
		for (int i = 0; i < this.particles.length; i++) {
			if (this.particles[i][this.active] == 1) {
				// The image is picked from the first active particle's type; each table is filled
				// with a single type, so that one sheet serves every particle.
				if (effectImage == null) {
					if (this.particles[i][type] == 0) {
						effectImage = ImageLoader.load("/effect/leaves.png");
					} else if (this.particles[i][type] == 2) {
						effectImage = ImageLoader.load("/effect/ball.png");
					} else if (this.particles[i][type] == 3) {
						effectImage = ImageLoader.load("/effect/yun.png");
					}
				}
				if (effectImage != null) {
					if (layer == 0) {
						if (this.particles[i][type] == 0) {
							if (this.particles[i][0] == 0) {
								DrawUtil.drawRegion(GameScreen.graphics, effectImage,
										this.particles[i][this.posX],
										this.particles[i][this.posY],
										this.leafRects[this.particles[i][this.frame]][0],
										this.leafRects[this.particles[i][this.frame]][1],
										this.leafRects[this.particles[i][this.frame]][2],
										this.leafRects[this.particles[i][this.frame]][3],
										3);
							} else {
								DrawUtil.drawRegion(GameScreen.graphics, effectImage,
										this.particles[i][this.posX],
										this.particles[i][this.posY],
										this.leafRects[this.particles[i][this.frame]][2],
										this.leafRects[this.particles[i][this.frame]][3],
										this.leafRects[this.particles[i][this.frame]][0],
										this.leafRects[this.particles[i][this.frame]][1]);
							}
						}
						else if ((this.particles[i][this.type] == 1)
								|| (this.particles[i][this.type] == 2)) {
							DrawUtil.drawRegion(GameScreen.graphics, effectImage,
									this.particles[i][this.posX],
									this.particles[i][this.posY],
									this.ballRects[this.particles[i][this.frame]][0],
									this.ballRects[this.particles[i][this.frame]][1],
									this.ballRects[this.particles[i][this.frame]][2],
									this.ballRects[this.particles[i][this.frame]][3],
									3);
						}
					}
					else if (layer == 1
							&& this.particles[i][this.type] == 3) {
						if (this.particles[i][0] == 0) {
							// Variant 0 takes the 109-pixel-wide region at the sheet's left edge
							// and variant 1 the 102-pixel-wide region starting at x 109, both 46
							// high.
							DrawUtil.drawRegion(GameScreen.graphics, effectImage,
									this.particles[i][this.posX],
									this.particles[i][this.posY], 0, 0, 109,
									46, 36);
						}
						else {
							DrawUtil.drawRegion(GameScreen.graphics, effectImage,
									this.particles[i][this.posX],
									this.particles[i][this.posY], 109, 0, 102,
									46, 36);
						}
					}
				}
			}
		}
	}

}
