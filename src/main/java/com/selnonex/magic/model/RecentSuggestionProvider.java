/*
 * Stores recent search queries for the platform's search suggestion framework, using the class
 * name as its authority and the query-only database mode.
 */
package com.selnonex.magic.model;

import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;

public class RecentSuggestionProvider extends SearchRecentSuggestionsProvider{
	/**
	 * The same string feeds both setupSuggestions and CONTENT_URI.
	 */
	public final static String AUTHORITY = RecentSuggestionProvider.class.getName();
	public final static int MODE = DATABASE_MODE_QUERIES;
	public final static Uri CONTENT_URI =
	        Uri.parse( "content://" + AUTHORITY + "/suggestions" );
	public RecentSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
