/*
 * Adapts an epublib Book to the FormatPlugin contract for the file named by the inherited
 * fileName. readEpubBook opens it, fills BookMetaInfo with the first author, the title and the
 * path as id, and saves any cover image to external storage. getBookMetaInfo and getTocItems load
 * on demand while nothing has loaded yet; the table of contents is flattened once and cached.
 * getChapterFile reads from the loaded book, so one of those calls must come first. recyle drops
 * the book and its metadata.
 */
package com.pelrotra.epubreader.plugin;

import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.quavivex.android.util.FileUtil;
import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import org.jsoup.Jsoup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public class EPUBPlugin extends FormatPlugin {
	
	private static final String TAG = FormatPlugin.class.getSimpleName();
	
	/**
	 * One static reader is shared by all plugin instances.
	 */
	static EpubReader epubReader = new EpubReader();
	
	/**
	 * Set only after a complete read, so a failed read is tried again on the next call.
	 */
	boolean mIsLoaded = false;
	BookMetaInfo mMetaInfo = null;
	
	Metadata mEpubMetadata = null;
	Book mEpubBook = null;
	ArrayList<TOCItem> mTocItems = null;
	
	@Override
	public void init() throws NullPointerException {
		mIsLoaded = false;
	}

	@Override
	public void recyle() {
		mEpubBook = null;
		mEpubMetadata = null;
		mMetaInfo = null;
		System.gc();
	}
	
	@Override
	public InputStream getChapterResourceFile(String resourcePath) throws Exception {
		return null;
	}

	@Override
	public BookMetaInfo getBookMetaInfo() {
		if (!mIsLoaded){
			readEpubBook();
			super.mIsMetaInfoAquired = true;
		}
		return mMetaInfo;
	}

	@Override
	public ArrayList<TOCItem> getTocItems() throws TocItemNotFoundException {
		if (!mIsLoaded){
			readEpubBook();
		}
		// Still null when fileName is empty or reading threw.
		if (mEpubBook == null)
			throw new TocItemNotFoundException("该电子书格式有误,目录不存在");
		if (mTocItems == null) {
			mTocItems = new ArrayList<TOCItem>();
			addTocItems(mEpubBook.getTableOfContents().getTocReferences());
		}
		return mTocItems;
	}

	// Entries and their sub-entries in reading order; the position gives the id and play order.
	private void addTocItems(List<TOCReference> references) {
		for (TOCReference reference : references) {
			TOCItem item = new TOCItem();
			// Depth-first numbering: a root with two children yields ids "0","1","2" and play
			// orders "1","2","3"; the next root gets id "3".
			item.setId(String.valueOf(mTocItems.size()));
			item.setPlayOrder(String.valueOf(mTocItems.size() + 1));
			item.setNavLabel(reference.getTitle());
			// An entry without a resource keeps no content source.
			if (reference.getResource() != null)
				item.setContentSrc(reference.getResource().getHref());
			mTocItems.add(item);
			addTocItems(reference.getChildren());
		}
	}

	/**
	 * The chapter's resource as plain text, one paragraph to a line, for BookTextView.
	 */
	@Override
	public String getChapterFile(TOCItem tocItem) throws Exception {
		// Looks the chapter up by the href stored as its content source.
		Resource resource = mEpubBook.getResources().getByHref(tocItem.contentSrc);
		if (resource == null)
			return null;
		String html = new String(resource.getData(), resource.getInputEncoding());
		String body = Jsoup.parse(html).body().html();
		// Block tags become line breaks, then every newline with its surrounding whitespace
		// becomes a single newline, so "A\n\n  B" turns into "A\nB".
		return Html.fromHtml(body).toString().replaceAll("\\s*\\n\\s*", "\n").trim();
	}

	@Override
	public boolean isMetaInfoAcquired() {
		return true;
	}

	public void readEpubBook(){
		// With an empty fileName nothing is read and every field keeps its value.
		if (!fileName.equals("")){
			try {
				// The lazy read loads resource data on demand; "UTF-8" is the default encoding.
				mEpubBook = epubReader.readEpubLazy(new net.sf.jazzlib.ZipFile(fileName), "UTF-8");
				if (mEpubBook == null)
					throw new Exception("Epub文件读取失败");

				mMetaInfo = new BookMetaInfo();
				mEpubMetadata = mEpubBook.getMetadata();
				if ( ( mEpubMetadata.getAuthors() != null )
						&& ( mEpubMetadata.getAuthors().size() > 0 ) ) {
					Author author = mEpubMetadata.getAuthors().get(0);
					// Only the first author is used, with first and last name joined by a space.
					mMetaInfo.setAuthor(author.getFirstname() + " " + author.getLastname());
				}
				mMetaInfo.setBookId(fileName);
				mMetaInfo.setBookTitle(mEpubMetadata.getFirstTitle());
				
				//保存Epub图书的封面到本地
				if ( ( mEpubBook.getCoverImage() ) != null) {
					// A cover that cannot be written leaves the cover URL unset, and the book
					// still counts as loaded.
					String path = getEpubCoverPath( fileName );
					if (FileUtil.outPutToFile( mEpubBook.getCoverImage().getData(), path)) {
						mMetaInfo.setCoverUrl( getEpubCoverUri( fileName ) );
					} else {
						Log.d(TAG, path + ": 封面保存失败");
						Log.d(TAG, fileName + ": Epub文件");
					}
				} else {
					Log.d(TAG, fileName + ": 找不到Epub封面信息");
				}
				mIsLoaded = true;
			} catch (Exception e) {
				// Any failure is logged and swallowed, leaving mIsLoaded false.
				Log.d(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
		}		   
	}
	
	public static String getEpubCoverPath( String fileName ) {
		// The cover name embeds the hash of the full book path, so each book file gets its own
		// cover file.
		return Environment.getExternalStorageDirectory() + "/sfreader/epub/epub_cover_"
		+ fileName.hashCode() + ".ecover";
	}
	
	public static String getEpubCoverUri( String fileName ) {
		return "file://"+getEpubCoverPath(fileName);
	}
}
