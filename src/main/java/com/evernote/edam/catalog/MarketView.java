/*
 * Holds a market listing and moves it to and from a Thrift protocol. The listing is a cache tag, a
 * list of CatalogItem records, one ShopWindow and a map from string keys to AttributeClass
 * records. read dispatches on field id and builds each nested struct by calling its own read;
 * write emits the non-null fields in id order and calls each nested struct's write. Every field is
 * an object, so null means unset, and equals, write and the copy constructor all rely on the plain
 * null checks in the isSet methods.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketView implements TBase<MarketView>
{

	public static final TStruct STRUCT_DESC = new TStruct("MarketView");
	public static final TField CACHE_TAG_FIELD_DESC = new TField("cacheTag",TType.STRING, (short) 1);
	public static final TField ITEMS_FIELD_DESC = new TField("items",TType.LIST, (short) 2);
	public static final TField SHOP_WINDOW_FIELD_DESC = new TField("shopWindow", TType.STRUCT, (short) 3);
	public static final TField ATTRIBUTE_CLASSES_FIELD_DESC = new TField("attributeClasses", TType.MAP, (short) 4);
	private String cacheTag;
	private List<CatalogItem> items;
	private ShopWindow shopWindow;
	/**
	 * Null means unset; an empty map is set and is written as a map with zero entries.
	 */
	private Map<String, AttributeClass> attributeClasses;

	public MarketView()
	{}

	/**
	 * Creates the list on first use, so adding one item turns items from unset to set.
	 */
	public void addToItems(CatalogItem item)
	{
		if (this.items == null) {
			this.items = new ArrayList();
		}
		this.items.add(item);
	}

	/**
	 * Items compare in order through List.equals, while attributeClasses compares through
	 * Map.equals, which ignores entry order. shopWindow and each map value use their own equals,
	 * and a field unset on both sides is skipped.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof MarketView)) {
			return false;
		}
		if (this == other) {
			return true;
		}
		MarketView view = (MarketView) other;
		boolean thisSetCacheTag = isSetCacheTag();
		boolean thatSetCacheTag = view.isSetCacheTag();
		if ((thisSetCacheTag) || (thatSetCacheTag)) {
			if ((!thisSetCacheTag) || (!thatSetCacheTag)) {
				return false;
			}
			if (!this.cacheTag.equals(view.cacheTag)) {
				return false;
			}
		}
		boolean thisSetItems = isSetItems();
		boolean thatSetItems = view.isSetItems();
		if ((thisSetItems) || (thatSetItems)) {
			if ((!thisSetItems) || (!thatSetItems)) {
				return false;
			}
			if (!this.items.equals(view.items)) {
				return false;
			}
		}
		boolean thisSetShopWindow = isSetShopWindow();
		boolean thatSetShopWindow = view.isSetShopWindow();
		if ((thisSetShopWindow) || (thatSetShopWindow)) {
			if ((!thisSetShopWindow) || (!thatSetShopWindow)) {
				return false;
			}
			if (!this.shopWindow.equals(view.shopWindow)) {
				return false;
			}
		}
		boolean thisSetAttributeClasses = isSetAttributeClasses();
		boolean thatSetAttributeClasses = view.isSetAttributeClasses();
		if ((thisSetAttributeClasses) || (thatSetAttributeClasses)) {
			if ((!thisSetAttributeClasses) || (!thatSetAttributeClasses)) {
				return false;
			}
			if (!this.attributeClasses.equals(view.attributeClasses)) {
				return false;
			}
		}
		return true;
	}

	public Map<String, AttributeClass> getAttributeClasses()
	{
		return this.attributeClasses;
	}

	public String getCacheTag()
	{
		return this.cacheTag;
	}

	public List<CatalogItem> getItems()
	{
		return this.items;
	}

	public ShopWindow getShopWindow()
	{
		return this.shopWindow;
	}

	public int hashCode()
	{
		return 0;
	}

	public boolean isSetAttributeClasses()
	{
		return this.attributeClasses != null;
	}

	public boolean isSetCacheTag()
	{
		return this.cacheTag != null;
	}

	public boolean isSetItems()
	{
		return this.items != null;
	}

	public boolean isSetShopWindow()
	{
		return this.shopWindow != null;
	}

	/**
	 * Creates a HashMap on first use; putting an existing key replaces its previous
	 * AttributeClass.
	 */
	public void putToAttributeClasses(String key, AttributeClass attributeClass)
	{
		if (this.attributeClasses == null) {
			this.attributeClasses = new HashMap();
		}
		this.attributeClasses.put(key, attributeClass);
	}

	/**
	 * Each recognised field overwrites the matching field outright, and fields absent from the
	 * stream keep their prior values. Unknown ids and mismatched wire types are skipped.
	 */
	public void read(TProtocol protocol)
	throws TException
	{
		protocol.readStructBegin();
		while (true)
		{
			TField field = protocol.readFieldBegin();
			if (field.type == TType.STOP)
			{
				protocol.readStructEnd();
				return;
			}
			switch (field.id)
			{
			default: 
				TProtocolUtil.skip(protocol, field.type);
				break;
			case 1: 
				if (field.type == TType.STRING)
				{
					this.cacheTag = protocol.readString();
				}
				else
				{
					TProtocolUtil.skip(protocol, field.type);
				}
				break;
			case 2: 
				if (field.type == TType.LIST)
				{
					TList list = protocol.readListBegin();
					this.items = new ArrayList(list.size);
					for (int i = 0; i < list.size; i++)
					{
						CatalogItem item = new CatalogItem();
						item.read(protocol);
						this.items.add(item);
					}
					protocol.readListEnd();
				}
				else
				{
					TProtocolUtil.skip(protocol, field.type);
				}
				break;
			case 3: 
				if (field.type == TType.STRUCT)
				{
					// A fresh ShopWindow is built before reading, so a previous shopWindow is
					// replaced, not merged into.
					this.shopWindow = new ShopWindow();
					this.shopWindow.read(protocol);
				}
				else
				{
					TProtocolUtil.skip(protocol, field.type);
				}
				break;
			case 4: 
				if (field.type == TType.MAP)
				{
					TMap map = protocol.readMapBegin();
					// Sizes the map at twice the declared count so it need not grow while filling.
					// For 5 entries the requested capacity is 10, which HashMap rounds up to 16,
					// with a resize threshold of 12 under its default load factor.
					this.attributeClasses = new HashMap(2 * map.size);
					for (int j = 0; j < map.size; j++)
					{
						// Each entry is a string key followed by a whole AttributeClass struct; a
						// key seen twice keeps the later value.
						String key = protocol.readString();
						AttributeClass attributeClass = new AttributeClass();
						attributeClass.read(protocol);
						this.attributeClasses.put(key, attributeClass);
					}
					protocol.readMapEnd();
				}
				else
				{
					TProtocolUtil.skip(protocol, field.type);
				}
				break;
			}
			protocol.readFieldEnd();
		}
	}

	public void setAttributeClasses(Map<String, AttributeClass> attributeClasses)
	{
		this.attributeClasses = attributeClasses;
	}

	public void setAttributeClassesIsSet(boolean value)
	{
		if (!value) {
			this.attributeClasses = null;
		}
	}

	public void setCacheTag(String cacheTag)
	{
		this.cacheTag = cacheTag;
	}

	public void setCacheTagIsSet(boolean value)
	{
		if (!value) {
			this.cacheTag = null;
		}
	}

	public void setItems(List<CatalogItem> items)
	{
		this.items = items;
	}

	public void setItemsIsSet(boolean value)
	{
		if (!value) {
			this.items = null;
		}
	}

	public void setShopWindow(ShopWindow shopWindow)
	{
		this.shopWindow = shopWindow;
	}

	public void setShopWindowIsSet(boolean value)
	{
		if (!value) {
			this.shopWindow = null;
		}
	}

	public void write(TProtocol protocol)
		throws TException
	{
		protocol.writeStructBegin(STRUCT_DESC);
		if (isSetCacheTag())
		{
			protocol.writeFieldBegin(CACHE_TAG_FIELD_DESC);
			protocol.writeString(this.cacheTag);
			protocol.writeFieldEnd();
		}
		if (isSetItems())
		{
			protocol.writeFieldBegin(ITEMS_FIELD_DESC);
			// The element type and count go in the header so a reader knows how many CatalogItem
			// structs follow.
			protocol.writeListBegin(new TList(TType.STRUCT, this.items.size()));
			Iterator itemIterator = this.items.iterator();
			while (itemIterator.hasNext())
			{
				CatalogItem item = (CatalogItem) itemIterator.next();
				item.write(protocol);
			}
			protocol.writeListEnd();
			protocol.writeFieldEnd();
		}
		if (isSetShopWindow())
		{
			protocol.writeFieldBegin(SHOP_WINDOW_FIELD_DESC);
			this.shopWindow.write(protocol);
			protocol.writeFieldEnd();
		}
		if (isSetAttributeClasses())
		{
			protocol.writeFieldBegin(ATTRIBUTE_CLASSES_FIELD_DESC);
			// Entries are written in the map's iteration order, which for a HashMap need not match
			// insertion order. read rebuilds a HashMap anyway, so this order carries no meaning.
			protocol.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.attributeClasses.size()));
			Iterator entryIterator = this.attributeClasses.entrySet().iterator();
			while (entryIterator.hasNext())
			{
				Map.Entry<String, AttributeClass> entry = (Map.Entry) entryIterator.next();
				protocol.writeString(entry.getKey());
				entry.getValue().write(protocol);
			}
			protocol.writeMapEnd();
			protocol.writeFieldEnd();
		}
		protocol.writeFieldStop();
		protocol.writeStructEnd();
	}

	/**
	 * Deep-copies items, shopWindow and each attribute value through their copy constructors, so
	 * the copy shares none of these objects with other; the cache tag and map keys are strings and
	 * are shared. Item order is kept, and the copied map is a new HashMap whatever map type other
	 * held.
	 */
	public MarketView(MarketView other)
	{
		if (other.isSetCacheTag()) {
			this.cacheTag = other.cacheTag;
		}
		if (other.isSetItems())
		{
			ArrayList list = new ArrayList();
			Iterator iterator = other.items.iterator();
			while (iterator.hasNext())
			{
				CatalogItem item = (CatalogItem) iterator.next();
				CatalogItem itemCopy = new CatalogItem(item);
				list.add(itemCopy);
			}
			this.items = list;
		}
		if (other.isSetShopWindow()) {
			this.shopWindow = new ShopWindow(other.shopWindow);
		}
		if (other.isSetAttributeClasses())
		{
			HashMap map = new HashMap();
			Iterator iterator = other.attributeClasses.entrySet().iterator();
			while (iterator.hasNext()) 
			{
				Map.Entry<String, AttributeClass> entry = (Map.Entry) iterator.next();
				String k = entry.getKey();
				AttributeClass value = entry.getValue();
				AttributeClass valueCopy = new AttributeClass(value);
				map.put(k, valueCopy);
			}
			this.attributeClasses = map;
		}
	}
}
