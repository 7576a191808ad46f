/*
 * Activity for editing the current user's first name, last name and phone number. onCreate fills
 * the fields from the model's user, adds watchers that show or hide the field hints, and wires the
 * submit button. A valid submit writes the new values into the in-memory user and its billing
 * object. It then passes them both to ModelController.updateUserData and to a UserUpdateSubmitter
 * carrying the user id and token. The result comes back through onUserUpdateStatusChange. The
 * activity receives it only while attached to its window, because it registers as an observer in
 * onAttachedToWindow and unregisters in onDetachedFromWindow.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Strings;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

public class EditProfileFragment extends AppCompatActivity implements View.OnClickListener, IUserDataUpdateObserver {
    TextView first_name,last_name,mobileNumber;
    UserData mUser;
    ImageView loading_super;
    View general_loading ;

    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);

        TextView title = findViewById(R.id.title);
        title.setText(R.string.edit_profile);
        final ImageView back = findViewById(R.id.back);
        if (back != null)
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        // The three text fields are looked up only inside this null check. The watchers and
        // onClick below use them without checks, so a user must be present.
        mUser = ModelController.getInstance().getModel().getUser();
        //Fill in the current user data
        if (mUser != null) {
             first_name = findViewById(R.id.f_name);
             last_name = findViewById(R.id.l_name);

            first_name.setText(mUser.getFirstName());
            last_name.setText(mUser.getLastName());

            mobileNumber = findViewById(R.id.phone);


            // getBilling() must be non-null here.
            String mobileNo = mUser.getBilling().getPhone();
            // A null or empty stored phone number shows as an empty field.
            if (!Strings.isNullOrEmpty(mobileNo)) {

                mobileNumber.setText(mobileNo);
            } else {

                mobileNumber.setText("");
            }
        }

        general_loading =  findViewById(R.id.show_loading2) ;
        // The loading view stays hidden until a valid submit shows it.
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);

        TextView edit = findViewById(R.id.edit_profile);
        edit.setOnClickListener(this);

        // The phone hint is visible only while the field has text. INVISIBLE keeps the space the
        // hint takes up.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mobileNumber.getText().toString().equals("")){
                    findViewById(R.id.hint_phone).setVisibility(View.INVISIBLE);
                }else {
                    findViewById(R.id.hint_phone).setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first-name and last-name watchers both drive the same hint_name view, so the hint
        // follows whichever field changed last. For example, clearing the last name hides it even
        // when the first name still has text.
        first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(first_name.getText().toString().equals("")){
                        findViewById(R.id.hint_name).setVisibility(View.INVISIBLE);
                   } else {
                        findViewById(R.id.hint_name).setVisibility(View.VISIBLE);
                    }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(last_name.getText().toString().equals("")){
                    findViewById(R.id.hint_name).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.hint_name).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_profile){
            // The checks run in order and the first match shows its toast. An empty field is
            // rejected, then any number not starting with "01", "066" or "+201". After that the
            // length is checked for each prefix: "01" needs 11 characters, "+201" needs 13, and
            // "066" needs 10. For example, "0101234567" (10 characters) fails the "01" length
            // check, while "+201012345678" (13 characters) passes. The prefix check for "01" and
            // "+201" uses the untrimmed text, so a leading space fails it.
            if(mobileNumber.getText().toString().equals(""))
                Toast.makeText(this, R.string.not_valid_phone, Toast.LENGTH_LONG).show();
            else if (!(mobileNumber.getText().toString().startsWith("01")
                    || mobileNumber.getText().toString().trim().startsWith("066")|| mobileNumber.getText().toString().startsWith("+201")))
                Toast.makeText(getApplicationContext(), R.string.enter_correct_number, Toast.LENGTH_LONG).show();
            else if (mobileNumber.getText().toString().trim().startsWith("01") && mobileNumber.getText().toString().trim().length() != 11)
                Toast.makeText(getApplicationContext(), R.string.enter_correct_num, Toast.LENGTH_LONG).show();
            else if (mobileNumber.getText().toString().trim().startsWith("+201") && mobileNumber.getText().toString().trim().length() != 13)
                Toast.makeText(getApplicationContext(), R.string.enter_valid_num, Toast.LENGTH_LONG).show();
            else if (mobileNumber.getText().toString().trim().startsWith("066") && mobileNumber.getText().toString().trim().length() != 10)
                Toast.makeText(getApplicationContext(), R.string.enter_land_num, Toast.LENGTH_LONG).show();
            else{
                // The loading view stays visible until onUserUpdateStatusChange hides it.
                general_loading.setVisibility(View.VISIBLE);
                UserUpdateRequest updateRequest = new UserUpdateRequest();

                // This is the model user's own billing object, changed in place, so the new phone
                // and names are visible through the model before any reply.
                Billing billing = ModelController.getInstance().getModel().getUser().getBilling();
                billing.setPhone(mobileNumber.getText().toString());
                billing.setFirstName(first_name.getText().toString());
                billing.setLastName(last_name.getText().toString());
                updateRequest.setFirstName(first_name.getText().toString());
                updateRequest.setLastName(last_name.getText().toString());

                // This activity is passed here as well as to the submitter below.
                ModelController.getInstance().updateUserData(first_name.getText().toString(),
                        last_name.getText().toString(),mobileNumber.getText().toString(),this);

                updateRequest.setBilling(billing);

                // The same billing object is set back on the user, along with the new first and
                // last names.
                ModelController.getInstance().getModel().getUser().setBilling(billing);
                ModelController.getInstance().getModel().getUser().setFirstName(first_name.getText().toString());
                ModelController.getInstance().getModel().getUser().setLastName(last_name.getText().toString());
                Model model = Model.getInstance();
                // These read back the names just written at the two lines above, so they match the
                // text fields.
                updateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                updateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
                // getId() must be non-null, because toString() is called on it.
                new UserUpdateSubmitter(updateRequest,
                        model.getUser().getId().toString(),
                        model.getWooCommerceUserToken(), this).execute();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pairs with the registration in onAttachedToWindow, so status updates stop once the
        // window is detached.
        ModelController.getInstance().detachFromDataUpdateObservers(this);
    }

    /**
     * Called when the activity's window is attached. Here it will attach to the data update observers
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ModelController.getInstance().attachToUserDataUpdateObservers(this);
    }

    @Override
    public void onUserUpdateStatusChange(boolean status) {
        // Both outcomes hide the loading view; only the toast text differs.
        if(status) {
            general_loading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.data_update_success), Toast.LENGTH_LONG).show();
        }
        else{
            general_loading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.data_update_fail), Toast.LENGTH_LONG).show();
        }
    }

}
