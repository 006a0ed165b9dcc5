/*
 * Takes an in-game purchase chosen by index and sends it to the billing service. If payment
 * succeeds, it grants that product's reward plus a 6666 gold bonus. requestPurchase only stores
 * the index and raises a flag. The next processPurchase call does the billing work and clears the
 * flag, so it must be polled after a request. saveState and loadState share one record in a record
 * store: seven ints from productStates followed by five booleans, written and read in the same
 * fixed order.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.BillingService;

/**
 * 计费业务管理类
 * 管理游戏内的计费逻辑，包括购买请求、状态保存与加载
 */
public final class PurchaseManager {

    /**
     * Set true as soon as processPurchase begins a payment attempt.
     */
    static boolean purchasing = false;
    static boolean allLevelsUnlocked = false;
    private static  boolean spareFlag = false;
    static boolean rageUnlimited = false;
    static boolean doubleAttack = false;
    static boolean doubleExp = false;
    
    /**
     * Price per product index; the billing call receives ten times this, so index 0 passes 40.
     */
    private static int[] productPrices = new int[]{4, 2, 2, 2, 2, 2, 2};
    /**
     * Per-product state persisted by saveState. A -1 entry (indices 1 and 2 by default) makes a
     * successful payment also call BillingService.setPurchaseState for that product's button code.
     */
    private static int[] productStates = new int[]{1, -1, -1, 1, 1, 1, 1};
    private static int selectedIndex = 0;
    private static boolean purchaseRequested = false;

    private static String[] productDescriptions = new String[]{
    		"一股神秘的力量挡住了关羽的去路，关羽感到一股前所未有的恐惧。只需支付4元，即可开启所有关卡。",
    		"您的角色已经死亡。只需支付1元，即可原地复活,赠惊喜奖金6666金币，并获得10秒无敌时间。",
    		"只需支付2元，即可获得20000金币，赠惊喜奖金6666金币。",
    		"只需支付2元，即可开启3把不同属性神器,赠惊喜奖金6666金币。",
    		"只需支付2元，即可开启怒气无限,赠惊喜奖金6666金币。",
    		"只需支付2元，即可开启双倍攻击,赠惊喜奖金6666金币。",
    		"只需支付2元，即可开启双倍经验,赠惊喜奖金6666金币。",
            "一股神秘的力量挡住了关羽的去路，关羽感到一股前所未有的恐惧。只需支付4元，即可开启所有关卡。",
            "您的角色已经死亡。只需支付1元，即可原地复活,赠惊喜奖金6666金币，并获得10秒无敌时间。",
            "只需支付2元，即可获得20000金币，赠惊喜奖金6666金币。",
            "只需支付2元，即可开启3把不同属性神器，赠惊喜奖金6666金币。",
            "只需支付2元，即可开启怒气无限,赠惊喜奖金6666金币。",
            "只需支付2元，即可开启双倍攻击,赠惊喜奖金6666金币。",
            "只需支付2元，即可开启双倍经验,赠惊喜奖金6666金币。",
    };

    static void processPurchase() {
        if (purchaseRequested) {
            purchasing = true;
            int productCode = 13;
            String unlockCode = "105";
            // The button code is the one-based index zero-padded to two digits, so index 4 gives
            // "05".
            int buttonState = selectedIndex + 1;
            String btnCode = buttonState < 10 ? "0" + buttonState : "" + buttonState;
            String price = "01";
            boolean success = BillingService.pay(cMIDlet.instance,
                    cMIDlet.gameLoop,
                    productDescriptions[selectedIndex],
                    unlockCode, "" + productCode,
                    btnCode, price, productPrices[selectedIndex] * 10);

            boolean isTrigger = false;

            // Only -1 entries count as triggers, so products marked 1 skip setPurchaseState even
            // when payment succeeds.
            if (productStates[selectedIndex] == -1)
                isTrigger = true;

            if ((success) && isTrigger)
                BillingService.setPurchaseState("" + (selectedIndex + 1 < 10 ? "0" + (selectedIndex + 1) : "" + (selectedIndex + 1)), 0);

            if (success) {
                switch (selectedIndex) {
                    case 0:
                        allLevelsUnlocked = true;
                        break;
                    // Revival sets fury to 100 and heals character 0 to its maximum HP. It changes
                    // the type of the enemies entry for the current level and clears gameOver. It
                    // then flags a pending save with a timer of 200.
                    case 1: {
                        GameData.fury = 100;
                        GameData.healHp(0, GameData.calcMaxHp(0));

                        GameState.enemies[GameState.levelIndex].changeType(0, 0);

                        GameState.gameOver = false;
                        GameState.pendingSave = true;
                        GameState.pendingTimer = 200;
                        break;
                    }
                    case 2:
                        GameData.gainGold(20000);
                        break;
                    // Adds one each of inventory items 13, 15 and 16 under category 1.
                    case 3: {
                        GameData.updateInventory(1, 13, 1);
                        GameData.updateInventory(1, 15, 1);
                        GameData.updateInventory(1, 16, 1);
                        break;
                    }
                    case 4:
                        rageUnlimited = true;
                        GameData.fury = 100;
                        break;
                    case 5:
                        doubleAttack = true;
                        break;
                    case 6:
                        doubleExp = true;
                        break;
                }

                // Every successful purchase gets the bonus, then saveState persists the unlocked
                // flags so they survive a restart.
                GameData.gainGold(6666);
                saveState();
            } else {
                // On failure only the all-levels product reacts, by returning to the main menu;
                // other failures leave the game unchanged.
                switch (selectedIndex) {
                    case 0:
                        cMIDlet.gameCanvas.backToMainMenu();
                        break;
                }
            }
            // Cleared on both success and failure, so each request produces exactly one payment
            // attempt.
            purchaseRequested = false;
        }
    }

    public static void requestPurchase(int index) {
        selectedIndex = index;
        purchaseRequested = true;
    }

    /**
     * The write order here must match the read order in loadState, or the flags will load into the
     * wrong fields.
     */
    public static void saveState() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < productStates.length; i++) {
                dos.writeInt(productStates[i]);
            }
            dos.writeBoolean(allLevelsUnlocked);
            dos.writeBoolean(spareFlag);
            dos.writeBoolean(rageUnlimited);
            dos.writeBoolean(doubleAttack);
            dos.writeBoolean(doubleExp);
            bytes = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
        }
        // The store is created if absent. The first save adds a record, and later saves overwrite
        // record 1. Exceptions are ignored without any report.
        try {
            RecordStore rs = RecordStore.openRecordStore("buylikeGuan_Yu", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else {
                rs.addRecord(bytes, 0, bytes.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void loadState() {
        try {
            RecordStore rs = RecordStore.openRecordStore("buylikeGuan_Yu", true);
            // With no saved record, productStates and the flags keep their initial values.
            if (rs.getNumRecords() > 0) {
                byte[] bytes = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < productStates.length; i++) {
                    productStates[i] = dis.readInt();
                }
                allLevelsUnlocked = dis.readBoolean();
                spareFlag = dis.readBoolean();
                rageUnlimited = dis.readBoolean();
                doubleAttack = dis.readBoolean();
                doubleExp = dis.readBoolean();
                bais.close();
                dis.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());

        }
    }
}
