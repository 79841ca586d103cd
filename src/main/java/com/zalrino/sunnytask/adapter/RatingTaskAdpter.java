/*
 * Renders one row per rating category, each holding a flow of label chips that the user can toggle
 * on and off. The mode passed to the constructor decides which bean fields are read and how they
 * are shown: as tappable chips from getEval or getEvaList, as one text line joining the selected
 * labels, or as a read-only flow where every chip looks selected. A tap goes to ItemClick, which
 * flips the chip's isS flag in the shared bean list and calls notifyDataSetChanged, so getView
 * rebuilds every chip from that flag. Callers read the selections back through getList, which
 * returns the same list the adapter edits.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.ratingBean;
import com.zalrino.sunnytask.widgets.FlowViewGroup;

import java.util.ArrayList;

public class RatingTaskAdpter extends ZalriNoAdapter {

    private Context context;
    private ArrayList<ratingBean> list;
    private int type;  //传递过来的类型 1为布置评论，2为所有评论
    /**
     * Returned by getPostComList and written only inside unComList; it starts as an empty list,
     * not null.
     */
    private ArrayList<Integer> postComList = new ArrayList<>();

    public ArrayList<Integer> getPostComList() {
        return postComList;
    }

    public RatingTaskAdpter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects every isS toggle made by
     * ItemClick.
     */
    public ArrayList<ratingBean> getList() {
        return list;
    }

    /**
     * A null argument is ignored and the previous list is kept; otherwise the list is stored by
     * reference and all rows are rebound.
     */
    public void setData(ArrayList<ratingBean> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Zero until setData has received a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The three child views are looked up once per inflated row and cached in its tag, so
        // recycled rows skip findViewById.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.rating_task_adpter_layout, null);
            holder.task_item = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.flowViewGroup = (FlowViewGroup) convertView.findViewById(R.id.flowlayout);
            holder.flowViewGroup2 = (FlowViewGroup) convertView.findViewById(R.id.flowlayout2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A null entry is skipped, so the recycled row keeps the content of its last bind.
        if (list.get(position) != null) {
            if (type == 1) {

                holder.task_item.setText(list.get(position).getType() + "");
                // The row may be recycled from another position, so chips from its last bind are
                // cleared before new ones are added.
                holder.flowViewGroup.removeAllViews();

                if (list.get(position).getEval() != null && list.get(position).getEval().size() > 0) {
                    for (int i = 0; i < list.get(position).getEval().size(); i++) {
                        // Inflating with the flow group as parent but attachToRoot false gives the
                        // chip that group's layout params; addView below attaches it.
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flow,
                                holder.flowViewGroup, false);
                        tv.setText(list.get(position).getEval().get(i).getLabel());
                        // Unselected chips get the outlined background with 9CCAF4 text; any value
                        // other than 0 is drawn in the selected style.
                        if (list.get(position).getEval().get(i).getIsS() == 0) {  //0表示未选中，1表示选中
                            tv.setBackgroundResource(R.drawable.shape_task_rating_corner);
                            tv.setTextColor(context.getResources().getColor(R.color._9CCAF4));//设置颜色
                        } else {
                            tv.setBackgroundResource(R.drawable.s_shape_no_corner_select);
                            tv.setTextColor(context.getResources().getColor(R.color.white));//设置颜色
                        }
                        // Each chip captures its row position and chip index so ItemClick can find
                        // the bean entry to toggle.
                        tv.setOnClickListener(new ItemClick(position, i));
                        holder.flowViewGroup.addView(tv);
                    }
                }
            } else if (type == 2) {  //查看评论
                holder.flowViewGroup.setVisibility(View.GONE);
                if (list.get(position).getEval() != null && list.get(position).getEval().size() > 0) {
                    // Only labels with isS 1 are joined, with 、 between them; whether a separator
                    // follows a label depends on its index in the whole list, not among the
                    // selected ones. Example: A(isS 1), B(isS 0), C(isS 1) gives "A、C".
                    String content = "";
                    for (int i = 0; i < list.get(position).getEval().size(); i++) {
                        if (list.get(position).getEval().get(i).getIsS() == 1) {
                            if (i < list.get(position).getEval().size() - 1) {
                                content += list.get(position).getEval().get(i).getLabel() + "、";
                            } else {
                                content += list.get(position).getEval().get(i).getLabel();
                            }
                        }
                    }
                    // The row reads type, a full-width colon, three spaces, then the joined
                    // labels; with a null or empty eval list the title is not set here.
                    holder.task_item.setText(list.get(position).getType() + "：" + "   " + content);
                }
            } else if (type == 1916) {   //评论和查看评论
                // Mode 1916 reads typeName, evaList and evaluateName instead of type, eval and
                // label, and ItemClick toggles evaList in this mode.
                holder.task_item.setText(list.get(position).getTypeName() + "");
                holder.flowViewGroup.removeAllViews();

                if (list.get(position).getEvaList() != null && list.get(position).getEvaList().size() > 0) {
                    for (int i = 0; i < list.get(position).getEvaList().size(); i++) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flow,
                                holder.flowViewGroup, false);
                        tv.setText(list.get(position).getEvaList().get(i).getEvaluateName());

                        if (list.get(position).getEvaList().get(i).getIsS() == 0) {  //0表示未选中，1表示选中
                            tv.setBackgroundResource(R.drawable.shape_task_rating_corner);
                            tv.setTextColor(context.getResources().getColor(R.color._9CCAF4));//设置颜色
                        } else {
                            tv.setBackgroundResource(R.drawable.s_shape_no_corner_select);
                            tv.setTextColor(context.getResources().getColor(R.color.white));//设置颜色
                        }
                        tv.setOnClickListener(new ItemClick(position, i));
                        holder.flowViewGroup.addView(tv);
                    }
                }
            } else if (type == 2000) {  //只读展示，全部显示为选中样式
                // Chips go into the second flow group, which is made visible while the first is
                // hidden, and they get no click listener.
                holder.task_item.setText(list.get(position).getTypeName() + "");
                holder.flowViewGroup.setVisibility(View.GONE);
                holder.flowViewGroup2.setVisibility(View.VISIBLE);
                holder.flowViewGroup2.removeAllViews();

                if (list.get(position).getEvaList() != null && list.get(position).getEvaList().size() > 0) {
                    for (int i = 0; i < list.get(position).getEvaList().size(); i++) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flow,
                                holder.flowViewGroup2, false);
                        tv.setText(list.get(position).getEvaList().get(i).getEvaluateName());
                        tv.setBackgroundResource(R.drawable.s_shape_no_corner_select);
                        tv.setTextColor(context.getResources().getColor(R.color.white));//设置颜色
                        holder.flowViewGroup2.addView(tv);
                    }
                }
            }
        }
        return convertView;
    }

    private void unComList(int Id, boolean i) {
        if (postComList == null) {
            postComList = new ArrayList<>();
        }
        if (postComList.size() == 0) {
            postComList.add(Id);
        } else {
            for (int j = 0; j < postComList.size(); j++) {
                if (postComList.get(j) != Id) {
                }
            }
        }

    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class Holder {
        private TextView task_item;
        private FlowViewGroup flowViewGroup;  //流式布局
        private FlowViewGroup flowViewGroup2;  //流式布局，type为2000时使用
    }
    /**
     * Click handler for one chip: prantIndex is the row position and childIndex is the chip's
     * index in that row's label list.
     */
    public class ItemClick implements View.OnClickListener {
        int childIndex = 0;
        int prantIndex = 0;
        public ItemClick(int prantIndex, int childIndex) {
            this.childIndex = childIndex;
            this.prantIndex = prantIndex;
        }

        @Override
        public void onClick(View v) {
            // Mode 1916 toggles evaList and every other mode toggles eval, so this branch must
            // match the list getView drew the chips from.
            if (type != 1916){
                // isS 0 becomes 1, and any other value becomes 0.
                if (list.get(prantIndex).getEval().get(childIndex).getIsS() == 0) {
                    list.get(prantIndex).getEval().get(childIndex).setIsS(1);
                } else {
                    list.get(prantIndex).getEval().get(childIndex).setIsS(0);
                }
            }else{
                if (list.get(prantIndex).getEvaList().get(childIndex).getIsS() == 0) {
                    list.get(prantIndex).getEvaList().get(childIndex).setIsS(1);
                } else {
                    list.get(prantIndex).getEvaList().get(childIndex).setIsS(0);
                }
            }

            // Rebinding redraws the tapped chip in its new style and attaches fresh listeners
            // built from the updated data.
            notifyDataSetChanged();
        }
    }
}
