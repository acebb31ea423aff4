/*
 * Immutable record of one level number, its name and its required score, built by Lv.set.
 */
package com.valvinia.tetris.game.manager;

/**玩家级别属性类*/
class LvInfo {

	/**级别*/
	public final int lv;
	/**级别名称*/
	public final String name;
	/**所需分数*/
	public final int score;
	
	public LvInfo(int lv, String name, int score) {
		this.lv = lv;
		this.name = name;
		this.score = score;
	}
}
