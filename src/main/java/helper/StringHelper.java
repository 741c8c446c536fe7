/*
 * Four helpers that cut a piece out of a string or delete it, using the first occurrence of a
 * start marker and the first occurrence of an end marker after it. A null start means the
 * beginning of the string and a null end means its end. If a marker is not found, each method
 * returns null when bReturnNullOnFail is true and the unchanged input otherwise. All four are
 * static synchronized, so calls share one lock on the class.
 */
package helper;

public final class StringHelper {
	
	/**
	 * Returns only the text between the markers. For example, ("a[b]c", "[", "]") finds "[" at 1,
	 * moves past it to 2, finds "]" at 3 and returns "b".
	 */
	public static synchronized String getStringExclusiveIndex( final String sString, final String sStart, final String sEnd, boolean bReturnNullOnFail ) {
		
		int iIndexStart		= 0;
		int iIndexEnd		= 0;
		
		if ( sStart == null ) {
			iIndexStart	= 0;
    	} else {
			iIndexStart = sString.indexOf( sStart );
			if ( iIndexStart == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
			
			// Moving past the start marker both drops it from the result and makes the end search
			// begin after it.
			iIndexStart += sStart.length();
    	}
		
		if ( sEnd == null ) {
			iIndexEnd = sString.length();
    	} else {
    		// An empty sStart or sEnd matches at once, so the result is empty or runs from the
    		// first position.
    		iIndexEnd = sString.indexOf( sEnd, iIndexStart );
			if ( iIndexEnd == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}

    	}
		
		return sString.substring( iIndexStart, iIndexEnd );
		
	}
	
	/**
	 * Returns the markers together with the text between them. For "a[b]c" with "[" and "]", the
	 * start is 1, the end "]" is found at 3 and becomes 4, and the result is "[b]".
	 */
	public static synchronized String getStringInclusiveIndex( final String sString, final String sStart, final String sEnd, boolean bReturnNullOnFail ) {
		
		int iIndexStart		= 0;
		int iIndexEnd		= 0;
		
		if ( sStart == null ) {
			iIndexStart	= 0;
    	} else {
			iIndexStart = sString.indexOf( sStart );
			if ( iIndexStart == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
    	}
		
		if ( sEnd == null ) {
			iIndexEnd = sString.length();
    	} else {
    		// Searching after the start marker means that when both markers are the same, such as
    		// a quote character, the end is the second occurrence and not the first one again.
    		iIndexEnd = sString.indexOf( sEnd, iIndexStart + ( sStart == null ? 0 : sStart.length() ) );
			if ( iIndexEnd == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
			
			// Adding the end marker's length keeps the marker inside the substring's exclusive end
			// bound.
			iIndexEnd += sEnd.length();
    	}
		
		return sString.substring( iIndexStart, iIndexEnd );
		
	}
	
	/**
	 * Deletes the markers and everything between them. With "a[b]c", "[" and "]" it removes
	 * indices 1 to 4 and returns "ac".
	 */
	public static synchronized String removeStringInclusiveIndex( final String sString, final String sStart, final String sEnd, boolean bReturnNullOnFail ) {
		
		int iIndexStart		= 0;
		int iIndexEnd		= 0;
		
		if ( sStart == null ) {
			iIndexStart	= 0;
    	} else { 
			iIndexStart = sString.indexOf( sStart );
			if ( iIndexStart == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
    	}
		
		if ( sEnd == null ) {
			iIndexEnd = sString.length();
    	} else {
    		// As in getStringInclusiveIndex, the search skips past the start marker.
    		iIndexEnd = sString.indexOf( sEnd, iIndexStart + ( sStart == null ? 0 : sStart.length() ) );
			if ( iIndexEnd == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
			
			iIndexEnd += sEnd.length();
    	}
		
		// StringBuffer.replace with "" deletes the range [iIndexStart, iIndexEnd) and leaves the
		// text on both sides.
		return new StringBuffer( sString ).replace(
				iIndexStart,
				iIndexEnd,
				"" ).toString();
		
	}
	
	/**
	 * Deletes only the text between the markers and keeps the markers. With "a[b]c", "[" and "]"
	 * it removes index 2 and returns "a[]c".
	 */
	public static synchronized String removeStringExclusiveIndex( final String sString, final String sStart, final String sEnd, boolean bReturnNullOnFail ) {
		
		int iIndexStart		= 0;
		int iIndexEnd		= 0;
		
		if ( sStart == null ) {
			iIndexStart	= 0;
    	} else {
			iIndexStart = sString.indexOf( sStart );
			if ( iIndexStart == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
			
			iIndexStart += sStart.length();
    	}
		
		if ( sEnd == null ) {
			iIndexEnd = sString.length();
    	} else {
    		iIndexEnd = sString.indexOf( sEnd, iIndexStart );
			if ( iIndexEnd == -1 ) {
				return bReturnNullOnFail ? null : sString;
			}
    	}
		
		return new StringBuffer( sString ).replace(
				iIndexStart,
				iIndexEnd,
				"" ).toString();
		
	}
	
}
