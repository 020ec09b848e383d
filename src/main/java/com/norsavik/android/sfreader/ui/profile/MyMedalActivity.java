/*
 * Shows the signed-in user's name, a round avatar and five rank rows, all read once in onCreate
 * from UserManager's current user, with no presenter involved. The name falls back to the phone
 * number when the user name is empty. The avatar loads the user head URL with Glide, or a grey
 * default when the URL is null or empty, and both are cropped to a circle. For each rank from 1 up
 * to the user's study rank, both views of that rank are hidden.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Object serves as the presenter type, and MyMedalContract.View adds no methods beyond BaseView.
 */
public class MyMedalActivity extends BaseActivity<Object> implements MyMedalContract.View {

    /**
     * Each rank has a large and a small view, and the rank checks below always hide the two
     * together.
     */
    private View rank1Large;
    private View rank1Small;
    private View rank2Large;
    private View rank2Small;
    private View rank3Large;
    private View rank3Small;
    private View rank4Large;
    private View rank4Small;
    private View rank5Large;
    private View rank5Small;
    private TextView account;
    private ImageView avatar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyMedalActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medal);
        initToolBar(R.string.my_medal);

        account = this.findViewById(R.id.account_name);
        avatar = this.findViewById(R.id.avatar);

        rank1Large = findViewById(R.id.v_rank_1);
        rank1Small = findViewById(R.id.v_rank_1_eq);
        rank2Large = findViewById(R.id.v_rank_2);
        rank2Small = findViewById(R.id.v_rank_2_eq);
        rank3Large = findViewById(R.id.v_rank_3);
        rank3Small = findViewById(R.id.v_rank_3_eq);
        rank4Large = findViewById(R.id.v_rank_4);
        rank4Small = findViewById(R.id.v_rank_4_eq);
        rank5Large = findViewById(R.id.v_rank_5);
        rank5Small = findViewById(R.id.v_rank_5_eq);

        UserInfoBean userInfoBean = UserManager.getInstance().getUser();


        // Any exception while building the name is printed and leaves the account text as the
        // layout set it. This includes a null name.
        try {
            String name;
            if (userInfoBean.getUserName().isEmpty()) {
                name = userInfoBean.getPhoneNumber();
            } else {
                name = userInfoBean.getUserName();
            }
            // Any login state other than 1 is shown as a guest, using "游客_" plus up to the first 8
            // characters of the name.
            if (UserManager.getInstance().getLoginState() != 1) {
                String youke = "游客_" + name.substring(0, Math.min(8, name.length()));
                name = youke;
            }
            account.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so this reads userInfoBean directly.
        String iconUrl = userInfoBean.getUserHead();
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Glide.with(this).load(iconUrl).bitmapTransform(new CropCircleTransformation(this)).into(avatar);
        } else {
            Glide.with(this).load(R.drawable.default_head_grey).bitmapTransform(new CropCircleTransformation(this))
                .into(avatar);
        }

        // For example, a study rank of 3 passes the first three checks, hiding the rank 1 to 3
        // views and leaving ranks 4 and 5 visible; a rank of 0 or less hides nothing, and any rank
        // of 5 or more hides all ten views.
        long rank = userInfoBean.getStudyRank();
        if (rank >= 1) {
            rank1Large.setVisibility(View.GONE);
            rank1Small.setVisibility(View.GONE);
        }
        if (rank >= 2) {
            rank2Large.setVisibility(View.GONE);
            rank2Small.setVisibility(View.GONE);
        }
        if (rank >= 3) {
            rank3Large.setVisibility(View.GONE);
            rank3Small.setVisibility(View.GONE);
        }
        if (rank >= 4) {
            rank4Large.setVisibility(View.GONE);
            rank4Small.setVisibility(View.GONE);
        }
        if (rank >= 5) {
            rank5Large.setVisibility(View.GONE);
            rank5Small.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter() {

    }
}
