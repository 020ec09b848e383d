/*
 * Lists the accounts the user can switch to, showing each one's phone number and circular avatar,
 * and handles the switch when a row is tapped. For an account flagged multi, the tap opens
 * ChooseEnterpriseActivity with that account's token. Otherwise it switches the current user
 * through UserManager, sets RESULT_OK and shows a toast. Both paths finish the hosting screen, so
 * the context passed in must be an Activity.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.ChangeUserBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.account.ChooseEnterpriseActivity;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChangeUserAdapter extends RecyclerView.Adapter<ChangeUserAdapter.InnerViewHolder> {
    private final List<ChangeUserBean> list;
    private final Context ctx;

    public ChangeUserAdapter(Context ctx, List<ChangeUserBean> list) {
        this.ctx = ctx;
        // The caller's list is kept by reference, not copied, so changes the caller makes appear
        // after a notify call.
        this.list = list;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.item_profile_user_logged_in, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        ChangeUserBean bean = list.get(position);
        // An empty phone clears the text, so a recycled row does not keep the previous account's
        // number.
        if (!TextUtils.isEmpty(bean.getPhone())) {
            holder.mText.setText(bean.getPhone());
        } else {
            holder.mText.setText("");
        }

        Glide
                .with(ctx)
                .load(bean.getIconUrl())
                .placeholder(R.drawable.portrait_null)
                .error(R.drawable.portrait_null)
                .bitmapTransform(new CropCircleTransformation(ctx))
                .into(holder.mIcon);

        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path sets no result before finishing; choosing the enterprise is left to
                // the opened screen.
                if (bean.isMulti()) {
                    ChooseEnterpriseActivity.start(ctx, bean.getToken());
                } else {
                    // This branch runs only when isMulti() is false, so that flag is always passed
                    // as false here.
                    UserManager
                            .getInstance()
                            .changeUser(
                                    1,
                                    bean.getToken(),
                                    bean.getPhone(),
                                    bean.getEid(),
                                    bean.getCompany(),
                                    bean.isMulti()
                            );
                    ((Activity) ctx).setResult(Activity.RESULT_OK);
                    // setResult comes before finish so the result is delivered to the screen that
                    // started this one.
                    Toast.makeText(ctx, R.string.account_change_success, Toast.LENGTH_SHORT).show();
                }
                ((Activity) ctx).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private final View mLayout;
        private final ImageView mIcon;
        private final TextView mText;

        public InnerViewHolder(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.rl_user);
            mIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            mText = (TextView) itemView.findViewById(R.id.tv_user_name);
        }
    }
}
