/*
 * Reads the current book page aloud with an iFlytek SpeechSynthesizer and underlines the span
 * being spoken. startTts calls updatePageContent, which joins the page's BookLineData texts behind
 * a chapter-name or space prefix and passes the result to speakContent. speakContent creates the
 * synthesizer on first use and starts speaking once it initialises. Progress callbacks go through
 * updateDrawRect, which maps spoken positions to character rectangles that draw() underlines. The
 * fields sb, bookPageData and startPos/tempPos/endPos are shared across these calls, so a resumed
 * or restarted read continues from the last spoken offset.
 */
package com.norsavik.android.reader.readerview.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class BookSpeechElement extends ResElement implements SynthesizerListener {

    private BookReaderView bookReaderView;
    private Context context;
    private BookSettingParams bookSettingParams;
    private SpeechSynthesizer tts;
    private boolean isSpeaking;

    /**
     * The page whose text is in sb; it is compared by reference to detect whether the reader is
     * still on the same page.
     */
    private BookPageData bookPageData;

    /**
     * Length of the prefix at the start of sb: the chapter name plus "。", or a single space. This
     * prefix has no on-page coordinates, so it is subtracted when mapping positions.
     */
    private int offsetPosition;
    private List<BookLineData> lineData;

    private StringBuilder sb;

    private List<Rect> drawRect;

    private Paint paint;

    /**
     * Offset into sb where the current startSpeaking text begins. Progress positions from the
     * synthesizer are relative to that text.
     */
    private int startPos;
    /**
     * Last end position reported by progress, kept so that repeated callbacks with the same end do
     * not redraw.
     */
    private int endPos;

    /**
     * Begin position of the last progress span, relative to the current spoken text. It is used to
     * resume from where reading stopped.
     */
    private int tempPos;

    public BookSpeechElement(BookReaderView bookReaderView, ReaderSettingParams params) {
        this.bookReaderView = bookReaderView;
        this.context = bookReaderView.getContext();

        // update runs before initSpeechElement; this works because initParams returns at once
        // while tts is still null.
        update(params);
        initSpeechElement();
    }

    public void update(ReaderSettingParams settingParams) {
        this.bookSettingParams = (BookSettingParams) settingParams;
        initParams();
    }


    private void initSpeechElement() {
        paint = new Paint();
        paint.setColor(BookSettingParams.COLOR_TTS_LINE);
        paint.setStrokeWidth(4);

        lineData = new ArrayList<>();
        drawRect = new ArrayList<>();
    }

    private void initParams() {
        if (tts == null) return;

        int speed = bookSettingParams.getSpeechSpeed();
        String speechVoiceName = bookSettingParams.getSpeechVoiceName();

        tts.setParameter("params", null);
        tts.setParameter("engine_type", "cloud");
        tts.setParameter("voice_name", speechVoiceName);
        tts.setParameter("speed", String.valueOf(speed));
        tts.setParameter("pitch", "50");
        tts.setParameter("volume", "80");
        tts.setParameter("stream_type", "3");
        // 设置播放合成音频时请求音频焦点
        tts.setParameter("request_audio_focus", "true");

        // If reading is in progress, the page is restarted so that new voice or speed settings
        // take effect immediately.
        resetPageContent();
    }

    /**
     * 正在朗读时，按当前页重新开始朗读并刷新页面
     */
    public void resetPageContent() {
        if (tts == null || !isSpeaking) return;

        updatePageContent();

        bookReaderView.flashCurrentPageSnapshot();
    }

    public void updateParamsAndReset() {
        // 从已读到的位置继续，重新设置参数后播放
        startPos = startPos + tempPos;
        tempPos = 0;
        initParams();
    }

    private void updatePageContent() {
        // 如果是同一页，那么就继续播放没有播放完的内容
        if (bookPageData != null && sb != null && bookPageData == bookReaderView.getCurrentPageData()) {
            String awaitTtsContent = sb.substring(startPos);

            speakContent(awaitTtsContent);
            return;
        }

        bookPageData = bookReaderView.getCurrentPageData();

        lineData.clear();
        drawRect.clear();

        // A new page resets all three offsets, so underline mapping starts from the beginning of
        // sb.
        endPos = startPos = tempPos = 0;

        //每次拿到当前页，从当前页数据中获取数组信息，拼接成字符串，调用科大讯飞
        sb = new StringBuilder(bookPageData.isChapterFirstPage() ? bookPageData.getChapterName() + "。" : " ");
        //章节名称单独处理，坐标不做转化处理
        offsetPosition = sb.length();
        for (int i = 0; i < bookPageData.getDataList().size(); i++) {
            BookData data = bookPageData.getDataList().get(i);
            if (data instanceof BookLineData) {
                lineData.add((BookLineData) data);
                sb.append(((BookLineData) data).getContent());
            }
        }

        // A page with no text lines is treated as finished, so the listener immediately receives
        // onTtsNeedMore.
        if (lineData.size() == 0) {
            onCompleted(null);
            return;
        }

        speakContent(sb.toString());
    }

    /**
     * 核心内容，当讯飞回调当前读到的字的位置的时候，去算下划线的坐标信息，然后将下划线的矩形数据重新赋值给绘制矩形组
     */
    private void updateDrawRect(int beginPos, int endPos) {
        //只处理章节名之后且发生变化的位置
        if (endPos <= offsetPosition || endPos == this.endPos) return;

        //更新开始和结束位置
        this.endPos = endPos;
        this.tempPos = beginPos;
        // Converts a relative position to an index into the page content. Add startPos to get the
        // sb offset, drop the prefix, then add the page's start. Example: startPos 0,
        // offsetPosition 5, page start 1000, beginPos 5, endPos 9 gives 1000..1004.
        int tempStartPos = this.startPos + beginPos + bookPageData.getStartPos() - offsetPosition;
        int tempEndPos = this.startPos + endPos + bookPageData.getStartPos() - offsetPosition;

        drawRect.clear();
        boolean b;
        try {
            // If the end index falls outside the content, the method returns with drawRect already
            // cleared, so no underline is shown.
            b = isChinesePunctuation(bookPageData.getContent().charAt(tempEndPos));
        } catch (Exception e) {
            return;
        }
        // A trailing punctuation mark is left out of the underline; if that leaves an empty span,
        // nothing is drawn.
        if (b) {
            tempEndPos--;
            if (tempEndPos - tempStartPos == 0) return;
        }

        // getCharArea is keyed by absolute content position. Each line's endPos is exclusive,
        // while tempEndPos is inclusive. The four cases below cover every way the span can overlap
        // a line.
        for (BookLineData data : lineData) {
            // Lines entirely before or after the spoken span contribute no rectangle.
            if (data.startPos > tempEndPos || data.endPos <= tempStartPos) {
                continue;
            }
            // 说明需要绘制到当前行的结尾
            if (data.startPos <= tempStartPos && data.endPos <= tempEndPos) {
                Rect left = data.getCharArea().get(tempStartPos);
                Rect right = data.getCharArea().get(data.endPos - 1);
                Rect area = new Rect(left.left, left.top, right.right, right.bottom);
                drawRect.add(area);
            }
            // 说明需要绘制一整行
            if (data.startPos > tempStartPos && data.endPos <= tempEndPos) {
                Rect left = data.getCharArea().get(data.startPos);
                Rect right = data.getCharArea().get(data.endPos - 1);
                Rect area = new Rect(left.left, left.top, right.right, right.bottom);
                drawRect.add(area);
            }
            // 说明需要从当前行的开头开始绘制
            if (data.startPos > tempStartPos && data.endPos > tempEndPos) {
                Rect left = data.getCharArea().get(data.startPos);
                Rect right = data.getCharArea().get(tempEndPos);
                Rect area = new Rect(left.left, left.top, right.right, right.bottom);
                drawRect.add(area);
            }
            // 说明需要绘制当前行的中间
            if (data.startPos <= tempStartPos && data.endPos > tempEndPos) {
                Rect left = data.getCharArea().get(tempStartPos);
                Rect right = data.getCharArea().get(tempEndPos);
                Rect area = new Rect(left.left, left.top, right.right, right.bottom);
                drawRect.add(area);
            }
        }
        //刷新绘制的bitmap
        bookReaderView.flashCurrentPageSnapshot();
    }

    private void speakContent(final String content) {
        if (tts != null) {
            // Later calls reuse the existing synthesizer; its callbacks arrive on this object.
            tts.startSpeaking(content,this);
            return;
        }
        // 首次使用时创建合成对象
        tts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    // 初始化失败直接退出不进行合成
                    isSpeaking = false;
                    if (mscListener != null) {
                        mscListener.onTtsError();
                    }
                } else {
                    //需要在这里调用一次
                    initParams();
                    //调整翻页动画
                    bookReaderView.setAnimType(3, true);
                    tts.startSpeaking(content, BookSpeechElement.this);
                }
            }
        });
    }

    /**
     * 开始语音合成
     */
    public void startTts() {
        // The flag is set before the check, so a later resetPageContent or isSpeaking() sees
        // reading as requested even when the synthesizer is already busy.
        isSpeaking = true;

        if (tts != null && tts.isSpeaking()) {
            return;
        }

        updatePageContent();

        bookReaderView.flashCurrentPageSnapshot();
    }

    /**
     * 关闭tts对象，进行一些状态后处理，释放音频资源
     */
    public void exitTts() {
        // The synthesizer is destroyed and set to null, so the next startTts creates a new one
        // through speakContent.
        isSpeaking = false;
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stopSpeaking();
            }
            tts.destroy();
        }
        tts = null;

        if (mscListener != null) {
            mscListener.onTtsDestroy();
        }

        drawRect.clear();

        bookReaderView.flashCurrentPageSnapshot();
    }

    public boolean isSpeaking() {
        // All three must hold: the synthesizer exists, it is currently speaking, and reading was
        // requested.
        return tts != null && tts.isSpeaking() && isSpeaking;
    }

    public void draw(Canvas canvas) {
        if (!isSpeaking()) {
            return;
        }

        for (Rect rect : drawRect) {
            // Only the bottom edge of each rectangle is drawn, which produces an underline across
            // the spoken characters.
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
    }

    public void destroy() {
        exitTts();
    }

    //判断字符是否属于标点符号所在的字符区块
    private boolean isChinesePunctuation(char c) {
        // Any character in these blocks counts, including full-width letters and digits from the
        // halfwidth/fullwidth block.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS;
    }

    private MSCListener mscListener;

    public void setMscListener(MSCListener mscListener) {
        this.mscListener = mscListener;
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
        if (mscListener != null) {
            mscListener.onTtsPause();
        }
    }

    @Override
    public void onSpeakResumed() {
        if (mscListener != null) {
            mscListener.onTtsResume();
        }
    }

    @Override
    public void onSpeakProgress(int progress, int beginPos, int endPos) {
        if (mscListener != null) {
            mscListener.onTtsProgress(progress, beginPos, endPos);
        }
        // The listener is told about progress before the underline rectangles are recomputed.
        updateDrawRect(beginPos, endPos);
    }

    @Override
    public void onCompleted(SpeechError error) {
        // On error, reading stops and the listener gets onTtsError. On success it gets
        // onTtsNeedMore so that more text can be supplied.
        if (error != null) {
            isSpeaking = false;
            if (mscListener != null) {
                mscListener.onTtsError();
            }
            return;
        }
        if (mscListener != null && error == null) {
            mscListener.onTtsNeedMore();
        }
    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        //不处理
    }

    @Override
    public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        //不处理
    }

    /**
     * Callbacks through which the owner follows synthesizer state: destruction, pause, resume,
     * progress, errors, and the need for more content.
     */
    public interface MSCListener {
        void onTtsDestroy();

        void onTtsNeedMore();

        void onTtsPause();

        void onTtsResume();

        void onTtsProgress(int progress, int beginPos, int endPos);

        void onTtsError();
    }
}
