package com.valvinia.tetris.game.vo;

/**
 * An item of configs/items.xml.
 */
public class Item {
	private final int id;
	private final String name;
	private final int buy;
	private final String desc;
	private final ItemEffect effect;

	/**
	 * Every field is final, so an Item stays as it was read.
	 */
	public Item(int id, String name, int buy, String desc, ItemEffect effect) {
		this.id = id;
		this.name = name;
		this.buy = buy;
		this.desc = desc;
		this.effect = effect;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The price in gold. */
	public int getBuy() {
		return buy;
	}

	public String getDesc() {
		return desc;
	}

	public ItemEffect getEffect() {
		return effect;
	}

	/**
	 * targetType: 1 own side, 2 other side, 3 either. type: 1 timed, 2 clears rows, 3 adds rows.
	 * param: the seconds or the rows.
	 */
	public static class ItemEffect {
		private final int targetType;
		private final int type;
		private final int param;

		/**
		 * The codes are stored as given. Nothing here checks them against the meanings listed
		 * above.
		 */
		public ItemEffect(int targetType, int type, int param) {
			this.targetType = targetType;
			this.type = type;
			this.param = param;
		}

		public int getTargetType() {
			return targetType;
		}

		public int getType() {
			return type;
		}

		public int getParam() {
			return param;
		}
	}
}
