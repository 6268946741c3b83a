package com.ericsson;

import android.app.ActionBar;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

public class ActionBarTitle extends Activity
{

    /**
     * Sets the action bar title in the Ericsson font and enables the home/up button.
     */
    public void setTitle(String title)
    {

        // The span covers the whole title, 0 to length; EXCLUSIVE_EXCLUSIVE keeps it from
        // spreading onto text inserted at either edge.
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan("EricssonSans-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // getActionBar() returns null under a theme without an action bar, so this activity needs
        // an action-bar theme.
        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(s);
    }

    /**
     * Sets the action bar title from a string resource in the Ericsson font,
     * enables the home/up button and shows the action bar.
     */
    @Override
    public void setTitle(int res_title_id)
    {
        String title = getString(res_title_id);

        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan("EricssonSans-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(s);
        // Only this overload makes the action bar visible; the String overload leaves visibility
        // unchanged.
        ab.show();
    }
}
