/*
 * Shows an image grid that, while editable and below the limit, ends in an extra "add" cell.
 * getCount decides whether that extra cell exists, and getView loads the image URL with Glide for
 * real entries or the add icon for the extra cell. A delete badge is shown only on real images in
 * editable mode. Taps on the image and on the badge go to one listener, and the caller tells them
 * apart by the view id.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.component.listener.GridItemClickedListener;

public class CommImageGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Reassigned on every getView call; setupListner receives it as a parameter.
     */
    GridHolder holder;

    private List<CommImageGridBean> mImageUrls;
    private GridItemClickedListener OnImageGridClickedListener;

    private boolean IsCannotEdit;   // 是否只读【不可编辑、不可删除】
    private boolean IsSquareImage;  // 是否是方片【默认不是】
    /**
     * Once the list holds this many images, the add cell is no longer counted.
     */
    private int mMaxImageCount;

    public CommImageGridAdapter(Context context, List<CommImageGridBean> imageUrls, int maxImageCount) {
        this(context, imageUrls, maxImageCount, false);
    }

    public CommImageGridAdapter(Context context, List<CommImageGridBean> imageUrls, int maxImageCount, boolean IsCannotEdit) {
        this(context, imageUrls, maxImageCount, IsCannotEdit, false);
    }

    public CommImageGridAdapter(Context context, List<CommImageGridBean> imageUrls, int maxImageCount, boolean IsCannotEdit, boolean IsSquareImage) {
        this.mContext = context;
        this.mMaxImageCount = maxImageCount;
        this.mImageUrls = imageUrls;

        this.IsCannotEdit = IsCannotEdit;
        this.IsSquareImage = IsSquareImage;
    }

    public void setOnImageGridClickedListener(GridItemClickedListener listener) {
        this.OnImageGridClickedListener = listener;
    }

    public void setCannotEdit(boolean isCannotEdit) {
        this.IsCannotEdit = isCannotEdit;
    }

    @Override
    public int getCount() {
        // With no list there is one cell, which getView draws as the add cell, even in read-only
        // mode.
        if (mImageUrls == null) {
            return 1;
        }
        // Example: limit 9 with 3 images in editable mode gives 4 cells, and position 3 is the add
        // cell; with 9 images, or when read-only, the count is just the list size.
        if (!IsCannotEdit && mImageUrls.size() < mMaxImageCount) {
            return mImageUrls.size() + 1;
        }
        return mImageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions below the list size, so the add cell has no item.
        return mImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new GridHolder();

            if (IsSquareImage) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_image_square, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_image, null);
            }
            holder.delete = (ImageView) convertView.findViewById(R.id.mImgGriddelete);
            holder.image = (ImageView) convertView.findViewById(R.id.mImgGridimg);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // Positions inside the list are real images; the position after the last image is the add
        // cell.
        if (mImageUrls != null && position < mImageUrls.size()) {
            Glide.with(mContext).load(mImageUrls.get(position).getImg_url()).into(holder.image);

            // The badge is made visible before the read-only check so a recycled cell that had it
            // hidden is reset.
            holder.delete.setVisibility(View.VISIBLE);
            if (IsCannotEdit) {
                // 不可删除
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            Glide.with(mContext).load(R.mipmap.ic_common_image_add).into(holder.image);

            holder.delete.setVisibility(View.GONE);
        }

        // Listeners are rebound on every call because a recycled cell may now stand for a
        // different position.
        setupListner(holder, position);

        return convertView;
    }

    private void setupListner(GridHolder holder, final int position) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnImageGridClickedListener != null) {
                    OnImageGridClickedListener.onGridItemClicked(CommImageGridAdapter.this, v.getId(), position);
                }
            }
        });

        // The delete badge reports to the same listener; its id is R.id.mImgGriddelete, while the
        // image reports R.id.mImgGridimg.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnImageGridClickedListener != null) {
                    OnImageGridClickedListener.onGridItemClicked(CommImageGridAdapter.this, v.getId(), position);
                }
            }
        });
    }

    class GridHolder {
        ImageView image;
        ImageView delete;
    }
}
