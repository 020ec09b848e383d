/*
 * Parses one data block of a CEB stream and indexes its DataResources by numeric id and by href.
 * read takes a resource count and a mapping-table length, then reads every resource's mapping
 * table, then reads each resource's body from input in id order. The mapping tables come from an
 * AES-decrypted copy when the file is encrypted, otherwise straight from input. recycle releases
 * the resources held in both maps and empties them.
 */
package com.quavivex.bookformats.ceb.blocks;

import com.quavivex.bookformats.ceb.resources.DRMDecryInterface;
import com.quavivex.bookformats.ceb.resources.DataIndexResource;
import com.quavivex.bookformats.ceb.resources.DataResource;
import com.quavivex.bookformats.ceb.util.FormatTransfer;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * <p>A DataBlock is a {@link Block} which group DataResources related to a DataIndexResource.</p>
 * 
 */
public class DataBlock extends Block<DataResource>{
	/**
	 * Mapping-table length as stored in the stream; on the encrypted path it is the byte count
	 * read and handed to AES decryption.
	 */
	public short encryptTextmappingTableLength;
	/**
	 * Set only on the encrypted path, to the length of the decrypted table.
	 */
	public short plainTextmappingTableLength;

	/* resources hashtable, directly retrieved with resource_id */ 
	private Hashtable<Short, DataResource> dataResourcesById;
	/* resources hashtable, retrieve with href name */
	private Hashtable<String, DataResource> dataResourcesByName;
	/* a dataIndexResource which owner this dataBlock */
	private DataIndexResource dataIndexResource;
	
	public DataBlock(DataIndexResource dataIndexResource) {
		this.dataResourcesById = new Hashtable<Short, DataResource>();
		this.dataResourcesByName = new Hashtable<String, DataResource>();
		this.dataIndexResource = dataIndexResource;
	}

	public void addResource(Short resId, DataResource dataResource) {
		// -1000 marks a resource without an assigned id
		if(dataResource.getId() == -1000){
			// The new id is the current map size, e.g. with ids 0, 1 and 2 stored the resource
			// gets 3; a put under an existing id replaces the earlier entry.
			dataResource.setId((short)dataResourcesById.size());
		}
		dataResourcesById.put(dataResource.getId(), dataResource);
	}

	/**
	 * <p>Read data of this dataBlock from a input, store dataResource in dataResourceHashTable.</p>
	 * 
	 * @param input
	 * @throws Exception 
	 */
	public void read(DataInput input, DRMDecryInterface decryinter) throws Exception{
		// Read to advance the stream but not used further in this method.
		short signatureResId = FormatTransfer.reverseShort(input.readShort());
		short dataResCount = FormatTransfer.reverseShort(input.readShort());
		encryptTextmappingTableLength = input.readShort();
		encryptTextmappingTableLength = FormatTransfer.reverseShort(encryptTextmappingTableLength);
		
		if(FileFormatDescBlock.isEncrypt()){
			// The whole encrypted table is consumed from input here, so the body content read
			// later starts right after it.
			byte[] tmpPlainTextMappingTable = getEncryptionedDataInput(input, encryptTextmappingTableLength);
			plainTextmappingTableLength = (short) tmpPlainTextMappingTable.length;
			DataInputStream  data_input = new DataInputStream(new ByteArrayInputStream(tmpPlainTextMappingTable));
			
			for(short i=0; i<dataResCount; i++){
				DataResource dataResource = new DataResource(this, i);
				dataResource.readMappingTable(data_input);
			}
		}else{
			for (short i = 0; i < dataResCount; i++) {
				DataResource dataResource = new DataResource(this, i);
				dataResource.readMappingTable(input);
			}
		}
		
		// Each resource is looked up by its index, so the mapping-table pass must already have
		// registered ids 0 to count-1 in dataResourcesById; a missing id gives null here.
		for (short i = 0; i < dataResCount; i++) {
			DataResource dataResource = dataResourcesById.get(i);
			dataResource.setDRMDecryInterface(decryinter);
			dataResource.readBodyContent(input);
		}
	}

	public DataIndexResource getDataIndexResource() {
		return dataIndexResource;
	}

	public void addResource(String hRef, DataResource dataResource) {
		dataResourcesByName.put(hRef, dataResource);
	}

	public DataResource getResource(String hRef) {
		return dataResourcesByName.get(hRef);
	}
	
	/**
	 * <p>
	 * Recycle all resources in DataBlock and remove reference in hashTable. 
	 * </p>
	 */
	public void recycle() {
		if (dataResourcesById != null) {
			for (DataResource res : dataResourcesById.values()) {
				if (res != null) {
					res.recycle();
				}
			}
			// Clearing after recycling leaves the block holding no resource references.
			dataResourcesById.clear();
		}
		
		if (dataResourcesByName != null) {
			DataResource res;
			for (DataResource value : dataResourcesByName.values()) {
				res = value;
				if (res != null) {
					res.recycle();
				}
			}
			dataResourcesByName.clear();
		}
	}
}
