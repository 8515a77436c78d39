/*
 * Settings contract: parse and write init strings, list diagnostics, toggle active, restore
 * defaults.
 */
package com.BRADALOR.Common.Modules;

import java.util.Vector;

public interface iModuleConfig {
    void initialize(String initStr);
  
    String toInitString();

    Vector<String> getDiagStrings();

    boolean isActive();

    void setActive(boolean value);

    void setDefaults();
}
