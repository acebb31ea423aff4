/*
 * Holds a player's id, nickname, gold, sex, head image id, score and level as plain fields, each
 * with a getter and setter and no checks. SelfUserInfoBlock shows the gold and score and passes
 * the level and score to the title text and level bar.
 */
package com.valvinia.tetris.game.vo;

/**
 * A player as the server describes it.
 */
public class Player {
	private int id;
	private String nickname;
	private int gold;
	private int sex;
	private int headimg;
	private int score;
	private int lv;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHeadimg() {
		return headimg;
	}

	public void setHeadimg(int headimg) {
		this.headimg = headimg;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}
}
