package com.meltedor.android.userapp.ui.CartData;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The cart's Room database; callers open it with
 * Room.databaseBuilder(context, AppDatabase.class, "CartDB").
 */
@Database(entities = {CartItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract TransactionsDao TransactionsDao();
}
