/*
 * Renders chat rows from a list that the activity owns and adds to. getItemViewType picks one of
 * four layouts, by whether the row holds an https image link and whether its sender id matches the
 * signed-in user. It returns the layout ID itself, which onCreateViewHolder inflates directly.
 * onBindViewHolder turns the stored timestamp into a relative span and fills either the image or
 * the text view.
 */
package com.meltedor.android.userapp.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.UtilsFirebase.MessageModel;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    /**
     * The same list instance the activity adds to, never copied here, so notifyDataSetChanged
     * after an add is enough to show the new row.
     */
    ArrayList<MessageModel> ListData;
    Context context;

    public ChatAdapter(Context context, ArrayList<MessageModel> ListData) {
        this.ListData = ListData;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")

    @Override
    public int getItemViewType(int position) {


        UserData main = ModelController.getInstance().getModel().getUser();


        Log.e("checkAphoto2", ListData.get(position).isImage());


        // Image rows keep their link in the isImage field. Text messages sent from these screens
        // store false there, which fails the https test.
        if (!ListData.get(position).isImage().isEmpty() && ListData.get(position).isImage().startsWith("https")) {

            Log.e("checkAphoto", ListData.get(position).isImage());

            // The sender id is stored as text, so the user's numeric id is converted before the
            // comparison.
            if (ListData.get(position).getSender_id().equals(String.valueOf(main.getId()))) {


                return R.layout.senderchatimage;


            } else {
                return R.layout.receiverchatimage;
            }


        } else {

            Log.e("REQ", "ggh");

            if (ListData.get(position).getSender_id().equals(String.valueOf(main.getId()))) {

                return R.layout.senderchat;
            } else {
                return R.layout.receiverchat;
            }

        }


    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String currentTime = "";

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Parses the pattern the activities write. An empty or malformed time throws, is
            // caught, and leaves currentTime empty.
            Date d = input.parse(ListData.get(position).getMessage_time());
            long milliseconds = d.getTime();

            // SECOND_IN_MILLIS lets recent messages show seconds. A message 30 seconds old shows
            // as 30 seconds ago, and one 90 seconds old shows as 1 minute ago.
            currentTime = DateUtils.getRelativeTimeSpanString(milliseconds, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.messageTime.setText(currentTime);


        // Hides the time only when the stored text is empty. A malformed, non-empty time leaves
        // the time view visible but blank.
        if (ListData.get(position).getMessage_time().equals("")) {
            holder.messageTime.setVisibility(View.GONE);
        } else {
            holder.messageTime.setVisibility(View.VISIBLE);
        }
        Log.e("GGG", ListData.get(position).getMessage_text());


        if (!ListData.get(position).isImage().isEmpty() && ListData.get(position).isImage().startsWith("https")) {


            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            // Only the image is loaded here and the text view is not touched. Image rows use their
            // own layouts, so a holder never switches between image and text.
            Glide.with(context).load(ListData.get(position).isImage()).into(holder.image);

            Log.e("checkChat", ListData.get(position).isImage());


        } else {
            holder.messageText.setText(ListData.get(position).getMessage_text());
        }

    }


    @Override
    public int getItemCount() {
        return ListData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView messageText, messageTime;
        ImageView image;

        /**
         * Looks up all three views in any layout; an id missing from the inflated layout leaves
         * that field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageText);
            messageTime = itemView.findViewById(R.id.messageTime);
            image = itemView.findViewById(R.id.image_chat);


        }

        @Override
        public void onClick(View view) {


        }
    }
}
