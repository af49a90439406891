/* Stand-in for the Facebook ads SDK: shows no ad. */
package com.facebook.ads;

public interface Ad {
}
