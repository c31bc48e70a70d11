/*
 * Dotted numeric version string, checked on construction and ordered component by component as
 * integers, with missing trailing components counted as zero; equals uses the same comparison.
 */
package com.brivirel.appmessages.advertising;

public class Version implements Comparable {

	private String version;
	
	public final String getVersion() {
		return version;
	}

	public int compareTo(Object o) {
		return compareVersion((Version)o);
	}
	
	public Version(String version) {
		if(version == null) {
			throw new IllegalArgumentException("Version can not be null");
		}
		if(!version.matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("Invalid version format");
		}
		this.version = version;
	}	
	
	public int compareVersion(Version version){
		// A null argument sorts this version after it rather than throwing.
		if(version == null) {
			return 1;
		}
		
		String[] thisParts = this.getVersion().split("\\.");
		String[] thatParts = version.getVersion().split("\\.");
		
		// Example: "1.2" against "1.2.0" pads the shorter with 0 and returns 0, while "1.10"
		// against "1.9" returns 1 because 10 > 9 numerically, not textually.
		int length = Math.max(thisParts.length, thatParts.length);
		for(int i = 0; i < length; i++) {
			int thisPart = i < thisParts.length ?
					Integer.parseInt(thisParts[i]) : 0;

			int thatPart = i < thatParts.length ?
					Integer.parseInt(thatParts[i]) : 0;

			if(thisPart < thatPart)
				return -1;

			if(thisPart > thatPart)
				return 1;
		}
		return 0;
	}
        
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null) return false;
		if (getClass() != object.getClass())
			return false;

		// Because of the padding, "1" and "1.0" are equal here even though their strings differ.
		return (compareVersion((Version)object) == 0);
	}
}
