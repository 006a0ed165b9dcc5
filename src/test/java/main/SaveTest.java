/*
 * The test saves at a memory point in stage 101 and checks that a new game starts from nothing. It
 * then checks that continuing brings back the saved gold, inventory and position.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

	@Test
	public void aMemoryPointSavesAndContinueRestoresIt() throws Exception {
		Host.newGame();
		Host.frames(3);
		// The opening script must end and the hero must be back under control before the memory
		// point, a type 19 creature, can be used.
		ScriptTest.answerPrompts();
		Creature point = null;
		for (int i = ScriptRunner.entryOffset; i < GameState.slotCount && point == null; i++) {
			if (GameState.enemies[i] != null && GameState.enemies[i].type == 19) {
				point = GameState.enemies[i];
			}
		}
		Creature hero = GameState.enemies[GameState.levelIndex];
		hero.posX = point.posX;
		// The gold, inventory and lowered HP set next are what the save must carry.
		hero.posY = point.posY + (10 << 8);
		GameData.gold = 321;
		GameData.updateInventory(1, 14, 1);
		GameData.damageHp(0, 40);
		Host.frames(2);
		Host.tap('5');
		// HP back at its maximum shows the point was used.
		assertEquals(GameData.calcMaxHp(0), GameData.currentHp[0]);
		int x = point.posX >> 8;
		// a new game carries nothing over
		Host.newGame();
		Host.frames(3);
		assertEquals(101, GameState.stageId);
		assertEquals(0, GameData.gold);
		// 开始游戏 offers to continue the saved game
		Host.toMainMenu();
		Host.tap(-5);
		assertEquals(18, GameState.gameMode);
		assertEquals(101, GameScreen.slotValues[0]);
		// Down to the second entry of the mode 18 list and fire loads the save instead of starting
		// again.
		Host.tap(-2);
		Host.tap(-5);
		Host.frames(3);
		// the opening of 101 does not run again
		assertEquals(101, GameState.stageId);
		assertFalse(GameState.scriptRunning);
		assertEquals(321, GameData.gold);
		assertEquals(14, GameData.inventory[1][1]);
		hero = GameState.enemies[GameState.levelIndex];
		// The hero comes back within 30 px of the point.
		assertTrue(Math.abs((hero.posX >> 8) - x) < 30);
	}
}
