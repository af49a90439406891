/* Stand-in for the Facebook ads SDK: shows no ad. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
