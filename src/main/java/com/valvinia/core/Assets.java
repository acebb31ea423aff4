/*
 * Keeps one AssetManager per id, made on first request and kept for the program's life. Callers
 * either queue files and poll getQueueLoadedProgress each frame until it returns 1, or call get,
 * which loads a missing file on the spot and returns it.
 */
package com.valvinia.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * One AssetManager per number. What is asked for and not loaded yet is loaded on first use.
 */
public class Assets {
	private static final IntMap<Assets> instances = new IntMap<Assets>();

	private final AssetManager manager = new AssetManager();

	public static synchronized Assets instance(int id) {
		Assets assets = instances.get(id);
		if (assets == null) {
			assets = new Assets();
			instances.put(id, assets);
		}
		return assets;
	}

	private Assets() {
	}

	public AssetManager getManager() {
		return manager;
	}

	public <T> void addToLoadQueue(String fileName, Class<T> type) {
		manager.load(fileName, type);
	}

	public void removeFromLoadQueue(String fileName) {
		// Only names the manager has loaded or still queues are unloaded, since unload rejects any
		// other name.
		if (manager.isLoaded(fileName) || manager.getAssetType(fileName) != null) {
			manager.unload(fileName);
		}
	}

	/**
	 * Advances the loading by one step and returns how much of the queue is loaded, 0 to 1.
	 */
	public float getQueueLoadedProgress() {
		// Each call lets update() load one step; true means the whole queue is done.
		if (manager.update()) {
			return 1f;
		}
		return manager.getProgress();
	}

	public boolean isLoaded(String fileName, Class<?> type) {
		return manager.isLoaded(fileName, type);
	}

	public <T> T get(String fileName, Class<T> type) {
		if (!manager.isLoaded(fileName, type)) {
			manager.load(fileName, type);
			// finishLoading blocks until every queued asset, not only this one, is loaded.
			manager.finishLoading();
		}
		return manager.get(fileName, type);
	}

	public TextureAtlas.AtlasRegion getRegionFromAtlas(String atlasName, String regionName) {
		// findRegion yields null when the atlas has no region of that name.
		return get(atlasName, TextureAtlas.class).findRegion(regionName);
	}

	public Array<TextureAtlas.AtlasRegion> getRegionsFromAtlas(String atlasName, String regionName) {
		return get(atlasName, TextureAtlas.class).findRegions(regionName);
	}
}
