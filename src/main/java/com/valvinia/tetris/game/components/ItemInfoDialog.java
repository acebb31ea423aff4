/*
 * A plain scene2d Dialog whose constructor only passes the title and window style on.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * 道具信息对话框
 */
public class ItemInfoDialog extends Dialog{

    public ItemInfoDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
    }
}
