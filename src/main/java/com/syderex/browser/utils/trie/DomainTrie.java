/*
 * A tree keyed by domain labels read right to left; build() rebuilds it from scratch out of every
 * domain ever added, and find() walks a domain's labels down from the root, collecting the keys
 * met on the way.
 */
package com.syderex.browser.utils.trie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Domain rules indexed by their labels from the top level down ("news.example.com" is stored as
 * com -> example -> news). A rule for a domain matches that domain and all its subdomains.
 * Domains are collected with add() and indexed by build(); find() sees what the last build held.
 */
public class DomainTrie {
    private static class Node {
        final Map<String, Node> children = new HashMap<>();
        /**
         * Set only on the node where an added domain ends; inner nodes reached only by longer
         * domains stay null.
         */
        RuleKey key;
    }

    private final List<String> domains = new ArrayList<>();
    private Node root = new Node();

    public void add(String domain) {
        domains.add(domain);
    }

    public void build() {
        Node newRoot = new Node();
        for (String domain : domains) {
            // The path is built from the trimmed, lowercased text, but the RuleKey keeps the
            // domain exactly as added.
            String[] labels = domain.trim().toLowerCase(Locale.ROOT).split("\\.");
            Node node = newRoot;
            for (int i = labels.length - 1; i >= 0; i--) {
                Node child = node.children.get(labels[i]);
                if (child == null) {
                    child = new Node();
                    node.children.put(labels[i], child);
                }
                node = child;
            }
            // Duplicates share a node and the first one added keeps it: "Example.com" then
            // "example.com" leave the key "Example.com".
            if (node.key == null) {
                node.key = new RuleKey(domain);
            }
        }
        // find keeps using the previous tree until the new one is complete.
        root = newRoot;
    }

    /**
     * Rules whose domain is the given domain or one of its parents, the most specific first.
     */
    public Collection<RuleKey> find(String domain) {
        List<RuleKey> found = new ArrayList<>();
        String[] labels = domain.toLowerCase(Locale.ROOT).split("\\.");
        Node node = root;
        for (int i = labels.length - 1; i >= 0 && node != null; i--) {
            node = node.children.get(labels[i]);
            if (node != null && node.key != null) {
                // Inserting at the front puts deeper matches first: with rules com and
                // example.com, "a.example.com" gives [example.com, com].
                found.add(0, node.key);
            }
        }
        return found;
    }
}
