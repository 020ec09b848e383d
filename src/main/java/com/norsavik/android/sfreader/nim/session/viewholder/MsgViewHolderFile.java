/*
 * Shows a file message as an icon, a name and a status area. That area is the formatted size, the
 * size plus a downloaded or not-downloaded note, or a progress bar while a transfer runs.
 * bindContentView stores the attachment in msgAttachment, and the private helpers read it from
 * there, so they must run after it. A tap reads the status label's current text to choose between
 * starting a download through MsgService and opening the local file through IntentBuilder. The
 * click therefore depends on what binding last wrote into the label.
 */
package com.norsavik.android.sfreader.nim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.IntentBuilder;
import com.norsavik.android.sfreader.nim.utils.ZQNimFileIcons;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

public class MsgViewHolderFile extends MsgViewHolderBase {

	private ImageView fileIcon;
	private TextView fileNameLabel;
	private TextView fileStatusLabel;
	private ProgressBar progressBar;

	/**
	 * Set on every bind and read by the private helpers; onItemClick fetches the attachment again
	 * rather than using it.
	 */
	private FileAttachment msgAttachment;

	@Override
	protected int getContentResId() {
		return R.layout.nim_message_item_file;
	}

	@Override
	protected void inflateContentView() {
		fileIcon = (ImageView) view.findViewById(R.id.message_item_file_icon_iv);
		fileNameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
		fileStatusLabel = (TextView) view.findViewById(R.id.message_item_file_status_label);
		progressBar = (ProgressBar) view.findViewById(R.id.message_item_file_progress_bar);
	}

	@Override
	protected void bindContentView() {
		msgAttachment = (FileAttachment) message.getAttachment();
		String path = msgAttachment.getPath();
		// The icon and name do not depend on the local path or transfer state, so they are filled
		// first for every branch.
		initDisplay();

		// A non-empty local path shows the size alone, without the not-downloaded text.
		// onItemClick then opens the file instead of downloading it.
		if (!TextUtils.isEmpty(path)) {
			loadImageView();
		} else {
			AttachStatusEnum status = message.getAttachStatus();

			// Any status not named here leaves the label and the progress bar as the view last had
			// them.
			switch (status) {
				case transferred:
				case fail:
				case def:
					updateFileStatusLabel();
					break;
				case transferring:
					fileStatusLabel.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// Scales the adapter's progress by 100 and truncates it: a value of 0.375
					// gives 37.
					int progress = (int)(100.0f * getAdapter().getProgress(message));
					progressBar.setProgress(progress);
					break;
			}
		}

	}

	private void loadImageView() {
		// 显示状态
		fileStatusLabel.setVisibility(View.VISIBLE);
		String fileSize = FileUtil.formatFileSize(msgAttachment.getSize());
		fileStatusLabel.setText(fileSize+"");

		// 隐藏进度条
		progressBar.setVisibility(View.GONE);
	}
	private void initDisplay(){
		int iconResId = ZQNimFileIcons.smallIcon(msgAttachment.getDisplayName());
		fileIcon.setImageResource(iconResId);
		fileNameLabel.setText(msgAttachment.getDisplayName());
	}
	/**
	 * Builds the size, two spaces, then the downloaded or not-downloaded string. The choice
	 * depends on whether a file exists at getPathForSave.
	 */
	private void updateFileStatusLabel() {
		fileStatusLabel.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		StringBuilder sb = new StringBuilder();
		sb.append(FileUtil.formatFileSize(msgAttachment.getSize()));
		sb.append("  ");
		if (AttachmentStore.isFileExist(msgAttachment.getPathForSave())) {
			sb.append(context.getString(R.string.file_had_download));
		} else {
			sb.append(context.getString(R.string.file_not_download));
		}
		fileStatusLabel.setText(sb.toString());
	}

	@Override
	protected void onItemClick() {
		FileAttachment msgAttachment = (FileAttachment) message.getAttachment();
		// Stays "." when the attachment is missing or the name is null or has no dot. Otherwise it
		// takes the text from the last dot onward, so "report.v2.pdf" gives ".pdf".
		String suffix =".";
		if (msgAttachment != null) {
			String fileName = msgAttachment.getDisplayName();
			if (fileName != null && fileName.contains(".")) {
				suffix = fileName.substring(fileName.lastIndexOf("."));
			}
		}
		// While a transfer is shown the status label is hidden and its text is not current.
		if (fileStatusLabel.getVisibility() != View.VISIBLE) {
			return;
		}
		// A label containing the not-downloaded text starts a download. Any other visible label,
		// including the size-only text set for a local path, opens the file instead.
		String downloadFlag = context.getString(R.string.file_not_download);
		if (fileStatusLabel.getText().toString().contains(downloadFlag)) {
			NIMClient.getService(MsgService.class).downloadAttachment(message, false);
		} else {
			// A failure to open the file is printed, and the tap does nothing more.
			try {
				IntentBuilder.viewFile(context,((FileAttachment) this.message.getAttachment()).getPath(),suffix);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int leftBackground() {
		// White selector backgrounds are used for the left and right bubbles, while the card and
		// share holders return 0.
		return R.drawable.nim_message_item_left_white_selector;
	}

	@Override
	protected int rightBackground() {
		return R.drawable.nim_message_item_right_white_selector;
	}
}
