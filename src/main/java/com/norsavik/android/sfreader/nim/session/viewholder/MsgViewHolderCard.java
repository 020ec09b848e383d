/*
 * Renders a contact-card chat message by filling the card layout with the attachment's cover
 * image, name and optional department. Tapping the row opens the profile screen for the
 * attachment's account id. Both binding and clicking cast the message attachment to
 * CardCustomAttachment, so this holder fits only messages carrying that attachment type.
 */
package com.norsavik.android.sfreader.nim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.session.extension.CardCustomAttachment;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderCard extends MsgViewHolderBase {
	private ImageView coverIv;
	private TextView departTv;
	private TextView nameTv;


	@Override
	protected void inflateContentView() {
		coverIv = view.findViewById(R.id.img_card);
		nameTv = view.findViewById(R.id.tv_card_name);
		departTv = view.findViewById(R.id.tv_card_depart);
	}

	@Override
	protected void bindContentView() {
		CardCustomAttachment cardCustomAttachment = (CardCustomAttachment) this.message.getAttachment();
		// Passes the default avatar drawable as the image to fall back on for the cover.
		ImageLoaderKit.loadImg(coverIv,cardCustomAttachment.getCoverUrl(),R.drawable.nim_avatar_default);
		nameTv.setText(cardCustomAttachment.getName());
		// A null or empty department hides its row with GONE. The else branch matters because a
		// reused row may still show an earlier card's department.
		if(!TextUtils.isEmpty(cardCustomAttachment.getDepartName())){
			departTv.setVisibility(View.VISIBLE);
			departTv.setText(cardCustomAttachment.getDepartName());
		}else {
			departTv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemClick() {
		CardCustomAttachment cardCustomAttachment = (CardCustomAttachment) this.message.getAttachment();
		ZQNimUserProfileActivity.start(context, cardCustomAttachment.getAccId());
	}

	@Override
	protected void setSendArrows(ImageView vSending, ImageView vArrows) {
		vSending.setVisibility(View.GONE);
		vArrows.setImageResource(R.drawable.message_arrow_gray_down);
		vArrows.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getContentResId() {
		return R.layout.nim_message_item_bccard;
	}


	@Override
	protected int leftBackground() {
		return 0;
	}

	@Override
	protected int rightBackground() {
		return 0;
	}
}
