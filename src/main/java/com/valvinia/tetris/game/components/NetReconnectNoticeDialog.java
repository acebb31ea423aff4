/*
 * Prompt dialog saying the network dropped and pressing OK reconnects.
 */
package com.valvinia.tetris.game.components;

public class NetReconnectNoticeDialog extends PromptDialog {

	public NetReconnectNoticeDialog() {
		super("提示", "网络已断开，点击“确定”重新连接", 340.0F, 200.0F);
	}
	
}
