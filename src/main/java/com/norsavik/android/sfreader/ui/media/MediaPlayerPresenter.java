/*
 * Loads one audiobook as an Album in a single RxJava chain. Book info fills the album's id, title,
 * names and cover, and the playback bookmark adds the saved song id and position. The full chapter
 * list then becomes Song objects carrying stream and download data. The same album instance is
 * mutated by every stage and handed to the view's onAudioBookDetail; errors in the info or chapter
 * requests go to onNetworkError, while a bookmark failure only falls back to the local bookmark.
 */
package com.norsavik.android.sfreader.ui.media;

import android.text.TextUtils;

import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.AudioBookInfoBean;
import com.norsavik.android.core.model.bean.AudioContentBean;
import com.norsavik.android.core.model.bean.AudioInfo;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookMark;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerPresenter extends RxPresenter<MediaPlayerContract.View> implements MediaPlayerContract.Presenter{

    public MediaPlayerPresenter(){

    }

    @Override
    public void getAudioBookDetail(final long id) {
        // One fresh Album per call, captured by the inner functions; the chapter list below is
        // requested with the id passed in, not the id from the book info.
        final Album album = new Album();
        addDisposable(RetrofitHelper.getInstance()
                .getZqswApis()
                .getAudioBookInfo(id)
                .compose(RxUtils.<AudioBookInfoBean>handleResult())
                .map(new Function<AudioBookInfoBean, Album>() {
                    @Override
                    public Album apply(@NonNull AudioBookInfoBean bookInfoBean) throws Exception {

                        AudioInfo audioInfo = bookInfoBean.getAudioInfo();
                        album.setId(bookInfoBean.getId());
                        // Without audio info, the album carries only its id into the later stages,
                        // with no title, names or cover set.
                        if(audioInfo == null){
                            return album;
                        }
                        album.setArtistName(audioInfo.getAuthorName());
                        album.setArtistName2(audioInfo.getAnnouncerName());
                        album.setTitle(audioInfo.getBookName());
                        album.setCover(audioInfo.getCover());
                        return album;
                    }
                }).flatMap(new Function<Album, ObservableSource<Album>>() {
                    @Override
                    public ObservableSource<Album> apply(Album a) throws Exception {
                        // Its onErrorReturn means this step still yields the album when the
                        // bookmark request fails.
                        return getSystemMediaMark(a);
                    }
                }).flatMap(new Function<Album, ObservableSource<ApiResponse<PageDataBean<AudioContentBean>>>>() {
                    @Override
                    public ObservableSource<ApiResponse<PageDataBean<AudioContentBean>>> apply(Album a) throws Exception {
                        return RetrofitHelper.getInstance()
                                .getZqswApis()
                                .getAudioBookPlayList(id,1,Integer.MAX_VALUE);
                    }
                })
                .compose(RxUtils.<PageDataBean<AudioContentBean>>handleResult())
                .map(new Function<PageDataBean<AudioContentBean>, Album>() {
                    @Override
                    public Album apply(@NonNull PageDataBean<AudioContentBean> pageDataBean) throws Exception {
                        // A missing or empty row list leaves the song list unset, which the view
                        // reports with a toast.
                        if(pageDataBean.getRows() != null && pageDataBean.getRows().size() > 0){
                            List<AudioContentBean> audioContent = pageDataBean.getRows();
                            List<Song> songs = new ArrayList<Song>();
                            for(AudioContentBean audio : audioContent){
                                Song song = new Song();
                                song.setId(audio.getId());
                                song.setTitle(audio.getName());
                                song.setAlbumId(album.getId());
                                song.setAlbumName(album.getTitle());
                                song.setArtistName(album.getArtistName());
                                // Length is multiplied by 1000, e.g. 95 becomes 95000.
                                song.setDuration(audio.getLength() * 1000);

                                String coverUrl = audio.getCover();
                                song.setCoverUrl(TextUtils.isEmpty(coverUrl) ? album.getCover() : coverUrl);

                                // 如果当前ID为历史书签所记录的ID,则返回参考索引
                                if(song.getId() == album.getSongId()){
                                    // Records the list index of the bookmarked chapter so the view
                                    // can start playback there; if no chapter matches, songIndex
                                    // is left as it was.
                                    album.setSongIndex(audioContent.indexOf(audio));
                                }

                                // 添加音频
                                if(audio.getAudioFileList() != null ) {
                                    // Takes the first 128 kbps entry if one exists, otherwise the
                                    // last entry, because each non-matching entry overwrites the
                                    // previous one; e.g. 64, 128, 32 picks 128, and 64, 32 picks
                                    // 32.
                                    for(AudioContentBean.Audio subAudio : audio.getAudioFileList()){
                                        // 128kbps 优先
                                        if(subAudio.getKbps() == 128){
                                            setAudioKbps(song,subAudio);
                                            break;
                                        }else{
                                            setAudioKbps(song,subAudio);
                                        }
                                    }
                                }
                                // 文件已经下载
                                String downloadPath = song.getDownloadPath();
                                // A file found at the song's download path becomes the play path,
                                // and the download flag is set to 1.
                                if(FileUtils.existFile(downloadPath)){
                                    song.setPath(downloadPath);
                                    song.setDownload(1);
                                }
                                songs.add(song);
                            }
                            album.setSongList(songs);
                        }
                        return album;
                    }
                })
                .compose(RxUtils.<Album>io_main())
                .subscribe(new Consumer<Album>() {
                    @Override
                    public void accept(@NonNull Album album) throws Exception {
                        // This parameter shadows the captured album, but it is the same object
                        // returned by the last map.
                        view.onAudioBookDetail(album);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));

    }

    /**
     * Copies one audio file's bitrate, size, url and size label into the song, overwriting earlier
     * values.
     */
    private void setAudioKbps(Song song,AudioContentBean.Audio audio){
        song.setTrackNumber(audio.getKbps());
        song.setSize(audio.getSize());
        song.setUrl(audio.getUrl());
        song.setQuality(audio.getSizeName());
    }

    /**
     * Only the first server bookmark is fetched. One with a positive server id is stored locally
     * through synchronizeBookMark and used; otherwise the album's local system bookmark is used.
     */
    private ObservableSource<Album> getSystemMediaMark(final Album album) {
            return RetrofitHelper.getInstance()
                    .getZqswApis()
                    .getSystemBookMarkList(album.getId(), 1,1)
                    .compose(RxUtils.<PageDataBean<BookMarkBean>>handleResult())
                    .map(new Function<PageDataBean<BookMarkBean>, BookMark>() {
                        @Override
                        public BookMark apply(@io.reactivex.annotations.NonNull PageDataBean<BookMarkBean> data) throws Exception {
                            if(data != null && data.getRows() != null && data.getRows().size() > 0){
                                // 服务器拉下了BookMark
                                BookMark bookMark = BookMark.parse(data.getRows().get(0));
                                if(bookMark.getServerId() > 0) {
                                    bookMark.setBookMarkType(0);
                                    bookMark.setContentType(1);
                                    BookDigestsAndNoteManager.getInstance().synchronizeBookMark(bookMark);

                                    return bookMark;
                                }
                            }
                            /*说明没有从服务器获取到历史记录,本地也获取历史记录*/
                            return BookDigestsAndNoteManager.getInstance().getSystemBookMark(album.getId());
                        }
                    }).map(new Function<BookMark, Album>() {
                        @Override
                        public Album apply(@NonNull BookMark bookMark) throws Exception {
                            album.setSongId(bookMark.getChapterId());
                            album.setPosition(bookMark.getPosition());

                            return album;
                        }
                    }).onErrorReturn(new Function<Throwable, Album>() {
                        @Override
                        public Album apply(@NonNull Throwable throwable) throws Exception {
                            BookMark bookMark = BookDigestsAndNoteManager.getInstance().getSystemBookMark(album.getId());
                            if(bookMark != null){
                                album.setSongId(bookMark.getChapterId());
                                album.setPosition(bookMark.getPosition());
                            }
                            return album;
                        }
                    });
    }
}
