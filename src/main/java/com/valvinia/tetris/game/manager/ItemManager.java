/*
 * Keeps one shared registry of Item objects keyed by id, plus a separate count per item id.
 * Callers fetch it through getInstance, add or remove items, and read the text of all names and
 * descriptions. The counts are only touched through getItemNum and setItemNum and need no
 * registered item.
 */
package com.valvinia.tetris.game.manager;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.util.Tool;

import java.util.Iterator;

public class ItemManager {
	private static final ItemManager instance = new ItemManager();
	private IntIntMap selfItemNumMap = new IntIntMap();
	private final IntMap<Item> itemsMap = new IntMap<Item>();

	public static final ItemManager getInstance() {
		return instance;
	}

	private ItemManager() {
	}

	public void addItem(Item item) {
		itemsMap.put(item.getId(), item);
	}

	/**
	 * Returns true only when the item is non-null, has a positive id and was present, so ids of
	 * zero or below are never removed here.
	 */
	public boolean removeItem(Item item) {
		boolean result = false;
		if (item != null && item.getId() > 0) {
			if (itemsMap.containsKey(item.getId())) {
				itemsMap.remove(item.getId());
				result = true;
			}
		}
		
		return result;
	}
	
	public void removeItem(int itemId) {
		itemsMap.remove(itemId);
	}
	
	public Item getItem(int itemId) {
		return itemsMap.get(itemId);
	}

	public Iterator<IntMap.Entry<Item>> getItemsIterator() {
		return itemsMap.iterator();
	}
	
	public Array<Item> getItems() {
		// Builds a new array on each call, in the map's iteration order.
		return itemsMap.values().toArray();
	}
	
	public String getAllText() {
		StringBuilder sb = new StringBuilder();
		Array<Item> items = getInstance().getItems();
		Item item;
		for (int i = 0; i < items.size; i ++) {
			item = items.get(i);
			sb.append(item.getName()).append(item.getDesc());
		}
		//字符集里面包含从0~9的字符
		sb.append("0123456789");
		return Tool.removeDuplicate(sb.toString());
	}
	
	public String getAllItemNameText() {
		StringBuilder sb = new StringBuilder();
		Array<Item> items = getInstance().getItems();
		Item item;
		for (int i = 0; i < items.size; i ++) {
			item = items.get(i);
			sb.append(item.getName());
		}
		return Tool.removeDuplicate(sb.toString());
	}
	
	public int getItemNum(int itemId) {
		// Unknown ids read as 0.
		return selfItemNumMap.containsKey(itemId) ? selfItemNumMap.get(itemId, 0) : 0;
		
	}
	
	public void setItemNum(int itemId, int itemNum) {
		// Negative counts are ignored and the previous value stays.
		if(itemNum >= 0) {
			selfItemNumMap.put(itemId, itemNum);
		}
	}
	
}
