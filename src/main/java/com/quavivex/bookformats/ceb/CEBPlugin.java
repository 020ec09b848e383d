/*
 * Reads a CEB book file lazily through one shared RandomAccessFile. A format descriptor block
 * gives the position of a meta info block, and the resources embedded there (an OPF file, an NCX
 * file and a data block XML index) sit at offsets relative to that position. OPF parsing fills
 * BookMetaInfo, NCX parsing fills the table of contents, and the data block index maps each
 * content path to a numbered DataBlock that is read and decrypted on demand. Each stage checks a
 * boolean flag and runs its prerequisite stage first, so after init(drm, filePath) callers can ask
 * for metadata, TOC or chapters in any order. Because every stage moves the same file pointer,
 * each read is preceded by a seek.
 */
package com.quavivex.bookformats.ceb;

import android.text.TextUtils;

import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.quavivex.android.sfreader.net.drm.ContentTicketHandler;
import com.quavivex.android.util.Base64;
import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.IBookCacheIndicator;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.blocks.DataBlock;
import com.quavivex.bookformats.ceb.blocks.DataIndexBlock;
import com.quavivex.bookformats.ceb.blocks.FileFormatDescBlock;
import com.quavivex.bookformats.ceb.blocks.MetaInfoBlock;
import com.quavivex.bookformats.ceb.ocfparse.datablock.DataBlockItem;
import com.quavivex.bookformats.ceb.ocfparse.datablock.DataBlockParser;
import com.quavivex.bookformats.ceb.ocfparse.ncx.NCXParser;
import com.quavivex.bookformats.ceb.ocfparse.opf.OPFHandler;
import com.quavivex.bookformats.ceb.ocfparse.opf.OPFParser;
import com.quavivex.bookformats.ceb.resources.DRMDecryInterface;
import com.quavivex.bookformats.ceb.resources.Resource;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.ceb.util.Constants;
import com.quavivex.bookformats.ceb.util.SimpleCrypto;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.htmlparser.HtmlParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CEBPlugin extends FormatPlugin implements IBookCacheIndicator{
	//CEB文件读取器
	private RandomAccessFile reader; 
	//文件格式描述模块
	private FileFormatDescBlock fileFormatDescBlock;
	//元数据信息模块
	private MetaInfoBlock metaInfoBlock;
	//数据索引模块
	private DataIndexBlock dataIndexBlock;
	//保存书籍元信息
	private BookMetaInfo bookMetaInfo;
	//目录数据
	private ArrayList<TOCItem> tocItems = new ArrayList<TOCItem>();
	//目录点，主要用于获取章节的名称
	private String[] tocItemNavLabels;
	
	/**
	 * Lazy-load flags. Each is set only after its stage completes, so a stage that fails leaves
	 * its flag false and is retried on the next request; init() clears them all.
	 */
	private boolean isReadFileFormatDescBlock = false;
	private boolean isReadMetaInfoBlock = false;
	private boolean isReadOPF = false;
	private boolean isReadCoverImage = false;
	private boolean isReadNCX = false;
	private boolean isReadDataIndexBlock = false;
	
	//datablock解析器
	private DataBlockParser dbParser;
	
	/**
	 * Key value taken from the parsed DRM ticket; the ticket is decrypted and parsed only while
	 * this is still empty.
	 */
	private String keyValue;
	
	@Override
	public void init() {
		isReadFileFormatDescBlock = false;
		isReadMetaInfoBlock = false;
		isReadOPF = false;
		isReadCoverImage = false;
		isReadNCX = false;
		isReadDataIndexBlock = false;
		isSystemFormat = true;
		
	}
	
	/*读取文件格式描述块*/
	private void readFileFormatDescBlock() throws IOException{
		if(!new File(fileName).exists()){
			throw new FileNotFoundException("找不到ceb文件");
		}
		// Closing any earlier reader means that calling this again reopens the file from the start
		// rather than leaving the old handle open.
		if(reader != null){
			reader.close();
		}
		reader = new RandomAccessFile(new File(fileName),"r");
		
		fileFormatDescBlock = new FileFormatDescBlock();
		
		fileFormatDescBlock.read(reader);
		isReadFileFormatDescBlock = true;
		
	}
	
	/*读取MetaInfo信息*/
	private void readMetaInfoBlock() throws Exception{
		// After a fresh descriptor read, the meta info block is read from wherever that read left
		// the pointer; only when the descriptor was read earlier is the pointer moved explicitly
		// to FileFormatDescBlock.metaInfoPos.
		if(!isReadFileFormatDescBlock){
			this.readFileFormatDescBlock();
		}else{
			reader.seek(FileFormatDescBlock.metaInfoPos);
		}
		metaInfoBlock = new MetaInfoBlock();
		metaInfoBlock.read(reader);
		//读取metaIndex数据
		isReadMetaInfoBlock = true;
	}
	
	/*解析OpfParser，获取MetaInfo中的信息*/
	private void readOPF(){
		// Any exception here, including a missing OPF stream, is caught and dropped; bookMetaInfo
		// may then stay null and isReadOPF stays false, so the next getBookMetaInfo call tries
		// again.
		InputStream opfInputStream = null;
		try {
			if(!isReadMetaInfoBlock){
				readMetaInfoBlock();
			}
			Resource resource = metaInfoBlock.getResource(Constants.OPF_FILE_NAME);
			// Resource offsets are relative to the start of the meta info block, so a resource at
			// offset 40 in a meta block starting at byte 1000 is read from byte 1040.
			reader.seek(FileFormatDescBlock.metaInfoPos + resource.getOffset());
			resource.readBodyContent(reader);
			opfInputStream = resource.getContent();
			
			if(opfInputStream == null)
				throw new NullPointerException("找不到book.opf文件流");
			OPFParser opfParser = new OPFParser(opfInputStream);
			opfParser.doParse();
			OPFHandler opfHandler = opfParser.getOpfHandler();
			
			bookMetaInfo = new BookMetaInfo();
			bookMetaInfo.setAuthor(opfHandler.getAuthor());
			bookMetaInfo.setBookId(opfHandler.getContentId());
			bookMetaInfo.setBookTitle(opfHandler.getBookName());
			bookMetaInfo.setPublishDate(opfHandler.getPublishDate());
			bookMetaInfo.type = opfHandler.type;
			bookMetaInfo.bookType = opfHandler.bookType;
			bookMetaInfo.chargeFlag = opfHandler.chargeFlag;
			bookMetaInfo.chargeFirstNum = opfHandler.chargeFirstNum;
			bookMetaInfo.bookSeries = opfHandler.bookSeries;
			isReadOPF = true;
			// The optional string converter runs after the flag is set, and only on author and
			// title.
			if(getChangeStringInterface() != null){
				bookMetaInfo.setAuthor(getChangeStringInterface().changeString(bookMetaInfo.getAuthor()));
				bookMetaInfo.setBookTitle(getChangeStringInterface().changeString(bookMetaInfo.getBookTitle()));
			}
		} catch (Exception e) {
		} finally{
			if(opfInputStream != null){
				try {
					opfInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/* 解析NCXParser，读取TOCItems信息  */
	private void readNCX() {
		// Every failure here is caught, including the thrown empty-TOC error; in that case
		// tocItems keeps the empty list from the parser and isReadNCX stays false.
		InputStream ncxInputStream = null;
		try {
			if(!isReadOPF){
				readOPF();
			}
			Resource resource = metaInfoBlock.getResource(Constants.NCX_FILE_NAME);
			reader.seek(FileFormatDescBlock.metaInfoPos + resource.getOffset());
			resource.readBodyContent(reader);
			ncxInputStream = resource.getContent();
			
			if(ncxInputStream == null)
				throw new NullPointerException("找不到book.ncx文件流");
			NCXParser ncxParser = new NCXParser(ncxInputStream,getChangeStringInterface());
			ncxParser.doParse();
			
			tocItems = ncxParser.getNcxHandler().getNavPointList();
			
			if(tocItems.isEmpty()) {
				throw new TocItemNotFoundException("该电子书格式有误，目录不存在");
			}
			
			// The nav labels are copied into an array, one slot per label the parser collected.
			Vector<String> tocItemNavLabelsV = ncxParser.getNcxHandler().getNavLabels();
			tocItemNavLabels = new String[tocItemNavLabelsV.size()];
			tocItemNavLabelsV.toArray(tocItemNavLabels);
			isReadNCX = true;
		} catch (Exception e) {
		} finally {
			if(ncxInputStream != null){
				try {
					ncxInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Unlike the OPF and NCX stages, errors here propagate to the caller. The stage needs the meta
	 * info block to find datablock.xml and the descriptor for the position of the data index
	 * block.
	 */
	private void readDataIndexBlock() throws Exception {
		InputStream dbInputStream = null;
		try {
			if(!isReadFileFormatDescBlock){
				readFileFormatDescBlock();
			}
			if(!isReadMetaInfoBlock){
				readMetaInfoBlock();
			}
			Resource resource = metaInfoBlock.getResource(Constants.DATABLOCK_FILE_NAME);
			// Unlike the OPF and NCX resources, the datablock.xml resource gets the decryption
			// interface before its body is read.
			resource.setDRMDecryInterface(decryInterface);
			reader.seek(FileFormatDescBlock.metaInfoPos + resource.getOffset());
			resource.readBodyContent(reader);
			dbInputStream = resource.getContent();
			
			if(dbInputStream == null)
				throw new NullPointerException("找不到datablock.xml文件流");
			dbParser = new DataBlockParser(dbInputStream);
			dbParser.doParse();

			dataIndexBlock = new DataIndexBlock();
			// The data index block is found by an absolute position taken from the descriptor, not
			// by an offset relative to the meta info block.
			reader.seek(fileFormatDescBlock.getDataIndexBlockPos());
			dataIndexBlock.read(reader);

			isReadDataIndexBlock = true;
		} catch (Exception e) {
			throw e;
		} finally{
			if(dbInputStream != null){
				try {
					dbInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Measures a chapter by fully parsing it and returning the length of its text. Out-of-range
	 * ids give 0, and so does any id while the TOC is unloaded and still empty; any parse error
	 * also gives 0.
	 */
	@Override
	public synchronized int getChapterCachedSize(int chapterId) {
		if(chapterId<0||chapterId>=tocItems.size()){
			return 0;
		}
		try {
			PageData page = getChapterContent(chapterId);
			return page.content.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Looks up the TOC entry, resolves its path through datablock.xml to a block id, reads and
	 * decrypts that DataBlock, and passes the chapter stream to HtmlParser. It expects tocItems to
	 * be filled already, since it does not call getTocItems itself. Negative and past-the-end ids
	 * throw with a flag that tells the start of the book from its end.
	 */
	@Override
	public synchronized PageData getChapterContent(int chapterid) throws Exception {
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (chapterid < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (chapterid > tocItems.size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem tocItem = tocItems.get(chapterid);

		if( tocItem == null ) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		String chapterPath =tocItem.contentSrc;
		
		if(!isReadDataIndexBlock){
			readDataIndexBlock();
		}
		String preBookmark = null;
		String postBookmark = null;
		// A path such as "Text/ch1.html#bookmark3" is split into "Text/ch1.html" plus anchor tags
		// for bookmark3 and bookmark4. The fragment must be "bookmark" followed by digits, or
		// Integer.valueOf throws.
		int index = chapterPath.lastIndexOf("#");
		if(index != -1){
			preBookmark = chapterPath.substring(index+1);
			int startIndex = Integer.valueOf((preBookmark.substring("bookmark".length())));
			postBookmark = "bookmark" + ++startIndex;
			
			preBookmark = "<a name=\"" + preBookmark + "\" />";
			postBookmark = "<a name=\"" + postBookmark + "\" />";
			chapterPath = chapterPath.substring(0, index);
		}

		// "/"版本兼容
		DataBlockItem dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(chapterPath.toString());
		// Retries without the first character, so "/Text/ch1.html" also matches an entry stored as
		// "Text/ch1.html".
		if(dataBlockItem == null) {
			dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(chapterPath.subSequence(1 , chapterPath.length()).toString());
		}

		InputStream chapterInputStream = null;
		// If the path is found in neither form, or its entry has no block id, the stream stays
		// null and the method ends in ChapterContentNotFoundException.
		if (dataBlockItem != null && (dataBlockItem.getBlockId() != null && !dataBlockItem.getBlockId().equals(""))) {
			Hashtable<Short, DataBlock> dataBlocks = dataIndexBlock.blocks();
			//每章节加载前都要清除掉其他的cache
			Iterator<Entry<Short, DataBlock>> iterator = dataBlocks.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<Short, DataBlock> entry = iterator.next();
				entry.getValue().recycle();
			}
			DataBlock dataBlock = dataBlocks.get(Short.valueOf(dataBlockItem.getBlockId()));
			try {
				// The block's own resource offset is used as an absolute file position. read()
				// then decrypts the block with decryInterface so that getResource can return a
				// stream for the path.
				reader.seek(dataBlock.getDataIndexResource().getOffset());
				dataBlock.read(reader,decryInterface);
				Resource res = dataBlock.getResource(chapterPath.toString());
				chapterInputStream = res.getContent();
			}catch (Exception e) {
				throw e;
			}
		}

		if (chapterInputStream == null) {
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}
		HtmlParser htmlParser = new HtmlParser(this);
		PageData pageData = htmlParser.getPageData(chapterInputStream);
		return pageData;
	}
	
	/**
	 * Does the same lookup as getChapterContent, but loads the TOC first and turns the chapter
	 * stream into BookChapterData with the reader's own CEB HTML parser.
	 */
	public synchronized BookChapterData parseChapterContent(int chapterid) throws Exception {
		getTocItems();
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (chapterid < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (chapterid > tocItems.size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem tocItem = tocItems.get(chapterid);

		if( tocItem == null ) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		String contentSrc =tocItem.contentSrc;
		
		if(!isReadDataIndexBlock){
			readDataIndexBlock();
		}
		String preBookmark = null;
		String postBookmark = null;
		int index = contentSrc.lastIndexOf("#");
		if(index != -1){
			preBookmark = contentSrc.substring(index + 1);
			int startIndex = Integer.valueOf((preBookmark.substring("bookmark".length())));
			postBookmark = "bookmark" + ++startIndex;
			
			preBookmark = "<a name=\"" + preBookmark + "\" />";
			postBookmark = "<a name=\"" + postBookmark + "\" />";
			contentSrc = contentSrc.substring(0, index);
		}

		// "/"版本兼容
		DataBlockItem dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(contentSrc.toString());
		if(dataBlockItem == null) {
			dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(contentSrc.substring(1));
		}

		InputStream chapterInputStream = null;
		if (dataBlockItem != null && (dataBlockItem.getBlockId() != null && !dataBlockItem.getBlockId().equals(""))) {
			Hashtable<Short, DataBlock> dataBlocks = dataIndexBlock.blocks();
			//每章节加载前都要清除掉其他的cache
			Iterator<Entry<Short, DataBlock>> iterator = dataBlocks.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<Short, DataBlock> entry = iterator.next();
				entry.getValue().recycle();
			}

			DataBlock dataBlock = dataBlocks.get(Short.valueOf(dataBlockItem.getBlockId()));
			try {
				reader.seek(dataBlock.getDataIndexResource().getOffset());
				dataBlock.read(reader,decryInterface);
				Resource res = dataBlock.getResource(contentSrc.toString());
				chapterInputStream = res.getContent();
			}catch (Exception e) {
				throw e;
			}
		}

		if (chapterInputStream == null) {
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}
		BookChapterData mBookChapterData = com.norsavik.android.reader.utils.HtmlParser.parserCebStream(chapterInputStream );
		return mBookChapterData;
	}
	
	@Override
	public String getChapterFile(TOCItem tocItem) throws Exception {
		return getChapterFile(tocItem.contentSrc);
	}

	/**
	 * Returns chapter HTML as a string: the whole body of the file, or, for a "#bookmarkN"
	 * fragment, only the part between that anchor and the next bookmark anchor. Returns null when
	 * the path is not indexed or the expected markers are missing.
	 */
	public String getChapterFile(String chapterPath) throws Exception {
		if(chapterPath == null){
			throw new NullPointerException("传入参数chapterName为null");
		}
		if(!isReadDataIndexBlock){
			readDataIndexBlock();
		}
		String htmlContent = null;
		
		String preBookmark = null;
		String postBookmark = null;
		
		int index = chapterPath.lastIndexOf("#");
		if(index != -1){
			preBookmark = chapterPath.substring(index+1);
			int startIndex = Integer.valueOf((preBookmark.substring("bookmark".length())));
			postBookmark = "bookmark" + ++startIndex;
			
			preBookmark = "<a name=\"" + preBookmark + "\" />";
			postBookmark = "<a name=\"" + postBookmark + "\" />";
			chapterPath = chapterPath.substring(0, index);
		}
		// "/"版本兼容
		DataBlockItem dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(chapterPath);
		if(dataBlockItem == null) {
			dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(chapterPath.substring(1));
		}
		
		InputStream chapterInputStream = null;
		if(dataBlockItem != null&&(dataBlockItem.getBlockId() != null&&!dataBlockItem.getBlockId().equals(""))){
			Hashtable<Short, DataBlock> dataBlocks = dataIndexBlock.blocks();
			//每章节加载前都要清除掉其他的cache
			Iterator<Entry<Short, DataBlock>> iterator = dataBlocks.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<Short, DataBlock> entry = iterator.next();
				entry.getValue().recycle();
			}
			DataBlock dataBlock = dataBlocks.get(Short.valueOf(dataBlockItem.getBlockId()));
			try {
				reader.seek(dataBlock.getDataIndexResource().getOffset());
				dataBlock.read(reader,decryInterface);
				Resource res = dataBlock.getResource(chapterPath);
				chapterInputStream = res.getContent();
			}catch (Exception e) {
				throw e;
			}
			if(preBookmark != null){
				// The stream is decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(chapterInputStream), 8192);
				StringBuffer buffer = new StringBuffer();
				String tempStr = null;
				try {
					while((tempStr = br.readLine()) != null) {
						// readLine drops the line breaks, so lines are joined directly. Opening p
						// tags are removed and closing ones become a newline, giving one text line
						// per paragraph.
						buffer.append(tempStr.replaceAll("<p>","").replaceAll("</p>","\n"));
					}
				} catch (IOException e) {
				}
				// Example: for bookmark3 the text starts right after the bookmark3 anchor and
				// stops at the bookmark4 anchor. For the last bookmark it stops at the closing
				// body tag, or else at the end of the buffer; if the bookmark3 anchor is absent
				// the result is null.
				int start = buffer.indexOf(preBookmark);
				if(start != -1){
					start+=preBookmark.length();
					int end=buffer.indexOf(postBookmark);
					if(end==-1){
						end=buffer.indexOf("</body>");
					}
					if(end==-1){
						end=buffer.length();
					}
					htmlContent = buffer.substring(start, end);
				}
			}else{
				BufferedReader br = new BufferedReader(new InputStreamReader(chapterInputStream), 8192);
				StringBuffer buffer = new StringBuffer();
				String tempStr = null;
				try {
					while((tempStr = br.readLine()) != null) {
						buffer.append(tempStr.replaceAll("<p>","").replaceAll("</p>","\n"));
					}
				} catch (IOException e) {
				}
				// Without a fragment, the method returns the text between the end of the opening
				// body tag (attributes included) and the closing body tag. If a body tag opens but
				// never closes the result stays null, and a file with no body tag is returned
				// whole.
				int htmlBody=buffer.indexOf("<body");
				if(htmlBody!=-1){
					htmlBody = buffer.indexOf(">",htmlBody);
					if(htmlBody>-1){
						int nHtmlPos=buffer.indexOf("</body>");
						if(nHtmlPos>-1){
							htmlContent=buffer.substring(htmlBody+1,nHtmlPos);
						}
					}
				}else{
					htmlContent = buffer.toString();
				}
			}
		}
		return htmlContent;
	}

	/**
	 * Looks up a non-chapter resource, such as an image, by path through the same block index and
	 * returns its decrypted stream, or null when the path is not indexed.
	 */
	@Override
	public InputStream getChapterResourceFile(String fileName) throws Exception {
		if(fileName == null){
			throw new NullPointerException("传入参数fileName为null");
		}
		if(!isReadDataIndexBlock){
			readDataIndexBlock();
		}
		// "/"版本兼容
		DataBlockItem dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(fileName);
		if(dataBlockItem == null) {
			dataBlockItem = dbParser.getDataBlockHandler().getItemByPath(fileName.substring(1));
		}
				
		InputStream resourceInputStream = null;
		if(dataBlockItem != null&&(dataBlockItem.getBlockId() != null&&!dataBlockItem.getBlockId().equals(""))){
			Hashtable<Short, DataBlock> dataBlocks = dataIndexBlock.blocks();
			
			//每章节加载前都要清除掉其他的cache
			Iterator<Entry<Short, DataBlock>> iterator = dataBlocks.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<Short, DataBlock> entry = iterator.next();
				entry.getValue().recycle();
			}
			
			DataBlock dataBlock = dataBlocks.get(Short.valueOf(dataBlockItem.getBlockId()));
			try {
				reader.seek(dataBlock.getDataIndexResource().getOffset());
				dataBlock.read(reader,decryInterface);
				Resource res = dataBlock.getResource(fileName);
				resourceInputStream = res.getContent();
			}catch (Exception e) {
				throw e;
			}
		}

		return resourceInputStream;
	}

	/**
	 * 获取书籍元数据信息
	 * */
	@Override
	public BookMetaInfo getBookMetaInfo() {
		// Triggers OPF parsing on first use; returns null if that parsing failed.
		if(!isReadOPF){
			readOPF();
		}
		return bookMetaInfo;
	}
	/**
	 * 获取目录
	 * */
	@Override
	public ArrayList<TOCItem> getTocItems() {
		// Triggers NCX parsing, and OPF parsing before it, on first use.
		if(!isReadNCX){
			readNCX();
		}
		return tocItems;
	}

	/**
	 * Closes the shared reader when the plugin is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(reader != null){
			reader.close();
		}
	}
	
	/**
	 * Frees the TOC, the block indexes and the labels, and closes the reader through finalize().
	 * The lazy-load flags are not reset here, so they stay set until init() clears them.
	 */
	@Override
	public void recyle() {
		//清除各个数据写索引map
		if(tocItems != null){
			tocItems.clear();
		}
		if(fileFormatDescBlock != null){
			fileFormatDescBlock.recycle();
		}
		if(metaInfoBlock != null){
			metaInfoBlock.recycle();
		}
		if(dataIndexBlock != null){
			dataIndexBlock.recycle();
		}
		tocItemNavLabels = null;
		try {
			finalize();
		} catch (Throwable e) {
		}
		System.gc();
	}

	/**
	 * Prepares the plugin for a file: it resets the cached key, extracts the key from the DRM
	 * ticket, records the file name with and without extension, clears the lazy-load flags and
	 * installs the decryptor. filePath must contain a '.', because without one pos is -1 and
	 * substring throws.
	 */
	public void init(final String drm,String filePath) {
		keyValue="";
		getKeyValue(drm);
		int pos = filePath.lastIndexOf('.');
		setFileName(filePath);
		setFileNameWithoutExtension(filePath.substring(0, pos));
		init();
		// The decryptor passes the Base64-decoded ticket key, the content and the caller's second
		// array to SimpleCrypto's AES-CBC-128 routine. After the first call, getKeyValue(drm)
		// returns the cached key.
		setDecryInterface(new DRMDecryInterface() {
			
			@Override
			public InputStream decryption(byte[] content, byte[] keyValue)
					throws Exception {
				byte[] decryAes=SimpleCrypto.decryptAESCBC128(Base64.decode(getKeyValue(drm)), content, keyValue);
				return new ByteArrayInputStream(decryAes);
			}
		});
	}
	
	/**
	 * Parses the ticket only while keyValue is empty; later calls return the cached value.
	 */
	private String getKeyValue(String drm) {
		if(TextUtils.isEmpty(keyValue)) {
			// ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the ticket
			// string carries raw binary unchanged.
			byte[] drmContent = drm.getBytes(Charset.forName("ISO-8859-1"));
			ContentTicketHandler handler = new ContentTicketHandler();
			parserXml(handler, drmContent);
			keyValue = handler.getContentTicket().keyValue;	
		}
		return keyValue;
	}

	/**
	 * Decrypts the ticket bytes with AES-128 under the key from getREX, then SAX-parses the
	 * plaintext into the given handler. Every exception is printed and dropped, which leaves the
	 * handler with whatever it had collected.
	 */
	private void parserXml(DefaultHandler handler, byte[] content) {
		// 生成SAX
		try {
			byte[] decryAes=SimpleCrypto.decryptAES128(getREX(), content);
			ByteArrayInputStream bais = new ByteArrayInputStream(decryAes);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体；解析器不支持时忽略
			try {
				// Turns off external general and parameter entities. A parser that rejects these
				// features throws here and is then used as it is.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser dh = factory.newSAXParser();
			dh.parse(bais, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*固定口令的MD5值，作为解密票据的AES密钥*/
	private byte[] getREX(){
		// Builds a fixed passphrase, which is then hashed to form the key.
		StringBuilder sb = new StringBuilder();
		sb.append("000000000000000");
		sb.append("Kt^&kj%$#k.l;iyu");
		sb.append("000000");
		try {
			// MD5 gives a 16-byte digest, the length an AES-128 key needs. The method returns null
			// if MD5 or UTF-8 is unavailable.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest=messageDigest.digest(sb.toString().getBytes("UTF-8"));
			return digest;
		} catch (NoSuchAlgorithmException e) {
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always reports metadata as available, without reading the file.
	 */
	@Override
	public boolean isMetaInfoAcquired() {
		return true;
	}
}
