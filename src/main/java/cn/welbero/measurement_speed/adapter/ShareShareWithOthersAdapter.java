/*
 * Lists shares made with others. Each row is a SlidingButtonView whose content slides to reveal
 * edit and delete buttons. The adapter registers itself as the sliding listener of every row and
 * tracks one row's menu in openMenuView. A row that starts sliding closes any other tracked row
 * first, and a tap on row content while a menu is tracked only closes that menu. Otherwise taps go
 * to OnShareActionListener, which setListener must supply before use. Binding also loads circular
 * avatars with Glide, hides dividers between consecutive rows with the same name and after the
 * last row, and sets the content width to the screen width.
 */
package cn.welbero.measurement_speed.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetOtherShares;
import cn.welbero.measurement_speed.view.SlidingButtonView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.text.DecimalFormat;
import java.util.List;

public class ShareShareWithOthersAdapter extends RecyclerView.Adapter<ShareShareWithOthersAdapter.ShareShareWithOthersHoulder> implements SlidingButtonView.OnSlidingButtonListener{
    public List<ApiGetOtherShares.DataBean> items;
    public Context context;
    public OnShareActionListener listener;
    /**
     * The row whose menu is currently sliding or open, or null when there is none. closeMenu
     * closes that row and clears the field.
     */
    public SlidingButtonView openMenuView;
    /**
     * Joined with "/" and the item's avatar path to form the Glide URL. It is static and not
     * final, so it is shared by every instance.
     */
    public static String  BASE_URL = "https://files.example";


    public ShareShareWithOthersAdapter(List<ApiGetOtherShares.DataBean> items, Context context){
        this.items = items;
        this.context  = context;
    }

    @NonNull
    @Override
    public ShareShareWithOthersHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.to_others_item, parent, false);
        return new ShareShareWithOthersHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareShareWithOthersHoulder houlder, int position) {
        // A null or empty avatar sets the default drawable directly. Otherwise Glide loads the
        // avatar cropped to a circle, with the same drawable as placeholder and error image. Both
        // branches set the image, so a recycled row does not keep the avatar of its earlier row.
        if (null != items.get(position).getAvatar() && !items.get(position).getAvatar().equals(""))
        {
            Glide.with(context)
                    .load(BASE_URL + "/" + items.get(position).getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(houlder.getAvatarView());
        }else{
            houlder.getAvatarView().setImageResource(R.drawable.avatar);
        }
        // The guard keeps position+1 in range. With names A, A, B: row 0 hides its divider, row 1
        // shows its divider, and row 2 is handled by the last-row check below. Names must be
        // non-null because equals is called on them.
        if (items.size() >=2 && position < items.size() -1 && position >= 0){
            if (items.get(position+1).getName().equals(items.get(position).getName())){
                houlder.getDivider().setVisibility(android.view.View.INVISIBLE);
            }else{
                houlder.getDivider().setVisibility(android.view.View.VISIBLE);
            }
        }
        // Runs after the neighbour check, so the last row hides its divider. For a single-item
        // list, this is the only check that sets the divider.
        if (position + 1 == items.size()){
            houlder.getDivider().setVisibility(android.view.View.INVISIBLE);
        }

        houlder.getNameView().setText(items.get(position).getName());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // area_num is parsed as a double and scaled by 0.0015; for example, "4000" shows "6.00".
        double areaACreage = Double.valueOf(items.get(position).getArea_num());

        houlder.getAreaView().setText(decimalFormat.format(areaACreage*0.0015));

        houlder.getDateView().setText(items.get(position).getDate());

        // Sets the content layout width to the full screen width on every bind, read fresh through
        // getScreenWidth.
        houlder.getContentLayout().getLayoutParams().width = getScreenWidth(context);

        houlder.getContentLayout().setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v)
            {
                //如果菜单是开着的，则关闭菜单
                if (isMenuOpen())
                {
                    closeMenu();
                } else
                {
                    // menuPosition is the layout position read at tap time, while position is the
                    // value captured at bind. The two can differ if the list changed without a
                    // rebind.
                    int n = houlder.getLayoutPosition();
                    listener.onItemClick(v, n,position);
                }

            }
        });

        // Edit passes the same pair of positions as a content tap, but it does not check or close
        // an open menu.
        houlder.getEditView().setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                int n = houlder.getLayoutPosition();
                listener.onEdit(v, n, position);
            }
        });
        // Delete reports only the position captured at bind, the same kind of index that
        // removeItem accepts.
        houlder.getDeleteView().setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                listener.onDelete(position);
            }
        });

    }

    /**
     * Removes the entry from the items list and rebinds every row, so dividers and captured
     * positions are recomputed. The position must be within 0 to size-1, or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item view must be a SlidingButtonView, because the constructor casts it before making
     * the adapter its sliding listener.
     */
    public class ShareShareWithOthersHoulder extends RecyclerView.ViewHolder{
        public ImageView avatarView;
        public TextView nameView, areaView, dateView, editButton, deleteButton;
        public ConstraintLayout contentLayout;
        public View divider;
        public ShareShareWithOthersHoulder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            contentLayout = itemView.findViewById(R.id.content_layout);
            avatarView = itemView.findViewById(R.id.others_avatar);
            nameView = itemView.findViewById(R.id.namer);
            areaView = itemView.findViewById(R.id.others_area);
            dateView = itemView.findViewById(R.id.others_date);
            editButton = itemView.findViewById(R.id.tv_edit);
            deleteButton = itemView.findViewById(R.id.tv_delete);
            //设置滑动监听
            ((SlidingButtonView) itemView).setSlidingButtonListener(ShareShareWithOthersAdapter.this);
        }
        public ImageView getAvatarView() {
            return avatarView;
        }
        public View getDivider() {
            return divider;
        }
        public TextView getNameView() {
            return nameView;
        }
        public TextView getAreaView() {
            return areaView;
        }
        public TextView getDateView() {
            return dateView;
        }
        public ConstraintLayout getContentLayout() {
            return contentLayout;
        }
        public TextView getEditView() {
            return editButton;
        }
        public TextView getDeleteView() {
            return deleteButton;
        }

    }

    /** 关闭菜单 */
    public void closeMenu(){
        // openMenuView is dereferenced here, so each caller in this class checks isMenuOpen first.
        openMenuView.closeMenu();
        openMenuView = null;
    }
    /** 判断是否有菜单打开 */
    public Boolean isMenuOpen(){
        if(openMenuView!=null){
            return true;//有菜单打开
        }
        return false;//没有菜单打开
    }
    /** SlidingButtonView.OnSlidingButtonListener methods */
    @Override
    public void onSlidingStart(View v){
        // Any row that starts sliding becomes the tracked open menu. A different open row is closed first.
        if (isMenuOpen() && openMenuView != v){
            closeMenu();
        }
        // The cast requires the view passed in to be a SlidingButtonView.
        openMenuView = (SlidingButtonView)v;
    }
    @Override
    public void onSlidingOpened(SlidingButtonView v){
        // If a different row is tracked, it is closed and openMenuView becomes null. v itself is
        // not recorded here, so tracking it depends on onSlidingStart.
        if(isMenuOpen()){
            if (openMenuView != v){
                //打开的不是当前的Menu,关闭当前打开的menu
                closeMenu();
            }
        }
    }

    /**
     * menuPosition is the layout position read at tap time. position is the index captured when
     * the row was bound.
     */
    public interface OnShareActionListener{
        void onItemClick(View view, int menuPosition,int position);
        void onEdit(View view, int menuPosition, int position);
        void onDelete(int position);
    }

    public void setListener(OnShareActionListener l){
        listener = l;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Context context){
        // Reads the default display's width in pixels through WindowManager on every call.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

}
