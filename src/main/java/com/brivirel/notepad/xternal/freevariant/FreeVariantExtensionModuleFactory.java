/*
 * Factory interface whose factory method produces a FreeVariantExtensionModule.
 */
package com.brivirel.notepad.xternal.freevariant;

/**
 * Needs a public no-arg constructor because it is created with Class.newInstance.
 */
public interface FreeVariantExtensionModuleFactory {

	public FreeVariantExtensionModule factory();

}
