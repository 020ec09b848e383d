/*
 * Turns chapter HTML, from a UTF-8 stream or a string, into a BookChapterData holding one flat
 * text string plus an ordered list of text segments (start and end offsets into that string) and
 * image entries. Jsoup parses the HTML, and ChapterNodeVisitor walks the body depth-first,
 * appending each text node's trimmed text and cutting a segment when it leaves a block element, an
 * img or the body itself. Images are fetched synchronously through Glide only to learn their pixel
 * size, which is why parsing must run off the main thread. The chapter name is taken from the
 * document title.
 */
package com.norsavik.android.reader.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookImageData;
import com.norsavik.android.reader.readerview.element.BookTextData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.NodeVisitor;

public class HtmlParser {
    /**
     * Reads the whole stream as UTF-8 line by line and rejoins the lines with "\n", so "\r\n"
     * endings become "\n" and a trailing newline is always added; the stream is closed whether or
     * not reading succeeds.
     */
    private static String inputStream2String(InputStream is) {
        BufferedReader in = null;
        String result = "";
        try {
            in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuffer sb = new StringBuffer();
            // result doubles as the current line; once the loop ends it is null, but the method
            // returns at the next statement.
            while ((result = in.readLine()) != null) {
                sb.append(result).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception, when result is always "", so a failed read yields
        // an empty string.
        return result;
    }

    public static BookChapterData parserCebStream(InputStream stream) {
        if (null == stream) {
            return new BookChapterData();
        }

        // A read failure gives "", which parserOnlineChapterContent rejects with
        // IllegalArgumentException; only a null stream yields an empty chapter.
        return parserOnlineChapterContent(inputStream2String(stream));
    }

    /*
     * 格式化Html，得到书的文本
     */
    public static BookChapterData parserOnlineChapterContent(String orgiHTC) {
        // Image loading further down blocks on Glide's get(), so running on the main thread is
        // refused outright.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalThreadStateException("请在子线中进行html解析");
        }

        if (TextUtils.isEmpty(orgiHTC)) {
            throw new IllegalArgumentException("没有数据进行解析");
        }

        ChapterNodeVisitor visitor = new ChapterNodeVisitor();
        Document docs = Jsoup.parse(orgiHTC);
        // Only tail does work, so text and segments are produced in document order as each node is
        // left.
        docs.body().traverse(visitor);

        BookChapterData chapterData = visitor.getBookChapterData();
        // The title lives in the head, which the body traversal never visits, so it is read
        // separately.
        chapterData.setChapterName(docs.title());
        return chapterData;
    }

    /*
     * 排除非段落标签
     */
    private static boolean isNotParagraphTag(String nodeName) {
        // Returning true keeps these inline tags from closing a segment, so their text joins the
        // surrounding paragraph.
        return "span".equalsIgnoreCase(nodeName) || "font".equalsIgnoreCase(nodeName);
    }

    /**
     * trim掉字符串中两端空白符
     */
    public static String trim(String str) {
        if (str == null || "".equals(str)) {
            return "";
        }
        return str.replaceAll("^[　  \\s]*", "").replaceAll("[　  \\s]*$", "");

    }

    /*
     * 节点访问类，在标签结束时断句
     */
    private static class ChapterNodeVisitor implements NodeVisitor {
        /**
         * Text from all nodes is concatenated with no separators, so segment offsets are the only
         * paragraph boundaries: "<p>ab</p><p>cd</p>" gives content "abcd" with segments 0-2 and
         * 2-4.
         */
        private BookChapterData bookChapterData = new BookChapterData();
        private StringBuilder content = new StringBuilder();
        /**
         * startPos marks where the open segment begins and endPos the end of all text appended so
         * far; a segment is cut by storing both and moving startPos up to endPos.
         */
        private int startPos = 0;
        private int endPos = 0;

        ChapterNodeVisitor() {
        }

        /*
         * tail时候断句
         */
        @Override
        public void tail(Node node, int i) {
            if (node instanceof TextNode) {
                TextNode textNode = (TextNode) node;
                content.append(trim(textNode.text()));
                endPos = content.length();
            } else if (node instanceof Element) {
                Element ele = (Element) node;
                Tag curTag = ele.tag();
                if (curTag == null) return;
                // The closing of body adds a segment only for text not yet covered by one.
                if ("body".equalsIgnoreCase(curTag.getName())) {
                    if (endPos > startPos) {
                        BookTextData bd = new BookTextData();
                        bd.setStartPos(startPos);
                        bd.setEndPos(endPos);
                        bookChapterData.addBookData(bd);
                        startPos = endPos;
                    }
                    return;
                }

                // Pending text is flushed first so the image entry sits between the text before
                // and after it.
                if ("img".equalsIgnoreCase(curTag.getName())) {
                    //处理段落
                    if (endPos > startPos) {
                        BookTextData bd = new BookTextData();
                        bd.setStartPos(startPos);
                        bd.setEndPos(endPos);

                        bookChapterData.addBookData(bd);
                        startPos = endPos;
                    }

                    //处理图片
                    String url = ele.attr("src");
                    BookImageData imgData = null;
                    try {
                        //在子线程中需要调用此方法
                        Bitmap bitmapOrg = Glide.with(ReaderApp.getInstance().getContext()).load(url).asBitmap().into(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL).get();
                        imgData = new BookImageData(url, bitmapOrg.getWidth(), bitmapOrg.getHeight());
                        bookChapterData.addBookData(imgData);
                    } catch (InterruptedException | ExecutionException e) {
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                        e.printStackTrace();
                    }
                } else if (!isNotParagraphTag(curTag.getName())) {
                    BookTextData bd = new BookTextData();
                    bd.setStartPos(startPos);
                    bd.setEndPos(endPos);
                    startPos = endPos;
                    bookChapterData.addBookData(bd);
                }
            }
        }

        @Override
        public void head(Node node, int i) {
        }

        BookChapterData getBookChapterData() {
            // Content is only attached here, so this must be called after traversal.
            bookChapterData.setContent(content.toString());
            return bookChapterData;
        }
    }
}
