package com.meltedor.android.userapp.model;

import com.meltedor.android.userapp.model.rating.OrderReview;

/**
 * One entry of a store's order_reviews list. It is an OrderReview, so it carries that class's
 * fields (Gson keys them by field name: orderID, customerID, customerName, reviewDate, reviewTime,
 * averageRate, orderComment).
 */
public class Rating_view extends OrderReview {
}
