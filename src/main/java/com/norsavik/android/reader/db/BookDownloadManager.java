/*
 * Downloads a book file to local storage and records it in the book table, reporting progress as
 * an RxJava Flowable of Status. download runs on the io scheduler in two stages. First it makes
 * sure the book has a DRM string, reusing the one stored for that id or fetching and storing a new
 * one. Then it downloads the file, unless a stored path already points at an existing file. The
 * body is streamed into an "<id>.temp" file in the book directory and renamed to "<id>.ceb" when
 * done; only then is the record updated with status 1, date, size and path. query and delete read
 * the same records and drop stale ones.
 */
package com.norsavik.android.reader.db;

import android.text.TextUtils;
import android.util.Log;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.reader.db.dao.BookDao;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.Status;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.reactivestreams.Publisher;

import retrofit2.Response;

public class BookDownloadManager {
    private static BookDownloadManager instance;
    private BookDao bookDao;
    private String defaultSavePath;

    public static BookDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookDownloadManager.class) {
                if (instance == null) {
                    instance = new BookDownloadManager();
                }
            }
        }
        return instance;
    }

    private BookDownloadManager() {
        bookDao = new BookDao();
        defaultSavePath = FileUtils.getBookDir();
    }

    public List<Book> queryDownloadBooks() {
        return bookDao.queryAllByDateDesc();
    }

    /**
     * A record whose non-empty path no longer exists on disk is deleted from the table and null is
     * returned, so callers treat it as not downloaded; a record with an empty path is returned as
     * it is.
     */
    public Book query(long id) {
        Book book = bookDao.getBookById(id);
        if (book != null && !TextUtils.isEmpty(book.getPath()) && !FileUtils.existFile(book.getPath())) {
            book.setDownloadStatus(0);
            bookDao.deleteBook(book.getId());
            book = null;
        }
        return book;
    }

    /**
     * Returns -1 without touching the table when there is no record or its path is empty;
     * otherwise the file is removed if present and the DAO's delete result is returned.
     */
    public long delete(long id) {
        Book book = bookDao.getBookById(id);
        if (book != null && !TextUtils.isEmpty(book.getPath())) {
            File file = new File(book.getPath());
            if (file.exists()) {
                file.delete();
            }
            return bookDao.deleteBook(id);
        } else {
            return -1;
        }
    }

    public Flowable<Status> download(final Book book) {
        return Maybe.just(book)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Book, MaybeSource<Book>>() {
                    @Override
                    public MaybeSource<Book> apply(Book book) throws Exception {
                        Log.d("download", "get drm");
                        // The stored record is read again because the passed book may lack a DRM
                        // string; a stored non-empty one is copied onto it and the network request
                        // is skipped.
                        Book b = bookDao.getBookById(book.getId());
                        if (b != null && !TextUtils.isEmpty(b.getDrm())) {
                            book.setDrm(b.getDrm());
                        }
                        return b != null && !TextUtils.isEmpty(b.getDrm()) ?
                                Maybe.just(book) : tryGetDrmTicket(book);
                    }
                })
                .flatMapPublisher(new Function<Book, Publisher<? extends Status>>() {
                    @Override
                    public Publisher<? extends Status> apply(Book book) throws Exception {
                        Log.d("download", "download ceb");
                        return tryDownloadBookCeb(book);
                    }
                })
                ;
    }

    /**
     * With id 42 this gives "<book dir>/42.temp"; the file is written here first so an unfinished
     * download never sits at the final ".ceb" path.
     */
    private String getDownloadTempPath(Book book) {
        return defaultSavePath + File.separator + String.valueOf(book.getId()) + ".temp";
    }

    private String getDownloadPath(Book book) {
        return defaultSavePath + File.separator + String.valueOf(book.getId()) + ".ceb";
    }

    private MaybeSource<Book> tryGetDrmTicket(final Book book) {
        return RetrofitHelper.getInstance()
                .getZqswApis()
                .getDrmTicket(book.getId())
                .flatMap(new Function<Response<ResponseBody>, MaybeSource<Book>>() {
                    @Override
                    public MaybeSource<Book> apply(Response<ResponseBody> response) throws Exception {
                        ResponseBody resultBody = response.body();
                        if (resultBody == null) {
                            // Thrown inside flatMap, this ends the download Flowable with an error
                            // instead of storing an empty DRM.
                            throw new RuntimeException("Response body is NULL");
                        }
                        byte[] bytes = resultBody.bytes();
                        // ISO-8859-1 maps each byte to one character, so the string holds every
                        // byte of the body unchanged.
                        String drm = new String(bytes, "ISO-8859-1");
                        Log.d("download", drm);
                        book.setDrm(drm);
                        bookDao.insertOrUpdateBook(book);
                        return Maybe.just(book);
                    }
                })
                ;
    }

    /**
     * Completes at once with no Status items, so subscribers see an already downloaded book as a
     * finished download with no progress.
     */
    private Flowable<Status> getEmptyDownloadAction() {
        return Flowable.create(new FlowableOnSubscribe<Status>() {
                                   @Override
                                   public void subscribe(FlowableEmitter<Status> emitter) throws Exception {
                                       emitter.onComplete();
                                   }
                               },
                BackpressureStrategy.BUFFER
        );
    }

    private Flowable<Status> tryDownloadBookCeb(final Book book) {
        // Checks the file on disk rather than the status field, so a record whose file was removed
        // is downloaded again.
        Book b = bookDao.getBookById(book.getId());
        if (b != null && !TextUtils.isEmpty(b.getPath()) && FileUtils.existFile(b.getPath())) {
            return getEmptyDownloadAction();
        } else {
            return RetrofitHelper.getInstance()
                    .getZqswApis()
                    .downloadBookCeb(book.getId())
                    .flatMapPublisher(new Function<Response<ResponseBody>, Publisher<? extends Status>>() {
                        @Override
                        public Publisher<? extends Status> apply(Response<ResponseBody> response) throws Exception {
                            return saveBook(book, response);
                        }
                    })
                    ;
        }
    }



    private Flowable<Status> saveBook(final Book book, final Response<ResponseBody> response) {
        final File downloadFile = new File(getDownloadTempPath(book));
        final File realFile = new File(getDownloadPath(book));
        // Leftover files from an earlier attempt are removed when the Flowable is built, before
        // anything is subscribed, so the new download starts from empty files.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        if (realFile.exists()) {
            realFile.delete();
        }
        return Flowable.create(new FlowableOnSubscribe<Status>() {
                                   @Override
                                   public void subscribe(FlowableEmitter<Status> emitter) throws Exception {
                                       ResponseBody resultBody = response.body();
                                       if (resultBody == null) {
                                           throw new RuntimeException("Response body is NULL");
                                       }
                                       long size = 0L;
                                       // A missing "length" header gives -1 as the total; a
                                       // non-numeric value makes Long.valueOf throw, which fails
                                       // the stream.
                                       String length = response.headers().get("length");
                                       long contentLength = TextUtils.isEmpty(length) ? -1L: Long.valueOf(length);
                                       // The same Status object is updated and emitted for every
                                       // chunk, so a subscriber that keeps it sees later sizes
                                       // too.
                                       Status downloadStatus = new Status(0, contentLength, isChunked(response));
                                       BufferedSink sink = Okio.buffer(Okio.sink(downloadFile));
                                       Buffer sinkBuffer = sink.buffer();
                                       BufferedSource source = resultBody.source();
                                       long max = 8 * 1024;
                                       long read;
                                       try {
                                           // Each read moves up to 8 KiB straight into the sink's
                                           // buffer and emit writes it to the file, keeping memory
                                           // bounded; for example reads of 8192, 8192 and 3616
                                           // bytes emit sizes 8192, 16384 and 20000.
                                           while ((read = source.read(sinkBuffer, max)) != -1) {
                                               sink.emit();
                                               size += read;
                                               Log.d("download", "download:" + size);
                                               downloadStatus.setDownloadSize(size);
                                               emitter.onNext(downloadStatus);
                                           }
                                       } finally {
                                           try {
                                               source.close();
                                           } finally {
                                               sink.close();
                                           }
                                       }
                                       // The record is updated only after the whole body was read,
                                       // so a failed transfer leaves no row pointing at the temp
                                       // file.
                                       downloadFile.renameTo(realFile);
                                       book.setDownloadStatus(1);
                                       book.setDate(System.currentTimeMillis());
                                       book.setSize(size);
                                       book.setPath(realFile.getAbsolutePath());
                                       bookDao.insertOrUpdateBook(book);
                                       emitter.onComplete();
                                       Log.d("download", "download complete");
                                   }
                               },
                BackpressureStrategy.BUFFER
        );
    }

    private boolean isChunked(Response<ResponseBody> response) {
        // Only an exact "chunked" header value counts; a missing header becomes an empty string,
        // which gives false.
        return "chunked".equals(transferEncoding(response));
    }

    private String transferEncoding(Response<ResponseBody> response) {
        String encoding = response.headers().get("Transfer-Encoding");
        return encoding == null ? "" : encoding;
    }
}
