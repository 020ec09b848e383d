/*
 * Shows a vertical list of service categories, each with a title, an icon and a four-column grid
 * of its apps, and reloads that list through ServicePresenter. A pull-to-refresh, or the fragment
 * becoming visible with its view created, calls presenter.getServiceData. The presenter answers
 * through onGetServiceData or onNetworkError, and both stop the spinner. The outer adapter reads
 * mServiceBeans directly and gives each bound row a new inner adapter built from that category's
 * apps. Tapping an app records a user action and opens ZQServiceInfoActivity. The root view is
 * inflated only once and kept, so later onCreateView calls return the same views.
 */
package com.norsavik.android.sfreader.ui.service;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.ZQServiceBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ServiceFragment extends ViewPagerFragment<ServiceContract.Presenter> implements
        SwipeRefreshLayout.OnRefreshListener, ServiceContract.View{

    RecyclerView mServiceRecyclerView;
    ServiceRecyclerViewDataAdapter mRecyclerViewDataAdapter;
    /**
     * Backing list for the outer adapter. It starts empty, so the list shows no rows before the
     * first reply. On success it is replaced by the presenter's list reference rather than filled.
     */
    ArrayList<ZQServiceBean> mServiceBeans = new ArrayList<>();
    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    @Override
    public void setPresenter() {
        // Creates the presenter that onRefresh calls getServiceData on.
        presenter = new ServicePresenter();
    }

    @Override
    public void onGetServiceData(ArrayList<ZQServiceBean> serviceItemBeanList) {
        // A null list and an empty list are both treated as failure: a toast is shown and the
        // existing rows are cleared, so the screen goes blank rather than keeping old data.
        if (serviceItemBeanList != null && serviceItemBeanList.size() != 0) {
            mServiceBeans = serviceItemBeanList;
        } else {
            showToast(R.string.network_error);
            mServiceBeans.clear();
        }
        // Runs after either branch, so the spinner always stops and the outer adapter redraws from
        // the current mServiceBeans.
        swipeRefreshLayout.setRefreshing(false);
        mRecyclerViewDataAdapter.notifyDataSetChanged();
    }
    @Override
    public void onNetworkError(Throwable e) {
        super.onNetworkError(e);
        // Only the spinner is stopped here. The rows already shown are kept as they were.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isViewCreated) {
        // A refresh starts only when the fragment is visible and its view exists. When the
        // fragment is hidden, the spinner is turned off.
        if(isVisible && isViewCreated){
            startSwipeAfterViewCreate();
        }else if(!isVisible){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the manager stops holding this fragment
        // once it is destroyed.
        UserManager.getInstance().registerOnUserLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view, so the toolbar, adapter and listeners are set up once
        // even if onCreateView runs again.
        if (null == rootView) {
            this.rootView = inflater.inflate(R.layout.view_service_root, container, false);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            fixToolbar(toolbar);
            initRootView(rootView);
        }
        return this.rootView;
    }

    protected void initRootView(View rootView) {
        mServiceRecyclerView = (RecyclerView) rootView.findViewById(R.id.service_recyclerview);
        mRecyclerViewDataAdapter = new ServiceRecyclerViewDataAdapter();
        // The outer list is a single vertical column. Each row holds its own grid.
        mServiceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mServiceRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(com.netease.nim.uikit.R.color.bottom_tab_text_normal);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        presenter.getServiceData();
    }
    public void startSwipeAfterViewCreate(){
        // Posting waits until the layout has handled the view, so setRefreshing(true) can show the
        // spinner. onRefresh then sends the same request a pull would send.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }
    protected int getColumnDrawableResource(int pos) {
        // Cycles through three icons by row position: 0 gives column_1, 1 gives column_2, 2 gives
        // column_3, and 3 gives column_1 again. The final return is reached only when pos is
        // negative, for example -1 % 3 is -1.
        int mod = pos % 3;
        if (0 == mod) {
            return R.drawable.service_column_1;
        } else if (1 == mod) {
            return R.drawable.service_column_2;
        } else if (2 == mod) {
            return R.drawable.service_column_3;
        }
        return R.drawable.service_column_1;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().unRegisterOnUserLoginListener(this);
    }

    /**
     * Adapter for one category's grid of apps. setRecyclerData must be called before the adapter
     * is attached, because getItemCount reads the list directly.
     */
    protected class ServiceRecyclerViewColumnDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<ZQServiceBean.ZQServiceColumnBean> mColumnRecyclerDatas;

        protected void setRecyclerData(ArrayList<ZQServiceBean.ZQServiceColumnBean> datas) {
            mColumnRecyclerDatas = datas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_service_recyclerview_item_column_subcolumn, parent, false);
            RecyclerViewHolder_Data holder = new RecyclerViewHolder_Data(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ZQServiceBean.ZQServiceColumnBean data = mColumnRecyclerDatas.get(position);
            ((RecyclerViewHolder_Data) holder).updateData(data);
        }

        @Override
        public int getItemCount() {
            return mColumnRecyclerDatas.size();
        }

        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {
            View mItemView;
            ImageView mItemImageView;
            TextView mItemTextView;

            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);
                mItemView = itemView;
                mItemImageView = (ImageView) itemView.findViewById(R.id.item_imageview);
                mItemTextView = (TextView) itemView.findViewById(R.id.item_textview);
            }

            public void updateData(final ZQServiceBean.ZQServiceColumnBean data) {
                mItemTextView.setText(data.appName);
                // A load is requested only when cover is non-empty. The image is cropped to a
                // circle, and Glide caches it on disk.
                if(!TextUtils.isEmpty(data.cover)){
                    Glide.with(getActivity())
                            .load(data.cover)
                            .bitmapTransform(new CropCircleTransformation(getContext()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(mItemImageView);
                }
                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the tap with a query-style string. For example, appType "2" and
                        // appId 15 produce "appType=2&appId=15".
                        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Service_Application_Click,"appType="+data.appType+"&appId="+data.appId);
                        // appType is held as text and parsed to int here. A non-numeric value
                        // throws NumberFormatException on the tap.
                        ZQServiceInfoActivity.startWithApplicationInfo(getActivity(), data.appId, Integer.parseInt(data.appType), data.appName);
                    }
                });
            }
        }
    }

    /**
     * Reads the fragment's mServiceBeans on each call, so reassigning that field and calling
     * notifyDataSetChanged is enough to show new data.
     */
    protected class ServiceRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_service_recyclerview_item_column, parent, false);
            RecyclerViewHolder_Column holder = new RecyclerViewHolder_Column(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ZQServiceBean data = mServiceBeans.get(position);
            ((RecyclerViewHolder_Column) holder).updateData(data, position);
        }

        @Override
        public int getItemCount() {
            return mServiceBeans.size();
        }

        protected class RecyclerViewHolder_Column extends RecyclerView.ViewHolder {
            private TextView mColumnName;
            private RecyclerView mColumnRecyclerView;

            public RecyclerViewHolder_Column(View itemView) {
                super(itemView);
                mColumnName = (TextView) itemView.findViewById(R.id.title_item_textview);
                mColumnRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);
                // Each category's grid shows four items per row. The layout manager is set once
                // per holder and reused when the holder is rebound.
                mColumnRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            }

            public void updateData(ZQServiceBean data, int pos) {
                getActivity();
                mColumnName.setText(data.name);
                // The icon is drawn to the left of the title and depends only on the row position,
                // not on the category.
                mColumnName.setCompoundDrawablesWithIntrinsicBounds(getColumnDrawableResource(pos), 0, 0, 0);
                ArrayList<ZQServiceBean.ZQServiceColumnBean> columnBeanList = data.apps;
                // A new inner adapter is made on every bind. When apps is null the adapter is
                // removed, so a recycled row does not show the previous category's apps.
                if (null != columnBeanList) {
                    ServiceRecyclerViewColumnDataAdapter dataAdapter = new ServiceRecyclerViewColumnDataAdapter();
                    dataAdapter.setRecyclerData(columnBeanList);
                    mColumnRecyclerView.setAdapter(dataAdapter);
                } else {
                    mColumnRecyclerView.setAdapter(null);
                }
            }
        }
    }

}
