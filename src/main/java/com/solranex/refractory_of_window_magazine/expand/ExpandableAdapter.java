/*
 * Shows grouped journal issues in a RecyclerView, with each DataBean group row followed by rows
 * for its MDataBean children. refresh stores sections in an insertion-ordered map, and formatData
 * flattens that map into one list of mixed objects. The adapter reads this list for counts, view
 * types and binding. View types are layout resource ids, so onCreateViewHolder inflates the type
 * directly and ViewHolder looks up only the views of that layout. Taps on child rows go to the
 * OnExpandItemClickListener given to the constructor.
 */
package com.solranex.refractory_of_window_magazine.expand;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.GetJournalLists;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends RecyclerView.Adapter<ExpandableAdapter.ViewHolder> {

    private final Context mContext;
    private final OnExpandItemClickListener mItemClickListener;

    public ExpandableAdapter(Context context, OnExpandItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
    }

    // Adapter stuff to manage the data we display (the section and normal items)
    private ArrayList<Object> mDataArrayList = new ArrayList<>();
    /**
     * LinkedHashMap keeps sections in the order they were first added; putting an equal key again
     * replaces its child list but keeps its place.
     */
    private LinkedHashMap<GetJournalLists.DataBean, List<GetJournalLists.DataBean.MDataBean>> mSectionDataMap = new LinkedHashMap<>();

    /**
     * The map is never cleared here, so sections from earlier calls stay and new ones are
     * appended. A null list, or a section whose getMData returns null, throws
     * NullPointerException.
     */
    public void refresh(List<GetJournalLists.DataBean> sectionEntities) {
        for (int i = 0; i < sectionEntities.size(); i++) {
            GetJournalLists.DataBean dataBean = sectionEntities.get(i);
            mSectionDataMap.put(dataBean, dataBean.getMData());
        }
        formatData();
        super.notifyDataSetChanged();
    }

    // Flattens each group followed by its children into one list
    private void formatData() {
        // Clearing first makes the flat list mirror the map exactly; for section A with two
        // children and section B with one, the list becomes A, a1, a2, B, b1.
        mDataArrayList.clear();
        for (Map.Entry<GetJournalLists.DataBean, List<GetJournalLists.DataBean.MDataBean>> listEntry : mSectionDataMap.entrySet()) {
            mDataArrayList.add(listEntry.getKey());
            mDataArrayList.addAll(listEntry.getValue());
        }
    }

    private boolean isGroup(int position) {
        // Any entry that is not a DataBean is treated as a child row.
        return mDataArrayList.get(position) instanceof GetJournalLists.DataBean;

    }

    @Override
    public ExpandableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ExpandableAdapter.ViewHolder holder, final int position) {
        switch (holder.mViewType) {
            case VIEW_TYPE_CHILD:
                final GetJournalLists.DataBean.MDataBean item = (GetJournalLists.DataBean.MDataBean) mDataArrayList.get(position);

                RelativeLayout.LayoutParams imageParames = (RelativeLayout.LayoutParams) holder.imgItemZaZhi.getLayoutParams();

                // mContext must be an Activity because of the cast. The cell width is the screen
                // width less 40 dp, split into three columns on a pad or two otherwise. With a
                // 1080 px screen and 40 dp equal to 120 px, a phone cell is 480 px wide and 644 px
                // tall.
                if (BaseApplication.isPad(mContext)) {
                    int width = (DisplayUtils.getScreenWidthPixels((Activity) mContext) - DisplayUtils.dp2px(mContext, 40)) / 3;
                    imageParames.height = (int) (width * 1.346);
                    imageParames.width = width;
                } else {
                    int width = (DisplayUtils.getScreenWidthPixels((Activity) mContext) - DisplayUtils.dp2px(mContext, 40)) / 2;
                    imageParames.height = (int) (width * 1.343);
                    imageParames.width = width;
                }

                holder.txtTime.setText(item.getYm());
                holder.txtQiShu.setText("第" + item.getNumber() + "期");
                // If the url is null, no thumbnail request is made and the view shows the loader's
                // empty-url image instead of whatever it showed when last bound.
                if (item.getUrl() != null) {
                    ImageLoader.getInstance().displayImage("http://www.magazine.example/" + item.getUrl() + "/thumbnail/page1.jpg", holder.imgItemZaZhi);
                    Timber.d("http://www.magazine.example/" + item.getUrl() + "/thumbnail/page1.jpg");
                } else {
                    ImageLoader.getInstance().displayImage(null, holder.imgItemZaZhi);
                }
                // Setting the computed size on every bind also resizes recycled holders to the
                // current column width.
                holder.imgItemZaZhi.setLayoutParams(imageParames);

                holder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mItemClickListener) {
                            // position is the index in the flattened list, so group rows before
                            // the child are counted.
                            mItemClickListener.expandChildItemClick(item, position);
                        }
                    }
                });

                break;

            case VIEW_TYPE_GROUP:
                GetJournalLists.DataBean dataBean = (GetJournalLists.DataBean) mDataArrayList.get(position);
                holder.mGroupTextView.setText(dataBean.getY());

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isGroup(position) ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    /**
     * These constants double as layout ids, so the value getItemViewType returns is exactly the
     * layout that onCreateViewHolder inflates.
     */
    private static final int VIEW_TYPE_CHILD = R.layout.layout_child;
    private static final int VIEW_TYPE_GROUP = R.layout.layout_group;

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        int mViewType;
        TextView mGroupTextView;

        TextView txtQiShu;
        TextView txtTime;
        ImageView imgItemZaZhi;
        View mItemView;

        /**
         * Only the views for its own type are found, and the other type's fields stay null, which
         * is why onBindViewHolder switches on mViewType.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            mViewType = viewType;
            mItemView = itemView;

            if (viewType == VIEW_TYPE_CHILD) {
                imgItemZaZhi = (ImageView) itemView.findViewById(R.id.imgItemZaZhi);
                txtQiShu = (TextView) itemView.findViewById(R.id.txtQiShu);
                txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            } else {
                mGroupTextView = (TextView) itemView.findViewById(R.id.txtTimeTop);
            }
        }

    }

}
