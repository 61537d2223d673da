// shell: the survey engine part fills this
package com.dorvovik.bxml;

public class BinaryXmlElement implements Cloneable {
	@Override
	public Object clone() { try { return super.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); } }
	public boolean getBooleanAttribute(String name, boolean defaultValue) { return defaultValue; }
}
