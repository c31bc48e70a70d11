/*
 * Factory interface producing an ExtensionModule from its factory method.
 */
package com.brivirel.notepad.xternal;

/**
 * Needs a public no-arg constructor because it is created with Class.newInstance.
 */
public interface ExtensionModuleFactory {

    public ExtensionModule factory();

}
