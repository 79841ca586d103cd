/*
 * Lists rating categories, one row per ratingBean, showing the category type and the labels of its
 * selected evaluation items. Each row inflates a title and a grid and gives the grid its own
 * RatingPrantItemAdpter. ItemOnClick toggles an item's selection flag between 0 and 1 and pushes
 * the row's evaluation list back into that grid adapter.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.ratingBean;
import com.zalrino.sunnytask.widgets.Override_GridView;

import java.util.ArrayList;

public class RatingPrantAdpter extends ZalriNoAdapter {
    private Context context;
    private ArrayList<ratingBean> list;
    public ArrayList<ratingBean> getList() {
        return list;
    }

    public RatingPrantAdpter(Context context) {
        this.context = context;
    }
    /**
     * A null list is ignored and the current data is kept; otherwise the list is stored by
     * reference and the rows are refreshed.
     */
    public void setData(ArrayList<ratingBean> list) {
        if (list == null) {
            return;
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until setData has supplied a list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // On first inflate the holder caches the title, the grid and a grid adapter bound once to
        // that grid; recycled rows reuse all three.
        if (view == null) {
            holder = new Holder();
            view = View.inflate(context, R.layout.rating_prant_adpter_layout, null);
            holder.task_item = (TextView) view.findViewById(R.id.tvTitle);
            holder.gridView = (Override_GridView) view.findViewById(R.id.gridView);
            holder.adpter = new RatingPrantItemAdpter(context);
            holder.gridView.setAdapter(holder.adpter);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // For a null item the recycled row is returned unchanged, so it keeps whatever text and
        // visibility it showed last.
        if (list.get(position) != null) {
            if (list.get(position).getEval() != null && list.get(position).getEval().size() > 0) {
                holder.gridView.setVisibility(View.GONE);
                String content = "";
                // Only items with isS == 1 contribute labels, joined by "、". The separator depends
                // on the index, not on later selections, so labels A, B, C with flags 1, 1, 0 give
                // "A、B、".
                for (int i = 0; i < list.get(position).getEval().size(); i++) {
                    if (list.get(position).getEval().get(i).getIsS() == 1) {
                        if (i < list.get(position).getEval().size() - 1) {
                            content += list.get(position).getEval().get(i).getLabel() + "、";
                        } else {
                            content += list.get(position).getEval().get(i).getLabel();
                        }
                    }
                }
                holder.task_item.setText(list.get(position).getType() + "：   " + content);
            } else {
                // With no evaluation items the grid becomes INVISIBLE and keeps its space, whereas
                // the branch above uses GONE; the title shows only the type.
                holder.gridView.setVisibility(View.INVISIBLE);
                holder.task_item.setText(list.get(position).getType() + "：   ");
            }
        }
        return view;
    }

    class Holder {
        private TextView task_item;
        private Override_GridView gridView;
        RatingPrantItemAdpter adpter;
    }
    /**
     * Bound to one row's holder and parent position; the clicked grid index i is used directly as
     * the index into that row's evaluation list.
     */
    public  class ItemOnClick implements AdapterView.OnItemClickListener{

        Holder holder;
        int prantPosition;

        public  ItemOnClick(Holder holder, int prantPosition){
            this.holder=holder;
            this.prantPosition=prantPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(list.get(prantPosition).getEval()!= null && list.get(prantPosition).getEval().size()>0 && list.get(prantPosition).getEval().get(i)!= null) {
                // A flag of 0 becomes 1, and any other value becomes 0.
                if (list.get(prantPosition).getEval().get(i).getIsS() == 0) {
                    list.get(prantPosition).getEval().get(i).setIsS(1);
                } else {
                    list.get(prantPosition).getEval().get(i).setIsS(0);
                }
                // Edits the bean in place and sets the list on the grid adapter again; the row
                // title is recomputed only when getView runs again.
                holder.adpter.setData(list.get(prantPosition).getEval());
            }
        }
    }
}
