/*
 * Lets the anchor choose which categories to serve, in a vertical 300dp panel with a start button
 * and a close button. setData wraps each CategoryBean in a PlanItem whose selection starts from
 * inService, and checkbox clicks in PlanViewHolder change those PlanItems. On start, the
 * selections are written back into inService of the same CategoryBean objects and the whole list
 * goes to OnPlanActionListener.onStart; if nothing is selected, a toast appears instead. When
 * AnchorCore reports auto dispatch, the checkboxes act as a single choice.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.config.AppContextProvider;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.memoryrecycle.views.YYLinearLayout;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.garvato.core.CoreFactory;

import java.util.ArrayList;
import java.util.List;

public class LiveAnchorPlansView extends YYLinearLayout implements View.OnClickListener{

    private OnPlanActionListener listener;
    private List<PlanItem> plans = new ArrayList<>();
    private ListView plansList;
    private PlanAdapter plansAdapter;
    /**
     * Read from AnchorCore once per view instance; field initializers run before the constructor
     * body, so initView and every click see this value, and later changes in AnchorCore are not
     * picked up.
     */
    private boolean singleSelect = CoreFactory.getCore(AnchorCore.class).isAutoDispatch();

    public void setOnPlanActionListener(OnPlanActionListener listener){
        this.listener = listener;
    }


    /**
     * Rebuilds the plans from scratch, and a null list leaves the panel empty. A category counts
     * as selected only when inService is exactly 1. plansAdapter is already set because every
     * constructor runs initView.
     */
    public void setData(List<CategoryBean> categoryBeans){
        plans.clear();
        if(categoryBeans != null) {
            for (CategoryBean category : categoryBeans) {
                plans.add(new PlanItem(category, category.inService == 1));
            }
        }
        plansAdapter.notifyDataSetChanged();
    }


    private void initView(Context context){
        setOrientation(VERTICAL);
        // The panel takes the full width and is 300dp tall.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 300.0f)));
        setBackgroundResource(R.drawable.bg_live_popup);
        // Inflates the panel layout into this view itself, so the buttons and list are found
        // through this view's findViewById.
        inflate(context, R.layout.layout_play_together_plan, this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        plansAdapter = new PlanAdapter();
        plansList = findViewById(R.id.lv_play_together_plans);
        plansList.setAdapter(plansAdapter);
    }

    public LiveAnchorPlansView(Context context) {
        super(context);
        initView(context);
    }

    public LiveAnchorPlansView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveAnchorPlansView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_start:
                // Nothing happens without a listener, and inService is then left unchanged.
                if(listener != null){
                    // Every plan is sent, selected or not, with inService set to 1 or 0 on the
                    // CategoryBean objects given to setData, which are changed in place. For
                    // example, three plans with only the second checked give a list of three with
                    // inService 0, 1, 0.
                    List<CategoryBean> categories = new ArrayList<>();
                    boolean anySelected = false;
                    for(PlanItem planItem: plans){
                        CategoryBean category = planItem.category;
                        category.inService = planItem.selected ? 1 : 0;
                        if(planItem.selected){
                            anySelected = true;
                        }
                        categories.add(category);
                    }
                    // At least one selection is required; otherwise a long toast asks for one and
                    // onStart is not called.
                    if(anySelected){
                        listener.onStart(categories);
                    }else{
                        CustomToast.makeText(AppContextProvider.getInstance().getAppContext(),"请选择需要开启服务的品类", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.btn_close:
                if(listener != null){
                    listener.onClose();
                }
                break;
        }
    }

    /**
     * Pairs a category with its checkbox state; the state lives here rather than in the CheckBox,
     * so it survives row recycling.
     */
    private static class PlanItem{
        CategoryBean category;
        boolean selected = false;

        public PlanItem(CategoryBean category, boolean selected) {
            this.category = category;
            this.selected = selected;
        }
    }

    private class PlanAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public Object getItem(int position) {
            return getPlan(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view ;
            PlanViewHolder viewHolder;
            // Reuses convertView and its holder when ListView supplies one; bind then resets every
            // widget for the new plan.
            if(convertView == null){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_anchor_plan, parent, false);
                viewHolder = new PlanViewHolder(view);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (PlanViewHolder) convertView.getTag();
            }
            viewHolder.bind(getPlan(position));
            return view;
        }

        public PlanItem getPlan(int position) {
            return plans.get(position);
        }
    }

    private class PlanViewHolder {
        TextView planNameText;
        CheckBox checkBox;
        TextView planDesText;
        RecycleImageView typeImage;
        private PlanItem plan;

        public PlanViewHolder(View view) {
            planNameText = view.findViewById(R.id.tv_plan);
            checkBox = view.findViewById(R.id.rb_plan);
            planDesText = view.findViewById(R.id.tv_plan_des);
            typeImage = view.findViewById(R.id.iv_type);
            // The listener reads the holder's plan field, which bind replaces, so a recycled row
            // toggles the plan it currently shows.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In single select mode every other plan is cleared first
                    if (singleSelect) {
                        for (PlanItem planItem : plans) {
                            planItem.selected = false;
                        }
                    }
                    // In single select mode the loop has already set this plan to false, so the
                    // toggle always selects it: a click can move the choice but cannot leave
                    // nothing selected. The refresh then unchecks the other visible rows. In multi
                    // select mode the CheckBox has already toggled itself, so no refresh is
                    // needed.
                    plan.selected = !plan.selected;
                    if (singleSelect) {
                        plansAdapter.notifyDataSetChanged();
                    }
                }
            });
        }


        public void bind(PlanItem plan) {
            this.plan = plan;
            if(plan.selected){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            CategoryBean category = plan.category;
            // A positive icon is a local drawable resource; otherwise the image is loaded from
            // img.
            if(category.icon > 0 ){
                typeImage.setImageResource(category.icon);
            }else{
                ImageLoaderUtil.loadImage(typeImage, category.img);
            }
            planDesText.setText(category.getDes(getContext()));
            planNameText.setText(category.name);
        }
    }

    /**
     * onStart receives all categories with inService updated; onClose is called for the close
     * button.
     */
    public static interface OnPlanActionListener{
        void onClose();
        void onStart(List<CategoryBean> plans);
    }
}
