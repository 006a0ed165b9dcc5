package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {

	static Creature slot(int k) {
		return GameState.enemies[ScriptRunner.entryOffset + k];
	}

	static Creature hero() {
		return GameState.enemies[GameState.levelIndex];
	}

	/** A new game that a door into stage takes at once. */
	static void load(int stage) throws Exception {
		Host.play(stage);
	}

	/** The hero beside each active fighter, tapping 5 until none is left. */
	static void fightAll() {
		for (int n = 0; n < 600; n++) {
			Creature foe = null;
			// The first active fighter in slot order: types 30 and 31, or the boss, type 21.
			for (int i = ScriptRunner.entryOffset; i < GameState.enemies.length && foe == null; i++) {
				Creature c = GameState.enemies[i];
				foe = c != null && c.flags[3] && (c.type == 30 || c.type == 31 || c.type == 21) ? c : null;
			}
			if (foe == null) {
				return;
			}
			// The hero is moved only while idle or in state 2 or below, so a blow already under
			// way runs on.
			if (hero().type == 0 && hero().state <= 2) {
				hero().posX = foe.posX - (30 << 8);
				hero().posY = foe.posY;
				hero().setMirrored(true);
			}
			Host.tap('5');
			Host.frames(5);
		}
	}

	/** The hero 60 px before the door of the stage list, walking right into it. */
	static void walkIntoDoor(int x) {
		// 60 px left of the door, at y 368.
		hero().posX = (x - 60) << 8;
		hero().posY = 368 << 8;
		int stage = GameState.stageId;
		cMIDlet.gameLoop.keyPressed(-4);
		// Stops when the stage changes or mode leaves 7, after at most 200 frames.
		for (int i = 0; i < 200 && GameState.stageId == stage && GameState.gameMode == 7; i++) {
			Host.frames(1);
		}
		cMIDlet.gameLoop.keyReleased(-4);
	}

	@Test
	public void aDoorLeadsToTheNextStageAndTheHeroArrivesAtItsStart() throws Exception {
		load(106);
		walkIntoDoor(920);
		assertEquals(107, GameState.stageId);
		assertEquals(106, GameState.lastStageId);
		// Mode 2 while the stage changes, and mode 7 two frames later.
		assertEquals(2, GameState.gameMode);
		Host.frames(2);
		assertEquals(7, GameState.gameMode);
		assertEquals(120, hero().posX >> 8);
		assertEquals(368, hero().posY >> 8);
		assertFalse(slot(2).flags[3]);
		assertEquals(21, slot(0).type);
	}

	@Test
	public void particlesComeBackAsTheKindTheStageStartedWith() throws Exception {
		// 301 starts with leaves: those that fall out come back in from the top as leaves
		FightTest.stage(301);
		Host.frames(200);
		for (int[] p : GameScreen.effects.particles) {
			// p[6] holds a particle's kind.
			assertEquals(0, p[6]);
		}
		// 403 starts with balls: those that rise out come back in from the bottom
		FightTest.stage(403);
		Host.frames(200);
		boolean inSight = false;
		for (int[] p : GameScreen.effects.particles) {
			// A rising ball in sight has p[5] 1, p[6] 2 and p[2] within the 240 px height.
			inSight |= p[5] == 1 && p[6] == 2 && p[2] >= 0 && p[2] <= 240;
		}
		assertTrue(inSight);
	}

	@Test
	public void refreshingTheViewFreesThePooledSpritesOfTheSlotsItEmpties() throws Exception {
		load(104);
		cMIDlet.gameCanvas.refreshView();
		Host.frames(2);
		// every pooled sprite marked in use stands in a slot
		for (int j = 0; j < GameState.sprites.length; j++) {
			// Every pooled sprite marked in use has to be in a slot.
			assertTrue(!GameState.spriteInUse[j] || java.util.Arrays.asList(GameState.enemies).contains(GameState.sprites[j]));
		}
	}

	@Test
	public void theLastDoorShowsTheEpilogueThenTheCloudsThenTheMainMenu() throws Exception {
		load(901);
		walkIntoDoor(600);
		Host.frames(1);
		assertEquals(16, GameState.gameMode);
		assertTrue(String.join("", unnamed.GameState.wrappedLines).startsWith("\u5218\u5907\u5927\u519b"));
		Host.frames(20);
		assertEquals(16, GameState.gameMode);
		Host.tap(-5);
		// Mode 19 follows the text and gives way to mode 6 within 100 frames.
		assertEquals(19, GameState.gameMode);
		Host.frames(100);
		assertEquals(6, GameState.gameMode);
	}

	@Test
	public void leaving108UnpaidEndsAtTheMainMenuAndANewGameThereStartsCleanAt101() throws Exception {
		unnamed.BillingService.setAnswer(false);
		PurchaseManager.allLevelsUnlocked = false;
		load(108);
		// the three items of 108 are the player's already, so its door lets him through
		GameData.statusFlags[1] = GameData.statusFlags[2] = GameData.statusFlags[6] = 0;
		GameData.item20Ready = true;
		fightAll();
		assertTrue(slot(8).flags[3]);
		// Cleared so that the request seen is the door's.
		unnamed.BillingService.lastProduct = null;
		walkIntoDoor(920);
		Host.frames(2);
		assertEquals("01", unnamed.BillingService.lastProduct);
		assertFalse(PurchaseManager.allLevelsUnlocked);
		assertEquals(6, GameState.gameMode);
		// 开始游戏, 新游戏: stage 101 from its opening, nothing carried over
		Host.tap(-5);
		Host.tap(-5);
		Host.frames(3);
		assertEquals(7, GameState.gameMode);
		assertEquals(101, GameState.stageId);
		// 101 is 60 tiles of 16 px, that is 960 px wide.
		assertEquals(60 * 16, unnamed.TileSize.columns * unnamed.TileSize.tileSize);
		assertEquals(3, unnamed.TileSize.getTile(10, 5));
		assertEquals(0, unnamed.TileSize.getTile(10, 20));
		assertEquals(0, GameState.lastStageId);
		assertEquals(0, GameState.levelIndex);
		assertEquals(0, GameScreen.lastActive);
		assertFalse(GameState.hasFixedTarget);
		assertTrue(GameState.scriptRunning);
		assertNotNull(GameScreen.scriptTable);
		assertEquals(100, hero().posX >> 8);
		assertEquals(368, hero().posY >> 8);
		assertTrue(hero().flags[3]);
		assertEquals(30, slot(0).type);
		assertTrue(slot(0).flags[3]);
		// All -1: a new game has none of 108's items.
		assertArrayEquals(new byte[] { -1, -1, -1, -1, -1, -1, -1 }, GameData.statusFlags);
		assertFalse(GameData.item20Ready);
	}
}
