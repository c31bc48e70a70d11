/*
 * Subclass of the help-name generator that returns the language string unchanged and passes
 * short-name lookup straight to the parent class.
 */
package com.brivirel.notepad.analytics;

import com.brivirel.help.HelpNameGenerator;

public class AppHelpNameGenerator extends HelpNameGenerator {

	public AppHelpNameGenerator(String fileName, String language) {
		super(fileName, language);
	}

	@Override
	public String normalizeLanguage(String language) {
		return language;
	}

	@Override
	public String getMoreShortName(String shortLanguage) {
		return super.getMoreShortName(shortLanguage);
	}
}
