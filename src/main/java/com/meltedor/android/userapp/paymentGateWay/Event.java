/*
 * Wraps a non-null value so that it is handed out once: the first getContentIfNotHandled call
 * returns it, and later calls return null.
 */
package com.meltedor.android.userapp.paymentGateWay;

public class Event<T>
{
    private boolean hasBeenHandled = false;
    private T mContent;

    public Event(T content)
    {
        if (content == null)
        {
            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        this.mContent = content;
    }

    public T getContentIfNotHandled()
    {
        if (hasBeenHandled)
        {
            return null;
        } else
        {
            // Marked before returning, so a second observer of the same event receives null.
            hasBeenHandled = true;
            return mContent;
        }
    }

    public boolean hasBeenHandled()
    {
        return hasBeenHandled;
    }
}
