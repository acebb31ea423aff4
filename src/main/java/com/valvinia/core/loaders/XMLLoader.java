/*
 * An AssetManager loader that reads an XML file into its root element. loadAsync parses the file
 * off the render thread and keeps the root in a field; loadSync, called afterwards on the render
 * thread, returns it and clears the field. The file needs no other assets.
 */
package com.valvinia.core.loaders;

import java.io.IOException;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Loads an .xml file as the root XmlReader.Element.
 */
public class XMLLoader extends AsynchronousAssetLoader<XmlReader.Element, XMLLoader.XMLLoaderParameter> {
	private XmlReader.Element root;

	public XMLLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, XMLLoaderParameter parameter) {
		try {
			root = new XmlReader().parse(file);
		} catch (IOException e) {
			// IOException is checked and loadAsync declares none, so it is rethrown unchecked with
			// the file's name.
			throw new GdxRuntimeException("Couldn't parse " + fileName, e);
		}
	}

	@Override
	public XmlReader.Element loadSync(AssetManager manager, String fileName, FileHandle file, XMLLoaderParameter parameter) {
		XmlReader.Element result = root;
		// Clearing the field means the loader no longer holds the tree once it is handed over.
		root = null;
		return result;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, XMLLoaderParameter parameter) {
		return null;
	}

	static public class XMLLoaderParameter extends AssetLoaderParameters<XmlReader.Element> {
	}
}
