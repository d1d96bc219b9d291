/*
 * A generic holder that pairs a RevisionType with a value of any type T; nothing checks that the
 * two match.
 */
package com.calsara.learning.model;

import com.calsara.learning.enums.RevisionType;

public class UserRevision<T> {
	private RevisionType revisionType;
	private T value;
	public RevisionType getRevisionType() {
		return revisionType;
	}
	public void setRevisionType(RevisionType revisionType) {
		this.revisionType = revisionType;
	}
	public T getValue() {
		return value;
	}
	public void setValue(T value) {
		this.value = value;
	}
	
}
