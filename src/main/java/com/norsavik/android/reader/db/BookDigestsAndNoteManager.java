/*
 * Keeps a reader's bookmarks, shelf entries and highlighted digests in local storage through two
 * DAOs, and passes changes to a BookDataPresenter for upload or sync. It is a lazily created
 * singleton. Its constructor hands the presenter the same listener list object that register and
 * unregister change, so both hold one list. Writes go to the DAO first. Only a successful result
 * leads to listener callbacks or presenter calls: a count above zero, or an id other than -1.
 * Methods differ in which of the two they trigger, so pick the variant that matches whether
 * callers should be told and whether the server should be updated.
 */
package com.norsavik.android.reader.db;

import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.reader.db.dao.BookDigestsDao;
import com.norsavik.android.reader.db.dao.BookMarkDao;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.ui.BookDataPresenter;

import java.util.ArrayList;
import java.util.List;

public class BookDigestsAndNoteManager {
    private static BookDigestsAndNoteManager instance;
    private List<OnBookMarkDigestsListener> listeners = new ArrayList();
    private BookDigestsDao bookDigestsDao = new BookDigestsDao();
    private BookMarkDao bookMarkDao = new BookMarkDao();
    private BookDataPresenter bookDataPresenter;

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from building two
     * managers.
     */
    public static BookDigestsAndNoteManager getInstance() {
        if (instance == null) {
            synchronized (BookDigestsAndNoteManager.class) {
                if (instance == null) {
                    instance = new BookDigestsAndNoteManager();
                }
            }
        }
        return instance;
    }

    private BookDigestsAndNoteManager() {
        initBookManager();
        bookDataPresenter = new BookDataPresenter(listeners);
    }

    private void initBookManager() {

    }

    public void clearBookReaderData() {
        bookMarkDao.clear();
        bookDigestsDao.clear();
    }

    /**
     * Null listeners are ignored so the notify loops never meet a null entry; adding the same
     * listener twice keeps both entries and it is then notified twice per change.
     */
    public void registerBookDataChangedListener(OnBookMarkDigestsListener onBookDataChangedListener) {
        if (onBookDataChangedListener == null) {
            return;
        }
        listeners.add(onBookDataChangedListener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
     * two calls.
     */
    public void unRegisterBookDataChangedListener(OnBookMarkDigestsListener onBookDataChangedListener) {
        if (onBookDataChangedListener == null) {
            return;
        }
        listeners.remove(onBookDataChangedListener);
    }


    public void synchronizeShelfMarks() {
        bookDataPresenter.synchronizeShelfMarks();
    }

    public void synchronizeBookMarks(List<BookMark> bookMarkList) {
        bookMarkDao.synchronizeBookMarks(bookMarkList);
    }

    public void synchronizeBookMark(BookMark bookMark) {
        bookMarkDao.synchronizeBookMark(bookMark);
    }

    public void synchronizeBookDigestList(List<BookDigests> bookDigestsList) {
        bookDigestsDao.synchronizeBookDigests(bookDigestsList);
    }

    public List<BookMark> getBookMarksFromShelf() {
        return bookMarkDao.getShelfBookMark();
    }

    /**
     * Returns false without touching storage when the book is already on the shelf; otherwise
     * saves a new shelf mark locally and passes it to the presenter, without notifying listeners.
     */
    public boolean addBookToShelf(long bookId, String bookName, String logoUrl, String author, int bookType) {
        if (!hasAddedToShelf(bookId)) {
            BookMark bookMark = BookMark.newShelfMark(bookId, bookName, logoUrl, author, bookType);
            bookMarkDao.saveBookMark(bookMark);
            bookDataPresenter.addUserBookMark(bookMark);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the DAO reports at least one deleted shelf row; only then is the
     * presenter told to delete by book id.
     */
    public boolean removeBookFromShelf(long bookId) {
        int result = bookMarkDao.deleteShelfBookMark(bookId);
        if (result > 0) {
            bookDataPresenter.deleteBookMarkByBookId(bookId);
            return true;
        }
        return false;
    }

    public boolean hasAddedToShelf(long bookId) {
        int result = bookMarkDao.getShelfBookMark(bookId);
        return result > 0;
    }

    /**
     * A null from the DAO is passed through as null, unlike getAllBookDigests, so callers must
     * check for null.
     */
    public List<BookMark> getAllBookMarks(long bookId) {
        List<BookMark> bookMarkList = bookMarkDao.getBookMarksFromBook(bookId);
        if (bookMarkList == null) {
            return null;
        }
        return bookMarkList;
    }

    public List<BookMark> getBookMarks(long bookId, long chapterId) {
        List<BookMark> bookMarkList = bookMarkDao.getBookMarksFromChapter(bookId, chapterId);
        if (bookMarkList == null) {
            return null;
        }
        return bookMarkList;
    }

    /**
     * Listeners hear onBookMarkChanged before the presenter gets the list, and neither happens
     * when no row was deleted; the raw delete count is returned either way.
     */
    public int deleteBookMarks(List<BookMark> bookMarkList) {
        int result = bookMarkDao.deleteMarks(bookMarkList);
        if (result > 0) {
            for (OnBookMarkDigestsListener listener : listeners) {
                listener.onBookMarkChanged();
            }
            bookDataPresenter.deleteUserBookMark(bookMarkList);
        }
        return result;
    }

    /**
     * Only hands the mark to the presenter; nothing is written locally here, unlike saveBookMark.
     */
    public void saveBookMarkAndUpload(BookMark bookMark) {
        bookDataPresenter.addUserBookMark(bookMark);
    }

    /**
     * Local-only save: -1 from the DAO means failure; on success listeners are notified but the
     * presenter is not called.
     */
    public boolean saveBookMark(BookMark bookMark) {
        long result = bookMarkDao.saveBookMark(bookMark);
        boolean isSuccess = (result != -1);
        if (isSuccess) {
            for (OnBookMarkDigestsListener listener : listeners) {
                listener.onBookMarkChanged();
            }
        }
        return isSuccess;
    }

    public void syncSystemBookMark(long bookId) {
        bookDataPresenter.syncSystemMark(bookId);
    }

    /**
     * The system mark is uploaded only after a local save succeeds, so a failed write or a null
     * mark returns false and sends nothing.
     */
    public boolean saveSystemBookMarkAndUpload(BookMark bookMark) {
        if (bookMark == null) {
            return false;
        }
        if (saveSystemBookMark(bookMark)) {
            bookDataPresenter.addSystemBookMark(
                    bookMark
            );
            return true;
        }
        return false;
    }

    public boolean saveSystemMediaMarkAndUpload(Song song, int progress) {
        BookMark bookMark = BookMark.newMediaMark(song, progress);
        // Goes through the singleton, which is this same object once created, so the media mark
        // takes the save-then-upload path.
        return getInstance().saveSystemBookMarkAndUpload(bookMark);
    }

    public boolean saveSystemBookMark(BookMark bookMark) {
        long result = bookMarkDao.saveSystemBookMark(bookMark);
        return result != -1;
    }

    public BookMark getSystemBookMark(long bookId) {
        return bookMarkDao.getSystemBookMark(bookId);
    }

    /**
     * A null from the DAO becomes a new empty list, so callers can iterate the result directly.
     */
    public List<BookDigests> getAllBookDigests(long bookId) {
        List<BookDigests> bookDigestsList = bookDigestsDao.getBookDigestsListFromBook(bookId);
        if (bookDigestsList == null) {
            return new ArrayList<>();
        }
        return bookDigestsList;
    }

    public List<BookDigests> getChapterDigests(long bookId, int chapterIndex) {
        List<BookDigests> bookDigestsList = bookDigestsDao.getBookDigestsListFromChapter(bookId, chapterIndex);
        if (bookDigestsList == null) {
            return null;
        }
        return bookDigestsList;
    }

    /**
     * A saved digest goes to the presenter but listeners are not notified, whereas deleteDigests
     * notifies them.
     */
    public boolean saveDigests(BookDigests bookDigests) {
        long result = bookDigestsDao.saveDigests(bookDigests);
        if (result == -1) {
            return false;
        }
        bookDataPresenter.addUserDigests(bookDigests);
        return true;
    }

    /**
     * A count of zero or less means nothing matched; listeners get onBookDigestsChanged before the
     * presenter is asked to delete remotely.
     */
    public boolean deleteDigests(BookDigests bookDigests) {
        int result = bookDigestsDao.deleteDigests(bookDigests);
        if (result <= 0) {
            return false;
        }
        for (OnBookMarkDigestsListener listener : listeners) {
            listener.onBookDigestsChanged();
        }
        bookDataPresenter.deleteUserDigests(bookDigests);
        return true;
    }

    public boolean updateDigestsAndUpload(BookDigests bookDigests) {
        int result = bookDigestsDao.updateDigests(bookDigests);
        if (result <= 0) {
            return false;
        }
        bookDataPresenter.updateUserDigests(bookDigests);
        return true;
    }

    public boolean updateDigests(BookDigests bookDigests) {
        int result = bookDigestsDao.updateDigests(bookDigests);
        return result > 0;
    }

    public interface OnBookMarkDigestsListener {
        void onBookMarkChanged();

        void onBookDigestsChanged();
    }
}
