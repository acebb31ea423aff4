/*
 * Keeps a static table of player levels, each with a name and a required score, filled through
 * set. Looking up a level that was never set gives null for the name and -1 for the score.
 */
package com.valvinia.tetris.game.manager;

import com.badlogic.gdx.utils.IntMap;

/**
 * 玩家级别管理类
 */
public class Lv {

	private static final IntMap<LvInfo> lvMap = new IntMap<LvInfo>();
	
	private static int maxLv = 0;
	
	public static final String getLvName(int lv) {
		LvInfo info = lvMap.get(lv);
		return info != null ? info.name : null;
	}
	
	/**
	 * 获取某一级的积分值
	 */
	public static final int getLvScore(int lv) {
		LvInfo info = lvMap.get(lv);
		return info != null ? info.score : -1;
	}
	
	public static final int getMaxLv() {
		return maxLv;
	}
	
	public static final int getMaxLvScore() {
		return getLvScore(maxLv);
	}
	
	public static final void set(int lv, String name, int score) {
		lvMap.put(lv, new LvInfo(lv, name, score));
		if(lv > maxLv) {
			maxLv = lv;
		}
	}
}
