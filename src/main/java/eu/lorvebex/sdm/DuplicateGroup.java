package eu.lorvebex.sdm;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

class DuplicateGroup {
    int count;
    ArrayList files;
    long size;
	final AppCleaner owner;
    // One app of the clean-apps list: files holds its cache folders, size their bytes.
    String packageName;
    String title;
    String subtitle;
    Drawable icon;
    boolean selected;
    
    /**
     * A new group starts with zero size, zero count and an empty file list.
     */
    DuplicateGroup(AppCleaner owner2){
    	owner = owner2;
    	size = 0;
    	count = 0;
    	files = new ArrayList();
    }
    
}
