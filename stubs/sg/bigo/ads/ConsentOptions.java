// Stand-in for the Bigo Ads SDK: the kinds of consent it takes.
package sg.bigo.ads;

public enum ConsentOptions { GDPR, CCPA }
