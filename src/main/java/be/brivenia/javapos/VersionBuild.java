/*
 * Holds the fixed version and build text returned to callers within the package.
 */
package be.brivenia.javapos;

public class VersionBuild {
	final static String versionBuildText = "Version 1.6 Build 001";
	static String getVersionBuild() {
		return versionBuildText;
	}
}
