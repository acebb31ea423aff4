/*
 * Builds the main menu screen: a back button at the top left, a quick-start button on a backdrop
 * at the bottom right, a help panel, a row of setting, shop and bag buttons, and a player info
 * panel that slides in from the top. One shared click listener dispatches by event target, and a
 * Mediator registered as "FirstScreen" reacts to facade messages 7, 9 and 8005. Dialogs are
 * centered and handed off through facade message 8, back goes through an exit dialog, and dispose
 * detaches the actors and unregisters the mediator.
 */
package com.valvinia.tetris.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.core.GameAdapter;
import com.valvinia.core.SwitchScreenAdapter;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.BagDialog;
import com.valvinia.tetris.game.components.ExitGameDialog;
import com.valvinia.tetris.game.components.HelpPanel;
import com.valvinia.tetris.game.components.ItemDetailInfoDialog;
import com.valvinia.tetris.game.components.SelfInfoPanel;
import com.valvinia.tetris.game.components.SettingDialog;
import com.valvinia.tetris.game.components.ShopDialog;
import com.valvinia.tetris.game.components.UpdateGameDialog;
import com.valvinia.tetris.game.net.MainProxy;
import com.valvinia.tetris.game.vo.Player;

public class FirstScreen extends SwitchScreenAdapter {
	private Assets assets = Assets.instance(1);
	private Button backBtn;
	private Facade facade = Facade.getInstance();
	private Mediator mediator;
	private HelpPanel helpPanel;
	private Image quickStartBtnBg;
	private Button quickStartBtn;
	private HorizontalGroup btnItemGroup;
	private Button setBtn, shopBtn, bagBtn;
	private SelfInfoPanel selfInfoPanel;

	public FirstScreen() {
		init();
	}

	@Override
	protected void init() {
		super.init();
		backBtn = new ImageButton(new ImageButton.ImageButtonStyle(null, null, null, new TextureRegionDrawable(new TextureRegion(
				assets.getRegionFromAtlas("scene1.pack", "back_btn1"))), new TextureRegionDrawable(new TextureRegion(
				assets.getRegionFromAtlas("scene1.pack", "back_btn2"))), null));
		// scene2d measures y from the bottom, so subtracting the button height pins its top edge
		// to the top of the stage.
		backBtn.setPosition(0, stage.getHeight() - backBtn.getHeight());
		// With childrenOnly the button itself is never the hit actor; clicks land on its image
		// child, which is why the listener treats any Image target as a back press.
		backBtn.setTouchable(Touchable.childrenOnly);
		stage.addActor(backBtn);

		quickStartBtnBg = new Image(assets.getRegionFromAtlas("scene1.pack", "qbtnbg"));
		quickStartBtnBg.setPosition(stage.getWidth() - quickStartBtnBg.getWidth(), 0);
		stage.addActor(quickStartBtnBg);

		Drawable quickUp = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "qbtn1")));
		Drawable quickDown = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "qbtn2")));
		Button.ButtonStyle btStyle = new Button.ButtonStyle(quickUp, quickDown, null);
		quickStartBtn = new Button(btStyle);
		quickStartBtn.setPosition(52 + quickStartBtnBg.getX(), 29.5f + quickStartBtnBg.getY());
		stage.addActor(quickStartBtn);

		// Created always, but only added to the stage once player data exists, either right below
		// or when message 9 arrives.
		selfInfoPanel = new SelfInfoPanel(220, 210);

		// A non-positive selfId means no player is known yet, so the panel waits for message 9.
		if (Global.selfId > 0) {
			Player selfInfo = Global.playerMap.get(Global.selfId);
			if (selfInfo != null) {
				showSelfInfoPanel(selfInfo, true);
			}
		}

		helpPanel = new HelpPanel();
		helpPanel.setPosition(88, 133);
		stage.addActor(helpPanel);
		// Shared by all five buttons; the branch is chosen by identity of the event target, so a
		// target that matches none of them is ignored.
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor btn = event.getTarget();
				if (btn != null) {
					if (btn == backBtn || btn instanceof Image) {
						back();
					} else if (btn == quickStartBtn) {// 快速开始
						// Quick start does nothing until selfId is positive; then it asks the
						// MainProxy fetched from the facade to enter a room.
						if (Global.selfId > 0) {
							MainProxy mainProxy = (MainProxy) facade.retrieveProxy("MainProxy");
							mainProxy.requestIntoRoom();
							super.clicked(event, x, y);
						}
					} else if (btn == bagBtn) {// 背包
						showBagDialog();
					} else if (btn == shopBtn) {// 商城
						showShopDialog();
					} else if (btn == setBtn) {// 设置
						showSettingDialog();
					}
				}
			}
		};
		backBtn.addListener(clickListener);
		quickStartBtn.addListener(clickListener);

		// No position is set, so the group stays at the stage origin; buttons run set, shop, bag
		// from left to right with 20 units between them.
		btnItemGroup = new HorizontalGroup();
		Drawable setUp = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnSet2")));
		Drawable setDown = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnSet1")));
		Button.ButtonStyle btStyle1 = new Button.ButtonStyle(setUp, setDown, null);
		setBtn = new Button(btStyle1);
		btnItemGroup.addActor(setBtn);

		Drawable shopUp = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnShop2")));
		Drawable shopDown = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnShop1")));
		Button.ButtonStyle btStyle2 = new Button.ButtonStyle(shopUp, shopDown, null);
		shopBtn = new Button(btStyle2);
		btnItemGroup.addActor(shopBtn);

		Drawable bagUp = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnBag2")));
		Drawable bagDown = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("scene1.pack", "btnBag1")));
		Button.ButtonStyle btStyle3 = new Button.ButtonStyle(bagUp, bagDown, null);
		bagBtn = new Button(btStyle3);
		btnItemGroup.addActor(bagBtn);

		btnItemGroup.space(20).align(Align.bottom);
		stage.addActor(btnItemGroup);
		bagBtn.addListener(clickListener);
		setBtn.addListener(clickListener);
		shopBtn.addListener(clickListener);

		// Message 7 opens the dialog named by obj (for item details arg1 is the item id and target
		// the previous actor name), 9 slides in the Player held in obj, and 8005 opens the update
		// dialog.
		mediator = new Mediator("FirstScreen") {

			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object target) {
				// String.valueOf turns a null obj into "null", so the equals checks below cannot
				// throw.
				String actorName = String.valueOf(obj);
				switch (what) {
				case 7:
					if (actorName.equals("BagDialog")) {// 背包
						showBagDialog();
					} else if (actorName.equals("ItemDetailInfoDialog")) {// 道具详情
						showItemDetailInfoDialog(arg1, String.valueOf(target));
					} else if (actorName.equals("ShopDialog")) {// 商城
						showShopDialog();
					}
					break;
				case 9:
					showSelfInfoPanel((Player) obj, true);
					break;
				case 8005:
					showUpdateGameDialog();
					break;
				}

			}

			@Override
			public int[] listMessageInterests() {
				// A code handled in the switch but missing here never reaches handleMessage.
				return new int[] { 7, 9, 8005 };
			}
		}.register();
	}

	/**
	 * Falls back to the stored self entry when info is null and does nothing if that is also
	 * missing. Each call resets the panel to y = stage height, just above the visible area, then
	 * eases it down to the top edge with elasticOut over one second while x stays put. Example:
	 * stage 800x480 and panel 220x210 give start (560, 480) and target (560, 270).
	 */
	private void showSelfInfoPanel(Player info, boolean tween) {
		if (info == null) {
			info = Global.playerMap.get(Global.selfId);
		}
		if (info == null) {
			return;
		}

		selfInfoPanel.setPosition(stage.getWidth() - selfInfoPanel.getWidth() - 20, stage.getHeight());
		if (selfInfoPanel.getParent() == null) {
			stage.addActor(selfInfoPanel);
		}
		if (tween) {
			float toX = stage.getWidth() - selfInfoPanel.getWidth() - 20;
			float toY = stage.getHeight() - selfInfoPanel.getHeight();
			selfInfoPanel.addAction(Actions.moveTo(toX, toY, 1.0f, Interpolation.elasticOut));
		}
		selfInfoPanel.setData(info);
	}

	/**
	 * Actor.clear drops actions and listeners (and children for groups) before remove detaches
	 * each actor; removing the mediator stops messages reaching the disposed screen.
	 */
	@Override
	public void dispose() {
		backBtn.clear();
		backBtn.remove();

		mediator.remove();

		quickStartBtnBg.clear();
		quickStartBtnBg.remove();
		quickStartBtn.clear();
		quickStartBtn.remove();

		btnItemGroup.clear();
		btnItemGroup.remove();

		setBtn.clear();
		setBtn.remove();
		bagBtn.clear();
		bagBtn.remove();
		shopBtn.clear();
		shopBtn.remove();

		selfInfoPanel.clear();
		selfInfoPanel.remove();
		selfInfoPanel.dispose();
		super.dispose();
	}

	/**
	 * Routes back through showExitGameDialog instead of the superclass behaviour.
	 */
	@Override
	protected void back() {
		showExitGameDialog();// 退出游戏
	}

	private void back0() {
		super.back();
	}

	/**
	 * 打开背包对话框
	 */
	private void showBagDialog() {
		// Every dialog helper centers the same way: a 360x400 bag dialog on an 800x480 stage lands
		// at (220, 40). Message 8 carries the dialog to whatever shows it.
		BagDialog dialog = new BagDialog(360, 400);
		dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
		facade.sendMessage(8, dialog);
	}

	/**
	 * 打开商城对话框
	 */
	private void showShopDialog() {
		ShopDialog dialog = new ShopDialog(680, 320);
		dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
		facade.sendMessage(8, dialog);
	}

	/**
	 * 打开道具详情对话框
	 */
	private void showItemDetailInfoDialog(int itemId, String prevActorName) {
		ItemDetailInfoDialog dialog = new ItemDetailInfoDialog(300, 280, itemId, prevActorName);
		dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
		facade.sendMessage(8, dialog);
	}

	/**
	 * 打开设置对话框
	 */
	private void showSettingDialog() {
		SettingDialog dialog = new SettingDialog();
		dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
		facade.sendMessage(8, dialog);
	}

	/**
	 * Compares class names of the last display. If this screen is on top, it shows an update
	 * dialog whose callback trims the display list back to this screen's index and leaves through
	 * the superclass back; any other top display leaves at once, except an UpdateGameDialog
	 * already on top, which stops repeated 8005 messages from stacking dialogs.
	 */
	private void showUpdateGameDialog() {
		Object obj = GameAdapter.getLastDisplay();
		if (obj == null) {
			return;
		}
		String objClassStr = String.valueOf(obj.getClass());
		String thisClassStr = String.valueOf(getClass());
		if (objClassStr.equals(thisClassStr)) {
			UpdateGameDialog dialog = new UpdateGameDialog();
			dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
			dialog.setCallback(new Runnable() {
				@Override
				public void run() {
					GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
					back0();
				}
			});
			facade.sendMessage(8, dialog);
		} else if (!objClassStr.equals(String.valueOf(UpdateGameDialog.class))) {
			back0();
		}
	}

	/**
	 * 打开退出游戏对话框
	 */
	private void showExitGameDialog() {
		// Same top-of-display logic as showUpdateGameDialog, with ExitGameDialog; the second
		// argument to setButtonClickedRunnable is null.
		Object obj = GameAdapter.getLastDisplay();
		if (obj == null) {
			return;
		}
		String objClassStr = String.valueOf(obj.getClass());
		String thisClassStr = String.valueOf(getClass());
		if (objClassStr.equals(thisClassStr)) {
			ExitGameDialog dialog = new ExitGameDialog();
			dialog.setPosition((stage.getWidth() - dialog.getWidth()) / 2, (stage.getHeight() - dialog.getHeight()) / 2);
			dialog.setButtonClickedRunnable(new Runnable() {
				@Override
				public void run() {
					GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
					back0();
				}
			}, null);
			facade.sendMessage(8, dialog);
		} else if (!objClassStr.equals(String.valueOf(ExitGameDialog.class))) {
			back0();
		}
	}

}
