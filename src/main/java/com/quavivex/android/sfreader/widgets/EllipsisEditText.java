/*
 * After each size change, cuts the text so that at most the first lines layout lines remain and
 * ends it with "...". The limit is the count passed to setLines, and widths are measured with a
 * fresh paint that carries only the view's text size.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavivex.android.util.LogUtil;

public class EllipsisEditText extends EditText {

	private int lines;
	private String content;

	public EllipsisEditText(Context context) {
		super(context);
	}

	public EllipsisEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EllipsisEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
	}

	@Override
	public void setLines(int lines) {
		// Kept as the limit; it must be at least 1 when the text overflows, since onSizeChanged
		// reads line lines - 1.
		this.lines = lines;
		super.setLines(lines);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		LogUtil.i("something", "onSize---line: " + getLineCount() + " content: "	+ getText().toString());
		
		content = getText().toString();
		
		TextPaint tp = new TextPaint();
		tp.setTextSize(getTextSize());
		float dotwidth = tp.measureText("...");
		
		LogUtil.i("something", "ellipsis--width: " + dotwidth);
		
		LogUtil.i("something", " length: " + content.length() + " lines" + lines);
		
		//每行的首尾字符
		for (int i = 0; i < getLineCount(); i++) {
			int start = getLayout().getLineStart(i);
			int end = getLayout().getLineEnd(i);
			if (end > start) {
				LogUtil.i("something", "start: " + content.charAt(start) + " end: "+ content.charAt(end - 1));
			}
		}
		
		// 判断第lines行是否有值
		if (getLineCount() > lines) {

			// 第lines行的末尾位置
			int end = getLayout().getLineEnd(lines - 1) - 1;
			// 末尾位置超出内容长度时直接return
			if (end > content.length() - 1) {
				return;
			}

			float measureText = 0f;
			// 从第lines行的末尾向前累加字符宽度，直到能放下省略号
			for (int i = end; i > 0; i--) {
				float f = tp.measureText(("" + content.charAt(i)));
				LogUtil.i("something", content.charAt(i) + "--width: " + f);

				measureText += f;
				// 累加的宽度足够放下省略号时截断
				if (measureText >= dotwidth) {
					content = content.substring(0, i);
					// 重置的值
					content = content + "...";
					setText(content);
					break;
				}
			}

		}
	}
}
