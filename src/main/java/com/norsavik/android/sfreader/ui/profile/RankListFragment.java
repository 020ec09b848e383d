/*
 * Shows one ranking tab of the profile screen. The argument position picks the ranking: 0 means
 * the credit ranking, and any other value means the read-time ranking. The same position is passed
 * to RankRecycleAdapter, so the list the fragment fills is the one the adapter counts. On view
 * creation it wires the views, attaches a header and the adapter, and then asks RankListPresenter
 * for the chosen ranking. The presenter sends back the list, which goes either to the adapter or
 * to the empty state, and then says whether to show a footer with the current user's own avatar
 * and value.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserCreditRankBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseFragment;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RankListFragment extends BaseFragment<RankListPresenter> implements RankListContract.View{
    private int tabPosition;
    private RecyclerView recyclerView;
    private RankRecycleAdapter adapter;
    private LinearLayout gotoStudy;
    private ImageView nodataImage;
    private TextView nodataText;
    private RelativeLayout footerRelativeLayout;
    private ImageView footerImage;
    private TextView footerTV;

    /**
     * Factory that stores position and title in the argument bundle. onViewCreated and initData
     * read both keys back, so the fragment needs its arguments set this way before its view is
     * created.
     */
    public static RankListFragment getData(int position, String title){
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("position", position);
        RankListFragment fragment = new RankListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);

        nodataImage = view.findViewById(R.id.no_data_iv);
        nodataText = view.findViewById(R.id.no_data_tv);
        footerRelativeLayout = view.findViewById(R.id.footer_rl);
        footerImage = view.findViewById(R.id.footer_image);
        footerTV = view.findViewById(R.id.footer_tv);
        gotoStudy = view.findViewById(R.id.ll_goto_study);
        // Opens the main activity with argument 0 and finishes the hosting activity, so the
        // ranking screen does not stay on the back stack.
        gotoStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQMainActivity.start(getContext(), 0);
                getActivity().finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        Bundle bundle = getArguments();
        adapter = new RankRecycleAdapter(bundle.getInt("position"), bundle.getString("title"));
        // Hands the header to the adapter, which returns it as the holder for position 0.
        setHeaderView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Runs last because the presenter's callbacks use the adapter, the recyclerView and the
        // footer views, and all of them are assigned above.
        initData();

    }

    private void setHeaderView(RecyclerView recyclerView) {
        // Inflated with the RecyclerView as parent but not attached (false), so its layout params
        // suit the list while the adapter decides where it appears.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_common_header_layout, recyclerView, false);
        adapter.setHeaderView(headerView);
    }

    private void initData() {

        // Kept in a field; 0 requests the credit ranking and every other value requests the
        // read-time ranking.
        tabPosition = getArguments().getInt("position");
        if (tabPosition ==0){
            presenter.getUserCreditRank();
        }else {
            presenter.getUserCreditReadTimeRank();
        }
    }


    @Override
    public void setPresenter() {
        presenter = new RankListPresenter();
    }

    @Override
    public void displayUserCreditRankListView(List<UserCreditRankBean> list) {
        // A null or empty list hides both the list and the footer and shows the no-data image and
        // text. A non-empty list only replaces the adapter's credit data and leaves visibilities
        // as they are.
        if (list != null && list.size() > 0){
            adapter.setUserCreditRankBeans(list);
        }else {
            recyclerView.setVisibility(View.GONE);
            footerRelativeLayout.setVisibility(View.GONE);
            nodataText.setVisibility(View.VISIBLE);
            nodataImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void displayUserCreditReadTimeRankListView(List<UserCreditRankBean> list) {
        if (list != null && list.size() > 0){
            // Works like the credit case but fills the adapter's read-time list, which the adapter
            // reads when its position is not 0.
            adapter.setUserCreditRankBeanList(list);
        }else {
            recyclerView.setVisibility(View.GONE);
            footerRelativeLayout.setVisibility(View.GONE);
            nodataText.setVisibility(View.VISIBLE);
            nodataImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showStudyTime(boolean isShow, float studyTime) {
        //如果在列表中 则不底部显示自己的数据
        if (isShow){
            footerRelativeLayout.setVisibility(View.VISIBLE);
            // Loads the current user's avatar cropped to a circle, using the same default drawable
            // while loading and on error.
            Glide.with(this).load(UserManager.getInstance().getUser().getUserHead())
                    .error(R.drawable.bg_mine_fragment_head).
                            placeholder(R.drawable.bg_mine_fragment_head).
                            bitmapTransform(new CropCircleTransformation(getContext())).into(footerImage);
            // The time is cut to whole minutes and then split. For example, 135.7 gives 135, so
            // hour is 2, min is 15, and the text reads 2 hours 15 minutes. Below 60, only the
            // minutes are shown.
            int minutes = (int) studyTime;
            int min = minutes % 60;
            int hour = minutes / 60;

            if (studyTime < 60){
                footerTV.setText(min + "分钟");
            }else {
                footerTV.setText(hour + "小时" + min + "分钟");
            }
        }else {
            footerRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStudyCredit(boolean isShow, long studyCredit) {
        //如果在列表中 则不底部显示自己的数据
        if (isShow){
            footerRelativeLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(UserManager.getInstance().getUser().getUserHead()).
                    error(R.drawable.bg_mine_fragment_head)
                    .placeholder(R.drawable.bg_mine_fragment_head).
                            bitmapTransform(new CropCircleTransformation(getContext())).into(footerImage);
            // Credits are shown as the raw number followed by the credit suffix.
            footerTV.setText(studyCredit + "学分");
        }else {
            footerRelativeLayout.setVisibility(View.GONE);
        }
    }
}
