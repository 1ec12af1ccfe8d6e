// Stand-in for the Facebook Audience Network SDK's Ad: the common type of its ads, handed back
// in every listener callback.
package com.facebook.ads;

public interface Ad {
}
