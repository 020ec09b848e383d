/*
 * Builds one list of downloaded audio albums and downloaded books by merging the two sources on a
 * numeric key. Each row's kind is decided by instanceof when it is bound. Album rows open the
 * chapter screen, and book rows open the reader. A long press on either kind opens one shared
 * bottom dialog, and confirming it deletes the item through the matching manager and removes its
 * row.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ui.widgets.dialog.CommonBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadCompleteAdapter extends RecyclerView.Adapter<DownloadCompleteAdapter.AlbumViewHolder> {

    private Context context;
    /**
     * Holds both Album and Book objects, which is why the element type is Object.
     */
    private List<Object> downloadList;
    /**
     * Created on the first long press and reused after that.
     */
    private CommonBottomDialog commonBottomDialog;

    public DownloadCompleteAdapter(Context context) {
        this.context = context;
        downloadList = new ArrayList<>();
        initData();
    }

    /**
     * Both sources are read in full and combined by a two-pointer merge. Example: album keys [9,
     * 5] and book keys [7, 5] give A9 (9 > 7), then B7 (5 < 7), then, on the tie, A5 followed by
     * B5.
     */
    public void initData() {
        downloadList.clear();
        List<Album> albumList = AudioDownloadManager.getInstance().getDownloadedAlbum();
        List<Book> bookList = BookDownloadManager.getInstance().queryDownloadBooks();
        int iAlbum = 0, iBook = 0;

        // Merge albums and books into one list, larger key first
        while (iAlbum < albumList.size() || iBook < bookList.size()) {
            // An exhausted list keeps a key of 0 and is never picked. The album key is its getSongId value and
            // the book key its getDate value. The result is in descending order only if each
            // source list already is.
            long dateAlbum = 0, dateBook = 0;
            if (iAlbum < albumList.size()) {
                dateAlbum = albumList.get(iAlbum).getSongId();
            }
            if (iBook < bookList.size()) {
                dateBook = bookList.get(iBook).getDate();
            }
            if (iBook >= bookList.size() || (iAlbum < albumList.size() && dateAlbum > dateBook)) {
                downloadList.add(albumList.get(iAlbum));
                iAlbum++;
                continue;
            }
            if (iAlbum >= albumList.size() || dateAlbum < dateBook) {
                downloadList.add(bookList.get(iBook));
                iBook++;
                continue;
            }

            // Equal keys: both items are added, album first, and both indexes advance.
            downloadList.add(albumList.get(iAlbum));
            downloadList.add(bookList.get(iBook));
            iAlbum++;
            iBook++;
        }
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.norsavik.android.reader.R.layout.layout_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final Object item = downloadList.get(position);
        // Any item that is not an Album is cast to Book; initData adds only these two kinds.
        if (item instanceof Album) {
            final Album album = (Album) item;
            // The default cover is used both while loading and when loading fails.
            Glide.with(context).load(album.getCover()).placeholder(R.drawable.book_cover_default)
                    .error(R.drawable.book_cover_default).into(holder.cover);
            holder.title.setText(album.getTitle());
            holder.author.setText(album.getArtistName());
            holder.sizeTv.setText("已下载" + album.getSongCount() + "章节");
            // The tag icon shows only on album rows. Book rows hide it explicitly because a
            // recycled holder may still be showing it.
            holder.tag.setVisibility(View.VISIBLE);
            holder.selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadChapterActivity.start(context, album.getId(), album.getTitle());
                }
            });
        } else {
            final Book book = (Book) item;
            Glide.with(context).load(book.getCover()).placeholder(R.drawable.book_cover_default)
                    .error(R.drawable.book_cover_default).into(holder.cover);
            holder.title.setText(book.getBookName());
            holder.author.setText(book.getAuthor());
            holder.sizeTv.setText("全本");
            holder.tag.setVisibility(View.GONE);
            holder.selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookReaderActivity.openBookReader(context, book);
                }
            });
        }

        // Returning true consumes the long press, so no click follows it.
        holder.selfView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteItem(item);
                return true;
            }
        });

    }

    /**
     * The confirm listener is replaced on every call, so the reused dialog acts on the item
     * long-pressed most recently.
     */
    public void deleteItem(final Object item) {
        if (commonBottomDialog == null) {
            commonBottomDialog = new CommonBottomDialog(context);
            commonBottomDialog.setDescText(com.norsavik.android.reader.R.string.dialog_delete_all);
        }
        commonBottomDialog.setConfirmListener(new CommonBottomDialog.OnBottomConfirmListener() {
            @Override
            public void onConfirm() {
                if (item instanceof Album) {
                    final Album album = (Album) item;
                    AudioDownloadManager.getInstance().deleteAlbum(album.getId());
                    // List.remove(Object) removes the first element equal to item, and then every
                    // row is rebound.
                    downloadList.remove(item);
                    notifyDataSetChanged();
                } else {
                    Book book = (Book) item;
                    BookDownloadManager.getInstance().delete(book.getId());
                    downloadList.remove(item);
                    notifyDataSetChanged();
                }
            }
        });
        commonBottomDialog.show();
    }

    @Override
    public int getItemCount() {
        return downloadList.size();
    }


    /**
     * One row layout serves both albums and books.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        View selfView;
        ImageView cover;
        ImageView tag;
        TextView title;
        TextView author;
        TextView sizeTv;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            selfView = itemView;
            cover = itemView.findViewById(com.norsavik.android.reader.R.id.cover);
            tag = itemView.findViewById(R.id.tag);
            title = itemView.findViewById(net.cpacm.library.R.id.title);
            author = itemView.findViewById(com.norsavik.android.reader.R.id.author);
            sizeTv = itemView.findViewById(com.norsavik.android.reader.R.id.size_tv);
        }
    }


}
