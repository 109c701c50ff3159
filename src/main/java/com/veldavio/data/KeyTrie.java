/*
 * Stores integer values under KeyPath patterns in a TrieNode tree, and matches paths part by part.
 * An exact part wins over a "*" child. Each part consumed by "*" is recorded, so getWildcardLong
 * can read it by position after the latest match.
 */
package com.veldavio.data;

import java.util.ArrayList;

public class KeyTrie {
	private TrieNode root = new TrieNode();
	private ArrayList wildcards = new ArrayList();

	public KeyTrie() {
		root = new TrieNode();
	}
	
	/**
	 * Returns -1 when no branch fits, or when the final node never had a value set.
	 */
	public int match(KeyPath path) {
		TrieNode node = root;
		TrieNode child;
		String[] parts = path.parts();
		wildcards.clear();
		
		for (int i = 0; i < parts.length; ++i) {
			child = node.getChild(parts[i]);							
			if (child == null) {
				// There is no backtracking: once an exact child is taken, a later dead end does
				// not retry "*" at that level.
				child = node.getChild("*");
				if (child == null)
					return -1;
				wildcards.add(parts[i]);				
			}
			
			node = child;
		}
		
		return node.getValue();
	}
	
	public long getWildcardLong(int index) {
		return Long.parseLong((String)wildcards.get(index));
	}
	
	public void put(String pattern, int value) {
		String[] parts = KeyPath.parse(pattern).parts();
		TrieNode node = root;
		
		for (int i = 0; i < parts.length; ++i) {
			node = node.getOrCreateChild(parts[i]);
		}
		
		node.setValue(value);
	}
}
