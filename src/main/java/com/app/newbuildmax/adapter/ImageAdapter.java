package com.app.newbuildmax.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.newbuildmax.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Horizontal strip of picked images (layout item_image, view image_thumbnail), loaded with Glide.
 * Tapping an image asks for confirmation and then removes it from this adapter's own list only;
 * the caller's lists are not changed.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Image> images;
    private RequestOptions options;

    public ImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        images = new ArrayList<>();
        options = new RequestOptions()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final Image image = images.get(position);

        Glide.with(context)
                .load(image.getPath())
                .apply(options)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog needs a window-owning context, so it uses the context of the view
                // hierarchy rather than the one the adapter was given.
                SweetAlertDialog alertDialog = new SweetAlertDialog(view.getRootView().getContext(), SweetAlertDialog.WARNING_TYPE);
                alertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                alertDialog.setTitleText(context.getString(R.string.txt_removeimage));
                // As on the other screens, the confirm button reads "no" and only closes the
                // dialog, while the cancel button reads "remove" and removes the image.
                alertDialog.setConfirmText(context.getString(R.string.txt_no));
                alertDialog.setCancelable(false);
                alertDialog.setCancelText(context.getString(R.string.txt_remove));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // Found again by the image itself (its path), so the right one goes even if rows
                        // moved since this one was bound.
                        int index = images.indexOf(image);
                        if (index >= 0) {
                            images.remove(index);
                            notifyDataSetChanged();
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Copies the entries into this adapter's own list, so later changes to the caller's list do
     * not show here. Passing null simply empties the adapter.
     */
    public void setData(List<Image> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_thumbnail);
        }
    }
}
