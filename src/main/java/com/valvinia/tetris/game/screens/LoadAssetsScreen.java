/*
 * Shows the app icon above a progress bar while the shared Assets manager loads textures, atlases,
 * sounds, a font and config files. The constructor registers loaders for .xml, host.dat and .ttf
 * before queueing, and render polls load progress every frame. Once progress reaches 1 it parses
 * items.xml into ItemManager and lv.xml into Lv, exactly once, then sends facade message 10.
 */
package com.valvinia.tetris.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.core.SwitchScreenAdapter;
import com.valvinia.core.loaders.XMLLoader;
import com.valvinia.tetris.game.components.ProgressBar;
import com.valvinia.tetris.game.loaders.HostInfoLoader;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.Lv;
import com.valvinia.tetris.game.vo.Item;

public class LoadAssetsScreen extends SwitchScreenAdapter {
	private Mediator mediator;
	private Assets assets = Assets.instance(1);
	private boolean isCompleted = false;// 资源加载是否完成
	private Texture iconTexture;
	private Image iconImg;
	private ProgressBar bar;

	public LoadAssetsScreen() {
		iconTexture = new Texture(Gdx.files.internal("icon.png"));
		iconImg = new Image(iconTexture);
		bar = new ProgressBar();
		// Centers the icon-over-bar stack vertically: stage height 480, icon 128 and bar 20 give
		// yy = 166, the bar at 166 and the icon at 186.
		float totalHeight = iconImg.getHeight() + bar.getHeight();
		float yy = (stage.getHeight() - totalHeight) / 2;
		bar.setPosition((stage.getWidth() - bar.getWidth()) / 2, yy);
		stage.addActor(bar);
		iconImg.setPosition((stage.getWidth() - iconImg.getWidth()) / 2, bar.getHeight() + yy);
		stage.addActor(iconImg);

		InternalFileHandleResolver resolver = new InternalFileHandleResolver();
		// Must run before load(): the asset manager picks a loader by type and file-name suffix,
		// so the .xml, host.dat and .ttf entries queued there need these in place.
		assets.getManager().setLoader(XmlReader.Element.class, ".xml", new XMLLoader(resolver));
		assets.getManager().setLoader(HostInfoLoader.HostInfo.class, "host.dat", new HostInfoLoader(resolver));
		assets.getManager().setLoader(FreeTypeFontGenerator.class, ".ttf", new FreeTypeFontGeneratorLoader(resolver));
		init();
		load();
	}

	public void load() {
		assets.addToLoadQueue("delani.png", Texture.class);
		assets.addToLoadQueue("scene1.pack", TextureAtlas.class);
		assets.addToLoadQueue("tetris.pack", TextureAtlas.class);
		assets.addToLoadQueue("pgbg.png", Texture.class);
		assets.addToLoadQueue("pgknob.png", Texture.class);
		assets.addToLoadQueue("coin.pack", TextureAtlas.class);
		assets.addToLoadQueue("configs/items.xml", XmlReader.Element.class);
		assets.addToLoadQueue("configs/lv.xml", XmlReader.Element.class);
		assets.addToLoadQueue("configs/host.dat", HostInfoLoader.HostInfo.class);
		// sound======================================================
		assets.addToLoadQueue("sounds/action.ogg", Sound.class);
		assets.addToLoadQueue("sounds/clicksound.ogg", Sound.class);
		assets.addToLoadQueue("sounds/con_btn.ogg", Sound.class);
		assets.addToLoadQueue("sounds/del1.ogg", Sound.class);
		assets.addToLoadQueue("sounds/del2.ogg", Sound.class);
		assets.addToLoadQueue("sounds/del3.ogg", Sound.class);
		assets.addToLoadQueue("sounds/del4.ogg", Sound.class);
		assets.addToLoadQueue("sounds/down.ogg", Sound.class);
		assets.addToLoadQueue("sounds/quick_down.ogg", Sound.class);
		assets.addToLoadQueue("sounds/rotation.ogg", Sound.class);
		assets.addToLoadQueue("fonts/sans.ttf", FreeTypeFontGenerator.class);
	}

	/**
	 * Removes the paths load() queued except pgbg.png, pgknob.png and configs/host.dat, which it
	 * leaves alone.
	 */
	public void unload() {
		assets.removeFromLoadQueue("delani.png");
		assets.removeFromLoadQueue("scene1.pack");
		assets.removeFromLoadQueue("tetris.pack");
		assets.removeFromLoadQueue("coin.pack");
		assets.removeFromLoadQueue("configs/items.xml");
		assets.removeFromLoadQueue("configs/lv.xml");
		// sound======================================================
		assets.removeFromLoadQueue("sounds/action.ogg");
		assets.removeFromLoadQueue("sounds/clicksound.ogg");
		assets.removeFromLoadQueue("sounds/con_btn.ogg");
		assets.removeFromLoadQueue("sounds/del1.ogg");
		assets.removeFromLoadQueue("sounds/del2.ogg");
		assets.removeFromLoadQueue("sounds/del3.ogg");
		assets.removeFromLoadQueue("sounds/del4.ogg");
		assets.removeFromLoadQueue("sounds/down.ogg");
		assets.removeFromLoadQueue("sounds/quick_down.ogg");
		assets.removeFromLoadQueue("sounds/rotation.ogg");
		assets.removeFromLoadQueue("fonts/sans.ttf");
	}

	@Override
	public void render(float delta) {
		// The bar is updated before super.render so the frame draws the current progress.
		float progress = assets.getQueueLoadedProgress();
		bar.setValue(progress);
		super.render(delta);

		// isCompleted makes parsing and message 10 happen once, although render keeps being called
		// after loading finishes.
		if (!isCompleted && progress >= 1f) {
			String xmlFileName = "configs/items.xml";
			if (assets.isLoaded(xmlFileName, XmlReader.Element.class)) {
				Array<XmlReader.Element> items = assets.get(xmlFileName, XmlReader.Element.class).getChildrenByName("item");
				ItemManager itemManager = ItemManager.getInstance();
				for (XmlReader.Element xmlItem : items) {
					// Each item needs an effect child with targetType, type and param, plus id,
					// name, buy and desc on the item; a missing child yields null and a missing
					// attribute makes getIntAttribute or getAttribute throw.
					XmlReader.Element xmlEffect = xmlItem.getChildByName("effect");
					int targetType = xmlEffect.getIntAttribute("targetType");
					int type = xmlEffect.getIntAttribute("type");
					int param = xmlEffect.getIntAttribute("param");
					Item.ItemEffect effect = new Item.ItemEffect(targetType, type, param);
					int itemId = xmlItem.getIntAttribute("id");
					String itemName = xmlItem.getAttribute("name");
					int buy = xmlItem.getIntAttribute("buy");
					String itemDesc = xmlItem.getAttribute("desc");
					// Every literal ? in the description becomes the effect param: "Clears ? rows"
					// with param 2 reads "Clears 2 rows".
					itemDesc = itemDesc.replaceAll("\\?", String.valueOf(param));
					Item item = new Item(itemId, itemName, buy, itemDesc, effect);
					itemManager.addItem(item);
				}
			}

			xmlFileName = "configs/lv.xml";
			if (assets.isLoaded(xmlFileName, XmlReader.Element.class)) {
				Array<XmlReader.Element> lvs = assets.get(xmlFileName, XmlReader.Element.class).getChildrenByName("lv");
				for (XmlReader.Element xmlLv : lvs) {
					// Each lv element registers its value, name and score with Lv.
					Lv.set(xmlLv.getIntAttribute("value"), xmlLv.getAttribute("name"), xmlLv.getIntAttribute("score"));
				}
			}
			isCompleted = true;
			// Sent only after both configs are parsed, so a handler of message 10 sees ItemManager
			// and Lv filled.
			Facade.getInstance().sendMessage(10);
		}
	}

	@Override
	public void dispose() {
		if (mediator != null) {
			mediator.remove();
		}
		bar.remove();
		// iconTexture was built directly rather than through the asset manager, so it is disposed
		// here by hand.
		iconTexture.dispose();
		assets = null;
		isCompleted = false;
		super.dispose();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true also recenters the camera on the new viewport.
		stage.getViewport().update(width, height, true);
	}

}
