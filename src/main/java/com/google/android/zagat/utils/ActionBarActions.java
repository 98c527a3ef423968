package com.google.android.zagat.utils;

/**
 * The Class ActionBarActions.
 */
public class ActionBarActions {      
    
    /** The Constant HELP_ACTION. */
    public static final int HELP_ACTION = 990;
    
    /** The Constant FEEDBACK_ACTION. */
    public static final int FEEDBACK_ACTION = 991;
        
    /** The Constant LEGAL_ACTION. */
    public static final int LEGAL_ACTION = 992;
    
    /** The Constant SETTINGS_ACTION. */
    public static final int SETTINGS_ACTION = 993;      
    
    /** The Constant LOADING_ACTION. */
    public static final int LOADING_ACTION = 994;
    
    /** The Constant REFRESH_ACTION. */
    public static final int REFRESH_ACTION = 995;
    
    /** The Constant SEARCH_ACTION. */
    public static final int SEARCH_ACTION = 996;  
    
    /** The Constant CHECK_ACTION. */
    public static final int CHECK_ACTION = 997;
    
    /** The Constant SHARE_ACTION. */
    public static final int SHARE_ACTION = 998;
    
    
    /** The Constant FAVORITE_ACTION. */
    public static final int FAVORITE_ACTION = 999;
    
}
