/*
 * A KeyTrie node whose value stays -1, meaning no match, until setValue. The child map is created
 * on the first getOrCreateChild call, so leaves carry no map and getChild returns null for them.
 */
package com.veldavio.data;

import java.util.HashMap;

class TrieNode {
	private int value = -1;
	
	private HashMap children;
	
	TrieNode() {}

	int getValue() {
		return value;
	}
	
	/**
	 * An existing child is reused, so patterns with a shared prefix share a path, and a repeated
	 * put overwrites the end node's value.
	 */
	TrieNode getOrCreateChild(String part) {
		TrieNode child;

		if (children == null) {
			children = new HashMap();
		}
		else {
			child = (TrieNode)children.get(part);
			if (child != null) {
				return child;
			}
		}

		child = new TrieNode();
		children.put(part, child);
		
		return child;
	}
	
	void setValue(int value) {
		this.value = value;
	}
		
	TrieNode getChild(String part) {
		return children == null ? null : (TrieNode)children.get(part);
	}
}
