/*
 * Binds store reviews into a RecyclerView, one rating_item row each, with name, date, comment and
 * a star bar. The rating arrives as text and is parsed to a float on each bind.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Rating_view;

import java.util.List;

/**
 * A store's order reviews: customer name, date, average stars and comment. A null list shows no
 * rows.
 */
public class RatingViewAdapter extends RecyclerView.Adapter<RatingViewAdapter.ViewHolder> {

    private final Context context;
    private final List<Rating_view> list;

    public RatingViewAdapter(Context context, List<Rating_view> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, so the row takes that
        // context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.rating_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Rating_view review = list.get(position);
        holder.name.setText(review.getCustomerName());
        holder.date.setText(review.getReviewDate());
        holder.comment.setText(review.getOrderComment());
        // The average arrives as text, such as "4.25"; a missing one shows no stars.
        String rate = review.getAverageRate();
        // "4.25" gives setRating(4.25f), and null or "" gives zero stars. Any other text must
        // parse as a float, because parseFloat is not guarded here.
        holder.rating.setRating(rate == null || rate.isEmpty() ? 0 : Float.parseFloat(rate));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes it.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView date;
        TextView comment;
        RatingBar rating;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_review_name);
            date = itemView.findViewById(R.id.tv_review_date);
            comment = itemView.findViewById(R.id.tv_review_comment);
            rating = itemView.findViewById(R.id.rb_review_rating);
        }
    }
}
