/*
 * Reads a host setting file into a HostInfo of ip and port for the asset manager. loadAsync parses
 * the UTF-8 text into the info field, and loadSync returns that field. So loadSync only sees what
 * the preceding loadAsync stored; if no line qualified, it returns the earlier value, which is
 * null at first.
 */
package com.valvinia.tetris.game.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class HostInfoLoader extends AsynchronousAssetLoader<HostInfoLoader.HostInfo, HostInfoLoader.HostInfoLoaderParameter> {
	
	private HostInfo info;

	public HostInfoLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, HostInfoLoaderParameter parameter) {
		String result = file.readString("utf-8");
		String[] strLines = result.split("\n");
		
		for (String line : strLines) {
			line = line.trim();
			// Lines starting with # are skipped, and when there are several data lines the last
			// parsed one wins.
			if(!line.isEmpty() && !"#".equals(line.substring(0, 1))) {
				parse(line);
			}
		}
	}

	private void parse(String line) {
		// Expects a form like a=host;b=9000, where the text after = in the first part becomes ip
		// and in the second part the port; a line missing either part throws.
		String[] array = line.split(";");
		String ipstr = array[0];
		String portstr = array[1];
		
		String ip = ipstr.split("=")[1];
		int port = Integer.parseInt(portstr.split("=")[1]);
		
		info = new HostInfo(ip, port);
	}

	/**
	 * 实体类继承了AsynchronousAssetLoader<T>后必须实现这个抽象方法，否则编译出错，
	 * 异步层载入之前需要被调用，不需要实现，return null即可
	 */
	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, HostInfoLoaderParameter parameter) {
		return null;
	}

	@Override
	public HostInfo loadSync(AssetManager manager, String fileName, FileHandle file, HostInfoLoaderParameter parameter) {
		return info;
	}
	
	static public class HostInfoLoaderParameter extends AssetLoaderParameters<HostInfo> {
	}
	
	public static class HostInfo {
		public final String ip;
		public final int port;
		
		public HostInfo(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}
	}

}
