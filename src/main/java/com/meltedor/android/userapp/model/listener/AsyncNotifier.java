/*
 * Callback that receives a UserData once an operation finishes.
 */
package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.UserData;

public interface AsyncNotifier {

    void processFinish(UserData userData);
}
