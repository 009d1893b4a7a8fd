/*
 * Drawer row that shows one NavItem: its text resource in the label and its image resource in
 * navImage. Both view fields are bound from the navigation_list_item layout before setTextStyles
 * applies the app font and a 15 sp size. setItem writes to both fields, so it works only after
 * that binding.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.helpers.FontHelper;
import com.galvato.vakantiebieb.R;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The Layout for each Navigation Drawer Item. Just displays an icon and the items title.
 */
@EViewGroup(R.layout.navigation_list_item)
class NavItemLayout extends LinearLayout {
	
	@ViewById
	TextView text;
	@ViewById
	ImageView navImage;

	@AfterViews
	void setTextStyles(){
		FontHelper.setFont(text);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}

	public NavItemLayout(Context context) {
		super(context);
	}

	public NavItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    //Set text and image based on the supplied NavItem
    public void setItem(NavItem item){
        this.text.setText(item.text);
        // Picasso loads the image asynchronously, so the icon may appear after setItem returns.
        Picasso.with(getContext()).load(item.res).into(this.navImage);
    }
}
