/*
 * Wraps one redirect response URL for Gson. The only constructor requires the URL, so Java code
 * cannot build an instance without passing one, and the setter can replace it later.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class AuthenticationPayer {

    private String redirectResponseURL;

  public AuthenticationPayer(String redirectResponseUrl)
  {
      // Stored without checks; null is accepted.
      redirectResponseURL=redirectResponseUrl;
  }

    /**
     * @return The redirectResponseURL
     */
    @SerializedName("redirectResponseUrl")
    public String getRedirectResponseURL() {
        return redirectResponseURL;
    }

    /**
     * @param redirectResponseURL The redirectResponseUrl
     */
    @SerializedName("redirectResponseUrl")
    public void setRedirectResponseURL(String redirectResponseURL) {
        this.redirectResponseURL = redirectResponseURL;
    }



}
