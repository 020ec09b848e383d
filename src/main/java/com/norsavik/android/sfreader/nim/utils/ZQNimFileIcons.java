/*
 * Maps a file name to the drawable shown for it in a chat: it takes the text after the last dot,
 * lowercases it and picks an icon by that suffix, falling back to the unknown-file icon.
 */
package com.norsavik.android.sfreader.nim.utils;

import com.norsavik.android.sfreader.R;

import java.util.Locale;

/**
 * The small icon of a file in a chat, by the suffix of its name.
 */
public class ZQNimFileIcons {

    public static int smallIcon(String fileName) {
        // A null name is handled like a name without a dot, so it reaches the default branch
        // instead of failing.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Locale.ROOT keeps the lowercasing the same whatever the device language is. For example,
        // "Q3.Report.PDF" gives "pdf", while "archive." and "README" both give an empty suffix and
        // so get the unknown icon.
        String suffix = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (suffix) {
            case "doc":
            case "docx":
            case "wps":
            case "txt":
                return R.drawable.ic_doc;
            case "xls":
            case "xlsx":
                return R.drawable.nim_file_ic_excel;
            case "ppt":
            case "pptx":
                return R.drawable.nim_file_ic_ppt;
            case "pdf":
                return R.drawable.nim_file_ic_pdf;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.nim_file_ic_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.nim_file_ic_image;
            case "mp3":
            case "wav":
            case "aac":
            case "amr":
                return R.drawable.nim_file_ic_audio;
            case "mp4":
            case "avi":
            case "mov":
            case "3gp":
            case "mkv":
                return R.drawable.ic_video;
            case "epub":
            case "ceb":
                return R.drawable.ic_book;
            default:
                return R.drawable.nim_file_ic_unknown;
        }
    }
}
