/*
 * Shows the user's saved AddressModel entries and marks the one flagged as selected as the
 * default. Tapping a row makes it the default: it is saved to SharedPreferences, written into the
 * billing and shipping data of the model singleton, and sent to the server as a user update. That
 * update carries the whole list as JSON under the "user_addresses" meta key. When the host is
 * ChangeLocation and App.addressContext is "checkout", addresses outside the selected
 * supermarket's delivery polygon are dimmed and refused, and a successful pick closes that
 * activity. editItem and removeItem are called by the host; removeItem keeps at least one address
 * and never removes the default.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressProfile;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;
import java.util.List;

public class AddressRecycler extends RecyclerView.Adapter<AddressRecycler.ViewHolder>{

    Context context;
    ArrayList<AddressModel> address_data;
    /**
     * Starts at 0 and changes only on a tap. It names the row refreshed as the old selection,
     * whatever the selected flags in the data say.
     */
    int selected_position = 0;
    String current;

    public AddressRecycler(Context context ,ArrayList<AddressModel> address_data,String current){
        this.context = context;
        this.address_data = address_data;
        this.current = current;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item ,parent ,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title_address.setText(address_data.get(position).getCity());
        holder.desc_address.setText(address_data.get(position).getDist()+" , "+address_data.get(position).getStreet());
        holder.title_address2.setText(context.getString(R.string.building)+" "+address_data.get(position).getBuilding());
        holder.desc_address2.setText(context.getString(R.string.floor)+" "+address_data.get(position).getFloor()+" - "+context.getString(R.string.flat)+" "+address_data.get(position).getFlat());
        // Overwritten on every bind, so App.addressModel ends up holding the last row bound, for
        // example the lowest row scrolled into view, not a tapped one.
        App.addressModel = address_data.get(position);

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not they
        // are the default.
        if(address_data.get(position).getSelected() == true){
            holder.default_home.setVisibility(View.VISIBLE);
        }else{
            holder.default_home.setVisibility(View.INVISIBLE);
        }

        // The coordinates are stored as "lat,lng"; for example, "30.05,31.24" becomes
        // LatLng(30.05, 31.24). The encoded literal is a fallback polygon, and a non-empty
        // map_shape on the selected supermarket is decoded in its place.
        if (context instanceof ChangeLocation && App.addressContext.equals("checkout")) {
            String[] cor = address_data.get(position).getCoordinates().split(",");
            LatLng shiplat_lng = new LatLng(Double.parseDouble(cor[0]) , Double.parseDouble(cor[1]));
            String encodedPoly = "gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB";
            List<LatLng> decodedPath = PolyUtil.decode(encodedPoly);

            if(!App.SelectedSuperMarket.getMap_shape().isEmpty()){
                decodedPath = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
            }

            // Only an address with a non-empty city that lies outside the polygon is dimmed to
            // 0.5. An empty city skips the test and stays at full alpha. Both branches set alpha
            // explicitly, because recycled rows keep the last value set.
            if (!address_data.get(position).getCity().isEmpty() && !PolyUtil.containsLocation(shiplat_lng, decodedPath, true)) {
                holder.title_address.setAlpha(0.5f);
                holder.desc_address.setAlpha(0.5f);
                holder.title_address2.setAlpha(0.5f);
                holder.desc_address2.setAlpha(0.5f);
                Log.e("checkCooo", "isInside");
            } else {
                holder.title_address.setAlpha(1f);
                holder.desc_address.setAlpha(1f);
                holder.title_address2.setAlpha(1f);
                holder.desc_address2.setAlpha(1f);
                Log.e("checkCooo", "isOutside");
            }
        }
    }

    @Override
    public int getItemCount() {
        return address_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title_address;
        TextView desc_address;
        TextView title_address2;
        TextView desc_address2;
        ImageView default_home;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_address = itemView.findViewById(R.id.title_address);
            desc_address = itemView.findViewById(R.id.desc_address);
            title_address2 = itemView.findViewById(R.id.title_address2);
            desc_address2 = itemView.findViewById(R.id.desc_address2);
            default_home = itemView.findViewById(R.id.default_home);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // A row being removed or not yet laid out reports NO_POSITION (-1), which would fail
            // every address_data.get below.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // This repeats the area test from onBindViewHolder. An address outside the area only
            // gets the error dialog; nothing is saved or sent.
            if (context instanceof ChangeLocation && App.addressContext.equals("checkout")) {

                String[] cor = address_data.get(getAdapterPosition()).getCoordinates().split(",");
                LatLng shiplat_lng = new LatLng(Double.parseDouble(cor[0]), Double.parseDouble(cor[1]));
                String encodedPoly = "gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB";
                List<LatLng> decodedPath = PolyUtil.decode(encodedPoly);

                if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                    decodedPath = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                }

                if (!address_data.get(getAdapterPosition()).getCity().isEmpty() && !PolyUtil.containsLocation(shiplat_lng, decodedPath, true)) {

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.error)
                            .setMessage(R.string.areas_error)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                } else {
                    // This dialog is only a notice; the saving below runs at once, without waiting
                    // for the button.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.default_address)
                            .setNegativeButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();

                    // Joins street, building, floor and flat with "-". For example, street "Main",
                    // building "12", floor "3" and flat "7" give "Main-12-3-7".
                    String defaultAddress = address_data.get(getAdapterPosition()).getStreet() + "-" + address_data.get(getAdapterPosition()).getBuilding() + "-" + address_data.get(getAdapterPosition()).getFloor() + "-" + address_data.get(getAdapterPosition()).getFlat();
                    String city =  address_data.get(getAdapterPosition()).getCity();
                    String dis =  address_data.get(getAdapterPosition()).getDist();
                    // Stores the whole AddressModel as JSON under "currentAddress" in the
                    // "UserLocation" preferences. apply() writes in the background.
                    SharedPreferences preferences = context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE);
                    preferences.edit().putString("currentAddress", new Gson().toJson(address_data.get(getAdapterPosition()))).apply();

                    // Clearing every flag before setting the tapped one leaves exactly one
                    // selected entry. That state is what the list JSON below records.
                    for (int i = 0; i < address_data.size(); i++) {
                        if (address_data.get(i).getSelected()) {
                            address_data.get(i).setSelected(false);
                        }
                    }
                    address_data.get(getAdapterPosition()).setSelected(true);
                    Log.e("checkCorrect", defaultAddress + city + dis);
                    // Billing and shipping get the same three values, and the district goes into
                    // the state field.
                    ModelController.getInstance().getModel().getUser().getBilling().setAddress1(defaultAddress);
                    ModelController.getInstance().getModel().getUser().getBilling().setCity(city);
                    ModelController.getInstance().getModel().getUser().getBilling().setState(dis);
                    ModelController.getInstance().getModel().getUser().getShipping().setAddress1(defaultAddress);
                    ModelController.getInstance().getModel().getUser().getShipping().setCity(city);
                    ModelController.getInstance().getModel().getUser().getShipping().setState(dis);
                    // The request carries a new Billing built from the three values, along with
                    // the meta data and names; no shipping data is added to it.
                    UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
                    Billing billing = new Billing();
                    billing.setAddress1(defaultAddress);
                    billing.setCity(city);
                    billing.setState(dis);
                    userUpdateRequest.setBilling(billing);
                    MetaDatum m = new MetaDatum();
                    // The list is serialized after the flags change, so the stored JSON marks the
                    // new default. The meta value is a one-element list that holds that whole JSON
                    // string.
                    String s = new Gson().toJson(address_data);
                    ArrayList str = new ArrayList();
                    str.add(s);
                    m.setKey("user_addresses");
                    m.setValue(str);
                    // The "user_addresses" entry takes the place of the user's stored one.
                    userUpdateRequest.setMetaData(replaceUserAddresses(m));
                    userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                    userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
                    Model masterModel = Model.getInstance();
                    UserUpdateSubmitter daSubmitter = new UserUpdateSubmitter(userUpdateRequest,
                            masterModel.getUser().getId().toString(),
                            masterModel.getWooCommerceUserToken(),
                            itemView.getContext());
                    // The update is fired and its result is not checked here. The local model is
                    // already changed whatever the server answers.
                    daSubmitter.execute();
                    App.defaultAddress = address_data.get(getAdapterPosition());
                    // Shows the tick on the tapped view at once; the notify calls below then
                    // rebind the rows from the data.
                    itemView.findViewById(R.id.default_home).setVisibility(View.VISIBLE);

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    // notifyDataSetChanged rebinds every row, which also clears the tick on any
                    // row whose flag was cleared but which selected_position did not name.
                    notifyItemChanged(selected_position);
                    selected_position = getAdapterPosition();
                    notifyItemChanged(selected_position);
                    // Updating old as well as new positions
                    notifyDataSetChanged();
                    ((ChangeLocation) context).finish();
                }
            }else{

                // Any other host or context saves the same way with no area check, and leaves the
                // activity open.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.default_address)
                        .setNegativeButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();

                String defaultAddress = address_data.get(getAdapterPosition()).getStreet() + "-" + address_data.get(getAdapterPosition()).getBuilding() + "-" + address_data.get(getAdapterPosition()).getFloor() + "-" + address_data.get(getAdapterPosition()).getFlat();
                String city =  address_data.get(getAdapterPosition()).getCity();
                String dis =  address_data.get(getAdapterPosition()).getDist();
                SharedPreferences preferences = context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE);
                preferences.edit().putString("currentAddress", new Gson().toJson(address_data.get(getAdapterPosition()))).apply();

                for (int i = 0; i < address_data.size(); i++) {
                    if (address_data.get(i).getSelected()) {
                        address_data.get(i).setSelected(false);
                    }
                }
                address_data.get(getAdapterPosition()).setSelected(true);
                Log.e("checkCorrect", defaultAddress + city + dis);
                ModelController.getInstance().getModel().getUser().getBilling().setAddress1(defaultAddress);
                ModelController.getInstance().getModel().getUser().getBilling().setCity(city);
                ModelController.getInstance().getModel().getUser().getBilling().setState(dis);
                ModelController.getInstance().getModel().getUser().getShipping().setAddress1(defaultAddress);
                ModelController.getInstance().getModel().getUser().getShipping().setCity(city);
                ModelController.getInstance().getModel().getUser().getShipping().setState(dis);
                UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
                Billing billing = new Billing();
                billing.setAddress1(defaultAddress);
                billing.setCity(city);
                billing.setState(dis);
                userUpdateRequest.setBilling(billing);
                MetaDatum m = new MetaDatum();
                String s = new Gson().toJson(address_data);
                ArrayList str = new ArrayList();
                str.add(s);
                m.setKey("user_addresses");
                m.setValue(str);
                userUpdateRequest.setMetaData(replaceUserAddresses(m));
                userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
                Model masterModel = Model.getInstance();
                UserUpdateSubmitter daSubmitter = new UserUpdateSubmitter(userUpdateRequest,
                        masterModel.getUser().getId().toString(),
                        masterModel.getWooCommerceUserToken(),
                        itemView.getContext());
                daSubmitter.execute();
                App.defaultAddress = address_data.get(getAdapterPosition());
                itemView.findViewById(R.id.default_home).setVisibility(View.VISIBLE);

                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                notifyItemChanged(selected_position);
                selected_position = getAdapterPosition();
                notifyItemChanged(selected_position);
                // Updating old as well as new positions
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the given "user_addresses" entry in place of the user's stored ones, so the user's meta
     * data holds the list just changed, and returns a copy of that meta data for the request.
     */
    private static List<MetaDatum> replaceUserAddresses(MetaDatum userAddresses) {
        List<MetaDatum> metaData = ModelController.getInstance().getModel().getUser().getMetaData();
        ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
        metaData.add(userAddresses);
        // A new list is returned, so the request's list is separate from the list held by the user
        // object, while both still hold the same MetaDatum objects.
        return new ArrayList<>(metaData);
    }

    public void editItem(int position){
        // Sets App.addressModel and also passes the same entry as the "addressModel" extra. The
        // other extras are fixed: "data" is empty, "address" is true and "checkout" is
        // "Notfrom_check".
        App.addressModel = address_data.get(position);
        Log.e("checkEdit",App.addressModel.getBuilding());
        Intent intent = new Intent(context ,AddAddressProfile.class);
        intent.putExtra("data","");
        intent.putExtra("address" ,true);
        intent.putExtra("position" ,position);
        intent.putExtra("checkout","Notfrom_check");
        intent.putExtra("addressModel", address_data.get(position));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void removeItem(int position){
        // With a single address, nothing is removed: a toast is shown and the row is rebound so
        // its view is drawn back in place. A default entry is refused with a dialog and nothing is
        // notified.
        if(address_data.size() != 1){
            if(address_data.get(position).getSelected()){
                new AlertDialog.Builder(context)
                        .setTitle("This is Default Address")
                        .setMessage("You cannot remove the default address, please change it first.")
                        .setNegativeButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            }else{
                // The entry is removed before serializing, so the "user_addresses" JSON sent
                // leaves it out. This request carries only meta data and names, with no billing.
                address_data.remove(position);

                UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
                MetaDatum metaDatum = new MetaDatum();

                metaDatum.setKey("user_addresses");
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(new Gson().toJson(address_data));

                metaDatum.setValue(arrayList);

                userUpdateRequest.setMetaData(replaceUserAddresses(metaDatum));

                Model masterModel = Model.getInstance();
                userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
                UserUpdateSubmitter daSubmitter = new UserUpdateSubmitter(userUpdateRequest, masterModel.getUser().getId().toString(), masterModel.getWooCommerceUserToken(),context);
                daSubmitter.execute();

                // notifyItemRemoved is followed by a full rebind, so rows after the removed one
                // also refresh their positions.
                notifyItemRemoved(position);
                notifyDataSetChanged();

            }
        }else{
            Toast.makeText(context, R.string.one_address_alert, Toast.LENGTH_LONG).show();
            notifyItemChanged(position);
        }
    }
}
