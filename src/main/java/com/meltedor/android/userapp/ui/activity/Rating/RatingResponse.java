/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.meltedor.android.userapp.ui.activity.Rating;

public class RatingResponse {
}
