/*
 * A 340 x 200 prompt asking whether to quit the game.
 */
package com.valvinia.tetris.game.components;

/**
 * 退出游戏确认对话框
 */
public class ExitGameDialog extends PromptDialog {

	public ExitGameDialog() {
		super("确定要退出游戏吗？", 340, 200);
		setName("ExitGameDialog");
	}
}
