// Stand-in for the maker's UI library preference fragment base known to the code by its obfuscated
// name h_2: a COUIPreferenceFragment (AndroidX PreferenceFragmentCompat).
package com.garberex.appcompat.preference;

public class h_2 extends COUIPreferenceFragment {
}
