/*
 * Keeps a song queue plus a current-song reference and moves that reference for previous and next
 * requests. Play types 0 and 1 step through the queue and wrap only when moving forward; any other
 * type picks a random index, which can repeat the current song.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;
import java.util.Random;

/**
 *  播放列表
 */

public class MusicPlaylist {

    private List<Song> queue;
    /**
     * 当前播放音乐
     */
    private Song curSong;
    private Album album;
    /**
     * 当前播放类型，默认1。
     * 0、1为顺序循环，其他为随机
     */
    private int currentPlayType = 1;

    public MusicPlaylist() {
    }

    /**
     * queue may be null; setQueue then leaves the current song unset.
     */
    public MusicPlaylist(List<Song> queue, Album album){
        setQueue(queue);
        this.album = album;
    }


    /**
     * 获取当前播放音乐，未设置时取队列第一首
     */
    public Song getCurrentPlay(){
        // Can still return null when the queue is null or empty.
        if(curSong == null){
            setCurrentPlay(0);
        }
        return curSong;
    }

    /**
     * 获取当前播放音乐
     */
    public Song getCurSong() {
        return curSong;
    }

    public long setCurrentPlay(int index){
        if(queue != null && queue.size() > index && index >= 0){
            curSong = queue.get(index);
            return curSong.getId();
        }
        return -1;
    }

    public Song getPreSong(){
        int prePlay = 0;
        if(queue == null){
            return null;
        }
        // indexOf uses equals and finds the first match; a curSong that is not in the queue gives
        // -1, which the clamp below turns into 0.
        int tmpIndex =queue.indexOf(curSong);
        if(currentPlayType == 0 || currentPlayType == 1){
            tmpIndex--;
            // There is no wrap going backward, so from index 0 the result stays 0. An empty queue
            // still reaches queue.get(0), which throws.
            if(tmpIndex < 0){
                tmpIndex = 0;
            }
            prePlay =  tmpIndex;
        }else{
            //随机模式
            prePlay = new Random().nextInt(queue.size());
        }
        curSong = queue.get(prePlay);
        return curSong;
    }
    public Song getNextSong(){
        int nextPlay = 0;
        if(queue == null){
            return null;
        }
        int tmpIndex =queue.indexOf(curSong);
        if(currentPlayType == 0 || currentPlayType == 1){
            tmpIndex++;
            // From the last of 3 songs, index 2 steps to 3 and wraps to 0.
            if(tmpIndex >= queue.size()){
                tmpIndex = 0;
            }
            nextPlay =  tmpIndex;
        }else{
            //随机模式
            nextPlay = new Random().nextInt(queue.size());
        }
        curSong = queue.get(nextPlay);
        return curSong;
    }


    public boolean isPlayingSong(int index){
        if(curSong == null
                || queue == null
                || index >= queue.size()){
            return false;
        }
        // Compares by identity, not equals, unlike indexOf above. A negative index passes the
        // guard and makes get throw.
        return  curSong == queue.get(index);
    }

    public List<Song> getQueue() {
        return queue;
    }

    public void setQueue(List<Song> queue) {
        this.queue = queue;
        // A null or empty queue leaves curSong at its previous value.
        setCurrentPlay(0);
    }

    public Album getAlbum() {
        return album;
    }
}
