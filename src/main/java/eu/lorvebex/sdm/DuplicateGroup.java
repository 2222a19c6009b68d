package eu.lorvebex.sdm;

import java.util.ArrayList;

class DuplicateGroup {
    int count;
    ArrayList files;
    long size;
	final AppCleaner owner;
    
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
