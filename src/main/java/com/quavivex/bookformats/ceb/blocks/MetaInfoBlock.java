package com.quavivex.bookformats.ceb.blocks;

import com.quavivex.bookformats.ceb.resources.MetaInfoResource;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.DataInput;
import java.util.Hashtable;

/**
 * A MetaInfoBlock is a {@link Block} which group MetaInfoResources.
 * 
 */
public class MetaInfoBlock extends Block<MetaInfoResource>{
	
	private short metaInfoIdCount = 0;
	private short datablockIdCount = 1;
	private short metaInfoTotalHeaderLength;
	
	/* resources hashTable. resource is directly retrieved with resource_id */
	private Hashtable<Short, MetaInfoResource> metaInfoResourcesById;
	/* resources hashTable. resource is retrieved with href name */
	private Hashtable<String, MetaInfoResource> metaInfoResourcesByName;
	
	/**
	 * <p>Constructor for MetaInfoBlock.</p>
	 */
	public MetaInfoBlock(){
		metaInfoResourcesById = new Hashtable<Short, MetaInfoResource>();
		metaInfoResourcesByName = new Hashtable<String, MetaInfoResource>();
	}

	public void addResource(Short resId, MetaInfoResource metaInfoResource) {
		metaInfoResourcesById.put(resId, metaInfoResource);
	}

	/**
	 * <p>Read the mapping table of every meta info resource from a input, then read body data.</p>
	 * 
	 * @param input
	 * @throws Exception
	 */
	public void read(DataInput input) throws Exception {
		// Unlike the data blocks, these mapping tables are always read as plain bytes.
		short metaInfoCount = FormatTransfer.reverseShort(input.readShort());
		metaInfoTotalHeaderLength = input.readShort();
		metaInfoTotalHeaderLength = FormatTransfer.reverseShort(metaInfoTotalHeaderLength);
		
		//first read header part of meta info resource, one by one
		for (short i = 0; i < metaInfoCount; i++) {
			MetaInfoResource metaInfoResource = new MetaInfoResource(this, i);
			metaInfoResource.readMappingTable(input);
		}
		//read body data of resources, one by one
		for (short i = 0; i < metaInfoCount; i++) {
			// Each id must have been added during the header pass, or get returns null and the
			// call fails.
			MetaInfoResource metaInfoResource = metaInfoResourcesById.get(i);
			metaInfoResource.readBodyContent(input);
		}
	}

	public void addResource(String hRef, MetaInfoResource metaInfoResource) {
		metaInfoResourcesByName.put(hRef, metaInfoResource);
	}

	public MetaInfoResource getResource(String hRef) {
		return metaInfoResourcesByName.get(hRef);
	}
	
	
	/**
	 * <p>Clear all containers for memory GC.</p> 
	 */
	public void recycle() {
		// Resources are dropped without being recycled.
		if (metaInfoResourcesById != null) {
			metaInfoResourcesById.clear();
		}
		if (metaInfoResourcesByName != null) {
			metaInfoResourcesByName.clear();
		}
	}

}
