package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fight of chapter 1 through the game's own frames: hero control, enemies, rewards, boss, death. */
public class FightTest {

	/**
	 * The hero is whichever slot levelIndex points at, so it is read afresh each time, not kept.
	 */
	static Creature hero() {
		return GameState.enemies[GameState.levelIndex];
	}

	static Creature slot(int k) {
		// k counts from entryOffset, the stage's first script slot.
		return GameState.enemies[ScriptRunner.entryOffset + k];
	}

	/** Play in stage id as a door leads there: the door of 106, sent on to id, walked into. */
	static void stage(int id) throws Exception {
		// A new game starts with no key down, so closeIn's record of the held key starts from
		// none.
		held = 0;
		Host.play(106);
		// Positions carry 8 fraction bits: 860 << 8 is x 860 px.
		hero().posX = 860 << 8;
		// The door is slot 6, and its variant is the stage it leads to, so the slot has to exist
		// before it is set.
		Host.framesUntil(() -> slot(6) != null, 100);
		slot(6).variant = id;
		StageTest.walkIntoDoor(920);
		// A door passes through mode 2, and play mode 7 is back within these frames.
		Host.frames(3);
		assertEquals(id, GameState.stageId);
		assertEquals(7, GameState.gameMode);
	}

	/**
	 * One frame after the release lets the game see the key go up.
	 */
	static void hold(int key, int n) {
		cMIDlet.gameLoop.keyPressed(key);
		Host.frames(n);
		cMIDlet.gameLoop.keyReleased(key);
		Host.frames(1);
	}

	/**
	 * The direction key that closeIn is holding down between calls, or 0 for none.
	 */
	private static int held;

	/** As a player does: walks up to the target (holding the key), turns to it and, when strike, hits 5. */
	static void closeIn(Creature target, boolean strike) {
		// The >> 8 drops the fraction, so dx and dy are in pixels.
		int dx = (target.posX - hero().posX) >> 8, dy = (target.posY - hero().posY) >> 8;
		// Horizontal distance comes first: beyond 40 px walk left (-3) or right (-4); then beyond
		// 12 px, -1 or -2 by the sign of dy; within both, 0 means in reach.
		int key = Math.abs(dx) > 40 ? (dx < 0 ? -3 : -4) : Math.abs(dy) > 12 ? (dy < 0 ? -1 : -2) : 0;
		// A key is released or pressed only when it changes, so a held key keeps the walk going
		// instead of restarting it every call.
		if (key != held && held != 0) {
			cMIDlet.gameLoop.keyReleased(held);
		}
		if (key != 0 && key != held) {
			cMIDlet.gameLoop.keyPressed(key);
		}
		held = key;
		// flags[0] is true while the hero faces right, as after walking left it reads false. Only
		// an idle hero (type 0, state 0) is turned, by a tap toward the target.
		if (key == 0 && hero().type == 0 && hero().state == 0 && hero().flags[0] != dx > 0) {
			Host.tap(dx < 0 ? -3 : -4);
		} else if (key == 0 && strike) {
			Host.tap('5');
		} else {
			// Every call advances at least one frame, so loops over closeIn always make progress.
			Host.frames(1);
		}
	}

	/** The damage numbers now rising (GameScreen.flash's floating effects). */
	static int numbersShown(int value) throws Exception {
		// The field is private, so it is read through reflection.
		java.lang.reflect.Field f = DialogBox.class.getDeclaredField("effects");
		f.setAccessible(true);
		int n = 0;
		for (int[] e : (int[][]) f.get(GameScreen.flash)) {
			// e[6] == 1 marks a rising number and e[7] holds its value. A value below 0 counts
			// every number.
			n += e[6] == 1 && (value < 0 || e[7] == value) ? 1 : 0;
		}
		return n;
	}

	static int health(Creature c) throws Exception {
		// The field is private, so it is read through reflection.
		java.lang.reflect.Field f = Creature.class.getDeclaredField("health");
		f.setAccessible(true);
		return f.getInt(c);
	}

	@Test
	public void heroWalksDashesAndHisComboKillsFightersForGoldAndExp() throws Exception {
		stage(104);
		int x = hero().posX;
		hold(-3, 6);
		assertTrue(hero().posX < x && !hero().flags[0]);
		cMIDlet.gameLoop.keyPressed(-1);
		Host.frames(2);
		assertEquals(2, hero().state);
		cMIDlet.gameLoop.keyReleased(-1);
		cMIDlet.gameLoop.keyPressed('8');
		Host.frames(2);
		assertEquals(3, hero().state);
		cMIDlet.gameLoop.keyReleased('8');
		Host.frames(2);
		// a double tap dashes
		Host.tap(-3);
		// The second press comes one frame after the tap's release, which is what makes it a
		// double tap.
		cMIDlet.gameLoop.keyPressed(-3);
		Host.frames(1);
		assertEquals(10, hero().state);
		cMIDlet.gameLoop.keyReleased(-3);
		Host.frames(8);
		// 5 starts the combo (type 1); every landed blow takes the hero's attack, or twice it, off
		int dealt = 0;
		// The loop ends at the first gold, meaning a coin was taken. Each pass steps at least one
		// frame.
		for (int i = 0; i < 1500 && GameData.gold == 0; i++) {
			// Health of each fighter (type 30 or above) before this step. An empty or non-fighter
			// slot stores 0, so it is never counted as hit.
			int[] before = new int[9];
			for (int k = 0; k < 9; k++) {
				before[k] = slot(k) != null && slot(k).type >= 30 ? health(slot(k)) : 0;
			}
			Creature foe = null;
			for (int k = 0; k < 9; k++) {
				Creature c = slot(k);
				// The nearest active fighter by x. flags[3] marks a slot as active.
				foe = c != null && c.flags[3] && c.type >= 30 && (foe == null || Math.abs(c.posX - hero().posX) < Math.abs(foe.posX - hero().posX)) ? c : foe;
			}
			if (foe != null) {
				closeIn(foe, true);
			} else {
				Host.frames(1);
			}
			assertTrue(hero().type == 0 || hero().type == 1 || hero().type == 2);
			// Only the first hit found is checked. After that, dealt stays non-zero and the check
			// stops.
			for (int k = 0; k < 9 && dealt == 0; k++) {
				if (before[k] > 0 && slot(k).type >= 30 && health(slot(k)) < before[k]) {
					dealt = before[k] - health(slot(k));
					// A landed blow takes exactly the attack or its double, nothing in between.
					assertTrue(dealt == GameData.calcAttack(0) || dealt == 2 * GameData.calcAttack(0));
					assertTrue(numbersShown(dealt) > 0);
				}
			}
		}
		assertTrue(dealt > 0);
		// a killed fighter counts on 104, gives its exp, and leaves a coin that the hero takes
		assertTrue(GameScreen.killCount >= 1);
		// Exp can be back near 0 after a level-up, so a higher level counts too.
		assertTrue(GameData.exp[0] > 0 || GameData.levels[0] > 1);
		assertTrue(GameData.gold > 0);
	}

	@Test
	public void fiveHeldWhileABlowLandsChainsTheCombo() throws Exception {
		stage(104);
		Creature foe = slot(0);
		// 30 px left of the foe on the same row and mirrored, as fightAll sets the hero for a foe
		// to his right.
		hero().posX = foe.posX - (30 << 8);
		hero().posY = foe.posY;
		hero().setMirrored(true);
		// 5 stays down for the whole loop and is released only afterwards.
		cMIDlet.gameLoop.keyPressed('5');
		boolean chained = false;
		for (int i = 0; i < 60 && !chained; i++) {
			Host.frames(1);
			// past the first blow (state 7): the next blows 0-6, or the heavy attack
			chained = hero().type == 1 && hero().state <= 6 || hero().type == 2;
		}
		cMIDlet.gameLoop.keyReleased('5');
		assertTrue(chained);
	}

	@Test
	public void itemKeysOneNineAndStarUseTheirItems() throws Exception {
		// on 104 the companion of key 9 stays until the ninth kill
		stage(106);
		// All three are made ready so that each key has an item to use.
		GameData.item18Ready = GameData.item21Ready = GameData.assistReady = true;
		Host.tap('1');
		assertEquals(17, hero().state);
		assertFalse(GameData.item18Ready);
		// The next item key is tapped only once the hero is idle again.
		Host.framesUntil(() -> hero().type == 0 && hero().state == 0, 300);
		Host.tap('9');
		assertEquals(18, hero().state);
		assertFalse(GameData.item21Ready);
		// its companion gives the hero back
		Host.framesUntil(() -> GameScreen.controlledIndex == -1 && hero().type == 0 && hero().state == 0, 900);
		Host.tap('*');
		assertFalse(GameData.assistReady);
		assertEquals(21, GameState.enemies[58].type);
		assertTrue(GameState.enemies[58].flags[3]);
	}

	@Test
	public void theHudShowsHpFuryGoldAndLevel() throws Exception {
		stage(104);
		int hpText = Host.region(146, 2, 120, 18);
		GameData.damageHp(0, 50);
		GameData.fury = 30;
		Host.frames(1);
		// bars 100 px long from x 40: HP 50 of 100, fury 30 of 100
		assertEquals(0xff2020, Host.pixel(40 + 45, 8));
		assertEquals(0x400000, Host.pixel(40 + 55, 8));
		assertEquals(0xffc000, Host.pixel(40 + 25, 15));
		assertEquals(0x403000, Host.pixel(40 + 35, 15));
		// Region digests are compared: the HP text must have changed.
		assertTrue(hpText != Host.region(146, 2, 120, 18));
		// the line under them changes with the gold and with the level
		int line = Host.region(4, 22, 120, 18);
		GameData.gold = 1234;
		Host.frames(1);
		assertTrue(line != Host.region(4, 22, 120, 18));
		line = Host.region(4, 22, 120, 18);
		GameData.levels[0] = 2;
		Host.frames(1);
		assertTrue(line != Host.region(4, 22, 120, 18));
	}

	@Test
	public void eachCreatureIsDrawnOnceAFrameAndOneLowerOnTheScreenInFront() throws Exception {
		stage(104);
		// a state lasts the sum of its frame durations, one tick a frame
		int ticks = 0;
		// Entries of frameData[0] come in pairs, and each odd entry is a duration in ticks. For
		// example {a, 3, b, 4} lasts 7 frames.
		for (int k = 1; k < hero().sheet.frameData[0].length; k += 2) {
			ticks += hero().sheet.frameData[0][k];
		}
		hero().setAnimation(0, 1);
		int frames = 0;
		for (; frames < 500 && !hero().animDone; frames++) {
			Host.frames(1);
		}
		assertEquals(ticks, frames);
		// a fighter 8 px lower than the hero covers him where they overlap
		Creature foe = slot(0);
		foe.posX = hero().posX;
		// 8 px lower: 8 << 8 in fixed point.
		foe.posY = hero().posY + (8 << 8);
		Host.frames(1);
		// The point is 20 px above the hero's feet, in screen coordinates (world minus camera).
		// The pixel there is expected to be the fighter's.
		assertEquals(0xdc3c32, Host.pixel((hero().posX >> 8) - GameState.cameraX, (hero().posY >> 8) - GameState.cameraY - 20));
	}

	@Test
	public void fightersComeAndHurtTheHeroButCostNoHpInChapterOne() throws Exception {
		stage(104);
		int hits = GameScreen.hitCount;
		boolean hurt = false;
		for (int i = 0; i < 400 && !hurt; i++) {
			Host.frames(1);
			hurt = hero().state == 5;
		}
		assertTrue(hurt);
		assertEquals(hits + 1, GameScreen.hitCount);
		assertEquals(5, GameData.fury);
		// In chapter one the hit leaves HP at its maximum.
		assertEquals(GameData.calcMaxHp(0), GameData.currentHp[0]);
	}

	@Test
	public void furyMoveOnZeroAtFullFury() throws Exception {
		stage(104);
		// Below full fury, 0 leaves the hero at type 0.
		Host.tap('0');
		assertEquals(0, hero().type);
		GameData.fury = 100;
		Host.tap('0');
		assertEquals(2, hero().type);
		assertEquals(0, GameData.fury);
		// The fury move (type 2) ends on its own within 300 frames.
		for (int i = 0; i < 300 && hero().type == 2; i++) {
			Host.frames(1);
		}
		assertEquals(0, hero().type);
	}

	@Test
	public void aPickedUpItemShowsItsNameAndItsKeyCallsTheSkill() throws Exception {
		// on the boss stage 107 an item key is refused, and the item stays
		stage(107);
		GameData.item19Ready = true;
		// On 107 key 3 only shows message 54, and 5 then closes it.
		Host.tap('3');
		assertEquals(54, GameScreen.messageIndex);
		assertTrue(GameData.item19Ready);
		Host.tap('5');
		// the stage after it takes the item
		ScriptRunner.changeScene(108);
		Host.frames(3);
		Host.tap('3');
		assertEquals(18, hero().state);
		assertFalse(GameData.item19Ready);
		Host.framesUntil(() -> hero().state == 0, 200);
		// no item yet: key 7 does nothing
		Host.tap('7');
		assertEquals(0, hero().state);
		Creature item = slot(1);
		// Walk right to the item's x, then up until it is taken: flags[3] goes false on pickup.
		for (int i = 0; i < 200 && hero().posX < item.posX; i++) {
			hold(-4, 1);
		}
		for (int i = 0; i < 100 && item.flags[3]; i++) {
			hold(-1, 1);
		}
		assertFalse(item.flags[3]);
		assertTrue(GameData.item20Ready);
		assertTrue(hero().overlay.active && hero().overlay.text.startsWith(GameData.obtainedLabel));
		// its message stays until 5
		assertEquals(48, GameScreen.messageIndex);
		Host.frames(20);
		assertEquals(48, GameScreen.messageIndex);
		Host.tap('5');
		assertEquals(-1, GameScreen.messageIndex);
		Host.tap('7');
		assertEquals(18, hero().state);
		assertFalse(GameData.item20Ready);
		// summonIndex stays -1 until the summon appears.
		for (int i = 0; i < 60 && GameScreen.summonIndex == -1; i++) {
			Host.frames(1);
		}
		assertEquals(58, GameState.enemies[GameScreen.summonIndex].type);
	}

	@Test
	public void theBossShowsHisHealthAndItsDefeatOpensTheWayOn() throws Exception {
		stage(107);
		Creature boss = slot(0);
		assertEquals(21, boss.type);
		GameData.levels[0] = 20;
		int exp = GameData.exp[0];
		for (int i = 0; i < 3000 && boss.type == 21; i++) {
			closeIn(boss, true);
		}
		// script 1071 made it the death type: 500 exp, then a coin; the door and the arrow come on
		for (int i = 0; i < 300 && boss.type != 45; i++) {
			Host.frames(1);
		}
		assertTrue(boss.type == 9 || boss.type == 45);
		assertEquals(exp + 500, GameData.exp[0]);
		assertTrue(slot(3).flags[3] && slot(4).flags[3]);
	}

	@Test
	public void heroDeathPlaysTheDefeatThenGoesToTheMainMenu() throws Exception {
		stage(201);
		PurchaseManager.allLevelsUnlocked = false;
		GameData.currentHp[0] = 1;
		boolean fell = false;
		for (int i = 0; i < 900 && GameState.gameMode == 7; i++) {
			// The hero only walks, never strikes, while he can move (state 3 or below). At 1 HP,
			// the fighter's blow is the one that ends him.
			if (hero().state <= 3) {
				closeIn(slot(0), false);
			} else {
				Host.frames(1);
			}
			// State 7 is the fall. The |= keeps it once seen.
			fell |= hero().state == 7;
		}
		assertTrue(fell);
		assertEquals(0, GameData.currentHp[0]);
		assertEquals(6, GameState.gameMode);
		// Death goes to menu mode 6 without setting gameOver.
		assertFalse(GameState.gameOver);
	}

	@Test
	public void aTrapFromChapterTwoOnTakesATwentiethOfTheHerosHp() throws Exception {
		stage(201);
		Creature trap = slot(0);
		// Type 36 placed on the hero hits him within 10 frames.
		trap.changeType(36, 0);
		trap.posX = hero().posX;
		trap.posY = hero().posY;
		int hp = GameData.currentHp[0];
		Host.framesUntil(() -> GameData.currentHp[0] < hp, 10);
		// 5 in 100, rounded down by integer division: 400 HP loses 20 and 39 HP loses 1.
		assertEquals(hp - hp * 5 / 100, GameData.currentHp[0]);
	}

	@Test
	public void gettingUpFromAStunGivesAShortInvulnerability() throws Exception {
		stage(201);
		// After animation 23 the hero stands by frame 63. pendingSave is true then and false 60
		// frames later.
		hero().setPlayerAnimation(23);
		Host.frames(63);
		assertEquals(0, hero().state);
		assertTrue(GameState.pendingSave);
		Host.frames(60);
		assertFalse(GameState.pendingSave);
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aDeadChapterOneFighterGivesExpAndGoldAndSometimesAPotion() throws Exception {
		stage(104);
		GameData.levels[0] = 20;
		int drops = 0;
		// 40 in 100 drop: 60 kills leave none, or all, by a chance far below one in a billion
		for (int n = 0; n < 60; n++) {
			// Slots 0 and 1 take turns, as types 30 and 31.
			Creature foe = slot(n % 2);
			foe.flags[3] = true;
			foe.changeType(n % 2 == 0 ? 30 : 31, 0);
			// 60 px away, so the coin is not picked up before it is counted.
			foe.posX = hero().posX + (60 << 8);
			int exp = GameData.exp[0];
			// Type 9 kills the fighter, and it becomes 45 once dying ends.
			foe.changeType(9, 0);
			for (int i = 0; i < 60 && foe.type == 9; i++) {
				Host.frames(1);
			}
			assertEquals(45, foe.type);
			// Exp is 50 plus 15 per variant: variant 2 gives 80.
			assertEquals(exp + 50 + 15 * foe.variant, GameData.exp[0]);
			// Drops land in slots 48 to 57. A potion is type 27 in state 15, and each one is
			// cleared so it is counted only once.
			for (int s = 48; s < 58; s++) {
				if (GameState.enemies[s].flags[3] && GameState.enemies[s].type == 27) {
					assertEquals(15, GameState.enemies[s].state);
					GameState.enemies[s].flags[3] = false;
					drops++;
				}
			}
			int gold = GameData.gold;
			// Standing on the coin takes it within two frames.
			foe.posX = hero().posX;
			foe.posY = hero().posY;
			Host.frames(2);
			// Gold is half of variant × 100 + 50, rounded down: variant 1 gives 75, variant 0
			// gives 25.
			assertEquals(gold + (foe.variant * 100 + 50) / 2, GameData.gold);
		}
		assertTrue(drops > 0 && drops < 60);
	}

	@Test
	public void enoughExpRaisesTheLevelRefillsHpAndShowsTheEffect() throws Exception {
		stage(104);
		GameData.currentHp[0] = 10;
		// Slot 20 holds the level-up effect. It is cleared first so that it must come on again.
		GameState.enemies[20].flags[3] = false;
		// 7 more than a level needs: the level rises by one and 7 carries over.
		GameData.gainExp(GameData.calcExpToNextLevel(0) + 7);
		assertEquals(2, GameData.levels[0]);
		assertEquals(7, GameData.exp[0]);
		assertEquals(GameData.calcMaxHp(0), GameData.currentHp[0]);
		assertTrue(GameState.enemies[20].flags[3]);
		assertEquals(hero().posX, GameState.enemies[20].posX);
	}
}
