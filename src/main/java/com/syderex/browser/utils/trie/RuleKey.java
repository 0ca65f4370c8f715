/*
 * Holds one domain string; only code in this package can create one, through the package-private
 * constructor.
 */
package com.syderex.browser.utils.trie;

/**
 * A domain added to a {@link DomainTrie}, as it was given; rule tables are keyed by it.
 */
public class RuleKey {
    private final String key;

    RuleKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
