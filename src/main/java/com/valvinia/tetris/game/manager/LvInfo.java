package com.valvinia.tetris.game.manager;

/**玩家级别属性类*/
class LvInfo {

	/**级别*/
	public final int v;
	/**级别名称*/
	public final String name;
	/**所需分数*/
	public final int score;
	
	public LvInfo(int v, String name, int score) {
		this.v = v;
		this.name = name;
		this.score = score;
	}
}
