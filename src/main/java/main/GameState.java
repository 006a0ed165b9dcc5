/*
 * Holds the game's shared static state: input masks, mode and menu choices, stage and map data,
 * camera, sprite and enemy tables, screen shake, and flags for music, saving and exit.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameState {

	static int keyState = 0;
	static int lastKeyState = 0;
	static int keyHeldMask = 0;
	static int keyReleasedMask = 0;
	/**
	 * Key and pointer presses are ignored while this is above zero.
	 */
	static int inputLockCount = 0;
	/**
	 * While true, GameCanvas skips saving and restoring pendingKey.
	 */
	static boolean stickyKeys = true;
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
	static boolean cameraMoved = false;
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
	static   short[] entityRecords;
	/**
	 * Shorts in one entity record.
	 */
	static byte recordSize = 11;
	public static int cameraX = 0;
	public static int cameraY = 0;
	//精灵对象
	static Creature[] sprites;
	static   short[] spriteSlots;
	static   boolean[] spriteInUse;
	//敌人
	static Creature[] enemies;
	//玩家
	static Creature player = new Creature();
	//槽位数量
	static int slotCount;
	//精灵图表
	static SpriteSheet[] spriteSheets;
	//各槽位记录的起点与出生点
	static   int[] recordStarts;
	static   int[][] spawnPoints;
	//震屏帧数（纵向、横向）与幅度
	static int shakeFramesY;
	static int shakeFramesX;
	static   int shakeAmplitude;
	static boolean scriptRunning = false;
	static boolean musicOn = true;
	static boolean wantsExit = false;
	static   boolean pendingSave = false;
	static int pendingTimer;
	//地图数据
	static short[][] mapData;
	static   int mapWidth;
	static   boolean hasFixedTarget = false;

}
