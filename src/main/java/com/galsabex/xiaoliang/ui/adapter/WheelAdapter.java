package com.galsabex.xiaoliang.ui.adapter;

/**
 * Wheel adapter interface
 * 
 */
public interface WheelAdapter {        
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
	public int getItemsCount();
	
	/** 
	 * Gets maximum item length.
	 * @return Maximum length of the text
	 */
	public int getMaximumLength();
	
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);    
}
