package main;

import javax.microedition.lcdui.Graphics;

public class GameState {

	/**
	 * Current key bits, written by GameCanvas key callbacks.
	 */
	static int keyState = 0;
	static int lastKeyState = 0;
	/**
	 * Keys in this mask are cleared on release; others are latched in keyReleasedMask.
	 */
	static int keyHeldMask = 0;
	static int keyReleasedMask = 0;
	/**
	 * While above zero, key and pointer presses are ignored.
	 */
	static int inputLockCount = 0;
	static boolean stickyKeys = true;
	/**
	 * In non-sticky mode, the key to restore when the newer key is released.
	 */
	static int pendingKey = 0;
	static Graphics graphics;
	long lastTime;
	// 状态变量（游戏是否暂停 、是否加载）
	static boolean paused = false;
	static boolean loaded = false;
	// 游戏模式
	static int gameMode = 1;
	static int playerCount = 1;
	static int cursorIndex;
	static int menuIndex = 0;
	//各种选项
	static boolean soundOn = false;
	static int levelIndex = 0;
	static int levelCount = 1;
	//关卡索引
	static int stageIndex = 0;
	//关卡ID
	public static int stageId = 101;
	//上一个关卡ID
	static   int lastStageId =-1;
	static   byte mapType =0;
	static  boolean bossFight = false;
	//游戏是否暂停
	static  boolean isPaused = false;
	//游戏结束
	static   boolean gameOver = false;
	//当前是否需要重绘
	static   boolean needsRedraw;
	static   short[] tileIndices;
	/**
	 * Map cell size in pixels.
	 */
	static byte cellSize = 11;
	public static int cameraX = 0;
	public static int cameraY = 0;
	//精灵对象
	static Creature[] sprites;
	static   short[] spriteFrames;
	static   boolean[] spriteVisible;
	//敌人
	static Creature[] enemies;
	//玩家
	static Creature player = new Creature();
	//玩家索引
	static int playerIndex;
	//道具图片
	static SpriteSheet[] items;
	//道具类型
	static   int[] itemTypes;
	static   int[][] itemGrid;
	//金钱数量
	static int coinCount;
	//玩家生命数量
	static int lives;
	static   int timer;
	static boolean debugMode = false;
	static boolean musicOn = true;
	static boolean wantsExit = false;
	static   boolean pendingSave = false;
	static int pendingTimer;
	//地图数据
	static short[][] mapData;
	static   int mapWidth;
	static   boolean exitRequested = false;

}
