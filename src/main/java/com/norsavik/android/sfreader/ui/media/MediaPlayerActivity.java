/*
 * Runs the audiobook player screen on top of the shared MusicPlayerManager. onCreate starts the
 * music service, registers this activity as a listener and builds the views. startMediaPlay then
 * compares the intent's book id with the loaded playlist: the same book is shown directly through
 * setAudioBookDetail, while a different or unplayed book is fetched by the presenter and arrives
 * in onAudioBookDetail. Listener callbacks and a one-second polling timer keep the title, blurred
 * background, seek bar, control icon and disc rotation in step with playback, and onDestroy stops
 * both.
 */
package com.norsavik.android.sfreader.ui.media;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.MusicPlaylist;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.sfreader.music.MusicPlayerManager;
import com.norsavik.android.sfreader.music.OnSongChangedListener;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.PlayDiscFragmentAdapter;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.widgets.PlayerSeekBar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.cpacm.library.R;

public class MediaPlayerActivity extends BaseActivity<MediaPlayerContract.Presenter> implements View.OnClickListener, OnSongChangedListener, MediaPlayerContract.View {

  private ViewPager discViewPager;
  private TextView chapterTv;
  private ImageView blurBg;
  private PlayerSeekBar playerSeekBar;
  private TextView playedTv;
  private TextView durationTv;
  private ImageView downloadIv;
  private ImageView preIv;
  private ImageView controlIv;
  private ImageView nextIv;
  private ImageView catalogIv;
  private TextView titleTv,subTitleTv;
  private ImageView backIv, moreIv;

  /**
   * Album currently shown; assigned by onAudioBookDetail and setAudioBookDetail, and read by the
   * download button, updateSongData, gotoAudioDetail and addAlbumToShelf.
   */
  private Album album;
  /**
   * The id travels as the "book_id" extra that startMediaPlay reads.
   */
  public static void startActivity(Context context,long bookId) {
    Intent intent = new Intent(context, MediaPlayerActivity.class);
    intent.putExtra("book_id",bookId);
    context.startActivity(intent);
  }

  public static void startActivityForResult(Activity activity,long bookId,int requestCode){
    Intent intent = new Intent(activity, MediaPlayerActivity.class);
    intent.putExtra("book_id",bookId);
    activity.startActivityForResult(intent,requestCode);
  }

  /**
   * Without a book id, startMediaPlay reads -1 and can only show the playlist already loaded in
   * MusicPlayerManager; with none it shows a toast.
   */
  public static void startActivity(Context context) {
    Intent intent = new Intent(context, MediaPlayerActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_player);
    MusicPlayerManager.startServiceIfNecessary(getApplicationContext());
    // Registering before startMediaPlay lets song and state changes caused by starting playback
    // reach this activity.
    MusicPlayerManager.get().registerListener(this);
    initToolBar();
    initView();
    startMediaPlay(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    startMediaPlay(intent);
  }

  private Disposable pgDisposable;
  private PlayDiscFragmentAdapter playDiscFragmentAdapter;
  private long mMusicBookId;
  /**
   * A loaded playlist with an album is reused when the intent names no id or the same id; a
   * different id, or any id with no playlist, goes through the presenter. Example: with album 7
   * loaded, book_id 9 fetches 9, while book_id 7 or no id reuses 7.
   */
  private void startMediaPlay(Intent intent){

    mMusicBookId = intent.getLongExtra("book_id",-1);
    MusicPlaylist playlist = MusicPlayerManager.get().getMusicPlaylist();
    if(playlist != null && playlist.getAlbum() != null){
      if(mMusicBookId != -1 &&  playlist.getAlbum().getId() != mMusicBookId){
        // music play list != mMusicBookId ,正在播放其它书的音频
        presenter.getAudioBookDetail(mMusicBookId);
      }else {   // 同一本书
        this.setAudioBookDetail(playlist.getAlbum());
      }
    }else{
      if (mMusicBookId == -1) { // 首次播放,  且没ID
        Toast.makeText(this, "未找到正确的书籍数据", Toast.LENGTH_SHORT).show();
      } else {  // musicPlayLIst为空,有book_id,定是从未播放过的书籍
        presenter.getAudioBookDetail(mMusicBookId);
      }
    }
  }

  /**
   * The pager first gets an adapter with no data, which onAudioBookDetail or setAudioBookDetail
   * later replaces.
   */
  private void initView() {
    discViewPager = (ViewPager) findViewById(R.id.vp_content);
    playDiscFragmentAdapter = new PlayDiscFragmentAdapter(getSupportFragmentManager());
    initViewPager(playDiscFragmentAdapter);

    chapterTv = (TextView) findViewById(R.id.tv_chapter);
    blurBg = (ImageView) findViewById(R.id.iv_blur_bg);

    backIv = (ImageView) findViewById(R.id.backIconView);
    backIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    moreIv = (ImageView) findViewById(R.id.toolMenuIconTwo);
    moreIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The settings popup is created on the first tap and reused afterwards.
        if (playerSettingPop == null) {
          playerSettingPop = new PlayerSettingPopupWindow(MediaPlayerActivity.this);
        }
        playerSettingPop.showAsDropDown(view);
      }
    });

    playerSeekBar = (PlayerSeekBar) findViewById(R.id.sb_player);
    playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player; the poll's setProgress calls also land here with
        // fromUser false and just refresh the two time labels.
        if (fromUser) {
          MusicPlayerManager.get().seekTo(progress);
        }
        playedTv.setText(DateUtils.getTime(MusicPlayerManager.get().getCurrentPosition()));
        durationTv.setText(DateUtils.getTime(MusicPlayerManager.get().getCurrentMaxDuration()));
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Loading stays on until onPlayBackStateChanged or setAudioBookDetail clears it.
    playerSeekBar.setLoading(true);
    playedTv = (TextView) findViewById(R.id.tv_played_time);
    durationTv = (TextView) findViewById(R.id.tv_duration_time);

    // Every second, on the main thread, copies the player's duration and position into the seek
    // bar; a changed value triggers onProgressChanged above, which updates the time labels.
    pgDisposable = Flowable.interval(1, TimeUnit.SECONDS).
      observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
      @Override public void accept(Long aLong) throws Exception {
        playerSeekBar.setMax(MusicPlayerManager.get().getCurrentMaxDuration());
        playerSeekBar.setProgress(MusicPlayerManager.get().getCurrentPosition());
      }
    });

    downloadIv = (ImageView) findViewById(R.id.iv_download);
    downloadIv.setOnClickListener(this);

    preIv = (ImageView) findViewById(R.id.iv_previous);
    preIv.setOnClickListener(this);

    controlIv = (ImageView) findViewById(R.id.iv_control);
    controlIv.setOnClickListener(this);

    nextIv = (ImageView) findViewById(R.id.iv_next);
    nextIv.setOnClickListener(this);

    catalogIv = (ImageView) findViewById(R.id.iv_catalog);
    catalogIv.setOnClickListener(this);
  }

  /**
   * Runs again whenever a new adapter is set, so old page listeners are cleared first; otherwise
   * each rebuild would add a listener and one page selection would call playQueueItem once per
   * listener.
   */
  private void initViewPager(PlayDiscFragmentAdapter fragmentAdapter) {
    discViewPager.setAdapter(fragmentAdapter);
    discViewPager.setPageTransformer(true, new DiscPageTransformer());
    discViewPager.clearOnPageChangeListeners();
    discViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // The page index is used as the queue index, so the adapter's songs must be in the same
      // order as the player's queue.
      @Override public void onPageSelected(int position) {
        MusicPlayerManager.get().playQueueItem(position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * The book title and subtitle go into the layout's own TextViews, filled by initAlbumData,
   * instead of the action bar title.
   */
  protected void initToolBar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    titleTv = (TextView) findViewById(R.id.title);
    subTitleTv = (TextView) findViewById(R.id.subtitle);
    fixToolbar(toolbar);
  }

  /**
   * Callers check for a non-empty song list first. The subtitle joins the author and announcer
   * labels with a space; with only an announcer it starts with a space, and with neither it is
   * empty. The blurred album cover is loaded first and then replaced by the current song's cover
   * in updateSongData.
   */
  private void initAlbumData() {

    titleTv.setText(album.getTitle());

    String sub = "";
    if (!TextUtils.isEmpty(album.getArtistName())) {
      sub = "作者：" + album.getArtistName();
    }

    if (!TextUtils.isEmpty(album.getArtistName2())) {
      sub += " " + "播音员：" + album.getArtistName2();
    }

    subTitleTv.setText(sub);

    Glide.with(this)
      .load(album.getCover())
      .bitmapTransform(new BlurTransformation(this))
      .into(blurBg);

    updateSongData(album.getMusicPlaylist().getCurrentPlay());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_previous:
        MusicPlayerManager.get().playPrev();
        break;
      case R.id.iv_download:
        // Ids below -1 are negated before being passed, e.g. -42 opens 42; a null album or any
        // other id uses the overload without an id.
        if(album != null && album.getId() < -1) {
          DownloadCatalogActivity.start(this, - album.getId(), true);
        }else {
          DownloadCatalogActivity.start(this, true);
        }
        break;
      case R.id.iv_catalog:
            DownloadCatalogActivity.start(this);
        break;
      case R.id.iv_control:
        // Toggles only between playing and paused; in any other state the tap does nothing. The
        // visible page's disc fragment is looked up so its rotation follows the new state.
        if (MusicPlayerManager.get().getState() == PlaybackStateCompat.STATE_PLAYING) {
          MusicPlayerManager.get().pause();
          if (playDiscFragmentAdapter != null) {
            int currentItem = discViewPager.getCurrentItem();
            ((PlayerDiscFragment) playDiscFragmentAdapter.instantiateItem(discViewPager, currentItem)).pauseRotate();
          }
        } else if (MusicPlayerManager.get().getState() ==  PlaybackStateCompat.STATE_PAUSED) {
          MusicPlayerManager.get().play();
          if (playDiscFragmentAdapter != null) {
            int currentItem = discViewPager.getCurrentItem();
            ((PlayerDiscFragment) playDiscFragmentAdapter.instantiateItem(discViewPager, currentItem)).startRotate();
          }
        }
        break;
      case R.id.iv_next:
        MusicPlayerManager.get().playNext();
        break;
    }
  }

  /**
   * album is assigned even when the song list is empty, so the detail and shelf actions still work
   * after the toast. With a bookmarked song (songId not -1), playback starts at songIndex and
   * seeks to the saved position; otherwise the playlist is set and play() starts it.
   */
  @Override
  public void onAudioBookDetail(Album data) {
    album = data;
    if (data.getSongList() != null && data.getSongList().size() > 0) {
      this.initAlbumData();

      playDiscFragmentAdapter = new PlayDiscFragmentAdapter(getSupportFragmentManager());
      playDiscFragmentAdapter.setData(data.getSongList());
      this.initViewPager(playDiscFragmentAdapter);

      if (data.getSongId() != -1) {
        int currentPlayIndex = data.getSongIndex();
        MusicPlayerManager.get().playQueue(data.getMusicPlaylist(), currentPlayIndex);
        MusicPlayerManager.get().seekTo(data.getPosition());
      } else {
        MusicPlayerManager.get().setMusicPlaylist(data.getMusicPlaylist());
        MusicPlayerManager.get().play();
      }

    } else {
      Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows a book whose playlist the player already holds, so the queue is not replaced. The pager
   * jumps without animation to the current song's queue index, and play() runs only when nothing
   * is playing, so ongoing playback is not restarted.
   */
  private void setAudioBookDetail(Album data){

    album = data;
    if (data.getSongList() != null && data.getSongList().size() > 0) {
      this.initAlbumData();
      playerSeekBar.setLoading(false);
      playDiscFragmentAdapter = new PlayDiscFragmentAdapter(getSupportFragmentManager());
      playDiscFragmentAdapter.setData(data.getSongList());
      this.initViewPager(playDiscFragmentAdapter);

      // 音频播放器更新
      MusicPlaylist list = MusicPlayerManager.get().getMusicPlaylist();
      Song currentPlay = list.getCurrentPlay();
      int currentPlayIndex = list.getQueue().indexOf(currentPlay);
      discViewPager.setCurrentItem(currentPlayIndex, false);

      if (!MusicPlayerManager.get().isPlaying()) {
        MusicPlayerManager.get().play();
      }

    }else{
      Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Moves the pager to the song's page via album.getPosition, shows its chapter title and
   * duration, and reloads the blurred background from the song cover.
   */
  private void updateSongData(Song song) {
    if (album != null) {
      discViewPager.setCurrentItem(album.getPosition(song));
    }
    durationTv.setText(DateUtils.getTime(song.getDuration()));
    chapterTv.setText(song.getTitle());
    Glide.with(this)
      .load(song.getCoverUrl())
      .bitmapTransform(new BlurTransformation(this))
      .into(blurBg);
  }

  @Override
  public void onSongChanged(Song song) {
    this.updateSongData(song);
  }

  /**
   * Playing shows the pause icon, clears loading and starts the disc rotation. Any other state
   * stops rotation and shows the play icon; loading stays on except when paused, so a paused
   * player shows no loading indicator and other non-playing states do.
   */
  @Override
  public void onPlayBackStateChanged(PlaybackStateCompat state) {
    if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
      controlIv.setImageResource(R.mipmap.ic_pause);
      playerSeekBar.setLoading(false);
      if (playDiscFragmentAdapter != null) {
        int currentItem = discViewPager.getCurrentItem();
        ((PlayerDiscFragment) playDiscFragmentAdapter.instantiateItem(discViewPager, currentItem)).startRotate();
      }
    } else {
      if (playDiscFragmentAdapter != null) {
        int currentItem = discViewPager.getCurrentItem();
        ((PlayerDiscFragment) playDiscFragmentAdapter.instantiateItem(discViewPager, currentItem)).pauseRotate();
      }
      controlIv.setImageResource(R.mipmap.ic_play);
      playerSeekBar.setLoading(true);
      if(state.getState() == PlaybackStateCompat.STATE_PAUSED){
        playerSeekBar.setLoading(false);
      }
    }
  }

  /**
   * Drives the ObjectAnimator kept in each page's tag. The centred page (position 0) starts it
   * while playing, and pages fully off screen (±1) are reset to 0 and ended. Pages mid-swipe are
   * cancelled and re-armed from their current value so a later start continues from there; e.g.
   * stopped at 90, it is set to run from 90 to 450.
   */
  class DiscPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
      if (position == 0.0f) {
        if (MusicPlayerManager.get().isPlaying()) {
        ObjectAnimator animator = (ObjectAnimator) page.getTag();
        if(animator != null && !animator.isRunning()){
          animator.start();
        }
        }
      } else if (position == -1.0f || position == 1.0f) {
        ObjectAnimator animator = (ObjectAnimator) page.getTag();
        if(animator != null){
          animator.setFloatValues(0.0f);
          animator.end();
        }
      } else {
        ObjectAnimator animator = (ObjectAnimator) page.getTag();
        if (animator != null) {
          animator.cancel();
          float valueF = (float) animator.getAnimatedValue();
          animator.setFloatValues(valueF, 360.0f + valueF);
        }
      }
    }
  }

  @Override
  public void setPresenter() {
    presenter = new MediaPlayerPresenter();
  }

  /**
   * Disposing the poll stops it touching destroyed views, and unregistering stops player callbacks
   * from reaching this activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (pgDisposable != null) {
      pgDisposable.dispose();
    }
    MusicPlayerManager.get().unregisterListener(this);
  }

  // 更多面板
  private PlayerSettingPopupWindow playerSettingPop;

  /**
   * Ids other than -1 are made positive first, e.g. -42 and 42 both open 42.
   */
  public void gotoAudioDetail(){
      if(album == null || album.getId() == -1){
          Toast.makeText(this,"未找到听书的相关信息",Toast.LENGTH_SHORT).show();
          return;
      }
      long realId = album.getId() > 0 ? album.getId() : (0 - album.getId());
      AudioDetailActivity.start(this, realId);
  }

  /**
   * Uses the same id rule as gotoAudioDetail; a false result from addBookToShelf is reported as
   * the book already being on the shelf.
   */
  public void addAlbumToShelf(){
      if(album == null || album.getId() == -1){
          Toast.makeText(this,"未找到听书的相关信息",Toast.LENGTH_SHORT).show();
          return;
      }
      long realId = album.getId() > 0 ? album.getId() : (0 - album.getId());
      boolean result = BookDigestsAndNoteManager.getInstance().addBookToShelf(
              realId,album.getTitle(),album.getCover(),album.getArtistName(),1);
     if(result){
         Toast.makeText(this,"添加书架成功",Toast.LENGTH_SHORT).show();
     }else {
         Toast.makeText(this,"已加入书架",Toast.LENGTH_SHORT).show();
     }
  }
}
