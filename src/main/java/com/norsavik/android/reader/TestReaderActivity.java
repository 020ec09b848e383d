/*
 * Shows a BookReaderView from the test layout and builds a sample chapter. In that chapter, text
 * items mark ranges of one shared content string and image items sit between them.
 * getTestChapterData appends each text block to content and records the offsets before and after
 * it. onDestroy tears down the reader view.
 */
package com.norsavik.android.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookData;
import com.norsavik.android.reader.readerview.element.BookImageData;
import com.norsavik.android.reader.readerview.element.BookTextData;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：TestReaderActivity
 */
public class TestReaderActivity extends AppCompatActivity {

    private BookReaderView bookReaderView;

    /**
     * This is the chapter number passed in onCreate, and it is also formatted into the chapter
     * name.
     */
    private int chapterId = 1;
    /**
     * %1$s takes the first argument, so chapter 1 becomes 『ペルソナ 1』.
     */
    private String chapterName = "『ペルソナ %1$s』";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The view must be found here, because onDestroy calls destroy on this field.
        bookReaderView = (BookReaderView) findViewById(R.id.bookview);


        getTestChapterData(chapterId);
    }

    private BookChapterData getTestChapterData(int chapterIdNew) {
        BookChapterData data = new BookChapterData();

        String chapterNameNew = String.format(chapterName, chapterIdNew);

        data.setBookId((long) 301242);
        data.setBookName("ペルソナ");
        data.setChapterName(chapterNameNew);
        data.setChapterId(chapterIdNew);

        List<BookData> dataList = new ArrayList<>();
        // content grows as blocks are appended, and each text item's start and end are offsets
        // into the final string.
        String content = "";

        for (int i = 0; i < 3; i++) {
            BookTextData body = new BookTextData();
            // The start is read before appending and the end after, so with block length L the
            // three items cover 0 to L, L to 2L and 2L to 3L.
            body.setStartPos(content.length());
            String bodyStr = "大胆不敵にハイカラ革命\n" +
                    "磊々落々反戦国家\n" +
                    "日の丸印の二輪車転がし\n" +
                    "悪霊退散　ICBM\n" +
                    "\n" +
                    "環状線を走り抜けて\n" +
                    "東奔西走なんのその\n" +
                    "少年少女戦国無双\n" +
                    "浮世の随に\n" +
                    "\n" +
                    "千本桜　夜ニ紛レ\n" +
                    "君ノ声モ届カナイヨ\n" +
                    "此処は宴　鋼の檻\n" +
                    "その断頭台で見下ろして\n" +
                    "\n" +
                    "三千世界　常世之闇\n" +
                    "嘆ク唄モ聞コエナイヨ\n" +
                    "青藍の空　遥か彼方\n" +
                    "その光線銃で打ち抜いて\n" +
                    "\n" +
                    "百戦錬磨の見た目は将校\n" +
                    "いったりきたりの花魁道中\n" +
                    "アイツもコイツも皆で集まれ\n" +
                    "聖者の行進 わんっ つー さん しっ\n" +
                    "\n" +
                    "禅定門を潜り抜けて\n" +
                    "安楽浄土厄払い\n" +
                    "きっと終幕は大団円\n" +
                    "拍手の合間に\n" +
                    "\n" +
                    "千本桜　夜ニ紛レ\n" +
                    "君ノ声モ届カナイヨ\n" +
                    "此処は宴　鋼の檻\n" +
                    "その断頭台で見下ろして\n" +
                    "\n" +
                    "三千世界　常世之闇\n" +
                    "嘆ク唄モ聞コエナイヨ\n" +
                    "希望の丘　遥か彼方\n" +
                    "その閃光弾を打ち上げろ\n" +
                    "\n" +
                    "環状線を走り抜けて\n" +
                    "東奔西走なんのその\n" +
                    "少年少女戦国無双\n" +
                    "浮世の随に\n" +
                    "\n" +
                    "千本桜　夜ニ紛レ\n" +
                    "君ノ声モ届カナイヨ\n" +
                    "此処は宴　鋼の檻\n" +
                    "その断頭台を飛び降りて\n" +
                    "\n" +
                    "千本桜　夜ニ紛レ\n" +
                    "君が歌い僕は踊る\n" +
                    "此処は宴　鋼の檻\n" +
                    "さあ光線銃を撃ちまくれ ";

            content += bodyStr;

            body.setEndPos(content.length());
            dataList.add(body);
        }
        // Image items add nothing to content, so the next text block starts where the last
        // Japanese block ended, at 3L.
        BookImageData bookImageData = new BookImageData("http://pic.xiami.net/images/album/img71/77/5847665b58021_3896471_1481074267.jpg@1e_1c_100Q_185w_185h", 600, 600);
        dataList.add(bookImageData);
        BookImageData bookImageData1 = new BookImageData("http://pic.xiami.net/images/album/img25/581125/5811251388581125.jpg?x-oss-process=image/resize,limit_0,m_pad,w_185,h_185", 400, 400);
        dataList.add(bookImageData1);
        // With English block length M, the four items run from 3L to 3L+M up to 3L+3M to 3L+4M,
        // and since the blocks have no separator each one ends where the next begins.
        for (int i = 0; i < 4; i++) {
            BookTextData body = new BookTextData();
            body.setStartPos(content.length());
            String bodyStr = "Wake up, get up, get out there\n" +
                    "Raise your voice against liars\n" +
                    "Feed your anger like fire\n" +
                    "Why does nobody want change?";

            content += bodyStr;

            body.setEndPos(content.length());
            dataList.add(body);
        }
        // Content and item list are set together, because the item offsets hold only against this
        // exact string.
        data.setContent(content);
        data.setDataList(dataList);

        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader view's destroy runs after the activity's own teardown in super.onDestroy.
        bookReaderView.destroy();
    }
}
