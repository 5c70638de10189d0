/*
 * Holds one shipment of an order as a Thrift struct with seven optional fields and moves it to and
 * from a TProtocol stream. Object fields count as set when they are non-null, while the primitive
 * internal flag uses a one-slot boolean array that setInternal, read and setInternalIsSet keep in
 * step. read dispatches on field ids 1 to 7 and write emits the set fields in the same id order,
 * both using the descriptors built in the static block. equals, the copy constructor and write all
 * consult the isSet methods, so clearing a field with its setXIsSet(false) call removes it from
 * all three.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderShipment implements TBase<OrderShipment>
{
	/**
	 * Index into __isset_vector for the internal flag; it is the only slot, so the array has
	 * length 1.
	 */
	public static final int __INTERNAL_ISSET_ID = 0;
	public static final TField CARRIERS_FIELD_DESC;
	public static final TField INTERNAL_FIELD_DESC;
	public static final TField SHIPMENT_ITEMS_FIELD_DESC;
	public static final TField SHIPMENT_STATUS_FIELD_DESC;
	public static final TStruct STRUCT_DESC;
	public static final TField TRACKING_NUMBERS_FIELD_DESC;
	public static final TField TRACKING_NUMBER_FIELD_DESC;
	public static final TField TRACKING_NUMBER_URLS_FIELD_DESC;
	/**
	 * Needed only for internal, since a primitive boolean has no null to mark it absent; while
	 * slot 0 is false, internal is not written and equals ignores it even if the field holds true.
	 */
	private boolean __isset_vector[];
	private List<String> carriers;
	private boolean internal;
	private List<ShipmentItem> shipmentItems;
	private ShipmentStatus shipmentStatus;
	private String trackingNumber;
	private List<String> trackingNumberUrls;
	private List<String> trackingNumbers;

	public OrderShipment()
	{
		// Slot 0 starts false, so a fresh shipment has internal unset until setInternal or read
		// assigns it.
		__isset_vector = new boolean[1];
	}

	public OrderShipment(OrderShipment ordershipment)
	{
		__isset_vector = new boolean[1];
		// Copies the isset flags first so the copy keeps whether internal was set, not just its
		// value.
		System.arraycopy(ordershipment.__isset_vector, 0, __isset_vector, 0, ordershipment.__isset_vector.length);
		if (ordershipment.isSetShipmentItems())
		{
			// Builds a new list of new ShipmentItem objects, each made by ShipmentItem's copy
			// constructor, so the two shipments never share the list itself.
			ArrayList itemsCopy = new ArrayList();
			ShipmentItem shipmentitem;
			for (Iterator itemIterator = ordershipment.shipmentItems.iterator(); itemIterator.hasNext(); itemsCopy.add(new ShipmentItem(shipmentitem)))
				shipmentitem = (ShipmentItem)itemIterator.next();

			shipmentItems = itemsCopy;
		}
		if (ordershipment.isSetShipmentStatus())
			shipmentStatus = ordershipment.shipmentStatus;
		if (ordershipment.isSetTrackingNumbers())
		{
			// The strings go into a fresh list, so adding to or removing from either shipment's
			// list leaves the other's alone; the same holds for the URL and carrier copies below.
			ArrayList numbersCopy = new ArrayList();
			String number;
			for (Iterator numberIterator = ordershipment.trackingNumbers.iterator(); numberIterator.hasNext(); numbersCopy.add(number))
				number = (String)numberIterator.next();

			trackingNumbers = numbersCopy;
		}
		if (ordershipment.isSetTrackingNumberUrls())
		{
			ArrayList urlsCopy = new ArrayList();
			String url;
			for (Iterator urlIterator = ordershipment.trackingNumberUrls.iterator(); urlIterator.hasNext(); urlsCopy.add(url))
				url = (String)urlIterator.next();

			trackingNumberUrls = urlsCopy;
		}
		if (ordershipment.isSetCarriers())
		{
			ArrayList carriersCopy = new ArrayList();
			String carrier;
			for (Iterator carrierIterator = ordershipment.carriers.iterator(); carrierIterator.hasNext(); carriersCopy.add(carrier))
				carrier = (String)carrierIterator.next();

			carriers = carriersCopy;
		}
		// internal is copied unconditionally; whether it counts as set comes from the flags copied
		// above.
		internal = ordershipment.internal;
		if (ordershipment.isSetTrackingNumber())
			trackingNumber = ordershipment.trackingNumber;
	}

	/**
	 * Creates the list on first use, so after one call the carriers field counts as set and will
	 * be written.
	 */
	public void addToCarriers(String s)
	{
		if (carriers == null)
			carriers = new ArrayList();
		carriers.add(s);
	}

	/**
	 * Same lazy creation as addToCarriers, so the first call makes shipmentItems count as set.
	 */
	public void addToShipmentItems(ShipmentItem shipmentitem)
	{
		if (shipmentItems == null)
			shipmentItems = new ArrayList();
		shipmentItems.add(shipmentitem);
	}

	public void addToTrackingNumberUrls(String s)
	{
		if (trackingNumberUrls == null)
			trackingNumberUrls = new ArrayList();
		trackingNumberUrls.add(s);
	}

	public void addToTrackingNumbers(String s)
	{
		if (trackingNumbers == null)
			trackingNumbers = new ArrayList();
		trackingNumbers.add(s);
	}

	/**
	 * Two shipments are equal when every field is either unset in both or set in both with equal
	 * values; a field set on only one side makes them unequal. For example, an empty carriers list
	 * and a null one differ, since the empty list counts as set.
	 */
	public boolean equals(Object obj)
	{
		boolean isOrderShipment = obj instanceof OrderShipment;
		boolean result = false;
		if (!isOrderShipment)
			return result;
		if (this == obj)
			return true;
		OrderShipment ordershipment = (OrderShipment)obj;
		boolean thisItemsSet = isSetShipmentItems();
		boolean thatItemsSet = ordershipment.isSetShipmentItems();
		boolean thisStatusSet;
		if (thisItemsSet || thatItemsSet)
			if ((!thisItemsSet) || (!thatItemsSet) || (!shipmentItems.equals(ordershipment.shipmentItems)))
				return result;
		thisStatusSet = isSetShipmentStatus();
		boolean thatStatusSet = ordershipment.isSetShipmentStatus();
		if (thisStatusSet || thatStatusSet)
			if ((!thisStatusSet) || (!thatStatusSet) || (!shipmentStatus.equals(ordershipment.shipmentStatus)))
				return result;
		boolean thisNumbersSet = isSetTrackingNumbers();
		boolean thatNumbersSet = ordershipment.isSetTrackingNumbers();
		if (thisNumbersSet || thatNumbersSet)
			if ((!thisNumbersSet) || (!thatNumbersSet) || (!trackingNumbers.equals(ordershipment.trackingNumbers)))
				return result;
		boolean thisUrlsSet = isSetTrackingNumberUrls();
		boolean thatUrlsSet = ordershipment.isSetTrackingNumberUrls();
		if (thisUrlsSet || thatUrlsSet)
			if ((!thisUrlsSet) || (!thatUrlsSet) || (!trackingNumberUrls.equals(ordershipment.trackingNumberUrls)))
				return result;
		boolean thisCarriersSet = isSetCarriers();
		boolean thatCarriersSet = ordershipment.isSetCarriers();
		if (thisCarriersSet || thatCarriersSet)
			if ((!thisCarriersSet) || (!thatCarriersSet) || (!carriers.equals(ordershipment.carriers)))
				return result;
		boolean thisInternalSet = isSetInternal();
		boolean thatInternalSet = ordershipment.isSetInternal();
		if (thisInternalSet || thatInternalSet)
			if ((!thisInternalSet) || (!thatInternalSet) || (internal != ordershipment.internal))
				return result;
		boolean thisNumberSet = isSetTrackingNumber();
		boolean thatNumberSet = ordershipment.isSetTrackingNumber();
		// trackingNumber is the last check, so its outcome is the final result: both unset gives
		// true, both set gives the String comparison, and set on one side only gives false.
		if (thisNumberSet || thatNumberSet)
		{
			if ((thisNumberSet) && (thatNumberSet))
			{
				boolean numbersEqual = trackingNumber.equals(ordershipment.trackingNumber);
				if (numbersEqual)
					result = true;
			}
			return result;
		} else
		{
			return true;
		}
	}

	public List<String> getCarriers()
	{
		return carriers;
	}

	public List<ShipmentItem> getShipmentItems()
	{
		return shipmentItems;
	}

	public ShipmentStatus getShipmentStatus()
	{
		return shipmentStatus;
	}

	public String getTrackingNumber()
	{
		return trackingNumber;
	}

	public List<String> getTrackingNumberUrls()
	{
		return trackingNumberUrls;
	}

	public List<String> getTrackingNumbers()
	{
		return trackingNumbers;
	}

	/**
	 * Every instance hashes to 0, which keeps equal shipments at equal hashes but puts all
	 * shipments in one hash bucket.
	 */
	public int hashCode()
	{
		return 0;
	}

	public boolean isInternal()
	{
		return internal;
	}

	public boolean isSetCarriers()
	{
		return carriers != null;
	}

	/**
	 * Reads the flag directly; the internal value itself may still hold a value from before the
	 * flag was cleared.
	 */
	public boolean isSetInternal()
	{
		return __isset_vector[0];
	}

	public boolean isSetShipmentItems()
	{
		return shipmentItems != null;
	}

	public boolean isSetShipmentStatus()
	{
		return shipmentStatus != null;
	}

	public boolean isSetTrackingNumber()
	{
		return trackingNumber != null;
	}

	public boolean isSetTrackingNumberUrls()
	{
		return trackingNumberUrls != null;
	}

	public boolean isSetTrackingNumbers()
	{
		return trackingNumbers != null;
	}

	/**
	 * Reads fields until the STOP marker, assigning each known id whose wire type matches and
	 * skipping everything else, so unknown ids and mistyped fields are passed over without error.
	 * Fields absent from the stream keep whatever values this object already held.
	 */
	public void read(TProtocol tprotocol)
		throws TException
	{
		tprotocol.readStructBegin();
		do
		{
			TField tfield = tprotocol.readFieldBegin();
			if (tfield.type == TType.STOP)
			{
				tprotocol.readStructEnd();
				break;
			}
			switch (tfield.id)
			{
			default:
				// Unknown field ids are skipped by their wire type so the stream stays aligned for
				// the next field.
				TProtocolUtil.skip(tprotocol, tfield.type);
				break;

			case 1:
				if (tfield.type == TType.STRING)
				{
					trackingNumber = tprotocol.readString();
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 2:
				if (tfield.type == TType.LIST)
				{
					TList itemList = tprotocol.readListBegin();
					// The list replaces any earlier value rather than appending; its capacity is
					// the size the stream declares, and each element is read as a nested
					// ShipmentItem struct.
					shipmentItems = new ArrayList(itemList.size);
					for (int index = 0; index < itemList.size; index++)
					{
						ShipmentItem shipmentitem = new ShipmentItem();
						shipmentitem.read(tprotocol);
						shipmentItems.add(shipmentitem);
					}

					tprotocol.readListEnd();
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 3:
				if (tfield.type == TType.I32)
				{
					// The number is mapped through ShipmentStatus.findByValue; if that returns
					// null for a number it does not know, the status ends up unset and will not be
					// written back.
					shipmentStatus = ShipmentStatus.findByValue(tprotocol.readI32());
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 4:
				if (tfield.type == TType.LIST)
				{
					TList numberList = tprotocol.readListBegin();
					// Builds a fresh list of exactly the declared count of strings; the lists at
					// ids 5 and 6 follow the same pattern.
					trackingNumbers = new ArrayList(numberList.size);
					for (int index = 0; index < numberList.size; index++)
					{
						String number = tprotocol.readString();
						trackingNumbers.add(number);
					}

					tprotocol.readListEnd();
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 5:
				if (tfield.type == TType.LIST)
				{
					TList urlList = tprotocol.readListBegin();
					trackingNumberUrls = new ArrayList(urlList.size);
					for (int index = 0; index < urlList.size; index++)
					{
						String url = tprotocol.readString();
						trackingNumberUrls.add(url);
					}

					tprotocol.readListEnd();
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 6:
				if (tfield.type == TType.LIST)
				{
					TList carrierList = tprotocol.readListBegin();
					carriers = new ArrayList(carrierList.size);
					for (int index = 0; index < carrierList.size; index++)
					{
						String carrier = tprotocol.readString();
						carriers.add(carrier);
					}

					tprotocol.readListEnd();
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;

			case 7:
				if (tfield.type == TType.BOOL)
				{
					internal = tprotocol.readBool();
					// Must accompany the assignment so a read-in false is still recorded as
					// present and written back out.
					setInternalIsSet(true);
				} else
				{
					TProtocolUtil.skip(tprotocol, tfield.type);
				}
				break;
			}
			// Called after every field, including skipped ones, to balance readFieldBegin.
			tprotocol.readFieldEnd();
		} while (true);
	}

	public void setCarriers(List<String> list)
	{
		carriers = list;
	}

	/**
	 * Passing true does nothing, because this field counts as set exactly when carriers is
	 * non-null; only false has an effect, clearing the list.
	 */
	public void setCarriersIsSet(boolean flag)
	{
		if (!flag)
			carriers = null;
	}

	/**
	 * Also marks the flag, so even setInternal(false) makes internal count as set and get written.
	 */
	public void setInternal(boolean flag)
	{
		internal = flag;
		setInternalIsSet(true);
	}

	/**
	 * Changes only the flag; clearing it leaves the boolean value as is but hides it from write
	 * and equals.
	 */
	public void setInternalIsSet(boolean flag)
	{
		__isset_vector[0] = flag;
	}

	public void setShipmentItems(List<ShipmentItem> list)
	{
		shipmentItems = list;
	}

	public void setShipmentItemsIsSet(boolean flag)
	{
		if (!flag)
			shipmentItems = null;
	}

	public void setShipmentStatus(ShipmentStatus shipmentstatus)
	{
		shipmentStatus = shipmentstatus;
	}

	public void setShipmentStatusIsSet(boolean flag)
	{
		if (!flag)
			shipmentStatus = null;
	}

	public void setTrackingNumber(String s)
	{
		trackingNumber = s;
	}

	public void setTrackingNumberIsSet(boolean flag)
	{
		if (!flag)
			trackingNumber = null;
	}

	public void setTrackingNumberUrls(List<String> list)
	{
		trackingNumberUrls = list;
	}

	public void setTrackingNumberUrlsIsSet(boolean flag)
	{
		if (!flag)
			trackingNumberUrls = null;
	}

	public void setTrackingNumbers(List<String> list)
	{
		trackingNumbers = list;
	}

	public void setTrackingNumbersIsSet(boolean flag)
	{
		if (!flag)
			trackingNumbers = null;
	}

	/**
	 * Writes only the fields that are set, in id order 1 to 7, then a stop marker, which is what
	 * read loops until.
	 */
	public void write(TProtocol tprotocol)
		throws TException
	{
		tprotocol.writeStructBegin(STRUCT_DESC);
		if (isSetTrackingNumber())
		{
			tprotocol.writeFieldBegin(TRACKING_NUMBER_FIELD_DESC);
			tprotocol.writeString(trackingNumber);
			tprotocol.writeFieldEnd();
		}
		if (isSetShipmentItems())
		{
			tprotocol.writeFieldBegin(SHIPMENT_ITEMS_FIELD_DESC);
			// The list header carries the element type and count before the elements, matching
			// readListBegin on the reading side.
			tprotocol.writeListBegin(new TList(TType.STRUCT, shipmentItems.size()));
			ShipmentItem shipmentitem;
			for (Iterator itemIterator = shipmentItems.iterator(); itemIterator.hasNext(); shipmentitem.write(tprotocol))
				shipmentitem = (ShipmentItem)itemIterator.next();

			tprotocol.writeListEnd();
			tprotocol.writeFieldEnd();
		}
		if (isSetShipmentStatus())
		{
			tprotocol.writeFieldBegin(SHIPMENT_STATUS_FIELD_DESC);
			// The status travels as its numeric value from getValue, the same number read maps
			// back through findByValue.
			tprotocol.writeI32(shipmentStatus.getValue());
			tprotocol.writeFieldEnd();
		}
		if (isSetTrackingNumbers())
		{
			tprotocol.writeFieldBegin(TRACKING_NUMBERS_FIELD_DESC);
			tprotocol.writeListBegin(new TList(TType.STRING, trackingNumbers.size()));
			String number;
			for (Iterator numberIterator = trackingNumbers.iterator(); numberIterator.hasNext(); tprotocol.writeString(number))
				number = (String)numberIterator.next();

			tprotocol.writeListEnd();
			tprotocol.writeFieldEnd();
		}
		if (isSetTrackingNumberUrls())
		{
			tprotocol.writeFieldBegin(TRACKING_NUMBER_URLS_FIELD_DESC);
			tprotocol.writeListBegin(new TList(TType.STRING, trackingNumberUrls.size()));
			String url;
			for (Iterator urlIterator = trackingNumberUrls.iterator(); urlIterator.hasNext(); tprotocol.writeString(url))
				url = (String)urlIterator.next();

			tprotocol.writeListEnd();
			tprotocol.writeFieldEnd();
		}
		if (isSetCarriers())
		{
			tprotocol.writeFieldBegin(CARRIERS_FIELD_DESC);
			tprotocol.writeListBegin(new TList(TType.STRING, carriers.size()));
			String carrier;
			for (Iterator carrierIterator = carriers.iterator(); carrierIterator.hasNext(); tprotocol.writeString(carrier))
				carrier = (String)carrierIterator.next();

			tprotocol.writeListEnd();
			tprotocol.writeFieldEnd();
		}
		if (isSetInternal())
		{
			tprotocol.writeFieldBegin(INTERNAL_FIELD_DESC);
			tprotocol.writeBool(internal);
			tprotocol.writeFieldEnd();
		}
		tprotocol.writeFieldStop();
		tprotocol.writeStructEnd();
	}

	/**
	 * Builds the struct and field descriptors; the ids and types here must match the cases in
	 * read, or written fields would be skipped when read back.
	 */
	static 
	{
		STRUCT_DESC = new TStruct("OrderShipment");
		TRACKING_NUMBER_FIELD_DESC = new TField("trackingNumber", TType.STRING, (short)1);
		SHIPMENT_ITEMS_FIELD_DESC = new TField("shipmentItems", TType.LIST, (short)2);
		SHIPMENT_STATUS_FIELD_DESC = new TField("shipmentStatus", TType.I32, (short)3);
		TRACKING_NUMBERS_FIELD_DESC = new TField("trackingNumbers", TType.LIST, (short)4);
		TRACKING_NUMBER_URLS_FIELD_DESC = new TField("trackingNumberUrls", TType.LIST, (short)5);
		CARRIERS_FIELD_DESC = new TField("carriers", TType.LIST, (short)6);
		INTERNAL_FIELD_DESC = new TField("internal", TType.BOOL, (short)7);
	}
}
