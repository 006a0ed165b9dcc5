/*
 * Holds the game's shared static state: label texts, screen layout tables, a fixed item table with
 * paired name and description texts, a 100-row inventory, gold, and one hero's level, HP, MP,
 * experience and fury. Item facts are looked up in itemTable by item id, while inventory rows
 * record which item sits in a slot, how many there are, whether it is equipped and its upgrade
 * level. Using or equipping an item rewrites those rows, and calcAttack and calcDefense read the
 * equipped rows back through findItemIndexByCategory. Maximum HP and MP, attack, defense and crit
 * chance are recomputed on every call from levels, bonusStats and equipment rather than stored.
 * gainExp, checkLevelUp, gainGold and useInventoryItem read and write GameScreen and its enemies
 * array, so GameScreen must be set up before they run.
 */
package main;

public final class GameData {
    /**
     * Used by gainGold as the first part of the floating text, followed by goldPrefix and the
     * amount.
     */
    public static String obtainedLabel = "\u83b7\u5f97\uff1a";
    public static String memoPointLabel = "\u8bb0\u5fc6\u70b9";

    public static String skipLabel = "\u8df3\u8fc7";
    public static String returnLabel = "\u8fd4\u56de";
    private static String obtainedPrefix = "\u83b7\u5f97\uff1a";
    private static String goldPrefix = "\u91d1\u5e01+";
    private static String expPrefix = "\u7ecf\u9a8c+";
    /**
     * Filled with three names in the static initializer below.
     */
    static String[] musicTracks = new String[3];

    static String[] developerInfo = {"\u5f00\u53d1\u5546(\u4ee3\u7406\u5546):", "\u793a\u4f8b\u8f6f\u4ef6",
            "\u5de5\u4f5c\u5ba4", "\uff08EXAMPLE\uff09", "\u5ba2\u670d\u7535\u8bdd\uff1a000-", "00000000",
            "\u5ba2\u670d\u90ae\u7bb1\uff1a", "service@studio.example"};

    static String[] gameIntroLines = {"\u6e38\u620f\u4ecb\u7ecd\uff1a", "\u4e1c\u6c49\u672b\u5efa\u5b89",
            "\u5341\u4e09\u5e74\uff0c\u5404", "\u65b9\u8c6a\u6770\u5f81\u6218", "\u56db\u8d77\u3002\u6218\u56fd",
            "\u4e71\u4e16\u4e4b\u4e2d\uff0c", "\u8c01\u80fd\u638c\u63e1\u4e00", "\u5207\uff0c\u6210\u4e3a\u7edf",
            "\u9886\u5343\u519b\u4e07\u5c06", "\u81e3\u670d\u7684\u771f\u6b63", " \u82f1 \u96c4\uff01", "",
            "\u64cd\u4f5c\u8bf4\u660e\uff1a", "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a",
            "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de", "\u65b9\u5411\u952e\u4e0a/2\uff1a\u5411", "\u4e0a\u79fb\u52a8",
            "\u65b9\u5411\u952e\u4e0b/8\uff1a\u5411", "\u4e0b\u79fb\u52a8", "\u65b9\u5411\u952e\u5de6/4\uff1a\u5411",
            "\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3/6\uff1a\u5411", "\u53f3\u79fb\u52a8",
            "5/\u4e2d\u952e\uff1a\u653b\u51fb", "", "\u6570\u5b57\u952e1\uff1a\u4f7f\u7528",
            "\u8840\u6ef4\u5b50\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e3\uff1a\u4f7f\u7528",
            "\u592a\u9634\u771f\u7ecf\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e7\uff1a\u4f7f\u7528",
            "\u9690\u8eab\u8863\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e9\uff1a\u4f7f\u7528",
            "\u5929\u9041\u672f\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e0\uff1a\u4f7f\u7528",
            "\u6012\u6c14\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e*\uff1a\u4f7f\u7528",
            "\u63f4\u52a9\u6280\u80fd\u3002", "", "\u6570\u5b57\u952e#\uff1a\u5feb\u901f",
            "\u8fdb\u5165\u5546\u5e97\u3002"};

    static String[] storyText = {"\u5415\u5e03\u88ab\u8463\u5353\u5e26\u5230\u7687\u5bab\u540e\uff0c\u4f9d\u7136\u6ca1\u6709\u6253\u542c\u5230\u8c82\u8749\u7684\u6d88\u606f\u3002\u4f46\u5415\u5e03\u88ab\u671d\u5ef7\u4efb\u547d\u4e3a\u5927\u5c06\u519b\u4e00\u4e8b\u8463\u5353\u5e76\u6ca1\u6709\u5931\u8a00\uff0c\u5728\u8463\u5353\u5e10\u4e0b\u4efb\u547d\u524d\u950b\u5c06\u519b\uff0c\u6253\u4ed7\u4ece\u6ca1\u6709\u8d25\u8fc7\uff0c\u88ab\u4eba\u79f0\u4e3a\u5e38\u80dc\u5c06\u519b\u3002\u8463\u5353\u5927\u559c\uff0c\u4fbf\u6536\u5415\u5e03\u4e3a\u4e49\u5b50\u3002\u5ba0\u7231\u6709\u52a0\u3002\u800c\u9ec4\u5dfe\u519b\u7684\u52bf\u529b\u65e5\u6e10\u8870\u9000\uff0c\u5f20\u89d2\u5c06\u9ec4\u5dfe\u519b\u7684\u5269\u4f59\u52bf\u529b\u96c6\u7ed3\u5230\u4e00\u8d77\uff0c\u51c6\u5907\u4f5c\u6700\u540e\u7684\u53cd\u6297\u3002\u8463\u5353\u518d\u6b21\u6d3e\u51fa\u5415\u5e03\u51fa\u6218\uff0c\u5e73\u626b\u9ec4\u5dfe\u519b\u3002",
            "\u5218\u5907\u5927\u519b\u62ff\u4e0b\u8bb8\u660c\u94f2\u9664\u66f9\u8d3c\uff0c\u5929\u4e0b\u5f52\u4e00\uff0c\u4ece\u6b64\u4e09\u56fd\u9f0e\u7acb\u4e0d\u590d\u5b58\u5728\u3002\u540d\u5c06\u5173\u7fbd\u9000\u9690\u5c71\u6797\uff0c\u6539\u884c\u505a\u6559\u4e66\u5148\u751f\u3002\u5929\u4e0b\u7965\u548c\uff0c\u767e\u59d3\u5b89\u5c45\u3002"};

    static String[] skillTips = {"\u4f7f\u7528\u6cd5\u5b9d\u53ef\u4ee5\u8f85\u52a9\u4e3b\u89d2\u589e\u52a0\u8fde\u51fb\u3002",
            "\u4f60\u77e5\u9053\u561b\uff1f\u5b58\u6863\u53ef\u4ee5\u6062\u590d\u4eba\u7269\u6240\u6709\u8840\u91cf\u3002",
            "\u628a\u77f3\u5934\u63a8\u5230\u77f3\u677f\u4e0a\u9762\uff0c\u80fd\u591f\u5f00\u542f\u9690\u85cf\u5173\u5361",
            "\u7a7f\u9ad8\u7ea7\u88c5\u5907\uff0c\u53ef\u63d0\u9ad8\u9632\u5fa1",
            "\u79d8\u7c4d\u4e2d\u53ef\u8fdb\u5165\u968f\u8eab\u5546\u5e97\u8d2d\u4e70\u6240\u9700\u7269\u54c1",
            "\u4f7f\u7528\u6012\u6c14\u6280\u80fd\uff0c\u80fd\u6fc0\u53d1\u5173\u7fbd\u6f5c\u80fd\uff0c\u6240\u5411\u62ab\u9761",
            "\u79d8\u7c4d\u4e2d\u53ef\u4ee5\u67e5\u770b\u5c0f\u5730\u56fe",
            "\u5347\u7ea7\u6b66\u5668\uff0c\u6240\u5411\u62ab\u9761",
            "\u53cc\u51fb\u540c\u4e00\u65b9\u5411\u952e\u53ef\u4ee5\u5954\u8dd1",
            "\u4e0d\u540c\u6b66\u5668\u79d2\u6740\u4e0d\u540c\u654c\u4eba\uff0c\u51b0\u9f99\u5927\u73af\u5200\u4e00\u51fb\u79d2\u6740\u77ee\u5200\u5175",
            "\u4e0d\u540c\u6b66\u5668\u79d2\u6740\u4e0d\u540c\u654c\u4eba\uff0c\u9633\u708e\u70c8\u65e5\u5203\u4e00\u51fb\u79d2\u6740\u77ee\u5f13\u5175",
            "\u4e0d\u540c\u6b66\u5668\u79d2\u6740\u4e0d\u540c\u654c\u4eba\uff0c\u66b4\u9f99\u6d41\u884c\u5203\u4e00\u51fb\u79d2\u6740\u80d6\u67aa\u5175",
            "\u4e0d\u540c\u6b66\u5668\u79d2\u6740\u4e0d\u540c\u654c\u4eba\uff0c\u9739\u96f3\u795e\u884c\u5203\u4e00\u51fb\u79d2\u6740\u94c1\u9a91\u5175",
            "\u7531\u4e8eBOSS\u7684\u5f3a\u5927\uff0c\u9690\u8eab\u8863\u548c\u592a\u9634\u771f\u7ecf\u5bf9BOSS\u6ca1\u6709\u4efb\u4f55\u6548\u679c\u3002"};

    /**
     * The static initializer sets entry 0 to 0 and entries 1 to 5 to -1.
     */
    public static int[] equipSlots;

    /**
     * Six x,y pairs. Each pair in iconPositions has the same y and an x that is 44 smaller, e.g.
     * {137, 187} here against {93, 187} there.
     */
    public static int[][] buttonPositions;

    public static int[][] iconPositions;

    /**
     * Six rows of four ints, set in the static initializer; column 1 is 0 and column 3 is 172 in
     * every row.
     */
    public static int[][] equipStats;

    public static int[] menuIds;
 
    public static int[] rewardIds;

    public static int[] groupIds;

    public static int[] sequenceIds;

    public static byte usedItemId = -1;

    /**
     * Seven entries, all -1 at start.
     */
    public static byte[] statusFlags;

    public static boolean item18Ready;

    public static boolean item19Ready;

    public static boolean item20Ready;

    public static boolean item21Ready;

    public static boolean assistReady;

    public static boolean furyReady;

    /**
     * Recomputed by updateInventory mode 0 as the total quantity of in-use category-1 entries;
     * mode 1, removeItemAmount, removeInventoryEntry and useInventoryItem leave it unchanged.
     */
    public static int itemCount;

    // Inventory rows: [0] in use (0) or empty (-1), [1] item id, [2] quantity, [3] equip state (2 = equipped), [4] upgrade level
    public static int[][] inventory;

    // Item rows: [0] id, [1] sell price, [2] buy price, [4] hp restore, [5] mp restore, [6] attack, [7] defense, [8] category, [9] trade flag
    private static int[][] itemTable;
    
    // Name and description of each item, two entries per item
    private static String[] itemTexts;
    
    /**
     * Scratch slot for updateInventory mode 0, put back to -1 after each use.
     */
    private static int freeSlot = -1;
    
    /**
     * Raised by gainGold, lowered by spendGold with no floor, and zeroed by resetBattleState.
     */
    static int gold;
    
    /**
     * One-element array; calcMaxHp and friends read index 0 as the hero. healHp and damageHp keep
     * it between 0 and calcMaxHp(0).
     */
    public static int[] currentHp;
    
    public static int[] currentMp;
    
    /**
     * Progress within the current level: checkLevelUp subtracts the threshold each time a level is
     * gained, so this resets toward 0 rather than growing without bound.
     */
    public static int[] exp;
    
    /**
     * Kept in 0..100 by addFury; item 26 sets it straight to 100.
     */
    public static int fury;
    
    /**
     * Zero from array default until resetBattleState sets it to 1; calcMaxHp at level 0 gives 50,
     * at level 1 gives 100.
     */
    public static int[] levels;
    
    /**
     * Three rows of six. Row 0 is read: column 0 adds to max HP, 1 to max MP, 2 to attack, 3 to
     * defense, 4 to crit chance.
     */
    public static int[][] bonusStats;
    
    public static int stage;
    
    /**
     * Grows by 10 per addEnergy call and is not capped here.
     */
    public static int energy;
    
    /**
     * Grows by 10 per addCharge call until resetCharge sets it back to 0.
     */
    private static int charge;

    static {
        int[] slotDefaults = new int[6];
        slotDefaults[1] = -1;
        slotDefaults[2] = -1;
        slotDefaults[3] = -1;
        slotDefaults[4] = -1;
        slotDefaults[5] = -1;
        equipSlots = slotDefaults;
        musicTracks[0] = "cg";
        musicTracks[1] = "gate";
        musicTracks[2] = "menu";
        // Six button positions, matching the six icon positions that follow.
        buttonPositions = new int[][]{{137, 187}, {226, 183}, {218, 64}, {111, 32}, {107, 112}, {233, 3}};
        iconPositions = new int[][]{{93, 187}, {182, 183}, {174, 64}, {67, 32}, {63, 112}, {189, 3}};
        int[] statsRow0 = new int[4];
        statsRow0[2] = 114;
        statsRow0[3] = 172;
        int[] statsRow1 = new int[4];
        statsRow1[0] = 114;
        statsRow1[2] = 66;
        statsRow1[3] = 172;
        int[] statsRow2 = new int[4];
        statsRow2[0] = 180;
        statsRow2[2] = 16;
        statsRow2[3] = 172;
        int[] statsRow3 = new int[4];
        statsRow3[0] = 198;
        statsRow3[2] = 16;
        statsRow3[3] = 172;
        int[] statsRow4 = new int[4];
        statsRow4[0] = 214;
        statsRow4[2] = 64;
        statsRow4[3] = 172;
        int[] statsRow5 = new int[4];
        statsRow5[0] = 278;
        statsRow5[2] = 114;
        statsRow5[3] = 172;
        equipStats = new int[][]{statsRow0, statsRow1, statsRow2, statsRow3, statsRow4, statsRow5};
        // Ten consecutive ids from 9 to 18.
        int[] menuIdValues = new int[10];
        menuIdValues[0] = 9;
        menuIdValues[1] = 10;
        menuIdValues[2] = 11;
        menuIdValues[3] = 12;
        menuIdValues[4] = 13;
        menuIdValues[5] = 14;
        menuIdValues[6] = 15;
        menuIdValues[7] = 16;
        menuIdValues[8] = 17;
        menuIdValues[9] = 18;
        menuIds = menuIdValues;
        int[] rewardIdValues = new int[3];
        rewardIdValues[0] = 41;
        rewardIdValues[1] = 42;
        rewardIdValues[2] = 43;
        rewardIds = rewardIdValues;
        int[] groupIdValues = new int[5];
        groupIdValues[0] = 36;
        groupIdValues[1] = 37;
        groupIdValues[2] = 38;
        groupIdValues[3] = 39;
        groupIdValues[4] = 40;
        groupIds = groupIdValues;
        int[] unusedIds = new int[3];
        unusedIds[0] = 22;
        unusedIds[1] = 23;
        unusedIds[2] = 24;
        // Nine entries where each value equals its index, 0 through 8.
        int[] sequenceIdValues = new int[9];
        sequenceIdValues[1] = 1;
        sequenceIdValues[2] = 2;
        sequenceIdValues[3] = 3;
        sequenceIdValues[4] = 4;
        sequenceIdValues[5] = 5;
        sequenceIdValues[6] = 6;
        sequenceIdValues[7] = 7;
        sequenceIdValues[8] = 8;
        sequenceIds = sequenceIdValues;
        // Seven flags, all starting at -1.
        statusFlags = new byte[]{-1, -1, -1, -1, -1, -1, -1};
        itemCount = 0;
        short[] unusedShorts = new short[]{-1, -1, -1, -1, -1, -1};
        // Rows start zero-filled, which reads as item 0 in use; updateInventory only finds empty
        // rows after clearInventory has set column 1 to -1.
        inventory = new int[100][5];
        // Built field by field; equals {0, 30, 60, -1, -1, 20, -1, -1, -1, -1}.
        int[] itemRow0 = new int[10];
        itemRow0[1] = 30;
        itemRow0[2] = 60;
        itemRow0[3] = -1;
        itemRow0[4] = -1;
        itemRow0[5] = 20;
        itemRow0[6] = -1;
        itemRow0[7] = -1;
        itemRow0[8] = -1;
        itemRow0[9] = -1;
        // Where both prices are set, column 1 is column 2 halved and rounded down, e.g. row 9 has
        // 225 and 112.
        int[] itemRow1 = new int[]{1, 150, 300, -1, -1, 110, -1, -1, -1, -1};
        int[] itemRow2 = new int[]{2, 250, 500, -1, -1, 220, -1, -1, -1, -1};
        // For items 3, 4 and 5, column 4 (50, 200, 500) is the HP that useInventoryItem adds when
        // the item is used.
        int[] itemRow3 = new int[]{3, 50, 100, -1, 50, -1, -1, -1, 1, -1};
        int[] itemRow4 = new int[]{4, 175, 350, -1, 200, -1, -1, -1, 1, -1};
        int[] itemRow5 = new int[]{5, 350, 700, -1, 500, -1, -1, -1, 1, -1};
        // Rows 6 to 11 hold defense in column 7 under categories 2 and 4, which calcDefense sums
        // from the equipped entries.
        int[] itemRow6 = new int[]{6, 150, 300, -1, -1, -1, -1, 15, 2, -1};
        int[] itemRow7 = new int[]{7, 305, 610, -1, -1, -1, -1, 25, 2, -1};
        int[] itemRow8 = new int[]{8, 600, 1200, -1, -1, -1, -1, 70, 2, -1};
        int[] itemRow9 = new int[]{9, 112, 225, -1, -1, -1, -1, 10, 4, -1};
        int[] itemRow10 = new int[]{10, 305, 610, -1, -1, -1, -1, 25, 4, -1};
        int[] itemRow11 = new int[]{11, 550, 1100, -1, -1, -1, -1, 30, 4, -1};
        // Rows 12 to 16 are category 3 with attack 100 and no prices, so describeItem prints no
        // price for them; equipping one sets GameScreen.weaponIndex to id minus 12.
        int[] itemRow12 = new int[]{12, -1, -1, -1, -1, -1, 100, -1, 3, -1};
        int[] itemRow13 = new int[]{13, -1, -1, -1, -1, -1, 100, -1, 3, -1};
        int[] itemRow14 = new int[]{14, -1, -1, -1, -1, -1, 100, -1, 3, -1};
        int[] itemRow15 = new int[]{15, -1, -1, -1, -1, -1, 100, -1, 3, -1};
        int[] itemRow16 = new int[]{16, -1, -1, -1, -1, -1, 100, -1, 3, -1};
        int[] itemRow17 = new int[]{17, 10000, 20000, -1, -1, -1, -1, -1, 1, -1};
        // Categories 6 and 8 are stacked by quantity in removeItemAmount; useInventoryItem only
        // decrements them.
        int[] itemRow18 = new int[]{18, -1, -1, -1, -1, -1, -1, -1, 6, -1};
        int[] itemRow19 = new int[]{19, -1, -1, -1, -1, -1, -1, -1, 6, -1};
        int[] itemRow20 = new int[]{20, -1, -1, -1, -1, -1, -1, -1, 6, -1};
        int[] itemRow21 = new int[]{21, -1, -1, -1, -1, -1, -1, -1, 6, -1};
        int[] itemRow22 = new int[]{22, -1, -1, -1, -1, -1, -1, -1, 8, -1};
        int[] itemRow23 = new int[]{23, -1, -1, -1, -1, -1, -1, -1, 8, -1};
        int[] itemRow24 = new int[]{24, -1, -1, -1, -1, -1, -1, -1, 8, -1};
        int[] itemRow25 = new int[]{25, -1, -1, -1, -1, -1, -1, -1, 8, -1};
        // Items 26 and 27 have hard-coded effects in useInventoryItem; for item 27 the 50 in
        // column 4 appears in describeItem text, while the heal is half of max HP.
        int[] itemRow26 = new int[]{26, -1, -1, -1, -1, -1, -1, -1, 1, -1};
        int[] itemRow27 = new int[]{27, -1, -1, -1, 50, -1, -1, -1, 1, -1};
        // Indexed by item id, and each row's column 0 equals its index, so itemTable[id] is the
        // row for id.
        itemTable = new int[28][];
        itemTable[0] = itemRow0;
        itemTable[1] = itemRow1;
        itemTable[2] = itemRow2;
        itemTable[3] = itemRow3;
        itemTable[4] = itemRow4;
        itemTable[5] = itemRow5;
        itemTable[6] = itemRow6;
        itemTable[7] = itemRow7;
        itemTable[8] = itemRow8;
        itemTable[9] = itemRow9;
        itemTable[10] = itemRow10;
        itemTable[11] = itemRow11;
        itemTable[12] = itemRow12;
        itemTable[13] = itemRow13;
        itemTable[14] = itemRow14;
        itemTable[15] = itemRow15;
        itemTable[16] = itemRow16;
        itemTable[17] = itemRow17;
        itemTable[18] = itemRow18;
        itemTable[19] = itemRow19;
        itemTable[20] = itemRow20;
        itemTable[21] = itemRow21;
        itemTable[22] = itemRow22;
        itemTable[23] = itemRow23;
        itemTable[24] = itemRow24;
        itemTable[25] = itemRow25;
        itemTable[26] = itemRow26;
        itemTable[27] = itemRow27;
        itemTexts 
            = new String[]{"\u5c0f\u7b3c\u5305", "\u676d\u5dde\u7279\u4ea7\uff0c\u7ecf\u6d4e\u5b9e\u60e0\uff0c\u6062\u590d\u4eba\u7269\u5c11\u91cf\u4f53\u529b\u3002", 
            "\u72d7\u4e0d\u7406", "\u4e2d\u56fd\u9a70\u540d\u54c1\u724c\uff0c\u6062\u590d\u4eba\u7269\u8f83\u591a\u4f53\u529b\u3002", "\u70e4\u7f8a\u817f", "\u8499\u53e4\u7279\u4ea7\uff0c\u5473\u9053\u9c9c\u7f8e\uff0c\u6062\u590d\u4eba\u7269\u5927\u91cf\u4f53\u529b\u3002", 
            "\u521d\u7ea7\u8840\u836f", "\u8dcc\u6253\u836f\u6c34\uff0c\u6062\u590d\u4eba\u7269\u5c11\u91cfHP\u3002", "\u4e2d\u7ea7\u8840\u836f", "\u795e\u5947\u836f\u6c34\uff0c\u6062\u590d\u4eba\u7269\u8f83\u591aHP\u3002", 
            "\u9ad8\u7ea7\u8840\u836f", "\u4e07\u80fd\u836f\u6c34\uff0c\u6062\u590d\u4eba\u7269\u5927\u91cfHP\u3002", "\u91d1\u8695\u4e1d\u7532", "\u7528\u8695\u4e1d\u7f16\u5236\u7684\u6218\u7532\uff0c\u80fd\u6709\u6548\u7684\u9632\u6b62\u5175\u5668\u523a\u5165\uff0c\u4f46\u5f88\u6015\u706b\u3002", 
            "\u5947\u95e8\u9041\u7532", "\u7384\u94c1\u6253\u9020\u7684\u6218\u6597\u94e0\u7532\uff0c\u80fd\u591f\u51cf\u5c11\u4efb\u4f55\u653b\u51fb\u53d7\u5230\u7684\u4f24\u5bb3\uff0c\u4f46\u94e0\u7532\u672c\u8eab\u5f88\u91cd\u3002", "\u8d34\u8eab\u80cc\u5fc3", 
            "\u7a7f\u4e0a\u8fd9\u6837\u7684\u5916\u5957\uff0c\u5f80\u524d\u51b2\u5c31\u53ef\u4ee5\u4e86", "\u91d1\u8695\u6218\u9774", "\u5e03\u5236\u957f\u9774\uff0c\u7a7f\u4e0a\u611f\u89c9\u5f88\u8212\u670d\u3002", 
            "\u5947\u95e8\u6218\u9774", "\u7384\u94c1\u6253\u9020\u7684\u6218\u6597\u957f\u9774\uff0c\u867d\u7136\u5f88\u91cd\uff0c\u4f46\u53ef\u4ee5\u62b5\u6321\u654c\u4eba\u5077\u88ad\u3002", "\u62d6\u62c9\u677f\u513f", 
            "\u8fd9\u79cd\u978b\u914d\u4e0a\u8d34\u8eab\u80cc\u5fc3\uff0c\u4e0d\u591a\u8bf4\uff0c\u524d\u8fdb\u5373\u53ef\u3002", "\u9752\u9f99\u5043\u6708\u5200", "\u4e09\u56fd\u65f6\u671f\uff0c\u5173\u7fbd\u7684\u4e13\u7528\u6b66\u5668\uff0c\u5468\u8eab\u6563\u51fa\u94f6\u5149\uff0c\u5149\u8292\u8000\u773c\u3002", 
            "\u9633\u708e\u70c8\u65e5\u5203", "\u706b\u795e\u6536\u85cf\u7684\u6b66\u5668\uff0c\u5200\u5934\u6709\u5927\u91cf\u706b\u7130\uff0c\u653b\u51fb\u654c\u4eba\u65f6\u53ef\u4ea7\u751f\u70e7\u4f24\u6548\u679c\u3002", 
            "\u51b0\u9f99\u5927\u73af\u5200", "\u51b0\u795e\u6536\u85cf\u7684\u6b66\u5668\uff0c\u5200\u5934\u6709\u5927\u91cf\u51b7\u6c14\uff0c\u653b\u51fb\u654c\u4eba\u65f6\u53ef\u4ea7\u751f\u51b0\u51bb\u6548\u679c\u3002", 
            "\u66b4\u9f99\u6d41\u884c\u5203", "\u7206\u795e\u6536\u85cf\u7684\u6b66\u5668\uff0c\u5200\u5934\u6709\u5927\u91cf\u706b\u836f\uff0c\u653b\u51fb\u654c\u4eba\u65f6\u53ef\u4ea7\u751f\u7206\u70b8\u6548\u679c\u3002", 
            "\u9739\u96f3\u795e\u884c\u5200", "\u96f7\u795e\u6536\u85cf\u7684\u6b66\u5668\uff0c\u5200\u5934\u6709\u5927\u91cf\u7535\u6d41\uff0c\u653b\u51fb\u654c\u4eba\u65f6\u53ef\u4ea7\u751f\u7535\u51fb\u6548\u679c\u3002", 
            "\u805a\u7075\u77f3", "\u80fd\u591f\u5438\u6536\u7075\u6c14\u7684\u8fdc\u53e4\u795e\u77f3\u3002", "\u8840\u6ef4\u5b50", "\u4f7f\u7528\u540e\uff0c\u4f1a\u6709\u56fa\u5b9a\u8f68\u8ff9\u98de\u884c\uff0c\u653b\u51fb\u654c\u4eba\u3002", 
            "\u592a\u9634\u771f\u7ecf", "\u4f7f\u7528\u540e\uff0c\u80fd\u5c06\u5f53\u524d\u5c4f\u5e55\u5185\u7684\u6240\u6709\u654c\u4eba\u53d8\u6210\u5c0f\u52a8\u7269\uff0cBOSS\u6218\u4f7f\u7528\u65e0\u6548\u679c\u3002", 
            "\u9690\u5f62\u8863", "\u4f7f\u7528\u540e\uff0c\u80fd\u591f\u4f7f\u4e3b\u89d2\u65e0\u654c\uff0cBOSS\u6218\u4f7f\u7528\u65e0\u6548\u679c\u3002", 
            "\u5929\u9041\u672f", "\u9ad8\u7ea7\u6cd5\u5b9d\uff0c\u4f7f\u7528\u540e\uff0c\u6709\u95ea\u7535\u5149\u6548\u4ece\u5929\u800c\u964d\uff0c\u73a9\u5bb6\u53ef\u4ee5\u6309\u65b9\u5411\u952e\uff0c\u63a7\u5236\u95ea\u7535\u79fb\u52a8\u3002", 
            "\u907f\u96f7\u9524", "\u62fe\u53d6\u540e\uff0c\u653e\u5728\u8eab\u4e0a\uff0c\u80fd\u7a7f\u8d8a\u5e26\u96f7\u5c5e\u6027\u7684\u963b\u6321\u7269\u3002", 
            "\u5173\u7fbd\u4ee4", "\u62fe\u53d6\u540e\uff0c\u653e\u5728\u8eab\u4e0a\uff0c\u80fd\u591f\u6536\u670d\u5f20\u8fbd\u3002", "\u65e0\u540d\u706b", 
            "\u62fe\u53d6\u540e\uff0c\u653e\u5728\u8eab\u4e0a\uff0c\u80fd\u591f\u6253\u5f00\u88ab\u51b0\u5c01\u5370\u7684\u5927\u95e8\u3002", 
            "\u8d66\u514d\u4ee4", "\u62fe\u53d6\u540e\uff0c\u653e\u5728\u8eab\u4e0a\uff0c\u80fd\u591f\u6536\u670d\u9b4f\u5ef6\u3002", 
            "\u675c\u5eb7\u9152", "\u4f7f\u7528\u540e\uff0c\u4e3b\u89d2\u5168\u90e8\u6012\u6c14\u6280\u80fd\u503c\u3002", 
            "\u672c\u8349\u7eb2\u76ee", "\u4f7f\u7528\u540e\uff0c\u6062\u590d\u89d2\u827250%\u7684\u8840\u91cf\u3002"};
        freeSlot = -1;
        gold = 0;
        // One-element arrays for the single hero at index 0.
        currentHp = new int[1];
        currentMp = new int[1];
        exp = new int[1];
        fury = 0;
        levels = new int[1];
        // Three rows of six bonus values, all 0 until resetBattleState rewrites row 0 to 1 and 2
        // with zeros too.
        bonusStats = new int[3][6];
        stage = 1;
        energy = 0;
        charge = 0;
        String[] unusedLabels = {"", "", "", "", "", ""};
    }

    /**
     * Adds one copy of item 12 to the first row whose id is -1 and equips slot 0, so it relies on
     * the inventory being cleared first, putting the new copy in slot 0; equipping item 12 sets
     * weaponIndex to 0.
     */
    public static void initStartingState() {
        GameData.updateInventory(1, 12, 1);
        GameData.useInventoryItem(0, 1);
    }

    /**
     * The flag is sticky. Once any listed level sets it, this returns true until the next stage
     * loads, which clears eventTriggered.
     */
    public static boolean isEventTriggered() {
        // Any of these five stage ids sets the flag before it is read, so entering such a stage
        // makes this return true on the first call.
        switch (GameScreen.stageId) {
            case 107: 
            case 208: 
            case 310: 
            case 414: 
            case 712: {
                GameScreen.eventTriggered = true;
            }
        }
        if (GameScreen.eventTriggered) {
            return true;
        }
        return false;
    }

    public static boolean isBossStage() {
        // True for exactly four stage ids; every other id, including unknown ones, gives false.
        switch (GameScreen.stageId) {
            case 105: 
            case 303: 
            case 408: 
            case 503: {
                return true;
            }
        }
        return false;
    }

    /**
     * Levels must be reset to 1 and the bonuses cleared before the HP and MP maxima are read,
     * because both are derived from them.
     */
    static void resetBattleState() {
        // With levels at 1 and bonuses at 0, max HP is (1 + 1) * 50 = 100 and max MP is 1 * 10 +
        // 20 = 30, so the hero ends at 100 HP and 30 MP.
        GameData.gold = 0;
        GameData.fillArray(GameData.levels, 1);
        GameData.fillArray(GameData.bonusStats[0], 0);
        GameData.fillArray(GameData.bonusStats[1], 0);
        GameData.fillArray(GameData.bonusStats[2], 0);
        GameData.fillArray(GameData.currentHp, GameData.calcMaxHp(0));
        // HP is already at the maximum, so this heal is clamped back to the same value by healHp.
        GameData.healHp(0, GameData.calcMaxHp(0));
        GameData.fillArray(GameData.currentMp, 0);
        int maxMp = GameData.calcMaxMp(0);
        // MP was zeroed just above, so adding the maximum leaves it at 30 in the example and the
        // clamp does not trigger.
        GameData.currentMp[0] = GameData.currentMp[0] + maxMp;
        if (GameData.currentMp[0] > GameData.calcMaxMp(0)) {
            GameData.currentMp[0] = GameData.calcMaxMp(0);
        }
        GameData.fillArray(GameData.exp, 0);
    }

    private static void fillArray(int[] values, int value) {
        int index = 0;
        while (index < values.length) {
            values[index] = value;
            ++index;
        }
    }

    /**
     * Names sit at even indexes and descriptions at the following odd index, so item 3 reads index
     * 6 and its description index 7.
     */
    public static String getItemName(int itemId) {
        return itemTexts[itemId << 1];
    }

    /**
     * Negative ids, such as the -1 of an empty inventory row, return -1, which matches no category
     * tested elsewhere.
     */
    static int getItemCategory(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][8];
    }

    /**
     * Reads column 9; every row of the table holds -1 there.
     */
    static int getItemSubtype(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][9];
    }

    /**
     * The -1 returned for a negative id, or stored in the table, fails the > 0 checks in
     * describeItem, so that line is left out.
     */
    private static int getItemHpRestore(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][4];
    }

    private static int getItemMpRestore(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][5];
    }

    private static int getItemAttack(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][6];
    }

    private static int getItemDefense(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][7];
    }

    /**
     * Like the other getters, returns -1 for negative ids so describeItem skips the price.
     */
    static int getItemBuyPrice(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][2];
    }

    static int getItemSellPrice(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        return itemTable[itemId][1];
    }

    /**
     * A negative base, which is how the table marks no defense, contributes 0. Each level above 1
     * adds 5% of the previous value rounded down plus 5: base 15 at level 3 gives 15, then 15 + 0
     * + 5 = 20, then 20 + 1 + 5 = 26. Level 0 or 1 returns the base.
     */
    private static int calcDefenseBonus(int base, int level) {
        if (base < 0) {
            return 0;
        }
        base = Math.abs(base);
        if (level > 1) {
            int previous;
            return (previous = GameData.calcDefenseBonus(base, level - 1)) + previous * 5 / 100 + 5;
        }
        return base;
    }

    /**
     * Linear growth of 30 per level above 1: base 100 at level 3 gives 160; levels 0 and 1 return
     * the base unchanged.
     */
    private static int calcAttackBonus(int base, int level) {
        if (level <= 1) {
        	return base;
        }
        return base + (level - 1) * 30;
    }

    /**
     * Concatenates the name, an optional level, each positive stat, the prices and then the
     * description. Attack and defense are shown after the level bonus, so item 12 at level 2 reads
     * 130 rather than 100. A level of 0 or less omits the level part and applies no bonus.
     */
    static String describeItem(int itemId, int level) {
        if (itemId < 0) {
            return "\u65e0\u53ef\u7528\u7269\u54c1\u3002";
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer(String.valueOf(itemTexts[itemId << 1])).append("\uff1a").toString());
        if (level > 0) {
            stringBuffer.append(new StringBuffer("\u7b49\u7ea7").append(level).append(" \uff0c").toString());
        }
        if (GameData.getItemHpRestore(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u4f53\u529b\u6062\u590d").append(GameData.getItemHpRestore(itemId)).append("\u3002").toString());
        }
        if (GameData.getItemMpRestore(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u6cd5\u529b\u6062\u590d").append(GameData.getItemMpRestore(itemId)).append("\u3002").toString());
        }
        if (GameData.getItemAttack(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u653b\u51fb+").append(GameData.calcAttackBonus(GameData.getItemAttack(itemId), level)).append("\u3002").toString());
        }
        if (GameData.getItemDefense(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u9632\u5fa1+").append(GameData.calcDefenseBonus(GameData.getItemDefense(itemId), level)).append("\u3002").toString());
        }
        if (GameData.getItemBuyPrice(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u8d2d\u4e70\u4ef7\u683c\uff1a").append(GameData.getItemBuyPrice(itemId)).append("\uff0c").toString());
        }
        if (GameData.getItemSellPrice(itemId) > 0) {
            stringBuffer.append(new StringBuffer("\u51fa\u552e\u4ef7\u683c\uff1a").append(GameData.getItemSellPrice(itemId)).append("\u3002").toString());
        }
        // Appended only when column 9 is 0.
        if (GameData.getItemSubtype(itemId) == 0) {
            stringBuffer.append("\u4e0d\u53ef\u51fa\u552e\u548c\u8d2d\u4e70\u3002");
        }
        stringBuffer.append(itemTexts[(itemId << 1) + 1]);
        return stringBuffer.toString();
    }

    /**
     * Returns the live array, so callers that write to it change the inventory directly.
     */
    public static int[][] getInventory() {
        return inventory;
    }

    /**
     * Marks every row empty: column 0 as not in use for the category scans and column 1 as -1 so
     * updateInventory can reuse the row.
     */
    public static void clearInventory() {
        int slot = 0;
        while (slot < GameData.inventory.length) {
            GameData.inventory[slot][0] = -1;
            GameData.inventory[slot][1] = -1;
            GameData.inventory[slot][2] = 0;
            GameData.inventory[slot][3] = 0;
            GameData.inventory[slot][4] = 0;
            ++slot;
        }
    }

    /**
     * Builds nine fresh rows for items 3 to 11, each in use with quantity 1, column 3 at 1 and
     * column 4 at 1; they are returned, not placed in inventory. Column 3 is 1, not 2, so
     * findItemIndexByCategory would not see them as equipped.
     */
    public static int[][] createStartingItems() {
        int[] entry0 = new int[5];
        entry0[1] = 3;
        entry0[2] = 1;
        entry0[3] = 1;
        entry0[4] = 1;
        int[] entry1 = new int[5];
        entry1[1] = 4;
        entry1[2] = 1;
        entry1[3] = 1;
        entry1[4] = 1;
        int[] entry2 = new int[5];
        entry2[1] = 5;
        entry2[2] = 1;
        entry2[3] = 1;
        entry2[4] = 1;
        int[] entry3 = new int[5];
        entry3[1] = 6;
        entry3[2] = 1;
        entry3[3] = 1;
        entry3[4] = 1;
        int[] entry4 = new int[5];
        entry4[1] = 7;
        entry4[2] = 1;
        entry4[3] = 1;
        entry4[4] = 1;
        int[] entry5 = new int[5];
        entry5[1] = 8;
        entry5[2] = 1;
        entry5[3] = 1;
        entry5[4] = 1;
        int[] entry6 = new int[5];
        entry6[1] = 9;
        entry6[2] = 1;
        entry6[3] = 1;
        entry6[4] = 1;
        int[] entry7 = new int[5];
        entry7[1] = 10;
        entry7[2] = 1;
        entry7[3] = 1;
        entry7[4] = 1;
        int[] entry8 = new int[5];
        entry8[1] = 11;
        entry8[2] = 1;
        entry8[3] = 1;
        entry8[4] = 1;
        return new int[][]{entry0, entry1, entry2, entry3, entry4, entry5, entry6, entry7, entry8};
    }

    /**
     * Stored values are offset by one for display: new entries store 0 and report level 1, and one
     * incrementUpgradeLevel call makes it 2. A stored -1 reports 0.
     */
    public static int getUpgradeLevel(int slot) {
        if (GameData.inventory[slot][4] == -1) {
            return 0;
        }
        return GameData.inventory[slot][4] + 1;
    }

    /**
     * No upper bound is applied; each call raises the reported level by one.
     */
    public static void incrementUpgradeLevel(int slot) {
        ++GameData.inventory[slot][4];
    }

    public static int getInventoryItem(int slot) {
        return GameData.inventory[slot][1];
    }

    public static int getEquipState(int slot) {
        return GameData.inventory[slot][3];
    }

    public static int getInventoryQuantity(int slot) {
        return GameData.inventory[slot][2];
    }

    /**
     * Scans for the first slot holding item 25; the parameter is ignored. Slot numbers 0 to 99 fit
     * in a byte.
     */
    public static byte findSpecialItem(int unused) {
        int slot = 0;
        while (slot < GameData.inventory.length) {
            if (GameData.inventory[slot][1] == 25) {
                return (byte)slot;
            }
            ++slot;
        }
        return -1;
    }

    public static void updateInventory(int mode, int itemId, int amount) {
        switch (mode) 
        {
            case 0: 
            {
                // Stack onto an existing entry of the same item, else take the first empty slot
                int found = 0;
                int slot = 0;
                // The scan stops at whichever comes first, a matching row or an empty one. Because
                // removeInventoryEntry packs rows to the front, an existing stack normally lies
                // before the first empty row.
                while (slot < GameData.inventory.length) {
                    if (GameData.inventory[slot][1] == itemId) {
                        freeSlot = slot;
                        found = 1;
                        break;
                    }
                    if (GameData.inventory[slot][1] == -1) {
                        freeSlot = slot;
                        found = 0;
                        break;
                    }
                    ++slot;
                }
                if (found != 0) {
                    // Adding 2 to an existing stack of 3 leaves 5. For a new row, column 2 was
                    // zeroed by clearInventory, so the sum is just the amount.
                    GameData.inventory[freeSlot][2] = GameData.inventory[freeSlot][2] + amount;
                    freeSlot = -1;
                } else {
                    GameData.inventory[freeSlot][0] = 0;
                    GameData.inventory[freeSlot][1] = itemId;
                    GameData.inventory[freeSlot][2] = GameData.inventory[freeSlot][2] + amount;
                    GameData.inventory[freeSlot][3] = 0;
                    GameData.inventory[freeSlot][4] = 0;
                    freeSlot = -1;
                }
                // Refreshes itemCount only in this mode.
                itemCount = GameData.countInventoryItems(0);
                break;
            }
            case 1: {
                // Each copy gets its own slot
                int copy = 0;
                // An amount of 0 or less adds nothing. A copy that finds no empty row is not
                // stored, and the remaining copies are still tried.
                while (copy < amount) {
                    int slot = 0;
                    while (slot < GameData.inventory.length) {
                        if (GameData.inventory[slot][1] == -1) {
                            GameData.inventory[slot][0] = 0;
                            GameData.inventory[slot][1] = itemId;
                            // Quantity -1 marks a one-per-slot entry; useInventoryItem removes
                            // such a row on its first use because -1 - 1 is not above 0.
                            GameData.inventory[slot][2] = -1;
                            GameData.inventory[slot][3] = 0;
                            GameData.inventory[slot][4] = 0;
                            break;
                        }
                        ++slot;
                    }
                    ++copy;
                }
            }
        }
    }

    /**
     * Categories 1, 6 and 8 lose only the amount: a stack of 3 minus 2 keeps 1, while minus 3
     * removes the row. Any other category loses the whole row regardless of amount.
     */
    static void removeItemAmount(int slot, int amount) {
        if (GameData.getItemCategory(GameData.inventory[slot][1]) == 1 || GameData.getItemCategory(GameData.inventory[slot][1]) == 6 || GameData.getItemCategory(GameData.inventory[slot][1]) == 8) {
            if (GameData.inventory[slot][2] - amount > 0) {
                GameData.inventory[slot][2] = GameData.inventory[slot][2] - amount;
            } else {
                GameData.removeInventoryEntry(slot);
            }
        } else {
            GameData.removeInventoryEntry(slot);
        }
    }

    /**
     * Every row after the removed slot moves down by one, so slot numbers obtained earlier, such
     * as those from listItemsByCategory, must be fetched again after this call.
     */
    static void removeInventoryEntry(int slot) {
        GameData.inventory[slot][0] = -1;
        GameData.inventory[slot][1] = -1;
        GameData.inventory[slot][2] = 0;
        GameData.inventory[slot][3] = 0;
        GameData.inventory[slot][4] = 0;
        // Compact the remaining entries to the front
        int[][] remaining = new int[100][5];
        int remainingCount = 0;
        int index = 0;
        while (index < GameData.inventory.length) {
            if (GameData.inventory[index][0] != -1) {
                remaining[remainingCount][0] = GameData.inventory[index][0];
                remaining[remainingCount][1] = GameData.inventory[index][1];
                remaining[remainingCount][2] = GameData.inventory[index][2];
                remaining[remainingCount][3] = GameData.inventory[index][3];
                remaining[remainingCount][4] = GameData.inventory[index][4];
                ++remainingCount;
            }
            ++index;
        }
        // The compacted rows are copied back over a fully cleared table, leaving rows past
        // remainingCount empty.
        GameData.clearInventory();
        index = 0;
        while (index < remainingCount) {
            int column = 0;
            while (column < GameData.inventory[0].length) {
                if (remaining[index][0] != -1) {
                    GameData.inventory[index][column] = remaining[index][column];
                }
                ++column;
            }
            ++index;
        }
    }

    /**
     * Returns false when the slot is equipped and true when it is consumed. Categories 1, 6, 7 and
     * 8 are consumed; anything else is treated as equipment. The second parameter is ignored.
     */
    static boolean useInventoryItem(int slot, int unused) {
        int index;
        if (GameData.getItemCategory(GameData.inventory[slot][1]) != 1 && GameData.getItemCategory(GameData.inventory[slot][1]) != 6 && GameData.getItemCategory(GameData.inventory[slot][1]) != 7 && GameData.getItemCategory(GameData.inventory[slot][1]) != 8) {
            // Equipment: unequip everything of the same category, then equip this one
            index = 0;
            while (index < GameData.inventory.length) {
                // Compares against this slot's category, so every row of that category, including
                // this one, gets quantity 0 and equip state 0 before this slot is marked.
                if (GameData.getItemCategory(GameData.inventory[slot][1]) == GameData.getItemCategory(GameData.inventory[index][1])) {
                    GameData.inventory[index][2] = 0;
                    GameData.inventory[index][3] = 0;
                }
                ++index;
            }
            GameData.inventory[slot][2] = 0;
            // Equip state 2 is what findItemIndexByCategory looks for, making this the item that
            // calcAttack or calcDefense counts.
            GameData.inventory[slot][3] = 2;
            if (GameData.getItemCategory(GameData.inventory[slot][1]) == 3) {
                // Items 12 to 16 map to weapon indexes 0 to 4.
                GameScreen.weaponIndex = GameData.inventory[slot][1] - 12;
                if (GameScreen.enemies != null) {
                    // The current creature is changed only if the enemies array already exists.
                    Creature creature = GameScreen.enemies[GameScreen.levelIndex];
                    index = 0;
                    creature.changeType(0, index);
                }
            }
            return false;
        }
        index = slot;
        // Items 3, 4 and 5 heal by column 4 of their row, 26 fills fury and 27 heals half of max
        // HP; other consumables have no effect here beyond being used up.
        switch (GameData.inventory[slot][1]) {
            case 3: 
            case 4: 
            case 5: {
                // Reads the table row through index, which equals slot at this point.
                GameData.healHp(0, itemTable[GameData.inventory[index][1]][4]);
                break;
            }
            case 26: {
                fury = 100;
                break;
            }
            case 27: {
                GameData.healHp(0, GameData.calcMaxHp(0) / 2);
                break;
            }
        }
        // A stack of 2 drops to 1 and stays; a stack of 1 or a one-per-slot entry with -1 is
        // removed, which compacts the inventory.
        if (GameData.inventory[slot][2] - 1 > 0) {
            GameData.inventory[slot][2] = GameData.inventory[slot][2] - 1;
            return true;
        }
        GameData.removeInventoryEntry(slot);
        return true;
    }

    /**
     * Only categories 2, 3 and 4 are searched; any other category scans all rows and returns -1.
     * The first row of the category with equip state 2 wins.
     */
    private static int findItemIndexByCategory(int category) {
        int slot = 0;
        while (slot < GameData.inventory.length) {
            switch (category) {
                case 2: {
                    if (GameData.getItemCategory(GameData.inventory[slot][1]) != 2 || GameData.inventory[slot][3] != 2) break;
                    return slot;
                }
                case 3: {
                    if (GameData.getItemCategory(GameData.inventory[slot][1]) != 3 || GameData.inventory[slot][3] != 2) break;
                    return slot;
                }
                case 4: {
                    if (GameData.getItemCategory(GameData.inventory[slot][1]) != 4 || GameData.inventory[slot][3] != 2) break;
                    return slot;
                }
            }
            ++slot;
        }
        return -1;
    }

    /**
     * A -1 slot means nothing is equipped and gives 0; otherwise column 7 may be -1, which
     * calcDefenseBonus turns into 0.
     */
    private static int getItemDefenseAt(int slot) {
        if (slot == -1) {
            return 0;
        }
        return itemTable[GameData.inventory[slot][1]][7];
    }

    /**
     * Sums column 2 over the in-use category-1 rows: a stack of 2 of item 3 and 1 of item 4 gives
     * 3. The parameter is ignored.
     */
    public static int countInventoryItems(int unused) {
        int total = 0;
        // The count is taken first so that listItemsByCategory gets an array of exactly the right
        // size.
        int[] slots = GameData.listItemsByCategory(0, GameData.countItemsByCategory(0, inventory), inventory);
        int index = 0;
        while (index < slots.length) {
            int slot = slots[index];
            total += GameData.inventory[slot][2];
            ++index;
        }
        return total;
    }

    /**
     * Counts rows whose column 0 is 0 by group: 0 is category 1, 1 is categories 2 and 4, 2 is
     * category 3, 3 is categories 6 and 7, 4 is category 8. Any other group counts 0.
     */
    public static int countItemsByCategory(int group, int[][] entries) {
        int count = 0;
        int index = 0;
        while (index < entries.length) {
            if (entries[index][0] == 0) {
                switch (group) {
                    case 0: {
                        if (GameData.getItemCategory(entries[index][1]) != 1) break;
                        ++count;
                        break;
                    }
                    case 1: {
                        if (GameData.getItemCategory(entries[index][1]) != 2 && GameData.getItemCategory(entries[index][1]) != 4) break;
                        ++count;
                        break;
                    }
                    case 2: {
                        if (GameData.getItemCategory(entries[index][1]) != 3) break;
                        ++count;
                        break;
                    }
                    case 3: {
                        if (GameData.getItemCategory(entries[index][1]) != 6 && GameData.getItemCategory(entries[index][1]) != 7) break;
                        ++count;
                        break;
                    }
                    case 4: {
                        if (GameData.getItemCategory(entries[index][1]) != 8) break;
                        ++count;
                    }
                }
            }
            ++index;
        }
        return count;
    }

    /**
     * Returns matching slot numbers in ascending order using the same groups as
     * countItemsByCategory. size must be that method's result for the same group and entries; a
     * smaller size overflows the array and a larger one leaves trailing zeros.
     */
    public static int[] listItemsByCategory(int group, int size, int[][] entries) {
        int[] result = new int[size];
        int count = 0;
        int index = 0;
        while (index < entries.length) {
            if (entries[index][0] == 0) {
                switch (group) {
                    case 0: {
                        if (GameData.getItemCategory(entries[index][1]) != 1) break;
                        result[count] = index;
                        ++count;
                        break;
                    }
                    case 1: {
                        if (GameData.getItemCategory(entries[index][1]) != 2 && GameData.getItemCategory(entries[index][1]) != 4) break;
                        result[count] = index;
                        ++count;
                        break;
                    }
                    case 2: {
                        if (GameData.getItemCategory(entries[index][1]) != 3) break;
                        result[count] = index;
                        ++count;
                        break;
                    }
                    case 3: {
                        if (GameData.getItemCategory(entries[index][1]) != 6 && GameData.getItemCategory(entries[index][1]) != 7) break;
                        result[count] = index;
                        ++count;
                        break;
                    }
                    case 4: {
                        if (GameData.getItemCategory(entries[index][1]) != 8) break;
                        result[count] = index;
                        ++count;
                    }
                }
            }
            ++index;
        }
        return result;
    }

    /**
     * Shows the amount as floating text over the current creature, then adds it to gold.
     * GameScreen.enemies must be non-null.
     */
    static void gainGold(int amount) {
        new StringBuffer(String.valueOf(obtainedPrefix)).append(goldPrefix).append(amount).toString();
        Creature creature = GameScreen.enemies[GameScreen.levelIndex];
        // Positions are shifted right by 8 to get screen pixels. The text is placed 20 above the
        // point offset by offsets[1].
        creature.overlay.start(creature.posX >> 8, (creature.posY >> 8) + creature.offsets[1] - 20, 0, false, new StringBuffer(String.valueOf(obtainedLabel)).append(goldPrefix).append(amount).toString());
        gold += amount;
    }

    /**
     * Does not check the balance, so callers check canAfford first; otherwise gold can go
     * negative.
     */
    static void spendGold(int amount) {
        gold -= amount;
    }

    /**
     * An amount equal to the current gold counts as affordable.
     */
    static boolean canAfford(int amount) {
        if (gold >= amount) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is added when the creature has type 2 and state 3 or higher. Otherwise fury rises by
     * 5 and is capped, so 98 becomes 100. The first parameter is ignored.
     */
    public static void addFury(int unused, Creature creature) {
        if (creature.type == 2 && creature.state >= 3) {
            return;
        }
        if ((fury += 5) > 100) {
            fury = 100;
        }
    }

    public static int getEnergy() {
        return energy;
    }

    public static void addEnergy() {
        energy += 10;
    }

    public static int getCharge() {
        return charge;
    }

    public static void addCharge() {
        charge += 10;
    }

    public static void resetCharge() {
        charge = 0;
    }

    /**
     * Returns 0 when nothing of the category is equipped; an equipped fresh item returns 1.
     */
    private static int getEquippedLevel(int category) {
        return GameData.findItemIndexByCategory(category) == -1 ? 0 : GameData.getUpgradeLevel(GameData.findItemIndexByCategory(category));
    }

    /**
     * Simplifies to level * 500, e.g. 1500 for level 3.
     */
    static int calcExpForLevel(int level) {
        return (level - 1) * 500 + 500;
    }

    /**
     * The parameter is ignored; index 0 is read.
     */
    public static int getCurrentHp(int unused) {
        return currentHp[0];
    }

    static int getExp(int unused) {
        return exp[0];
    }

    static int getLevel(int unused) {
        return levels[0];
    }

    static void healHp(int unused, int amount) {
        currentHp[0] = currentHp[0] + amount;
        if (currentHp[0] > GameData.calcMaxHp(0)) {
            currentHp[0] = GameData.calcMaxHp(0);
        }
    }

    static void damageHp(int unused, int amount) {
        currentHp[0] = currentHp[0] - amount;
        if (currentHp[0] < 0) {
            currentHp[0] = 0;
        }
    }

    /**
     * Grows with the square of the level: level 1 needs 100, level 2 needs 130, level 5 needs 340.
     */
    static int calcExpToNextLevel(int index) {
        return levels[index] * levels[index] * 10 + 90;
    }

    /**
     * The recursive call handles several level-ups from one gain: level 1 with 250 exp becomes
     * level 2 with 150, then level 3 with 20, and stops because 20 is below 180. Creature types 4
     * and 59 skip levelling entirely. The effect uses enemies[20], so the array needs at least 21
     * entries.
     */
    private static void checkLevelUp(int index) {
        if (GameScreen.enemies[GameScreen.levelIndex].type == 4 || GameScreen.enemies[GameScreen.levelIndex].type == 59) {
            return;
        }
        if (exp[index] >= GameData.calcExpToNextLevel(index)) {
            exp[index] = exp[index] - GameData.calcExpToNextLevel(index);
            levels[index] = levels[index] + 1;
            // HP and MP refill to the new maxima, which are read after the level has been raised.
            currentHp[index] = GameData.calcMaxHp(index);
            currentMp[index] = GameData.calcMaxMp(index);
            GameScreen.enemies[20].flags[3] = true;
            GameScreen.enemies[20].posX = GameScreen.enemies[GameScreen.levelIndex].posX;
            GameScreen.enemies[20].posY = GameScreen.enemies[GameScreen.levelIndex].posY;
            GameScreen.showLevelUp = true;
            GameScreen.levelUpEffect = true;
            GameScreen.playEffect(10);
            GameData.checkLevelUp(index);
        }
    }

    /**
     * Hero max HP is (level + 1) * 50 plus bonus column 0, e.g. 200 at level 3. Other indexes get
     * only their bonus.
     */
    static int calcMaxHp(int index) {
        int levelPart = 0;
        switch (index) {
            case 0: {
                levelPart = (levels[index] + 1) * 50;
                break;
            }
        }
        return 0 + levelPart + bonusStats[index][0];
    }

    /**
     * Hero max MP is level * 10 + 20 plus bonus column 1, e.g. 50 at level 3.
     */
    private static int calcMaxMp(int index) {
        int levelPart = 0;
        switch (index) {
            case 0: {
                levelPart = levels[index] * 10 + 20;
                break;
            }
        }
        return 0 + levelPart + bonusStats[index][1];
    }

    /**
     * Hero attack is level * 2 + 38, plus the equipped category-3 item's attack grown by its
     * upgrade level, plus bonus column 2. At level 1 with item 12 fresh: 40 + 100 = 140, and 280
     * when PurchaseManager.doubleAttack is set.
     */
    static int calcAttack(int index) {
        int levelPart = 0;
        switch (index) {
            case 0: {
                levelPart = (levels[index] << 1) + 38;
                break;
            }
        }
        int weaponSlot = GameData.findItemIndexByCategory(3);
        int attack = 0 + levelPart + GameData.calcAttackBonus(weaponSlot == -1 ? 0 : itemTable[GameData.inventory[weaponSlot][1]][6], GameData.getEquippedLevel(3)) + bonusStats[index][2];
        if (PurchaseManager.doubleAttack) {
            return attack << 1;
        }
        return attack;
    }

    static int rollCriticalAttack(int unused) {
        int attack = GameData.calcAttack(0);
        // The roll is compared against calcCritChance, so a higher value raises the chance of doubled
        // damage. The value is capped at 100.
        int multiplier = unnamed.RandomUtil.nextInt(100) <= GameData.calcCritChance(0) ? 2 : 1;
        // On stage 102 the damage is still doubled, but GameScreen.criticalHit is not set.
        if (multiplier == 2 && GameScreen.stageId != 102) {
            GameScreen.criticalHit = true;
        }
        return attack * multiplier;
    }

    /**
     * Defense is level * 3 (level shifted left once plus level) plus the equipped category 2 and
     * category 4 bonuses plus bonus column 3. At level 2 with item 6 equipped fresh and no
     * category 4 item: 6 + 15 + 0 = 21. The parameter is ignored.
     */
    static int calcDefense(int unused) {
        int index = 0;
        int levelPart = 0;
        switch (index) {
            case 0: {
                levelPart = (levels[index] << 1) + levels[index];
                break;
            }
        }
        int withArmor = 0 + levelPart + GameData.calcDefenseBonus(GameData.getItemDefenseAt(GameData.findItemIndexByCategory(2)), GameData.getEquippedLevel(2));
        int bootsSlot = GameData.findItemIndexByCategory(4);
        return withArmor + GameData.calcDefenseBonus(GameData.getItemDefenseAt(bootsSlot), GameData.getEquippedLevel(4)) + bonusStats[0][3];
    }

    /**
     * Hero chance is the level plus bonus column 4, capped at 100: level 10 with bonus 5 gives 15.
     */
    static int calcCritChance(int index) {
        int levelPart = 0;
        switch (index) {
            case 0: {
                levelPart = levels[index];
                break;
            }
        }
        int chance;
        if ((chance = 0 + levelPart + bonusStats[index][4]) > 100) {
            chance = 100;
        }
        return chance;
    }

    /**
     * The flag is ignored; level 2 gives 2000.
     */
    static int calcEnemyHealth(int level, boolean flag) {
        return level * 800 + 400;
    }

    /**
     * Simplifies to level * 30 + 10, so level 2 gives 70; the flag is ignored.
     */
    static int calcEnemyAttack(int level, boolean flag) {
        return level * 20 + 10 + level * 10;
    }

    /**
     * Level 2 grants 80 experience through gainExp, with its checks and doubling.
     */
    static void grantExp(int level, boolean flag) {
        GameData.gainExp(level * 15 + 50);
    }

    /**
     * Integer division rounds down: level 1 gives 75 and level 2 gives 125.
     */
    static int calcGoldDrop(int level, boolean flag) {
        return (level * 100 + 50) / 2;
    }

    /**
     * Applies the creature-type guard, the level cap and the doubling before adding. Creature
     * types 4 and 59 gain nothing.
     */
    static void gainExp(int amount) {
        new StringBuffer(String.valueOf(obtainedPrefix)).append(expPrefix).append(amount).toString();
        int gained = amount;
        int index = 0;
        if (GameScreen.enemies[GameScreen.levelIndex].type == 4 || GameScreen.enemies[GameScreen.levelIndex].type == 59) {
            return;
        }
        // At level 50 or higher, experience is pinned to the threshold and checkLevelUp is not
        // called, so the level stops rising.
        if (levels[index] >= 50) {
            exp[index] = GameData.calcExpToNextLevel(index);
            return;
        }
        // With PurchaseManager.doubleExp set, a gain of 80 adds 160 before the level-up check.
        if (PurchaseManager.doubleExp) {
            exp[index] = exp[index] + (gained << 1);
            GameData.checkLevelUp(index);
        } else {
            exp[index] = exp[index] + gained;
            GameData.checkLevelUp(index);
        }
    }

}
