/*
 * These tests cover the shop, the inventory and the paid products. Each one starts a new game in
 * stage 102 with Host.play. Pressing # in play opens the shop in mode 4, and taps of the arrows,
 * fire and the right soft key move through its lists. Row 1 of GameData.inventory holds item ids,
 * and a slot reads -1 once its item is sold. Paid products go through BillingService, and they
 * take effect only when its answer is set to paid. PurchaseManager's flags live in the record
 * store, so a new cMIDlet reads them back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BillingService;

public class ShopTest {

	/** # in play opens the shop; fire picks its first entry, 购买道具 or 卖出道具 after a down. */
	private static void openList(boolean sell) throws Exception {
		Host.tap('#');
		assertEquals(4, GameState.gameMode);
		if (sell) {
			Host.tap(-2);
		}
		Host.tap(-5);
	}

	@Test
	public void buyWithGoldSellBackAndNotWithout() throws Exception {
		Host.play(102);
		GameData.gold = 150;
		openList(false);
		// With 150 gold, the first entry costs 100, leaving 50, and item 3 enters slot 1.
		Host.tap(-5);
		Host.tap(-5);
		assertEquals(50, GameData.gold);
		assertEquals(3, GameData.inventory[1][1]);
		// A second buy with only 50 gold leaves the gold at 50.
		Host.tap(-5);
		Host.tap(-5);
		assertEquals(50, GameData.gold);
		assertEquals(1, GameData.inventory[1][2]);
		// 卖出道具: the potion, its second option
		Host.tap(-7);
		Host.tap(-2);
		Host.tap(-5);
		Host.tap(-5);
		Host.tap(-2);
		Host.tap(-5);
		// The potion bought for 100 sells back for 50.
		assertEquals(50 + 50, GameData.gold);
		assertEquals(-1, GameData.inventory[1][1]);
		// 购买道具's second tab: armour, each with its description in the panel
		GameData.gold = 400;
		Host.tap(-7);
		Host.tap(-1);
		Host.tap(-5);
		Host.tap(-4);
		// The info panel text is read after each move to check which description is showing.
		assertTrue(panelText().contains("\u7528\u8695\u4e1d\u7f16\u5236\u7684\u6218\u7532"));
		Host.tap(-2);
		Host.frames(1);
		assertTrue(panelText().contains("\u7384\u94c1\u6253\u9020\u7684\u6218\u6597\u94e0\u7532"));
		Host.tap(-1);
		Host.tap(-5);
		Host.tap(-5);
		// The armour costs 300 of the 400, and it takes slot 1 as item 6.
		assertEquals(400 - 300, GameData.gold);
		assertEquals(6, GameData.inventory[1][1]);
		// 卖出道具's second tab: 使用 wears it, and the defence rises; 卖出 sells it
		int defence = GameData.calcDefense(0);
		Host.tap(-7);
		Host.tap(-2);
		Host.tap(-5);
		Host.tap(-4);
		Host.tap(-5);
		Host.tap(-5);
		// Equip state 2 marks the worn item, and wearing it must raise calcDefense.
		assertEquals(2, GameData.getEquipState(1));
		assertTrue(GameData.calcDefense(0) > defence);
		Host.tap(-5);
		Host.tap(-2);
		Host.tap(-5);
		// Selling it adds 150 to the 100 left.
		assertEquals(100 + 150, GameData.gold);
		assertEquals(-1, GameData.inventory[1][1]);
		Host.tap(-7);
		Host.tap(-7);
		assertEquals(7, GameState.gameMode);
	}

	/** The text of the list's info panel. */
	private static String panelText() throws Exception {
		// The panel text is a private static field of unnamed.GameState, so it is read by
		// reflection.
		java.lang.reflect.Field f = unnamed.GameState.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	@Test
	public void inventoryUsesAPotionAndEquipsAWeapon() throws Exception {
		Host.play(102);
		// A potion and weapon 14 are seeded, and HP drops by 50 so the potion has room to heal.
		GameData.updateInventory(0, 3, 1);
		GameData.updateInventory(1, 14, 1);
		GameData.damageHp(0, 50);
		int hp = GameData.currentHp[0];
		openList(true);
		Host.tap(-5);
		Host.tap(-5);
		assertTrue(GameData.currentHp[0] > hp);
		// weapons are the third list
		Host.tap(-4);
		Host.tap(-4);
		Host.tap(-2);
		Host.tap(-5);
		Host.tap(-5);
		assertEquals(2, GameScreen.weaponIndex);
		assertEquals(2, GameData.getEquipState(1));
		// Equipping weapon 1 takes the equip mark off entry 0.
		assertEquals(0, GameData.getEquipState(0));
	}

	@Test
	public void paidProductsAreAskedForAndStayUnpaid() throws Exception {
		Host.play(102);
		GameData.gold = 0;
		openList(false);
		Host.tap(-7);
		Host.tap(-2);
		Host.tap(-2);
		Host.tap(-5);
		// Choosing a paid product leaves the shop for play at once. The request shows up in
		// BillingService.lastProduct a frame later.
		assertEquals(7, GameState.gameMode);
		Host.frames(1);
		assertEquals("03", BillingService.lastProduct);
		assertEquals(0, GameData.gold);
	}

	@Test
	public void aPaidAnswerGrantsEachProductAndTheRecordStoreKeepsIt() throws Exception {
		Host.play(102);
		// The finally block puts the answer back to unpaid even if a purchase throws, so later
		// tests are not billed as paid.
		BillingService.setAnswer(true);
		try {
			for (int product = 0; product < 7; product++) {
				PurchaseManager.requestPurchase(product);
				PurchaseManager.processPurchase();
			}
		} finally {
			BillingService.setAnswer(false);
		}
		// The seven products add 20000 + 7 × 6666 = 66662 gold.
		assertEquals(20000 + 7 * 6666, GameData.gold);
		assertTrue(PurchaseManager.allLevelsUnlocked && PurchaseManager.rageUnlimited);
		assertTrue(PurchaseManager.doubleAttack && PurchaseManager.doubleExp);
		// the record store keeps them in force when the MIDlet starts again
		PurchaseManager.allLevelsUnlocked = PurchaseManager.rageUnlimited = false;
		PurchaseManager.doubleAttack = PurchaseManager.doubleExp = false;
		// The flags were cleared only in memory, so they come back on only if the new cMIDlet
		// reads them from the record store.
		restart();
		assertTrue(PurchaseManager.allLevelsUnlocked && PurchaseManager.rageUnlimited);
		assertTrue(PurchaseManager.doubleAttack && PurchaseManager.doubleExp);
		PurchaseManager.allLevelsUnlocked = PurchaseManager.rageUnlimited = false;
		PurchaseManager.doubleAttack = PurchaseManager.doubleExp = false;
		// The cleared flags are written to the record store, so the next start finds them off.
		PurchaseManager.saveState();
		restart();
		assertFalse(PurchaseManager.allLevelsUnlocked || PurchaseManager.doubleExp);
	}

	/** A new main.cMIDlet, as the host makes when the MIDlet starts again. */
	private static void restart() {
		new cMIDlet();
		// The new cMIDlet makes a new canvas, and Host.screen must point to it because Host.frames
		// steps and paints through it.
		Host.screen = cMIDlet.gameCanvas;
	}
}
