package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.util.Tool;

/**
 * 玩法说明面板，显示在主菜单上
 */
public class HelpPanel extends Group {
	private Image bg;
	private String text;
	private BitmapFont font;
	private Label textLabel;
	private ScrollPane scrollPane;

	public HelpPanel() {
		bg = new Image(Assets.instance(1).getRegionFromAtlas("scene1.pack", "help_bg"));
		setSize(bg.getWidth(), bg.getHeight());
		addActor(bg);

		// The controls are the ones MainScreen reads.
		StringBuilder sb = new StringBuilder();
		sb.append("【操作说明】\n");
		sb.append("上键或屏幕上键：旋转方块\n");
		sb.append("左、右键或屏幕左、右键：左右移动\n");
		sb.append("下键或屏幕下键：下移一格\n");
		sb.append("空格键，或从左下角向下滑动：直接落到底部\n");
		sb.append("数字键1～6：对自己使用1～6号道具\n");
		sb.append("对局中点击画布：打开道具环，选择道具对该玩家使用\n");
		sb.append("【道具说明】");
		// Each item adds one line, "id、name：desc", in list order. The font is built from this text
		// later, so it holds every glyph of the item texts too.
		Array<Item> items = ItemManager.getInstance().getItems();
		for (int i = 0; i < items.size; i++) {
			Item item = items.get(i);
			sb.append("\n").append(item.getId()).append("、").append(item.getName()).append("：").append(item.getDesc());
		}
		text = sb.toString();
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// FirstScreen never disposes the panel, so the text and its font exist only while the panel
		// is on a stage: they are built when it is added and freed when the stage drops it.
		if (stage != null && font == null) {
			// The font has only the glyphs of this text. Any change to the text needs the font
			// built again from the new text.
			font = TTFontManager.buildFreeTypeBitmapFont(13, Tool.removeDuplicate(text));
			textLabel = new Label(text, new Label.LabelStyle(font, Color.WHITE));
			textLabel.setWrap(true);
			textLabel.setAlignment(Align.topLeft);
			// The wrap width is set before the scroll pane asks for the height.
			textLabel.setWidth(getWidth() - 20);

			// The text is longer than the panel, so it scrolls vertically.
			scrollPane = new ScrollPane(textLabel);
			// Horizontal scrolling is off and vertical is on, so the wrapped label only moves up
			// and down.
			scrollPane.setScrollingDisabled(true, false);
			// The pane leaves a 10 px margin on every side of the background.
			scrollPane.setBounds(10, 10, getWidth() - 20, getHeight() - 20);
			addActor(scrollPane);
		} else if (stage == null && font != null) {
			scrollPane.remove();
			scrollPane = null;
			textLabel = null;
			// The pane and label are dropped before the font they draw with is freed.
			font.dispose();
			font = null;
		}
	}
}
